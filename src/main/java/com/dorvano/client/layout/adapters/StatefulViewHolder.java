package com.dorvano.client.layout.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatefulViewHolder extends RecyclerView.ViewHolder {
    
    public static final int INITIAL_STATE;
    
    static {
        INITIAL_STATE = 0;
    }
    
    private e2.b_2 state = e2.b_2.e;
    
    
    
    public StatefulViewHolder(View view) {
        super(view);
    }
    
    
    
    /**
     * Calls onStateChanged only when the new state differs from the stored one, so rebinding with
     * an unchanged state triggers no callback.
     */
    public final void setState(e2.b_2 state) {
        if (!this.state.equals(state)) {
            this.state = state;
            onStateChanged(state);
        }
    }
    
    public abstract void onStateChanged(e2.b_2 state);
}
