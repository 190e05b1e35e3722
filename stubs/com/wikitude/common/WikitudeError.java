/*
 * Stand-in for the Wikitude SDK's com.wikitude.common.WikitudeError (an AR engine that no registry
 * serves). A plain stand-in that lets the app's code run: there is no camera, renderer or SLAM
 * engine under the JVM, so cameras open and trackers start as the SDK would report them, with no
 * image behind them.
 */
package com.wikitude.common;

/** An error reported by the SDK: a code, a domain and a message. */
public class WikitudeError {
    private final int code;
    private final String domain;
    private final String message;

    public WikitudeError(int code, String domain, String message) {
        this.code = code;
        this.domain = domain;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return "Error " + code + " (" + domain + "): " + message;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
