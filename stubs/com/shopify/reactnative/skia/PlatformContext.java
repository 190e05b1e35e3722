/*
 * Stand-in for react-native-skia's com.shopify.reactnative.skia.PlatformContext (which no
 * registry serves as a Java library). A plain stand-in: no native Skia runtime is behind it.
 */
package com.shopify.reactnative.skia;

/** Skia's platform hooks. */
public class PlatformContext {
    /** The frame callback body, which tells the native side to draw: there is none here. */
    public static void a(PlatformContext context) {
    }
}
