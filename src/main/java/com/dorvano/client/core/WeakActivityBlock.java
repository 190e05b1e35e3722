package com.dorvano.client.core;

/**
 * What an incoming chat message turns into: an alert with the given buttons, or an operation run
 * directly.
 */
public enum WeakActivityBlock {
    ALERT_DIALOG_SIMPLE,
    ALERT_DIALOG_WITH_OPEN_CHAT,
    ALERT_DIALOG_WITH_OPEN_FILE,
    ALERT_DIALOG_WITH_OPEN_IMAGE,
    ALERT_DIALOG_WITH_REPLY,
    ALERT_DIALOG_WITH_CHANGE_COMPANY,
    DIRECT_OPERATION_OPEN_CHAT,
    DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG
}
