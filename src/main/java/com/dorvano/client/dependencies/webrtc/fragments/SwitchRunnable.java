package com.dorvano.client.dependencies.webrtc.fragments;

import com.google.android.material.datepicker.h0;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import analytics.EventCollector;
import analytics.EventInfo;
import analytics.PositionEvent;
import formatting.DateText;
import platform.PlatformInfo;
import playback.SessionContainer;
import player.PlayerComponent;

/**
 * Runs a time-stamped action; caseIndex decides how target is cast and used.
 */
public final class SwitchRunnable implements Runnable {
    public final long time;
    public final Object target;
    public final int caseIndex;
    public SwitchRunnable(Object target, long time, int caseIndex) {
        super();
        this.caseIndex = caseIndex;
        this.target = target;
        this.time = time;
    }
    @Override
    public void run() {
        switch (this.caseIndex){
            case 0:{
                AssistanceFragment.handleElapsed(((HookLongConsumer)this.target), this.time);
                return;
            }
            case 1:{
                com.google.android.material.datepicker.d0_2 watcher = (com.google.android.material.datepicker.d0_2) this.target;
                Calendar today = h0.d();
                Calendar selected = h0.e(null);
                selected.setTimeInMillis(this.time);
                // Calendar field 1 is YEAR. Dates in the current year use the short month-day
                // pattern, and other dates use the full DateText format.
                String dateText = today.get(1) == selected.get(1)
                        ? h0.b("MMMd", Locale.getDefault()).format(new Date(this.time)) : DateText.format(this.time);
                // Spaces become non-breaking spaces so the date in the error text does not wrap.
                watcher.a.setError(String.format(watcher.e, dateText.replace(' ', '\u00a0')));
                watcher.j.getError();
                watcher.i.a();
                return;
            }
            default:{
                PlayerComponent component = ((SessionContainer)this.target).component;
                int level = PlatformInfo.level;
                EventCollector collector = component.owner.collector;
                EventInfo eventInfo = collector.currentEvent();
                // Dispatches a position event carrying the stored time against the collector's
                // current event.
                collector.dispatch(eventInfo, 1010, new PositionEvent(eventInfo, this.time));
                return;
            }
        }
    }
}
