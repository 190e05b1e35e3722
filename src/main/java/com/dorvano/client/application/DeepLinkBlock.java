/*
 * Performs one of two deep link steps, chosen by kind. Kind 0 runs when an operation ends: if the
 * operation was canceled it records a cancellation error in callbackHook, then it clears
 * operationHook. Every other kind starts reading the install referrer through the Play Install
 * Referrer client, with results routed into the same two hooks.
 */
package com.dorvano.client.application;

import android.content.Context;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.Logger2;
import com.android.installreferrer.api.InstallReferrerClient;
import com.dorvano.client.layout.fragments.customer.HookCallback;
import com.dorvano.client.layout.fragments.customer.HookedBlock;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.core.deeplinks.ReferrerConnectionListener;
import com.dorvano.core.deeplinks.ReferrerTask;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * Block that either cancels a pending deep link operation or fetches a deep link from the install referrer, selected by its kind.
 */

public final class DeepLinkBlock implements Blocks.Block {

    public final int kind;
    public final Hook operationHook;
    public final Hook callbackHook;

    /* Constructors */

    public DeepLinkBlock(Hook operationHook, Hook callbackHook, int kind) {
        this.kind = kind; this.operationHook = operationHook; this.callbackHook = callbackHook; }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                Hook operationHook = this.operationHook;
                Operation operation = (Operation) operationHook.get();
                // A missing operation, or one that was not canceled, leaves callbackHook
                // unchanged. operationHook is cleared in every case.
                if (operation != null && operation.isCanceled()) {
                    com.jackfelle.jfkit.data.Error error = ErrorFactory.create(ErrorCode.OPERATION_CANCELED,
                            null);

                    this.callbackHook.set(error);
                }

                operationHook.set(null);
                break;
            }
            default: {
                Logger2.log("AppLinks",
                        "Fetching deep link from the PlayStore install referrer.");

                // The completion combines a HookCallback of kind 3 on operationHook, an
                // ExpertCallbackRouter of kind 4 and a HookedBlock of kind 6 on callbackHook.
                Blocks.Completion completion = new Blocks.Completion<>(new HookCallback
                        (this.operationHook, 3), new ExpertCallbackRouter(4), new HookedBlock(this.callbackHook, 6));

                Context context = AppContext.getContext();


                // A null application context throws before any client is built.
                if (context == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }

                InstallReferrerClient manager = InstallReferrerClient.newBuilder(context).build();

                // The client is kept in a hook so that the HookedBlock of kind 7 and the
                // connection listener share the same instance.
                Hook managerHook = new Hook<>(manager);
                HookedBlock connectionTask = new HookedBlock(managerHook, 7);

                ReferrerTask afterConnectionBlock = new ReferrerTask(
                        connectionTask, completion);

                ReferrerTask responseTask = new ReferrerTask(
                        connectionTask, completion);

                Logger2.log("AppLinks",
                        "Connecting to the Play Store app.");

                // startConnection returns at once, and the listener receives the connection result
                // later. The listener holds both ReferrerTask instances, which are built alike
                // from the same connection task and completion.
                manager.startConnection(
                        new ReferrerConnectionListener(afterConnectionBlock, managerHook, responseTask));
                break;
            }
        }
    }
}
