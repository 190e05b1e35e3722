/*
 * Concrete BaseObserver that passes its object straight to the superclass constructor and adds
 * nothing.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ObjectObserver extends BaseObserver {

    public ObjectObserver(Object object) {
        super(object);
    }
}
