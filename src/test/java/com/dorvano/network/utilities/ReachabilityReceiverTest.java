package com.dorvano.network.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The application starts the reachability monitor, whose receiver hears the system's connectivity
 * broadcasts; only a change of reachability is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ReachabilityReceiverTest {

    private static List<String> reachabilityLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("Network reachability changed")) {
                messages.add(item.msg.substring(item.msg.indexOf("Network reachability changed")));
            }
        }
        return messages;
    }

    private static void broadcastConnectivity(Application app, NetworkInfo activeNetwork) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(activeNetwork);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectivityBroadcastsReportOnlyChanges() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        broadcastConnectivity(app, wifi);
        ShadowLog.clear();

        broadcastConnectivity(app, null);
        broadcastConnectivity(app, null);
        broadcastConnectivity(app, wifi);
        broadcastConnectivity(app, wifi);

        assertEquals(List.of("Network reachability changed: unreachable.", "Network reachability changed: reachable."), reachabilityLogs());
    }
}
