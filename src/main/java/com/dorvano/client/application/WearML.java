/*
 * Builds and applies the hf_ control strings that WearML reads from a View's content description,
 * joining tokens with '|'. The hide methods prepend one token to whatever description the view
 * already has. The register methods hand a complete voice-command string to
 * Views.setContentDescription.
 */
package com.dorvano.client.application;

import android.view.View;

import com.dorvano.utilities.Views;

import java.util.Locale;

import static com.jackfelle.jfkit.data.Strings.isNullOrEmptyString;

public abstract class WearML {
	public static void hideHelp(View view) {
		CharSequence description = view.getContentDescription();
		// A null description leaves just the token; otherwise "Save" becomes "hf_hide_help|Save",
		// and each further call prepends the token again.
		view.setContentDescription((null == description) ? "hf_hide_help" : String.format(Locale.getDefault(), "%s|%s", "hf_hide_help", description));
	}

	public static void hideOverlay(View view) {
		CharSequence description = view.getContentDescription();
		view.setContentDescription((null == description) ? "hf_no_overlay" : String.format(Locale.getDefault(), "%s|%s", "hf_no_overlay", description));
	}

	public static String prepareVoiceCommand(String voiceCommand) { return prepareVoiceCommand(voiceCommand, null); }

	public static String prepareVoiceCommand(String voiceCommand, OverlayOrientation orientation) {
		String command;

		if (null == orientation) {
			command = voiceCommand;
		}
		else {
			// The orientation token goes right before the command text, so TOP with "Save" gives
			// "hf_use_description|hf_no_number|hf_persists|hf_show_text|hf_orientation:top|Save".
			command = String.format(Locale.getDefault(), "%s|%s", orientation.getString(), voiceCommand);
		}

		return String.format(Locale.getDefault(),
							 "hf_use_description|" +
									 "hf_no_number|" +
									 "hf_persists|" +
									 "hf_show_text|" +
									 "%s",
							 command
		);
	}

	//----------------------------------------
	public static void registerVoiceCommand(View view, String voiceCommand) { registerVoiceCommand(view, voiceCommand, null); }

	public static void registerVoiceCommand(View view, String voiceCommand, OverlayOrientation orientation) { Views.setContentDescription(view, prepareVoiceCommand(voiceCommand, orientation)); }

	public static void unregisterVoiceCommand(View view) { Views.setContentDescription(view, null); }

	//======================================================================
	public enum OverlayOrientation {
		BOTTOM("bottom"),
		LEFT("left"),
		RIGHT("right"),
		TOP("top");

		private final String _string;

		public String getString() { return _string; }

		//----------------------------------------
		public static OverlayOrientation get(String string) {
			if (!isNullOrEmptyString(string)) {
				for (OverlayOrientation orientation : values()) {
					// Compares against the prefixed string, so get("hf_orientation:top") returns
					// TOP while get("top") returns null.
					if (orientation.getString()
								   .equals(string)) return orientation;
				}
			}

			return null;
		}

		//----------------------------------------
		OverlayOrientation(String string) { _string = String.format(Locale.US, "hf_orientation:%s", string); }
	}
}

/* End of file */
