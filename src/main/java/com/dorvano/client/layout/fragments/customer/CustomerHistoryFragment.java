package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.LayoutResourcesFactory;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.dorvano.client.layout.adapters.AssistanceRecyclerViewAdapter;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.data.HistoryItem;
import com.dorvano.utilities.Views;

import java.util.List;

/**
 * Shows the history of a customer.
 */
public class CustomerHistoryFragment extends Fragment {

    // MARK: Members
    protected List<HistoryItem> data = null;
    /**
     * These view references are held strongly and are replaced on every layout preparation.
     */
    private RelativeLayout progressWrapper = null;
    private RecyclerView recyclerView = null;
    private AssistanceRecyclerViewAdapter adapter = null;


    // MARK: Methods (Public, static)
    public static CustomerHistoryFragment newInstance() {

        // Create and return instance
        return new CustomerHistoryFragment();
    }


    // MARK: Methods (Override)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the view
        return inflater.inflate(R.layout.fragment_history, container, false);
    }
    @Override
    protected void onPrepareLayout(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Delegate work
        super.onPrepareLayout(view, savedInstanceState);


        // Access resources
        final Context context = view.getContext();


        // Prepare ui element references
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        this.recyclerView = recyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Cleared so that the first result after a new layout attaches a fresh adapter to the new
        // RecyclerView.
        adapter = null;
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        this.progressWrapper = (RelativeLayout) view.findViewById(R.id.progress_wrapper);
    }
    @Override
    protected void onUpdateLayout(@NonNull View view) {

        // Delegate work
        super.onUpdateLayout(view);


        // Apply background color
        final LayoutResourcesFactory layoutFactory = LayoutResourcesFactory.getSharedInstance();
        final Context context = view.getContext();
        Views.setViewBackground(view, getBackgroundColor(layoutFactory, context));
    }
    /**
     * History is refetched on every start, not only on first creation.
     */
    @Override
    public void onStart() {

        // Delegate work
        super.onStart();


        // Load data
        fetchData();
    }


    // MARK: Methods (Private)
    private void fetchData() {

        // Clear local data
        data = null;

        // Show progress and request history from the listener
        this.showProgress();
        getListener().onHistoryGetList();
    }

    /**
     * Requires onPrepareLayout to have run first, because the first result calls setAdapter on
     * recyclerView.
     */
    public void onCoreIndList(List<HistoryItem> historyItems) {

        // Store the data and hide progress
        this.hideProgress();
        this.data = historyItems;

        // Prepare adapter (if required)
        AssistanceRecyclerViewAdapter adapter = this.adapter;
        if (adapter == null) {

            // Prepare adapter
            adapter = this.adapter = new AssistanceRecyclerViewAdapter(getActivity(), data);
            recyclerView.setAdapter(adapter);
        }
        else {

            // Update adapter data
            adapter.updateData(historyItems);
        }
        // Also runs right after the adapter is created, so both paths end with a full refresh.
        adapter.notifyDataSetChanged();
    }

    protected void showProgress() {

        // Guard against nil ui
        final RelativeLayout progressWrapper = this.progressWrapper;
        if (progressWrapper == null)
            return;


        // Update autolayout params
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressWrapper.getLayoutParams();
        // With items already listed, progress sits at the bottom to leave them visible; otherwise
        // it is centered. Each branch clears the opposing rule first, so only one vertical rule is
        // ever set.
        if (data != null && data.size() > 0) {

            // Position at the bottom of the screen
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        else {

            // Position in center of screen
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressWrapper.setLayoutParams(layoutParams);


        // Update visibility
        progressWrapper.setVisibility(View.VISIBLE);
    }
    /**
     * Uses INVISIBLE, so the wrapper keeps its layout space. Does nothing when no progress view
     * was found.
     */
    protected void hideProgress() {

        // Update visibility
        if (progressWrapper != null) {

            // Hide the wrapper
            progressWrapper.setVisibility(View.INVISIBLE);
        }
    }
}
