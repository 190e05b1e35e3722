/*
 * Runs one deferred action when the block fires, and kind decides how target is read. Kind 0 runs
 * an optional Runnable, kinds 1 to 3 run a DeepLinkRunnable, kinds 4 and 5 run a DeferredRunnable,
 * and any other kind completes a SimpleCompletion with false.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.customer.DeferredRunnable;
import com.dorvano.core.deeplinks.DeepLinkRunnable;
import com.jackfelle.jfkit.data.Blocks;

public final class ActivityCallbackBlock implements Blocks.Block {

    public final int kind;

    public final Object target;

    public ActivityCallbackBlock(final int kind, final Object target) {

        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void b() {

        switch (this.kind) {

            case 0: {
                final Runnable target = (Runnable) this.target;
                int requestCode = CustomerActivity.REQUEST_CODE;
                // Only kind 0 tolerates a null target. The other kinds call straight into target
                // and throw NullPointerException when it is null.
                if (target != null) {
                    target.run();
                }
                break;
            }
            case 1: {
                final DeepLinkRunnable runnable = (DeepLinkRunnable) this.target;
                runnable.run();
                break;
            }
            case 2: {
                final DeepLinkRunnable runnable = (DeepLinkRunnable) this.target;
                runnable.run();
                break;
            }
            case 3: {
                final DeepLinkRunnable runnable = (DeepLinkRunnable) this.target;
                runnable.run();
                break;
            }
            case 4: {
                final DeferredRunnable runnable = (DeferredRunnable) this.target;
                runnable.run();
                break;
            }
            case 5: {
                final DeferredRunnable runnable = (DeferredRunnable) this.target;
                runnable.run();
                break;
            }
            default: {
                final Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) this.target;
                // Any kind above 5, or any negative kind, lands here, so target must then be a
                // SimpleCompletion.
                completion.execute(false);
            }
        }
    }
}
