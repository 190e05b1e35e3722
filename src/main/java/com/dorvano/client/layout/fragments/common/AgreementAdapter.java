/*
 * Feeds a RecyclerView with one header row followed by one checkbox row per AgreementEntry, so
 * adapter position p shows item p - 1. The header shows the search query, and each row's checked
 * state is asked of the listener, which is held weakly and treated as an AgreementFragment.
 * Changes to the listener and the query are not bound directly but queued on the main
 * OperationQueue as AdapterUpdate operations. Padding changes are pushed straight to the visible
 * holders, through a weakly held reference to the RecyclerView this adapter is attached to.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.TextRange;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import agreements.AgreementEntry;

public final class AgreementAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds only the entries; the header is not stored here but added by position arithmetic.
     */
    private final List<AgreementEntry> items;
    /**
     * Weak so the adapter does not keep its host alive; reads go through getListener and may
     * return null.
     */
    private WeakReference<AgreementHost> listener;

    private WeakReference<RecyclerView> recyclerRef;

    private int lastPosition;

    private String searchQuery;

    private Insets padding;

    /**
     * Replaces the contents of the existing list rather than the list object, then rebinds
     * everything, since no finer change information is computed.
     */
    public static void replaceItems(AgreementAdapter adapter, List<AgreementEntry> newItems)
    {
        Utilities.replaceContents(
                adapter.items,
                newItems
        );
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the visible adapter positions as a start and a length, or null when the layout
     * manager is not linear or reports no visible item. For example, first 3 and last 7 give start
     * 3 and length 1 + (7 - 3) = 5.
     */
    public static TextRange getVisibleRange(RecyclerView recyclerView)
    {
        LinearLayoutManager layoutManager = Utilities.castOrNull(
                LinearLayoutManager.class,
                recyclerView.getLayoutManager()
        );
        if (layoutManager != null)
        {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            if (firstVisible != RecyclerView.NO_POSITION)
            {
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (lastVisible != RecyclerView.NO_POSITION)
                {
                    int start   = firstVisible;
                    int end     = lastVisible;
                    // If the first index exceeds the last, the two are swapped so the length stays
                    // positive.
                    if (start > end)
                    {
                        start   = lastVisible;
                        end     = firstVisible;
                    }
                    int length = 1 + (end - start);
                    return new TextRange(
                            start,
                            length
                    );
                }
            }
        }
        return null;
    }

    public AgreementAdapter()
    {
        this.items      = new ArrayList<>();

        this.padding    = Insets.NONE;
    }

    /**
     * The layout resource IDs double as view types, which onCreateViewHolder compares against.
     */
    @Override
    public final int getItemViewType(int position)
    {
        // The first row is the header.
        if (position == 0)
        {
            return R.layout.agreement_header;
        }
        else
        {
            return R.layout.agreement_row;
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Any view type other than the header layout gets a row holder, which keeps a weak link
        // back to this adapter.
        if (viewType == R.layout.agreement_header)
        {
            return new AgreementHeaderHolder(
                    DataBindingUtil.inflate(
                            layoutInflater,
                            R.layout.agreement_header,
                            parent,
                            false
                    )
            );
        }
        else
        {
            return new AgreementRowHolder(
                    this,
                    DataBindingUtil.inflate(
                            layoutInflater,
                            R.layout.agreement_row,
                            parent,
                            false
                    )
            );
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The header is rebound with the current padding and query on every bind.
        if (position == 0)
        {
            AgreementHeaderHolder headerHolder = Utilities.castOrNull(
                    AgreementHeaderHolder.class,
                    holder
            );
            if (headerHolder != null)
            {
                headerHolder.bindStyles();
                headerHolder.setContentPadding(padding);
                headerHolder.setTitle(searchQuery);
            }
            return;
        }
        AgreementRowHolder rowHolder = Utilities.castOrNull(
                AgreementRowHolder.class,
                holder
        );
        if (rowHolder != null)
        {
            rowHolder.applyColors();
            rowHolder.setContentPadding(padding);
            // Row positions start at 1, so the entry index is one less: position 1 shows items[0].
            final AgreementEntry item = items.get(position - 1);
            rowHolder.setItem(item);
            AgreementHost listener = getListener();
            // Without a listener every row shows unchecked.
            boolean isSelected = listener != null && ((AgreementFragment)listener).isSelected(item);
            rowHolder.setChecked(isSelected);
        }
    }

    @Override
    public final int getItemCount()
    {
        // The extra one is the header, so an empty list still yields a single row.
        return 1 + items.size();
    }

    public final void setListener(AgreementFragment listener)
    {
        // Setting the same listener again does nothing, including no queued update.
        if (getListener() == listener)
        {
            return;
        }
        this.listener = Utilities.weakWrapObject(listener);
        // The follow-up is queued as AdapterUpdate kind 0 instead of running here.
        OperationQueue.getMainQueue().addOperation(new AdapterUpdate(
                this,
                0,
                null
        ));
    }

    public final AgreementHost getListener()
    {
        return Utilities.unwrapObject(this.listener);
    }

    public final Insets getPadding()
    {
        return this.padding;
    }

    /**
     * Only acts when the insets differ; holders not on screen get the new value in
     * onBindViewHolder later.
     */
    public final void updatePadding(Insets padding)
    {
        if (!this.padding.equals(padding))
        {
            this.padding = padding;
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null)
            {
                TextRange range = getVisibleRange(recyclerView);
                if (range != null)
                {
                    int location    = range.location;
                    int i           = 0;
                    // Walks each visible position once; positions with no holder, such as during
                    // layout, are skipped.
                    while (i < range.length)
                    {
                        int row = location + i;
                        RecyclerView.ViewHolder rawHolder = recyclerView.findViewHolderForAdapterPosition(row);
                        // The counter is advanced before the null check so that continue cannot
                        // loop forever.
                        i++;
                        if (rawHolder == null)
                        {
                            continue;
                        }
                        AgreementRowHolder rowHolder = Utilities.castOrNull(
                                AgreementRowHolder.class,
                                rawHolder
                        );
                        // Header and row holders are both padded; other holder types are ignored.
                        if (rowHolder != null)
                        {
                            rowHolder.setContentPadding(padding);
                        }
                        else
                        {
                            AgreementHeaderHolder headerHolder = Utilities.castOrNull(
                                    AgreementHeaderHolder.class,
                                    rawHolder
                            );
                            if (headerHolder != null)
                            {
                                headerHolder.setContentPadding(padding);
                            }
                        }
                    }
                }
            }
        }
    }

    public final RecyclerView getRecyclerView()
    {
        return Utilities.unwrapObject(this.recyclerRef);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps only a weak reference so the adapter does not hold the view.
        this.recyclerRef = new WeakReference<>(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the reference only when the detaching view is the one remembered, so a detach
        // from an older view does not drop the current one.
        if (getRecyclerView() == recyclerView)
        {
            this.recyclerRef = null;
        }
    }

    public final void setSearchQuery(String searchQuery)
    {
        // Equal queries, including both null, cause no work.
        if (Objects.equals(
                this.searchQuery,
                searchQuery
        ))
        {
            return;
        }
        this.searchQuery = searchQuery;
        // Queued as AdapterUpdate kind 1 on the main queue rather than rebinding the header here.
        OperationQueue.getMainQueue().addOperation(new AdapterUpdate(
                this,
                1,
                null
        ));
    }
}
