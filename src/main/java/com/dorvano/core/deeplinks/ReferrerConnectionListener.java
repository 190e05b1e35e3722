package com.dorvano.core.deeplinks;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.jackfelle.jfkit.data.Hook;

import app.dispatch.Logger2;

/**
 * Answers the connection to the Play Store app: once connected the referrer is read and handed to
 * afterConnection; a refused or lost connection fails through responseTask.
 */
public final class ReferrerConnectionListener implements InstallReferrerStateListener
{
    private final ReferrerTask afterConnection;
    private final Hook clientHook;
    private final ReferrerTask responseTask;

    public ReferrerConnectionListener(ReferrerTask afterConnection, Hook clientHook, ReferrerTask responseTask)
    {
        this.afterConnection = afterConnection;
        this.clientHook = clientHook;
        this.responseTask = responseTask;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode)
    {
        InstallReferrerClient client = (InstallReferrerClient) clientHook.get();
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK || client == null) {
            Logger2.log("AppLinks", "Failed to connect to the Play Store app. [responseCode = " + responseCode + "]");
            responseTask.i(ErrorFactory.create(responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE
                    ? ErrorCode.SERVICE_UNAVAILABLE : ErrorCode.FEATURE_UNSUPPORTED,
                    "Install referrer unavailable. [responseCode = " + responseCode + "]"));
            return;
        }
        Logger2.log("AppLinks", "Connected to the Play Store app.");
        try {
            afterConnection.a_5(client.getInstallReferrer());
        } catch (RemoteException e) {
            responseTask.i(ErrorFactory.create(ErrorCode.MISSING_DATA, "Failed to read the install referrer.", e));
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected()
    {
        Logger2.log("AppLinks", "Disconnected from the Play Store app.");
    }
}
