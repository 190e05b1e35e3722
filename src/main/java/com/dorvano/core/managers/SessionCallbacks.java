/*
 * Four lifecycle hooks, each given the AppLifecycleManager raising it: start with a
 * CallbackRouter, end, update with an AssistanceStarted, and connect with an Agreement plus result
 * and service blocks. None has a default body, so an implementer must supply all four.
 */
package com.dorvano.core.managers;

import agreements.Agreement;
import com.dorvano.data.AssistanceStarted;
import app.dispatch.CallbackRouter;

public interface SessionCallbacks {
    void onSessionStart(AppLifecycleManager appLifecycleManager, CallbackRouter callbackRouter);

    void onSessionEnd(AppLifecycleManager appLifecycleManager);

    void onSessionUpdate(AppLifecycleManager appLifecycleManager, AssistanceStarted assistanceStarted);

    void onSessionConnect(AppLifecycleManager appLifecycleManager, Agreement agreement, ResultBlock resultBlock, ServiceBlock serviceBlock);
}
