/*
 * Recomputes the company list shown by a CustomerCompanySelectionAdapter as a cancelable
 * Operation. p() sorts the snapshot taken at construction with the collator, collects a copy of
 * the adapter's current companies through ListFillTask, and diffs the two lists with
 * ItemDiffCallback. Unless the operation is canceled, it then hands the sorted list and the diff
 * to a TaskRunnable. applyDiff and copyItems are static helpers that read or replace the adapter's
 * own list.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.Company;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.utilities.Utilities;

import media.codec.TaskRunnable;
import utils.BackgroundExecutor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatListUpdateOperation extends Operation {
    private final CustomerCompanySelectionAdapter adapter;
    private final Collator collator = Collator.getInstance();
    private final List<Company> items;

    public ChatListUpdateOperation(CustomerCompanySelectionAdapter customerCompanySelectionAdapter, List companyList) {
        this.adapter = customerCompanySelectionAdapter;
        // Strength 1 is Collator.SECONDARY: case differences are ignored, but accent differences
        // still count.
        this.collator.setStrength(1);
        // Copies the list so that later changes to the caller's list cannot affect the sort.
        this.items = companyList.isEmpty() ? Collections.emptyList() : new ArrayList<>(companyList);
    }

    public static void applyDiff(ChatListUpdateOperation chatListUpdateOperation, List list, androidx.recyclerview.widget.DiffUtil.DiffResult diffResult) {
        CustomerCompanySelectionAdapter customerCompanySelectionAdapter = chatListUpdateOperation.adapter;
        // The adapter's list is replaced before diffResult.dispatchUpdatesTo runs, so the adapter's count already
        // matches the new list.
        Utilities.replaceContents(CustomerCompanySelectionAdapter.getCompanies(customerCompanySelectionAdapter), list);
        diffResult.dispatchUpdatesTo(customerCompanySelectionAdapter);
    }

    public static void copyItems(ChatListUpdateOperation chatListUpdateOperation, ArrayList arrayList) {
        arrayList.addAll(CustomerCompanySelectionAdapter.getCompanies(chatListUpdateOperation.adapter));
    }

    @Override // com.jackfelle.jfkit.core.operations.Operation
    public final void p() {
        List<Company> items = this.items;
        List sortedItems;
        if (items.isEmpty()) {
            sortedItems = Collections.emptyList();
        } else {
            ArrayList sorted = new ArrayList<>(items);
            sorted.sort(new ItemComparator(this.collator, 2));
            sortedItems = sorted;
        }
        ArrayList arrayList = new ArrayList();
        // The diff below uses arrayList as the old list, so it must hold the adapter's current
        // companies by the time calculateDiff runs.
        BackgroundExecutor.execute(new ListFillTask(this, arrayList, 1), true);
        // ItemDiffCallback takes the new list first and the old list second.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new ItemDiffCallback(sortedItems, arrayList));
        // Checked after the diff so that a canceled operation never passes results on to the
        // adapter.
        if (isCanceled()) {
            return;
        }
        BackgroundExecutor.execute(new TaskRunnable(12, this, sortedItems, diffResult), true);
    }
}
