/*
 * Plain request body that pairs audio content with its recognition settings: encoding, sample rate
 * in hertz, language code and client locale. Its public fields are its only state, and the
 * constructors fill them all at once.
 */
package com.dorvano.data;

public class SpeechToTextRequest {
	public Audio audio;


	public Config config;

	public SpeechToTextRequest(Audio audio, Config config){
		this.audio = audio;
		this.config = config;
	}

	public static class Audio {
		public String content;
		public Audio(String content){
			this.content = content;
		}
	}
	public static class Config {
		public String encoding;
		public int sampleRateHertz;

		public String languageCode;

		public String clientLocale;

		public Config(String encoding, int sampleRateHertz, String languageCode, String clientLocale) {
			this.encoding = encoding;
			this.sampleRateHertz = sampleRateHertz;
			this.languageCode = languageCode;
			this.clientLocale = clientLocale;
		}
	}
}
