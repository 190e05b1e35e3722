/*
 * Empty marker type implemented by VoIPService; VoIPConnection reaches its service through it.
 */
package com.dorvano.core.voip;

public interface VoIPServiceRef {}
