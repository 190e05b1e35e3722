package com.dorvano.client.layout.fragments.common;

/**
 * The help page in the device's language, loaded from AppGlobals.getHelpURL.
 */
public class HelpFragment extends AboutFragment {

    public static HelpFragment newInstance(String url) {
        return withUrl(new HelpFragment(), url);
    }
}
