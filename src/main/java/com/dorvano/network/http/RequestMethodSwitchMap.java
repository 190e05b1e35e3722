/*
 * Maps each HTTPController.Method ordinal to a case number, GET to 1 and POST to 2, with 0 for any
 * other entry.
 */
package com.dorvano.network.http;

// Ordinal lookup table for switches over the request methods.
public abstract class RequestMethodSwitchMap {
    static final int[] $SwitchMap$com$acty$network$http$AssistanceNotifyBlock = new int[HTTPController.Method.values().length];

    static {
        // A missing constant is caught and leaves its slot at 0 instead of failing class
        // initialization.
        try {
            $SwitchMap$com$acty$network$http$AssistanceNotifyBlock[HTTPController.Method.GET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$acty$network$http$AssistanceNotifyBlock[HTTPController.Method.POST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
