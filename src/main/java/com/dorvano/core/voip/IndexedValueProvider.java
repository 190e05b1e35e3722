package com.dorvano.core.voip;

import android.content.Context;

import com.dorvano.core.utilities.ScreenController;
import com.dorvano.roots.AppContext;

import java.util.ArrayList;

/**
 * Brings the call screen back when the application returns to the foreground while a call still
 * rings.
 */
public final class IndexedValueProvider implements ScreenController {

    @Override
    public final void start() {
        final Context context = AppContext.getApplication();
        for (Object each : new ArrayList<>(VoIPService.getConnections().values())) {
            final VoIPConnection call = (VoIPConnection) each;
            if (!call.isDisconnected()) {
                context.startActivity(VoIPService.createCallIntent(context, call.id, null));
            }
        }
    }
}
