/*
 * Serves one SocketHolder per process: the first getInstance call creates it through a
 * synchronized Lazy backed by MultiRoleHandler(10), and later calls return the same instance.
 */
package com.dorvano.network.socket;

import androidx.annotation.NonNull;

import com.dorvano.core.utilities.MultiRoleHandler;
import com.jackfelle.jfkit.utilities.Lazy;

public final class SocketHolder {

    private static final Lazy<SocketHolder> instanceLazy = Lazy.newSynchronizedInstance(new MultiRoleHandler(10));

    @NonNull
    public static SocketHolder getInstance() {

        return instanceLazy.get();
    }
}
