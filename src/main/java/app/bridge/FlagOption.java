/*
 * Holds one boolean and a kind code and applies the boolean to whatever target the calling
 * interface supplies: view callbacks, activities, managers and listeners, a JSON event, or a
 * preference store. Each entry point switches on kind on its own and has its own default branch,
 * so a kind meant for one entry point falls into another's default if that other method is called.
 * Only the kind values of the method actually called matter. Kinds 0 and 1 drive invoke, 11 drives
 * onEvent, and 13 to 15 and 17 to 20 drive applyTo.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.dependencies.webrtc.PeerEventListener;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.activities.ScreenRefreshTask;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.utilities.UserStatusListener;
import com.dorvano.network.socket.ConnectionListener;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PersistenceTarget;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.persistence.StorageUpdate;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;

import org.json.JSONException;
import org.json.JSONObject;

import app.shapes.MultiAction;
import app.chat.requests.NetworkManager;
import app.rtc.core.RtcListener;
import r3.ViewTarget;
import u3.Operation;

public final class FlagOption implements Operation, Observers.NotificationBlock,
		BaseObserver.ExecutionBlock, Executor.ExecutorBlock, JsonEventCallback, StorageUpdate {

    /**
     * The one boolean delivered to every target, whichever method is called.
     */
    public final boolean enabled;

    /**
     * Read by each entry point's own switch to pick the target method.
     */
    public final int kind;

	/**
	 * The audio component argument is not stored; only the flag and kind are kept.
	 */
	public FlagOption(@NonNull AudioComponent audioComponent, boolean enabled, int kind) {
		this.kind = kind;
		this.enabled = enabled;
	}

    @Override
    public void invoke(@NonNull Object general) {
		// Kind 0 reports an enabled change; any other kind reports an active change.
		switch (kind) {
			case 0:
				boolean defaultWarningSuppressed = this.enabled;

				((ViewTarget) general).onEnabledChanged(defaultWarningSuppressed);
				break;
			default:
				defaultWarningSuppressed = this.enabled;

				((ViewTarget) general).onActiveChanged(defaultWarningSuppressed);
				break;
		}
    }

    @Override
    public void a_5(@NonNull Object host) {
        // Handled kinds are 3 to 10, 16 and 22. Anything else, including kinds meant for the other
        // methods, is treated as a mute change.
        switch (kind) {
			case 3:
                BaseDrawerActivity baseActivity = (BaseDrawerActivity) host;

				// A refresh task, of kind 2, is posted to the UI thread only when isTopBarDark()
				// equals the flag. With a dark bar and enabled false nothing is posted.
				if (baseActivity.isTopBarDark() == enabled) {
					baseActivity.runOnUiThread(new ScreenRefreshTask(baseActivity, 2));
				}

                break;
            case 4:
                boolean require = this.enabled;
                ((ExpertActivity) host).setSidebarShown(require);

                break;
            case 5:
                boolean desired = this.enabled;
                ((ExpertSignInActivity) host).setHavingNetworkIssues(desired);

                break;
            case 6:
                AppLifecycleManager appLifecycleManager = (AppLifecycleManager) host;

                // The work goes through the manager's own execute rather than running here,
                // wrapped in a MultiAction of kind 3 that carries the same flag.
                appLifecycleManager.execute(new MultiAction(appLifecycleManager, enabled, 3));
                break;
            case 7:
                AppLifecycleManager appLifecycleManager0 = (AppLifecycleManager) host;
				boolean isOnline = this.enabled;

				// Going online refreshes first and then records the state; going offline only
				// records it, so refresh never runs for false.
				if (isOnline) {
                    appLifecycleManager0.refresh();
                }

                appLifecycleManager0.setOnline(isOnline);

				break;
			case 8:
				boolean sign = this.enabled;

				((UserStatusListener) host).onConnectedChanged(sign);
				break;
			case 9:
				sign = this.enabled;

				((UserStatusListener) host).onConnectingChanged(sign);
				break;
            case 10:
                ConnectionListener connectionListener = (ConnectionListener) host;
                boolean connected = this.enabled;
                connectionListener.onStateChanged(connected);

                break;
            case 16:
                boolean payAllowed = this.enabled;
				((PersistenceTarget) host).setPayAllowed(payAllowed);
                break;
            case 22:
                 // Hands both the flag and the cast manager to the static helper, flag first.
                 NetworkManager.disconnectIfConnected(enabled, (NetworkManager) host);
                break;
            default:
                 boolean muted = this.enabled;
                 ((RtcListener) host).onMuteChanged(muted);
		}
    }

    @Override
    public void onEvent(String eventName, @Nullable JSONObject event) throws JSONException {
        // Only kind 11 writes "mobile" with put; every other kind writes "iceDisconnected" with
        // putOpt.
        switch (kind) {
            case 11:
                event.put("mobile", enabled);
                break;
            default:
                event.putOpt("iceDisconnected", enabled);
        }
    }

    @Override
    public boolean applyTo(@NonNull PreferenceStore prefs) {
        // Each case names one persisted setting and returns its setter's result. Any kind not
        // listed, for example 21 or 0, writes the media-privacy setting.
        switch (kind) {
            case 13:
                return PersistenceStore.setExpertModeActive(enabled, prefs);
            case 14:
                return PersistenceStore.setAppSkinInstalledNotificationNeeded(enabled, prefs);
            case 15:
                return PersistenceStore.setServiceQubeCustomerAllowed(enabled, prefs);
            case 17:
                return PersistenceStore.setCompanySelectionMandatory(enabled, prefs);
            case 18:
                return PersistenceStore.setCustomerSignUpMandatory(enabled, prefs);
            case 19:
                return PersistenceStore.setSeeThroughModeEnabled(enabled, prefs);
            case 20:
                return PersistenceStore.setArcoreEnabled(enabled, prefs);
            default:
                return PersistenceStore.setMediaPrivacyAllowed(enabled, prefs);
        }
    }

	/**
	 * Sets the same two fields as the three-argument constructor, without taking an audio
	 * component.
	 */
	public FlagOption(boolean enabled, int kind) {
		this.kind = kind;
		this.enabled = enabled;
	}
}
