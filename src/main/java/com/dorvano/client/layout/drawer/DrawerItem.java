package com.dorvano.client.layout.drawer;

/**
 * An entry of a drawer: either an action (an immutable pairing of title, voice command and action
 * Runnable, none of the three null-checked) or a row of the drawer's list, of the view type that
 * shows it.
 */
public class DrawerItem {

    /**
     * The view type of a row of the drawer's list; 0 for an action.
     */
    public final int viewType;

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
        this.viewType = 0;
    }

    public DrawerItem(int viewType) {
        this._action = null;
        this._title = null;
        this._voiceCommand = null;
        this.viewType = viewType;
    }

}
