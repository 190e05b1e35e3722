/*
 * Shows a list of companies, binding each into a CompanySelectionViewHolder with its address,
 * description, name, stored favourite flag and row position. New lists arrive through
 * submitCompanies, which cancels queued work and adds a ChatListUpdateOperation to the adapter's
 * own queue. Selecting a row goes through a weakly held callback to applyCompany, which has the
 * fragment prepare and then reports the company to its listener. Inset changes go straight into
 * holders on screen and reach the rest on their next bind.
 */
package com.dorvano.client.layout.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.BaseFooterBinding;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.data.Company;
import com.dorvano.data.TextRange;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import androidx.core.graphics.Insets;
import utils.JsonUtils;

public final class CustomerCompanySelectionAdapter extends RecyclerView.Adapter {
    private static final String LOG_TAG = "CustomerCompanySelectionAdapter";

    private final List<Company> companies;
    private Insets insets = Insets.NONE;
    private WeakReference<CompanySelectionListener> fragmentRef;
    private WeakReference<RecyclerView> recyclerView;
    /**
     * Queue named after LOG_TAG that carries list updates; submitCompanies clears it before adding
     * each new one.
     */
    private final OperationQueue updateQueue = OperationQueue.n(1,
                                                                                    LOG_TAG + ".updateQueue");

    public CustomerCompanySelectionAdapter() {
        companies = new ArrayList<>();
    }

    /**
     * Static with the adapter passed in, so callbacks can reach it without holding it strongly.
     * The stored listener must be a CustomerCompanySelectionFragment, and prepareSelection runs
     * before the listener hears of the company.
     */
    public static void applyCompany(final Company company,
                                    final CustomerCompanySelectionAdapter self) {
        final CompanySelectionListener listener = Utilities.unwrapObject(self.fragmentRef);
        if (listener != null) {
            final CustomerCompanySelectionFragment fragment =
                    (CustomerCompanySelectionFragment) listener;
            fragment.prepareSelection();
            fragment.getListener().onCompanySelected(company);
        }
    }

    /**
     * Hands out the adapter's own list, so changes made through it change what getItemCount and
     * onBindViewHolder see.
     */
    public static List getCompanies(final CustomerCompanySelectionAdapter self) {
        return self.companies;
    }

    /**
     * Returns null when the layout manager is not a LinearLayoutManager or either end has no
     * visible item; otherwise first 3 and last 7 give location 3 and length 5.
     */
    public static TextRange getVisibleRange(final RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = Utilities.castOrNull(LinearLayoutManager.class,
                                                            recyclerView.getLayoutManager());
        if (layoutManager != null) {
            final int firstPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstPosition != RecyclerView.NO_POSITION) {
                final int lastPosition = layoutManager.findLastVisibleItemPosition();
                if (lastPosition != RecyclerView.NO_POSITION) {
                    final int begin = Math.min(firstPosition, lastPosition);
                    final int end = Math.max(firstPosition, lastPosition);
                    return new TextRange(begin, end - begin + 1);
                }
            }
        }
        return null;
    }

    public Insets getInsets() {
        return insets;
    }

    public RecyclerView getRecyclerView() {
        return Utilities.unwrapObject(recyclerView);
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        final CompanySelectionViewHolder viewHolder =
                (CompanySelectionViewHolder) holder;
        final Company company = companies.get(position);
        viewHolder.setSubtitle(company.address);
        final String companyId = company.id;
        final int persistenceVersion = PersistenceStore.NONE;
        // The favourite flag is read from the persisted favorited_companies JSON object keyed by
        // company id, and is false when absent.
        final boolean favorited = JsonUtils.getBoolean(PersistenceManager.getJsonObject("favorited_companies"),
                                                       companyId, false);
        viewHolder.setFavorite(favorited);
        viewHolder.setPosition(position);
        viewHolder.setInfo(company.description);
        viewHolder.setInsets(this.insets);
        viewHolder.setTitle(company.name);
        // New listeners replace those from the holder's previous binding, so a recycled holder
        // never acts on its old company.
        viewHolder.favoriteListener = new ToggleActionConsumer(company);
        // The select callback holds the adapter weakly, so a holder outliving the adapter does not
        // keep it alive.
        final WeakReference<CustomerCompanySelectionAdapter> selfRef = new WeakReference<>(this);
        viewHolder.selectListener = new WeakCallbackConsumer(selfRef, company);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder
            (final ViewGroup parent,
             final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final BaseFooterBinding layoutBinding =
                (BaseFooterBinding) DataBindingUtil.inflate(inflater, R.layout.customer_company_selection_row,
                                                  parent, false);
        return new CompanySelectionViewHolder(layoutBinding);
    }

    public void setFragment(final CustomerCompanySelectionFragment fragment) {
        this.fragmentRef = Utilities.weakWrapObject(fragment);
    }

    public void setInsets(final Insets insets) {
        if (!this.insets.equals(insets)) {
            this.insets = insets;
            // Only holders currently visible are updated here; the others get this.insets in
            // onBindViewHolder.
            final RecyclerView recyclerView = this.getRecyclerView();
            if (recyclerView != null) {
                final TextRange visibleRange = getVisibleRange(recyclerView);
                if (visibleRange != null) {
                    final int first = visibleRange.location;
                    final int last = first + visibleRange.length - 1;
                    // i runs from 0 to last - first inclusive; for location 3 and length 5 that
                    // covers positions 3 to 7.
                    for (int i = 0; i <= last - first; i++) {
                        final RecyclerView.ViewHolder holder =
                                recyclerView.findViewHolderForAdapterPosition(first + i);
                        final SelectionAction action = new SelectionAction(1,
                                insets);
                        // A missing holder or one of another class becomes null in castOrNull;
                        // SelectionAction kind 1 calls setInsets on the holder.
                        Utilities.ifLet(Utilities.castOrNull(CompanySelectionViewHolder.class, holder), action, null);
                    }
                }
            }
        }
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = Utilities.weakWrapObject(recyclerView);
    }

    public void submitCompanies(final List<Company> companies) {
        final OperationQueue queue = this.updateQueue;
        // Pending updates from earlier submissions are cancelled first, so the newest list is the
        // one queued.
        queue.cancelAllOperations();
        queue.addOperation(new ChatListUpdateOperation(this, companies),
                                                     false);
    }
}
