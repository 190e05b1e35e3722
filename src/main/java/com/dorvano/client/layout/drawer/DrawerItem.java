package com.dorvano.client.layout.drawer;

/**
 * Immutable pairing of title, voice command and action Runnable. None of the three is
 * null-checked.
 */
public final class DrawerItem {

    private final Runnable _action;

    public Runnable getAction() {
        return this._action;
    }

    private final String _title;

    public String getTitle() {
        return this._title;
    }

    private final String _voiceCommand;

    public String getVoiceCommand() {
        return this._voiceCommand;
    }

    public DrawerItem(String title, String voiceCommand, Runnable action) {
        this._action = action;
        this._title = title;
        this._voiceCommand = voiceCommand;
    }

}
