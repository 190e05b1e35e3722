/*
 * Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (React Native,
 * which no registry serves as a Java library). A plain stand-in that lets the app's code run:
 * there is no JavaScript engine here. Only what the app calls.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Proxy;

/**
 * The application's React context. Its JavaScript modules have no runtime behind them: a call on
 * one is logged and dropped.
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        Object module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("toString") ? jsInterface.getSimpleName() : method.invoke(this, args);
            }
            Log.d("ReactNative", "No JavaScript runtime: dropped " + jsInterface.getSimpleName() + "." + method.getName());
            return null;
        });
        return jsInterface.cast(module);
    }
}
