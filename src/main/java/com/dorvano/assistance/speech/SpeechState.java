/*
 * Enumerates five speech states, from disabled through displaying a result.
 */
package com.dorvano.assistance.speech;

public enum SpeechState
{
    DISABLED,
    READY,
    RECORDING_AUDIO,
    CONVERTING_TO_TEXT,
    DISPLAYING_RESULT;

    SpeechState() {}
}
