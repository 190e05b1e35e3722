/*
 * Pops two fragments off the shared stack controller when run. The kind passed in does not change
 * the effect, because both the 0 branch and the default branch make the same popCount(2) call.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.FragmentStackController;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final FragmentStackController layoutHolder;

    public ActionRunnable(FragmentStackController fragmentStackController, int i) {
        this.kind = i;
        this.layoutHolder = fragmentStackController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.layoutHolder.popCount(2);
                return;
            default:
                this.layoutHolder.popCount(2);
                return;
        }
    }
}
