/*
 * Holds an AssistanceFragment and a context, and on get() runs one of three fragment lookups
 * chosen by the case number.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;

import com.jackfelle.jfkit.utilities.Utilities;

public final class OwnerGetter implements Utilities.Getter {
    public final int caseIndex;
    public final Context context;
    public final AssistanceFragment owner;
    public OwnerGetter(AssistanceFragment owner, Context context, int caseIndex) {
        super();
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.context = context;
        return;
    }

    @Override
    public final Object get() {
        switch (this.caseIndex){
            case 0:{
                return AssistanceFragment.getPrimaryValue(this.owner, this.context);
            }
            case 1:{
                return AssistanceFragment.getSecondaryValue(this.owner, this.context);
            }
            // Any case number other than 0 or 1, such as 2 or -1, selects the fallback lookup.
            default:{
                return AssistanceFragment.getFallbackValue(this.owner, this.context);
            }
        }
    }
}
