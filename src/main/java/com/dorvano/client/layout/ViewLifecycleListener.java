/*
 * Receives show and hide events; LayoutResourcesFactory registers one with ThemeManager.
 */
package com.dorvano.client.layout;

public interface ViewLifecycleListener {

    void onShow();
    void onHide();
}
