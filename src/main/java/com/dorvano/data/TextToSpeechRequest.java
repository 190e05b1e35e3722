/*
 * Plain request body for speech synthesis, made of three parts: the text to speak, the voice's
 * language code and client locale, and the output audio encoding. Its public fields are its only
 * state, and the constructors fill them all at once.
 */
package com.dorvano.data;

public class TextToSpeechRequest {

	public Input input;
	public Voice voice;
	public AudioConfig audioConfig;

	public TextToSpeechRequest(Input input, Voice voice, AudioConfig audioConfig){
		this.input = input;
		this.voice = voice;
		this.audioConfig = audioConfig;
	}

	public static class Input {
		public String text;
		public Input(String text){
			this.text = text;
		}
	}
	public static class Voice {
		public String languageCode;
		public String clientLocale;

		public Voice(String languageCode, String clientLocale){
			this.languageCode = languageCode;
			this.clientLocale = clientLocale;
		}
	}
	public static class AudioConfig {
		public String audioEncoding;
		public AudioConfig(String audioEncoding){
			this.audioEncoding = audioEncoding;
		}
	}
}
