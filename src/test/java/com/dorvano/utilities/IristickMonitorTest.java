package com.dorvano.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.IristickBinding;
import com.iristick.smartglass.core.IristickManager;
import com.iristick.smartglass.core.PocketUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IristickMonitorTest {
    private final List<String> events = new ArrayList<>();

    private final IristickMonitor.Observer observer = new IristickMonitor.Observer() {
        @Override
        public void onGlobalStateChanged(IristickMonitor sender, int newState) {
            events.add("state " + newState);
        }

        @Override
        public void onHeadsetConnected(IristickMonitor sender, Headset headset) {
            events.add("headset connected " + headset.getSerialNumber());
        }

        @Override
        public void onHeadsetDisconnected(IristickMonitor sender, Headset headset) {
            events.add("headset disconnected " + headset.getSerialNumber());
        }

        @Override
        public void onPocketUnitConnected(IristickMonitor sender, PocketUnit pocketUnit) {
            events.add("pocket connected " + pocketUnit.getSerialNumber());
        }

        @Override
        public void onPocketUnitDisconnected(IristickMonitor sender, PocketUnit pocketUnit) {
            events.add("pocket disconnected " + pocketUnit.getSerialNumber());
        }

        @Override
        public void onServiceError(IristickMonitor sender, int errorCode) {
            events.add("error " + errorCode);
        }

        @Override
        public void onServiceInitialized(IristickMonitor sender, IristickBinding binding) {
            events.add("initialized");
        }
    };

    @After
    public void tearDown() {
        IristickMonitor monitor = IristickMonitor.getSharedInstance();
        monitor.removeObserver(observer);
        monitor.stop();
        IristickManager.getInstance().disconnect();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void glassesAreSeenConnectedThenDisconnected() {
        IristickMonitor monitor = IristickMonitor.getSharedInstance();
        monitor.addObserver(observer);
        monitor.start();
        ShadowLooper.idleMainLooper();
        assertTrue(monitor.isStarted());
        assertEquals(List.of("initialized"), events);

        events.clear();
        IristickManager.getInstance().connect(new PocketUnit("PU-1"), new Headset("HS-1"));
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("pocket connected PU-1"));
        assertTrue(events.contains("headset connected HS-1"));
        assertTrue(events.contains("state " + IristickManager.GLOBAL_STATE_HEADSET_CONNECTED));

        events.clear();
        IristickManager.getInstance().disconnect();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("headset disconnected HS-1", "pocket disconnected PU-1",
                "state " + IristickManager.GLOBAL_STATE_DISCONNECTED), events);
    }

    @Test
    public void stoppedMonitorHearsNothing() {
        IristickMonitor monitor = IristickMonitor.getSharedInstance();
        monitor.addObserver(observer);
        monitor.start();
        monitor.stop();
        assertFalse(monitor.isStarted());
        ShadowLooper.idleMainLooper();
        events.clear();

        IristickManager.getInstance().connect(new PocketUnit("PU-2"), new Headset("HS-2"));
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
    }
}
