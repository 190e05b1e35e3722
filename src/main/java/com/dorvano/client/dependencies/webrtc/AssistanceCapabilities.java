/*
 * Holds two capability maps for an assistance session, one for this side and one for the remote
 * peer, each mapping a Capability to TRUE, FALSE or no entry. Replace, merge and single-key
 * updates each change one map under that map's own monitor and then tell the registered observers
 * which side changed. Readers get either one value or a copy of the whole map, never the live map.
 * Observers are notified on the calling thread while the changed map's lock is still held.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.ObserversController;

import java.util.HashMap;
import java.util.Map;

/**
 * Local and remote state are locked separately, so a local update never waits on a remote one.
 */
public class AssistanceCapabilities extends AppObject {

    public enum Capability {
        AUGMENTED_REALITY_SUPPORTED,
        AUGMENTED_REALITY_UPDATE_DELAY,
        BARCODE_SCANNING_SUPPORTED,
        DRAW_BLINK_COMMAND_SUPPORTED,
        DRAW_LIVE_POINTER_COMMAND_SUPPORTED,
        DRAW_SHAPE_COMMAND_SUPPORTED,
        MEETING_SUPPORTED,
        PAUSE_SUPPORTED,
        PHOTO_SHARING_SUPPORTED,
        PRIVACY_DENIED,
        SEND_POSITION_COMMAND_SUPPORTED,
        SWITCH_CAMERA_COMMAND_SUPPORTED,
        TOGGLE_CAMERA_TORCH_COMMAND_SUPPORTED,
        ZOOM_CAMERA_COMMAND_SUPPORTED
    }

    public interface Observer {
        void onLocalCapabilitiesChanged(AssistanceCapabilities capabilities);
        void onRemoteCapabilitiesChanged(AssistanceCapabilities capabilities);
    }

    /**
     * A capability with no entry reads as null, which is distinct from an explicit FALSE.
     */
    private Map<Capability, Boolean> _local = new HashMap<>();
    private Map<Capability, Boolean> _remote = new HashMap<>();
    private ObserversController<AssistanceCapabilities.Observer> _observersController = new ObserversController<>();

    private Map<AssistanceCapabilities.Capability, Boolean> getLocal() { return _local; }

    /**
     * Returns a snapshot copied under the lock, so later changes to the capabilities do not show
     * up in the returned map.
     */
    public Map<AssistanceCapabilities.Capability, Boolean> getLocalCapabilities() {
        synchronized (getLocal()) {
            return new HashMap<>(getLocal());
        }
    }

    /**
     * Replaces the whole local set: clear then putAll, so a null or empty argument leaves no local
     * capabilities. Observers are notified even if the content did not change.
     */
    public void setLocalCapabilities(final Map<AssistanceCapabilities.Capability, Boolean> features) {
        synchronized (getLocal()) {
            getLocal().clear();
            if (features != null) getLocal().putAll(features);
            notifyObserversLocalCapabilitiesChanged();
        }
    }

    private Map<AssistanceCapabilities.Capability, Boolean> getRemote() { return _remote; }

    public Map<AssistanceCapabilities.Capability, Boolean> getRemoteCapabilities() {
        synchronized (getRemote()) {
            return new HashMap<>(getRemote());
        }
    }

    /**
     * Same replace-and-notify behaviour as setLocalCapabilities, but for the remote map and the
     * remote callback.
     */
    public void setRemoteCapabilities(final Map<AssistanceCapabilities.Capability, Boolean> features) {
        synchronized (getRemote()) {
            getRemote().clear();
            if (features != null) getRemote().putAll(features);
            notifyObserversRemoteCapabilitiesChanged();
        }
    }

    private ObserversController<AssistanceCapabilities.Observer> getObserversController() { return _observersController; }

    /**
     * Returns null when the capability was never set or was removed with a null update.
     */
    public Boolean getLocalCapability(final AssistanceCapabilities.Capability capability) {
        synchronized (getLocal()) {
            return getLocal().get(capability);
        }
    }

