/*
 * Stand-in for React Native's com.facebook.react.views.image.ReactImageManager (React Native,
 * which no registry serves as a Java library). A plain stand-in that lets the app's code run:
 * there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.views.image;

/** The view manager registered as "RCTImageView". */
public class ReactImageManager {
    public static final String REACT_CLASS = "RCTImageView";

    public String getName() {
        return REACT_CLASS;
    }
}
