/*
 * Block whose b() runs one cleanup action on a hook, chosen by caseId. Most cases only clear the
 * hook; the others delete a file held in it, finish an asynchronous block operation, call f() on
 * an operation, or end an install referrer connection. Any caseId not listed, including negative
 * values and values above 18, falls into the default, which calls f() just as case 3 does.
 */
package com.dorvano.client.layout.fragments.customer;

import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.io.File;

import app.dispatch.Logger2;

public final class HookedBlock implements Blocks.Block {
    public final int caseId; public final Hook hook;

    public HookedBlock(Hook hook, int caseId) {
        this.caseId = caseId; this.hook = hook;
    }

    @Override public final void b() {
        switch (this.caseId) {
            case 0: {
                // The hook must hold a File or null; an empty hook or a file that does not exist
                // leads to no delete call.
                final var file = (File) hook.get();
                if ((file != null) && file.exists()) {
                    file.delete();
                }
                break;
            }
            case 1:
                // The cast throws ClassCastException if the hook holds anything other than an
                // AsynchronousBlockOperation or null; cases 6 and 12 do the same.
                AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) hook.get()); break;
            case 2:
                hook.set(null); break;
            case 3: {
                // The null check skips f() when the hook is empty; the cast still requires an
                // AsynchronousBlockOperation.
                final Operation operation = (AsynchronousBlockOperation) hook.get();
                if (operation != null) {
                    operation.f();
                }
                break;
            }
            case 4:
                hook.set(null); break;
            case 5:
                hook.set(null); break;
            case 6:
                AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) hook.get()); break;
            case 7: {
                // Teardown runs only for a non-null client that is connected; endConnection
                // unbinds from the service once, so a repeat run cannot unbind twice. hook.b(null)
                // is called either way.
                final var client = (com.android.installreferrer.api.InstallReferrerClient) hook.get();
                if ((client != null) && client.isReady()) {
                    Logger2.log("AppLinks", "Disconnecting from the Play Store app.");
                    client.endConnection();
                    Logger2.log("AppLinks", "Disconnected from the Play Store app.");
                }
                hook.set(null);
                break;
            }
            // Cases 2, 4, 5, 8 to 11 and 13 to 18 only clear the hook.
            case 8:
                hook.set(null); break;
            case 9:
                hook.set(null); break;
            case 10:
                hook.set(null); break;
            case 11:
                hook.set(null); break;
            case 12:
                AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) hook.get()); break;
            case 13:
                hook.set(null); break;
            case 14:
                hook.set(null); break;
            case 15:
                hook.set(null); break;
            case 16:
                hook.set(null); break;
            case 17:
                hook.set(null); break;
            case 18:
                hook.set(null); break;
            default: {
                // Same as case 3, so the hook must hold an AsynchronousBlockOperation or null.
                final Operation operation = (AsynchronousBlockOperation) hook.get();
                if (operation != null) {
                    operation.f();
                }
                break;
            }
        }
    }
}
