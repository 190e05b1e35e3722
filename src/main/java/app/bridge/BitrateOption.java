/*
 * Holds one int, the bitrate, and a mode, and hands that int to whichever interface calls it: a
 * view callback, a value mapper, a JSON event or a preference write. Only invoke reads mode. apply
 * always returns the stored int whatever its input, onEvent writes it under "bitrate", and applyTo
 * stores it through the workflows-offline-count setter.
 */
package app.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.persistence.StorageUpdate;

import org.json.JSONException;
import org.json.JSONObject;

import transformers.Transformer;
import r3.ViewTarget;
import u3.Operation;

public final class BitrateOption implements Operation, Transformer,
        JsonEventCallback, StorageUpdate {

    public final int bitrate;
    public final int mode;

	public BitrateOption(int bitrate, int mode) {
		this.mode = mode;
		this.bitrate = bitrate;
	}

	@Override
	public void invoke(@NonNull Object activeZone) {
		// Mode 0 reports the value as a mode change; every other mode, for example 1 or 7, reports
		// it as an index change.
		switch (mode) {
			case 0:
				((ViewTarget) activeZone).onModeChanged(bitrate);
				break;
			default:
				((ViewTarget) activeZone).onIndexChanged(bitrate);
				break;
		}
	}

	@NonNull
	@Override
	public Object apply(@Nullable Object predicate) {
		// The cast makes a non-Integer input throw ClassCastException before the stored bitrate is
		// returned; the input's value is not used.
		Integer value = (Integer) predicate;

		return bitrate;
	}

	@Override
	public void onEvent(String eventName, @Nullable JSONObject jsonObject) throws JSONException {
		jsonObject.put("bitrate", bitrate);
	}

	@Override
	public boolean applyTo(@NonNull PreferenceStore preferenceStore) {
		// The result is whatever the store setter reports.
		return PersistenceStore.setWorkflowsOfflineCount(bitrate, preferenceStore);
	}
}
