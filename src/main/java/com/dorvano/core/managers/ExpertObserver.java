/*
 * Implements ScreenController by passing an ExpertCallbackRouter to v, with code 7 on start and
 * code 8 on stop. Neither call reads or changes any field of this class.
 */
package com.dorvano.core.managers;

import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.core.utilities.ScreenController;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ExpertObserver extends BaseObserver implements ScreenController {
    private boolean refreshing;

    public ExpertObserver(Object obj) {
        super(obj);
    }

    @Override // com.dorvano.core.utilities.ScreenController
    public final void start() {
        v(new ExpertCallbackRouter(7), null);
    }

    @Override // com.dorvano.core.utilities.ScreenController
    public final void stop() {
        v(new ExpertCallbackRouter(8), null);
    }
}