    public Boolean getRemoteCapability(final AssistanceCapabilities.Capability capability) {
        synchronized (getRemote()) {
            return getRemote().get(capability);
        }
    }

    /**
     * A null value deletes the key rather than storing null, which keeps the three-state meaning
     * (TRUE, FALSE, absent). The caller must already hold the map's lock.
     */
    private void updateCapability(final Map<AssistanceCapabilities.Capability, Boolean> capabilities, final AssistanceCapabilities.Capability capability, final Boolean value) {
        if (value == null) capabilities.remove(capability);
        else capabilities.put(capability, value);
    }

    /**
     * Merges entries into the local map and notifies once for the whole batch. Example:
     * {PAUSE_SUPPORTED: true, PRIVACY_DENIED: null} stores PAUSE_SUPPORTED=true, removes
     * PRIVACY_DENIED and fires one callback. An empty map returns without notifying, and a null
     * map throws.
     */
    public void updateLocalCapabilities(final Map<AssistanceCapabilities.Capability, Boolean> capabilities) {
        if (capabilities.size() == 0) return;
        final Map<AssistanceCapabilities.Capability, Boolean> local = getLocal();
        // The outer lock makes the batch atomic for other threads. The nested synchronized blocks
        // in the per-key calls re-enter the same monitor.
        synchronized (local) {
            for (final AssistanceCapabilities.Capability capability : capabilities.keySet()) {
                // Passing false suppresses the per-key callback so observers see only the final
                // state.
                updateLocalCapability(capability, capabilities.get(capability), false);
            }
            notifyObserversLocalCapabilitiesChanged();
        }
    }

    public void updateLocalCapability(final AssistanceCapabilities.Capability capability, final Boolean value) {
        updateLocalCapability(capability, value, true);
    }

    private void updateLocalCapability(final AssistanceCapabilities.Capability capability, final Boolean value, final boolean shouldNotify) {
        final Map<AssistanceCapabilities.Capability, Boolean> local = getLocal();
        synchronized (local) {
            updateCapability(local, capability, value);
            if (shouldNotify) notifyObserversLocalCapabilitiesChanged();
        }
    }

    /**
     * Remote counterpart of updateLocalCapabilities, with the same single notification, empty-map
     * early return and null-removes-key behaviour.
     */
    public void updateRemoteCapabilities(final Map<AssistanceCapabilities.Capability, Boolean> capabilities) {
        if (capabilities.size() == 0) return;
        final Map<AssistanceCapabilities.Capability, Boolean> remote = getRemote();
        synchronized (remote) {
            for (final AssistanceCapabilities.Capability capability : capabilities.keySet()) {
                updateRemoteCapability(capability, capabilities.get(capability), false);
            }
            notifyObserversRemoteCapabilitiesChanged();
        }
    }

    public void updateRemoteCapability(final AssistanceCapabilities.Capability capability, final Boolean value) {
        updateRemoteCapability(capability, value, true);
    }

    private void updateRemoteCapability(final AssistanceCapabilities.Capability capability, final Boolean value, final boolean shouldNotify) {
        final Map<AssistanceCapabilities.Capability, Boolean> remote = getRemote();
        synchronized (remote) {
            updateCapability(remote, capability, value);
            if (shouldNotify) notifyObserversRemoteCapabilitiesChanged();
        }
    }

    /**
     * Runs inside the callers' synchronized blocks, so observers run while the local map's monitor
     * is held.
     */
    private void notifyObserversLocalCapabilitiesChanged() {
        getObserversController().notifyObservers(observer -> observer.onLocalCapabilitiesChanged(this));
    }

    private void notifyObserversRemoteCapabilitiesChanged() {
        getObserversController().notifyObservers(observer -> observer.onRemoteCapabilitiesChanged(this));
    }

    /**
     * Observers receive this object and can read the new state through the copy-returning getters.
     */
    public void addObserver(final AssistanceCapabilities.Observer observer) {
        getObserversController().addObserver(observer);
    }

    public void removeObserver(final AssistanceCapabilities.Observer observer) {
        getObserversController().removeObserver(observer);
    }

}
