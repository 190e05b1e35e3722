/*
 * Base for holders that carry an Insets state. setState compares the new value with the stored
 * one, which starts as Insets.NONE, and calls the subclass's onStateChanged only when the value
 * differs.
 */
package com.dorvano.client.layout.adapters;

import androidx.core.graphics.Insets;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatefulViewHolder extends RecyclerView.ViewHolder {
    
    public static final int INITIAL_STATE;
    
    static {
        INITIAL_STATE = 0;
    }
    
    private Insets state = Insets.NONE;
    
    
    
    public StatefulViewHolder(View view) {
        super(view);
    }
    
    
    
    public final void setState(Insets state) {
        if (!this.state.equals(state)) {
            this.state = state;
            onStateChanged(state);
        }
    }
    
    public abstract void onStateChanged(Insets state);
}
