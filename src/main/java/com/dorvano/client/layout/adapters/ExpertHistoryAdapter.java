/*
 * Fills a RecyclerView with history rows, one for each LocaleInfo entry in the list given to the
 * constructor. onCreateViewHolder inflates the expert_home_history_row layout into a
 * TwoTextBinding and wraps it in a HistoryRowViewHolder that keeps a back reference to this
 * adapter. onBindViewHolder passes the entry at the bound position to that holder's bindItem. A
 * click on a row reaches the fragment given to the constructor through getCallbacks.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.TwoTextBinding;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertMarker;
import com.dorvano.data.LocaleInfo;

import java.util.ArrayList;
import java.util.List;

public final class ExpertHistoryAdapter extends RecyclerView.Adapter {
    
    private LayoutInflater inflater;
    private final ExpertMarker callbacks;
    private List<LocaleInfo> rows;
    
    
    
    public ExpertHistoryAdapter(ArrayList rows, ExpertHomeHistoryFragment callbacks) {
        this.rows = rows;
        this.callbacks = callbacks;
    }
    
    /**
     * TaggedClickListener calls this static accessor to get from a row holder's adapter to the
     * fragment.
     */
    public static ExpertMarker getCallbacks(ExpertHistoryAdapter obj) {
        return obj.callbacks;
    }
    
    
    
    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no holder is ever bound against it.
        return rows == null ? 0 : rows.size();
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context ctx = parent.getContext();
        // The inflater is taken again from each parent's context on every call.
        inflater = LayoutInflater.from(ctx);
        TwoTextBinding binding = (TwoTextBinding) DataBindingUtil.inflate(inflater, 
                                                                               R.layout.expert_home_history_row, 
                                                                               parent, 
                                                                               false);
        return new HistoryRowViewHolder(this, binding);
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        HistoryRowViewHolder self = (HistoryRowViewHolder) holder;
        LocaleInfo localeInfo = rows == null ? null : rows.get(index);
        // Every row is bound: one with an empty code is left blank, so a recycled holder does not
        // keep the previous row's text.
        self.bindItem(localeInfo);
    }
}
