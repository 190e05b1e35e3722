/*
 * Shows a privacy consent screen: a list of privacy items drawn by an adapter that the fragment
 * owns from construction, plus agree and disagree buttons whose taps go to a weakly held Delegate.
 * The agree button is enabled only while privacy info is set and every mandatory summary item is
 * ticked. That state is recomputed when info is set, on each layout update and whenever the
 * adapter reports a check box click. Buttons, list and title are found in onPrepareLayout and held
 * weakly, so before that call (or after the views are gone) their getters return null. Info set
 * before then only fills the adapter, and the button catches up on the next layout update.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.adapters.CompanyPrivacyRecyclerViewAdapter;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.PrivacyItem;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public class CustomerAssistanceCompanyPrivacyFragment extends Fragment implements CompanyPrivacyRecyclerViewAdapter.Delegate {
    public interface Delegate {
        void onAgreeButtonTapped(CustomerAssistanceCompanyPrivacyFragment sender);
        void onDisagreeButtonTapped(CustomerAssistanceCompanyPrivacyFragment sender);
        void openURLString(CustomerAssistanceCompanyPrivacyFragment sender, String urlString);
    }

    private Blocks.SuccessBlock<PrivacyInfo> _acceptBlock;
    public Blocks.SuccessBlock<PrivacyInfo> getAcceptBlock() { return _acceptBlock; }
    public void setAcceptBlock(Blocks.SuccessBlock<PrivacyInfo> block) { _acceptBlock = block; }

    private CompanyPrivacyRecyclerViewAdapter _adapter;
    private CompanyPrivacyRecyclerViewAdapter getAdapter() { return _adapter; }

    private Blocks.Block _denyBlock;
    public Blocks.Block getDenyBlock() { return _denyBlock; }
    public void setDenyBlock(Blocks.Block block) { _denyBlock = block; }

    /**
     * Delegates to the adapter, which exists from the constructor on, so this works even before
     * any view has been created.
     */
    public PrivacyInfo getPrivacyInfo() { return getAdapter().getPrivacyInfo(); }
    public void setPrivacyInfo(PrivacyInfo info) {
        // In smart glasses focusable mode every summary and detail item is ticked in place before
        // the adapter sees it, so the mandatory check passes without toggling any check box. A
        // null info skips this, reaches the adapter as null and leaves the agree button disabled.
        if (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE && info != null) {
            for (PrivacyItem summaryItem : info.getSummaryItems()) {
                summaryItem.setTicked(true);
            }
            for (PrivacyItem item : info.getDetailItems()) {
                item.setTicked(true);
            }
        }

        getAdapter().setPrivacyInfo(info);
        // Does nothing if the agree button is not yet cached; onUpdateLayout repeats the check
        // later.
        updateAgreeButtonUsability();
    }

    /**
     * Held weakly; each delegate callback below is silently dropped when no delegate is set or it
     * has been collected.
     */
    private WeakReference<Delegate> _delegate;
    public Delegate getDelegate() { return Utilities.unwrapObject(_delegate); }
    public void setDelegate(Delegate delegate) { _delegate = Utilities.weakWrapObject(delegate); }

    private WeakReference<Button> _agreeButton;
    private Button getAgreeButton() { return Utilities.unwrapObject(_agreeButton); }
    private void setAgreeButton(Button button) { _agreeButton = Utilities.weakWrapObject(button); }

    private WeakReference<Button> _disagreeButton;
    private Button getDisagreeButton() { return Utilities.unwrapObject(_disagreeButton); }
    private void setDisagreeButton(Button button) { _disagreeButton = Utilities.weakWrapObject(button); }

    private WeakReference<RecyclerView> _listView;
    private RecyclerView getListView() { return Utilities.unwrapObject(_listView); }
    private void setListView(final RecyclerView recyclerView) { _listView = Utilities.weakWrapObject(recyclerView); }

    private WeakReference<TextView> _textView;
    private TextView getTextView() { return Utilities.unwrapObject(_textView); }
    private void setTextView(final TextView textView) { _textView = Utilities.weakWrapObject(textView); }

    public CustomerAssistanceCompanyPrivacyFragment() {
        // Created here rather than with the view, so privacy info can be set before the layout
        // exists and the same adapter is reattached if the view is rebuilt.
        _adapter = new CompanyPrivacyRecyclerViewAdapter();
        _adapter.setDelegate(this);
    }

    private void agreeButtonTapped(Button sender) {
        Delegate delegate = getDelegate();
        if(delegate != null) {
            delegate.onAgreeButtonTapped(this);
        }
    }

    private void disagreeButtonTapped(Button sender) {
        Delegate delegate = getDelegate();
        if(delegate != null) {
            delegate.onDisagreeButtonTapped(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_privacy, container, false);
    }

    @Override
    protected void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        // Cache text view
        setTextView((TextView) view.findViewById(R.id.title_label));

        // Hook up list view
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        // The list is optional in the layout; without it _listView stays unset and the adapter
        // simply has no view.
        if(recyclerView != null) {
            recyclerView.setAdapter(getAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            setListView(recyclerView);
        }

        // Hook up buttons
        final WeakReference<CustomerAssistanceCompanyPrivacyFragment> weakThis = new WeakReference<CustomerAssistanceCompanyPrivacyFragment>(this);

        Button agreeButton = (Button) view.findViewById(R.id.agree_button);
        setAgreeButton(agreeButton);

        Views.setOnViewClickListener(agreeButton, (v) -> { CustomerAssistanceCompanyPrivacyFragment thizz = weakThis.get(); if(thizz != null) { thizz.agreeButtonTapped((Button)v); }});

        Button disagreeButton = (Button) view.findViewById(R.id.disagree_button);
        setDisagreeButton(disagreeButton);

        Views.setOnViewClickListener(disagreeButton, (v) -> { CustomerAssistanceCompanyPrivacyFragment thizz = weakThis.get(); if(thizz != null) { thizz.disagreeButtonTapped((Button) v); } });

        // Initial focus goes to the disagree button, not to agree.
        Views.requestFocus(disagreeButton);

        // On smart glasses the button titles are also registered as spoken commands for the same
        // buttons.
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            WearML.registerVoiceCommand(agreeButton, getString(R.string.general_agree));
            WearML.registerVoiceCommand(disagreeButton, getString(R.string.general_disagree));
        }
    }

    /**
     * Only summary items are checked; detail items never affect the button. For example, items
     * [mandatory ticked, mandatory unticked, optional unticked] stop at the second item, so enable
     * ends false. An empty summary list with non-null info enables the button.
     */
    private void updateAgreeButtonUsability() {
        Button agreeButton = getAgreeButton();

        if(agreeButton == null) {
            return;
        }

        // Without privacy info the agree button stays disabled
        boolean enable = false;
        PrivacyInfo info = getPrivacyInfo();

        if(info != null) {
            enable = true;
            for(PrivacyItem item : info.getSummaryItems()) {
                if(item.isMandatory() && item.isTicked() == false) {
                    enable = false;
                    break;
                }
            }
        }

        agreeButton.setEnabled(enable);
    }

    @Override
    protected void onUpdateLayout(View view) {
        super.onUpdateLayout(view);

        // Colours come from the shared resources factory on every update; the method ends by
        // recomputing the agree state and letting the adapter restyle its rows.
        final Context context = view.getContext();
        final LayoutResourcesFactory f = LayoutResourcesFactory.getSharedInstance();
        final Integer backgroundColor = getBackgroundColor(f, context);
        final Integer buttonTextColor = getButtonTextColor(f, context);
        final Integer titleTextColor = getTitleTextColor(f, context);

        Views.setTextColor(getTextView(), titleTextColor);
        Views.setViewBackground(view, backgroundColor);

        Button agreeButton = getAgreeButton();
        Views.setTextColor(agreeButton, buttonTextColor);
        Views.setViewBackground(agreeButton, f.getButtonBackground(context));

        Button disagreeButton = getDisagreeButton();
        Views.setTextColor(disagreeButton, buttonTextColor);
        Views.setViewBackground(disagreeButton, f.getButtonBackground(context));

        updateAgreeButtonUsability();
        getAdapter().updateLayout();
    }

    @Override
    public void onPrivacyItemCheckBoxClicked(CompanyPrivacyRecyclerViewAdapter sender, PrivacyItem item) {
        updateAgreeButtonUsability();
    }

    @Override
    public void openURLString(CompanyPrivacyRecyclerViewAdapter sender, String s) {
        Delegate delegate = getDelegate();
        if(delegate != null) {
            delegate.openURLString(this, s);
        }
    }
}
