/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.dorvano.assistance.speech;

public interface SpeechMarker {
}
