/*
 * Callbacks for remote torch, freeze and photo-sharing events during a call.
 */
package com.dorvano.client.dependencies.webrtc.util;

public  interface OnCallOperatorRemoteEvents {
    void onTorchToggled(boolean isActive);
    void onFreezed(boolean isActive);
    void onSharePhoto(String fileName, String fileContent);
}
