/*
 * Shows the queued customers in a RecyclerView along with the operator's customer code, and offers
 * an options menu whose action sheet holds ExpertActionBlock actions 0 and 1. The operator is read
 * once, in the constructor, from PersistenceStore, so noOperator and the displayed code never
 * change afterwards, while isEmpty follows each setSessions call. setSessions feeds the adapter
 * and calls updateVisibility only when emptiness changes and the view is loaded; onViewLoaded
 * calls it once the list and code texts are set up.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.application.AppGlobals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ExpertListBindingBase;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.ListMarker;
import com.dorvano.client.layout.adapters.QueuedCustomersAdapter;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceStore;

import app.chat.expert.IndicatorFragment;
import dialogs.DialogButton;
import dialogs.Dialogs;
import queue.QueueUser;

import java.util.Arrays;
import java.util.List;

/**
 * Lists queued customers and shows the operator's customer code. Depending on the operator and
 * whether the list is empty, it switches between the list and the row with the code.
 */
public class ExpertHomeFragment2 extends IndicatorFragment implements ExpertHomeListener, ListMarker, ChatFragmentCallback {
    private ExpertListBindingBase binding;
    /**
     * Created in the constructor so that it survives view recreation and setSessions can fill it
     * before any view exists.
     */
    private final QueuedCustomersAdapter sessionAdapter;

    /**
     * True when there is no default expert or its customer code is empty; it is set only in the
     * constructor.
     */
    private boolean noOperator;
    /**
     * Starts true, so the code row shows until a non-empty session list arrives.
     */
    private boolean isEmpty;
    private final Expert operator;

    @Override
    public final String getFragmentName() {
        return "ExpertHomeFragment";
    }

    public ExpertHomeFragment2() {
        QueuedCustomersAdapter sessionAdapter = new QueuedCustomersAdapter();
        sessionAdapter.setHost(this);

        Expert operator = PersistenceStore.getDefaultExpert();
        this.noOperator = operator == null || TextUtils.isEmpty(operator.customerCode);

        this.isEmpty = true;
        this.operator = operator;
        this.sessionAdapter = sessionAdapter;

        enableOptionsMenu();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.operator_home, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Other items return false so that other handlers can take them.
        if(item.getItemId() != R.id.other_actions) {
            return false;
        }

        final DialogButton cancel = new DialogButton(getString(R.string.general_cancel), null);
        // Action 0 opens the assistance screen; action 1, like any value other than 0 and 9, opens
        // the activity's most recent session.
        ExpertActionBlock newAssistance = new ExpertActionBlock(this, 0);

        final DialogButton newAssistanceButton = new DialogButton(getString(R.string.operator_customer_invitation_title), newAssistance);
        ExpertActionBlock lastAssistance = new ExpertActionBlock(this, 1);

        List<DialogButton> otherButtons = Arrays.asList(newAssistanceButton, new DialogButton(getString(R.string.operator_session_code_most_recent), lastAssistance));
        Dialogs.showActionSheet(null, cancel, otherButtons);
        return true;
    }

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // setFragment hands this fragment to the layout's data binding.
        this.binding = (ExpertListBindingBase) DataBindingUtil.inflate(inflater, R.layout.expert_home_fragment, container, false);
        this.binding.setFragment(this);
        return this.binding.getRoot();
    }

    @Override
    public final void onViewLoaded(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewLoaded(view, savedInstanceState);

        if(this.binding != null) {
            RecyclerView recyclerView = this.binding.listView;
            recyclerView.setAdapter(this.sessionAdapter);
            recyclerView.setHasFixedSize(false);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        if(this.binding != null) {
            String customerCode = null;
            // With no operator or no code, both texts are set to null and show empty.
            if(this.operator != null && this.operator.customerCode != null) {
                customerCode = AppGlobals.formatNumericID(this.operator.customerCode);
            }

            this.binding.topCustomerCodeText.setText(customerCode);
            this.binding.topCustomerCodeShare.setText(customerCode);
        }

        updateVisibility();
    }

    /**
     * Copies the raw, unformatted customer code to the clipboard and shows a short toast. Nothing
     * happens when there is no activity, no operator, an empty code or no clipboard service.
     */
    public final void copyOperatorCode() {
        ExpertActivity activity = (ExpertActivity) (this.getActivity());
        if(activity == null) {
            return;
        }

        if(this.operator == null) {
            return;
        }

        String customerCode = this.operator.customerCode;
        if(TextUtils.isEmpty(customerCode)) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard == null) {
            return;
        }

        // The code serves as both the clip's label and its text.
        ClipData clip = ClipData.newPlainText(customerCode, customerCode);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(activity, "Copied to the clipboard.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the adapter's users with the given sessions, passing null on when the list is null.
     * Emptiness is read back from the adapter rather than the argument, so null and an empty list
     * both count as empty.
     */
    public static void setSessions(final ExpertHomeFragment2 self, List<QueueUser> sessions) {
        QueuedCustomersAdapter customerAdapter = self.sessionAdapter;
        QueueUser[] qyeueuers = null;
        if (sessions != null) {
            qyeueuers = sessions.toArray(new QueueUser[0]);
        }

        customerAdapter.setUsers(qyeueuers);

        QueueUser[] users = self.sessionAdapter.getUsers();
        boolean isEmpty = (users == null || users.length == 0);

        if (self.isEmpty != isEmpty) {
            self.isEmpty = isEmpty;
            // When the view is not loaded yet, the stored isEmpty is applied later by
            // onViewLoaded.
            if (self.isViewLoaded()) {
                self.updateVisibility();
            }
        }
    }

    /**
     * The values 0 and 8 are View.VISIBLE and View.GONE. The list shows only when there are
     * sessions, and the sessions header and its line show only with an operator and sessions. With
     * an operator and no sessions, for example, the list and header are gone and the bottom code
     * row shows.
     */
    public final void updateVisibility() {
        ExpertListBindingBase binding = this.binding;
        if(binding == null) {
            return;
        }

        boolean noOperator = this.noOperator;
        boolean isEmpty = this.isEmpty;

        View v = binding.listView;
        int visibility;

        if (isEmpty) {
            visibility = 8;
        }else{
            visibility = 0;
        }

        v.setVisibility(visibility);

        // The bottom code row and its line appear only when there is an operator and there are no
        // sessions.
        if (!noOperator && isEmpty) {
            visibility = 0;
        }else{
            visibility = 8;
        }

        binding.bottomCustomerContainer.setVisibility(visibility);
        binding.middleLine.setVisibility(visibility);

        int visibility2 = 0;
        if (noOperator || isEmpty) {
            visibility2 = 8;
        }

        binding.sessionsHeader.setVisibility(visibility2);
        binding.sessionsLine.setVisibility(visibility2);
    }
}
