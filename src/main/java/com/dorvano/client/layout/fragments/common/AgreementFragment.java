/*
 * Shows a list of agreement entries in a RecyclerView, with accept and refuse buttons in a footer
 * and an arrow button that jumps to the end of the list. A scroll listener reports position
 * changes through updateScrollState, which keeps atBottom current. atBottom, the one-way agreed
 * and disagreed flags and the current AgreementSelection together decide what updateButtons,
 * updateBottomBar and updateArrowButton show and enable. setSelection may run before the view
 * exists: it stores the filtered entries, and onResume posts them to the adapter. Accept, refuse
 * and action events go to a weakly held SettingsListener, and inset callbacks grow the list and
 * footer padding.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import agreements.AgreementEntry;
import agreements.AgreementSelection;

import app.chat.expert.IndicatorFragment;

import com.dorvano.client.R;
import com.dorvano.client.databinding.BaseChatListBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.data.TextRange;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.utilities.Utilities;

import voice.TextFormatter;

import androidx.core.graphics.Insets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import utils.ResourceUtils;
import utils.FeatureFlags;
import utils.ViewUtils;

public class AgreementFragment extends IndicatorFragment implements AgreementHost
{
    //region Fields

    private final AgreementAdapter adapter = new AgreementAdapter();

    /**
     * Set in onCreateView and read without a null check by onResume and the update methods, so
     * those must only run while a view exists.
     */
    private BaseChatListBinding binding;

    /**
     * One-way flag set by markAgreed and never cleared here; once set, the accept button is hidden
     * while the list is at its end.
     */
    private boolean agreed;

    /**
     * One-way flag set by markDisagreed; once set, the refuse button is hidden while the list is
     * at its end.
     */
    private boolean disagreed;

    /**
     * Entries kept by setSelection, in their original order; onResume pushes them to the adapter
     * again each time the fragment resumes.
     */
    private List<AgreementEntry> items = new ArrayList<>();

    /**
     * Held weakly, so the caller must keep the listener alive; once it is collected, the click and
     * action forwards do nothing.
     */
    private WeakReference<SettingsListener> listenerRef;

    /**
     * Null means the default general_agree text; updateAgreeLabel replaces it.
     */
    private Integer agreeTextRes;

    private Integer disagreeTextRes;

    /**
     * Kept so that onDestroyView can detach it from the list; if it is still set, onViewCreated
     * reuses it instead of building a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Starts true, so before the first scroll event the footer depends only on agreed, disagreed
     * and the selection.
     */
    private boolean atBottom = true;

    /**
     * While this is null, both buttons stay disabled and selectItem and deselectItem do nothing.
     */
    private AgreementSelection selection;

    //endregion
    //region Methods

    //region Public

    @Override
    public String getScreenName()
    {
        return "AgreementFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = (BaseChatListBinding)DataBindingUtil.inflate(inflater, R.layout.agreement_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView()
    {
        // Detaches the listener from the old list and clears it, so the next onViewCreated builds
        // a fresh one for the new view.
        RecyclerView.OnScrollListener listener = scrollListener;
        if(listener != null)
        {
            if(binding != null)
            {
                binding.listView.removeOnScrollListener(listener);
            }
            scrollListener = null;
        }

        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        BaseChatListBinding localBinding = binding;

        // The fragment registers itself as the adapter's AgreementHost before the adapter is
        // attached to the list.
        final AgreementAdapter internalAdapter = this.adapter;
        internalAdapter.setListener(this);

        // Listeners hold the fragment only through this weak reference, so they do not keep it
        // alive after it is discarded.
        final WeakReference<AgreementFragment> selfRef = new WeakReference<>(this);

        @Nullable RecyclerView.OnScrollListener listener = scrollListener;
        if(listener == null)
        {
            listener = new ScrollListener(AgreementFragment.this, selfRef);
            scrollListener = listener;
        }

        RecyclerView listView = localBinding.listView;
        listView.setAdapter(internalAdapter);
        final Context context = view.getContext();
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addOnScrollListener(listener);

        View acceptButton = localBinding.acceptButton;
        // The number passed to FragmentClickListener tells the three buttons apart; 4, 5 and 6 are
        // used only here.
        acceptButton.setOnClickListener(new FragmentClickListener(selfRef, 4));

        View refuseButton = localBinding.refuseButton;
        refuseButton.setOnClickListener(new FragmentClickListener(selfRef, 5));

        View scrollToBottomButton = localBinding.scrollToBottomButton;
        scrollToBottomButton.setOnClickListener(new FragmentClickListener(selfRef, 6));

        // Makes the buttons focusable, so the requestFocus calls in updateButtons and
        // updateArrowButton can take effect.
        if (FeatureFlags.FOCUS_NAVIGATION)
        {
            acceptButton.setFocusable(true);
            acceptButton.setFocusableInTouchMode(true);
            refuseButton.setFocusable(true);
            refuseButton.setFocusableInTouchMode(true);
            scrollToBottomButton.setFocusable(true);
            scrollToBottomButton.setFocusableInTouchMode(true);
        }
        if (FeatureFlags.ACCESSIBILITY_LABELS)
        {
            TextFormatter.setLabel(acceptButton, getString(R.string.general_agree), null);
            TextFormatter.setLabel(refuseButton, getString(R.string.general_disagree), null);
        }
    }

    @Override
    public final void applyTheme(View view)
    {
        // Base theming runs first; the lines below then override colors on this fragment's own
        // views.
        super.applyTheme(view);

        BaseChatListBinding localBinding = binding;

        Context context = view.getContext();

        final Integer backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);

        final Integer labelColor = LayoutResourcesFactory.getLabelColor(context);

        ViewUtils.setBackgroundColor(view, backgroundColor);

        Button acceptButton = localBinding.acceptButton;
        ViewUtils.setTextColor(acceptButton, labelColor);
        ViewUtils.setButtonStyle(acceptButton, ThemeManager.getInstance().getButtonStyle(context));

        Button refuseButton = localBinding.refuseButton;
        ViewUtils.setTextColor(refuseButton, labelColor);
        ViewUtils.setButtonStyle(refuseButton, ThemeManager.getInstance().getButtonStyle(context));

        ImageButton scrollToBottomButton = localBinding.scrollToBottomButton;
        ThemeManager themeManager = ThemeManager.getInstance();
        // mutate() gives this drawable its own state, so the icon-color filter does not tint other
        // users of the same arrow resource.
        Drawable drawable = ResourceUtils.getDrawable(context, R.drawable.down_arrow, true);
        if(drawable != null)
        {
            drawable.mutate();
            drawable.setColorFilter(themeManager.getIconColor(context), PorterDuff.Mode.SRC_IN);
        }
        ViewUtils.setImage(scrollToBottomButton, drawable);
        ViewUtils.setButtonStyle(scrollToBottomButton, ThemeManager.getInstance().getButtonStyle(context));

        // setVerticalScrollbarThumbDrawable exists only from API 29; a null color passes null and
        // leaves no custom thumb.
        if(Build.VERSION.SDK_INT >= 29)
        {
            Integer scrollbarColor = LayoutResourcesFactory.getScrollbarColor(context);

            RecyclerView listView = localBinding.listView;
            listView.setVerticalScrollbarThumbDrawable(scrollbarColor == null ? null : new ColorDrawable(scrollbarColor));
        }

        // Rows that are already bound are not rebound by a theme change, so visible holders are
        // restyled here. For a range with location 3 and length 4, positions 3 to 6 are checked.
        // Row holders get applyColors, header holders get bindStyles, and any other holder type is
        // left as it is.
        AgreementAdapter internalAdapter = this.adapter;
        RecyclerView recyclerView = internalAdapter.getRecyclerView();
        if(recyclerView != null)
        {
            final TextRange range = AgreementAdapter.getVisibleRange(recyclerView);
            if(range != null)
            {
                int start = range.location;
                final int count = range.length;
                for(int i = 0; i < count; i++)
                {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(start + i);

                    @Nullable AgreementRowHolder agreementHolder = Utilities.castOrNull(AgreementRowHolder.class, holder);
                    if(agreementHolder != null)
                    {
                        agreementHolder.applyColors();
                    }
                    else
                    {
                        @Nullable AgreementHeaderHolder headerHolder = Utilities.castOrNull(AgreementHeaderHolder.class, holder);
                        if(headerHolder != null)
                        {
                            headerHolder.bindStyles();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void applyComposerPadding()
    {
        // Drops the grow-only padding added by onComposerState and onSendState. The list padding
        // goes back to Insets.NONE and the footer to plain content padding on the left, right and
        // bottom, keeping its top padding.
        final AgreementAdapter internalAdapter = this.adapter;
        internalAdapter.updatePadding(Insets.NONE);

        BaseChatListBinding localBinding = binding;
        if(localBinding != null)
        {
            View footerLayout = localBinding.footerLayout;
            int margin = IndicatorFragment.getContentPadding(footerLayout.getContext());
            footerLayout.setPadding(margin, footerLayout.getPaddingTop(), margin, margin);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        final AgreementAdapter adapter = this.adapter;
        final List<AgreementEntry> items = this.items;

        // The entries are posted to the main queue as operation code 2 instead of being applied to
        // the adapter here.
        OperationQueue.getMainQueue().addOperation(new AdapterUpdate(adapter, 2, items));

        // Each resume starts the list at its top and then refreshes the footer and arrow from the
        // current flags.
        binding.listView.scrollToPosition(0);

        updateButtons();
        updateBottomBar();
        updateArrowButton();

        // A null resource means no custom label has been set, so the default agree or disagree
        // text is used.
        binding.acceptButton.setText(agreeTextRes == null ? R.string.general_agree : agreeTextRes);
        binding.refuseButton.setText(disagreeTextRes == null ? R.string.general_disagree : disagreeTextRes);
    }

    //endregion
    //region Internal

    public static void handleAgreeClick(View v, AgreementFragment fragment)
    {
        Button button = (Button)v;
        // Forwards an accept as onItemChecked; if the listener has been collected, the click is
        // ignored.
        SettingsListener settingsListener = Utilities.unwrapObject(fragment.listenerRef);
        if(settingsListener != null)
        {
            settingsListener.onItemChecked(fragment);
        }
    }

    public static void handleDisagreeClick(View v, AgreementFragment fragment)
    {
        Button button = (Button)v;
        // Forwards a refusal as onRefresh; if the listener has been collected, the click is
        // ignored.
        SettingsListener settingsListener = Utilities.unwrapObject(fragment.listenerRef);
        if(settingsListener != null)
        {
            settingsListener.onRefresh(fragment);
        }
    }

    public static void handleScrollUpClick(View v, AgreementFragment fragment)
    {
        ImageButton button = (ImageButton)v;
        AgreementAdapter internalAdapter = fragment.adapter;
        // Scrolls to the last adapter position; with 10 items that is position 9.
        fragment.binding.listView.scrollToPosition(internalAdapter.getItemCount() - 1);
    }

    public static void updateScrollState(AgreementFragment fragment)
    {
        BaseChatListBinding localBinding = fragment.binding;
        LinearLayoutManager manager = Utilities.castOrNull(LinearLayoutManager.class, localBinding.listView.getLayoutManager());

        // Without a layout manager the list is treated as being at its end.
        boolean localAtBottom = (manager == null || manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) ? true : false;
        // The three update methods run only when atBottom actually changes, and only while the
        // view is loaded. With 20 items, a last visible position of 19 counts as the end and 18
        // does not.
        if(fragment.atBottom != localAtBottom)
        {
            fragment.atBottom = localAtBottom;
            if(fragment.isViewLoaded())
            {
                fragment.updateButtons();
                fragment.updateBottomBar();
                fragment.updateArrowButton();
            }
        }
    }

    public final void updateButtons()
    {
        BaseChatListBinding localBinding = binding;

        // Away from the end, both buttons are hidden. At the end, each button is hidden once its
        // agreed or disagreed flag is set.
        boolean disagreeHidden = atBottom ? (disagreed) : true;
        boolean agreeHidden = atBottom ? (agreed) : true;
        Button acceptButton = localBinding.acceptButton;
        Button refuseButton = localBinding.refuseButton;
        if(agreeHidden && disagreeHidden)
        {
            // With both buttons hidden, the whole container is removed, and both buttons are
            // disabled so they cannot fire while gone.
            localBinding.footerContainer.setVisibility(View.GONE);
            acceptButton.setEnabled(false);
            refuseButton.setEnabled(false);
        }
        else
        {
            localBinding.footerContainer.setVisibility(View.VISIBLE);

            acceptButton.setVisibility(agreeHidden ? View.GONE : View.VISIBLE);
            refuseButton.setVisibility(disagreeHidden ? View.GONE : View.VISIBLE);

            final AgreementSelection localSelection = selection;
            if(localSelection == null)
            {
                acceptButton.setEnabled(false);
                refuseButton.setEnabled(false);
            }
            else
            {
                // Accept is enabled only when the selection reports its item list complete; refuse
                // is enabled whenever it is visible and a selection exists.
                acceptButton.setEnabled(agreeHidden ? false : localSelection.isComplete(localSelection.items));
                refuseButton.setEnabled(disagreeHidden ? false : true);
            }

            // Refuse takes focus first; accept takes it only when refuse is disabled.
            if(FeatureFlags.FOCUS_NAVIGATION)
            {
                if(refuseButton.isEnabled())
                {
                    refuseButton.requestFocus();
                }
                else if(acceptButton.isEnabled())
                {
                    acceptButton.requestFocus();
                }
            }
        }
    }

    public final void updateBottomBar()
    {
        // The footer is hidden only when both flags are set and the list is at its end; in every
        // other case it stays visible.
        binding.footerLayout.setVisibility(agreed && disagreed && atBottom ? View.GONE : View.VISIBLE);
    }

    public final void updateArrowButton()
    {
        boolean localAtBottom = atBottom;
        View scrollToBottomButton = binding.scrollToBottomButton;
        scrollToBottomButton.setEnabled(!localAtBottom);
        // The arrow is visible and enabled only while the list is away from its end, and then it
        // also takes focus if focus navigation is on.
        scrollToBottomButton.setVisibility(localAtBottom ? View.GONE : View.VISIBLE);

        if (FeatureFlags.FOCUS_NAVIGATION && !localAtBottom)
        {
            scrollToBottomButton.requestFocus();
        }
    }

    //endregion

    @Override
    public final boolean onComposerState(Insets insets)
    {
        final AgreementAdapter internalAdapter = this.adapter;
        final Insets padding = internalAdapter.getPadding();
        // Insets.max keeps the larger value on each edge. A current bottom of 10 merged with an
        // inset bottom of 40 gives 40, so padding never shrinks here.
        internalAdapter.updatePadding(Insets.max(padding, insets));

        BaseChatListBinding localBinding = binding;
        if(localBinding != null)
        {
            View footerLayout = localBinding.footerLayout;
            int margin = IndicatorFragment.getContentPadding(footerLayout.getContext());
            // Footer padding only grows. With margin 16, an inset bottom of 40 and a current
            // bottom of 16, the new bottom is 56, and a later inset of 0 leaves it at 56.
            int bottom = Math.max(footerLayout.getPaddingBottom(), margin + insets.bottom);
            int left = Math.max(footerLayout.getPaddingLeft(), margin + insets.left);
            int right = Math.max(footerLayout.getPaddingRight(), margin + insets.right);
            footerLayout.setPadding(left, footerLayout.getPaddingTop(), right, bottom);
        }

        return true;
    }

    @Override
    public final boolean onSendState(Insets insets)
    {
        final AgreementAdapter internalAdapter = this.adapter;
        final Insets padding = internalAdapter.getPadding();
        // Same merge and grow-only footer rule as onComposerState.
        internalAdapter.updatePadding(Insets.max(padding, insets));

        BaseChatListBinding localBinding = binding;
        if(localBinding != null)
        {
            View footerLayout = localBinding.footerLayout;
            int margin = IndicatorFragment.getContentPadding(footerLayout.getContext());
            int bottom = Math.max(footerLayout.getPaddingBottom(), margin + insets.bottom);
            int left = Math.max(footerLayout.getPaddingLeft(), margin + insets.left);
            int right = Math.max(footerLayout.getPaddingRight(), margin + insets.right);
            footerLayout.setPadding(left, footerLayout.getPaddingTop(), right, bottom);
        }

        return true;
    }

    public final void selectItem(AgreementEntry item)
    {
        // Ignored when there is no selection. Otherwise the entry is added and marked, and then
        // the buttons are refreshed, so the accept button follows isComplete.
        AgreementSelection localSelection = this.selection;
        if(localSelection == null)
        {
            return;
        }

        localSelection.add(item);

        localSelection.markSelected(item);

        updateButtons();
    }

    public final void deselectItem(AgreementEntry item)
    {
        // Mirror of selectItem: the entry is removed and unmarked, and then the buttons are
        // refreshed.
        AgreementSelection localSelection = this.selection;
        if(localSelection == null)
        {
            return;
        }

        localSelection.remove(item);

        localSelection.markUnselected(item);

        updateButtons();
    }

    public final boolean isSelected(AgreementEntry item)
    {
        AgreementSelection localSelection = this.selection;
        // Returns false while no selection has been set.
        return localSelection != null && localSelection.contains(item);
    }

    //endregion
    public final void setSelection(List<AgreementEntry> originalItems, AgreementSelection originalSelection)
    {
        // originalSelection must not be null, since its item list is read directly.
        List<AgreementEntry> selectionItems = originalSelection.items;

        // Keeps only entries found in the selection's item list, in the order of originalItems.
        // With entries A, B, C and selection items C, A, the result is A, C.
        ArrayList<AgreementEntry> reduced = new ArrayList<>();
        for(AgreementEntry item : originalItems)
        {
            if(AgreementSelection.containsEntry(item, selectionItems))
            {
                reduced.add(item);
            }
        }

        // With focus navigation on, each kept entry is also passed to add, as selectItem does, but
        // without markSelected.
        if(FeatureFlags.FOCUS_NAVIGATION)
        {
            for(AgreementEntry item : reduced)
            {
                originalSelection.add(item);
            }
        }

        this.selection = originalSelection;
        this.items = reduced;

        // Without a view the entries are only stored, and onResume pushes them to the adapter
        // later.
        if(isViewLoaded())
        {
            OperationQueue.getMainQueue().addOperation(new AdapterUpdate(adapter, 2, reduced));
            binding.listView.scrollToPosition(0);
            updateButtons();
        }
    }
    public final void markAgreed()
    {
        // Repeated calls do nothing; the UI is refreshed only on the first call and only if the
        // view is loaded.
        if(!agreed)
        {
            agreed = true;
            if(isViewLoaded())
            {
                updateButtons();
                updateBottomBar();
                updateArrowButton();
            }
        }
    }

    public final void updateAgreeLabel()
    {
        // Switches the accept label to general_continue; if the view is not loaded yet, onResume
        // applies it.
        Integer resId = R.string.general_continue;
        if(!Objects.equals(agreeTextRes, resId))
        {
            agreeTextRes = resId;
            if(isViewLoaded())
            {
                binding.acceptButton.setText(agreeTextRes == null ? R.string.general_agree : agreeTextRes);
            }
        }
    }
    public final AgreementSelection getSelection()
    {
        return selection;
    }
    public final void setListener(SettingsListener listener)
    {
        // Stored only as a weak reference.
        listenerRef = Utilities.weakWrapObject(listener);
    }
    public final void markDisagreed()
    {
        // Same one-way pattern as markAgreed, for the refusal flag.
        if(!disagreed)
        {
            disagreed = true;
            if(isViewLoaded())
            {
                updateButtons();
                updateBottomBar();
                updateArrowButton();
            }
        }
    }

    public final void updateDisagreeLabel()
    {
        // Switches the refuse label to general_cancel; if the view is not loaded yet, onResume
        // applies it.
        Integer resId = R.string.general_cancel;
        if(!Objects.equals(disagreeTextRes, resId))
        {
            disagreeTextRes = resId;
            if(isViewLoaded())
            {
                binding.refuseButton.setText(disagreeTextRes == null ? R.string.general_disagree : disagreeTextRes);
            }
        }
    }
    public final void filterBy(String query)
    {
        // Filtering is left entirely to the adapter; the fragment keeps no copy of the query.
        adapter.setSearchQuery(query);
    }
    public final void notifyAction(String value)
    {
        // Forwards the value as onTextSubmitted; it is dropped if the listener has been collected.
        SettingsListener settingsListener = Utilities.unwrapObject(listenerRef);
        if(settingsListener != null)
        {
            settingsListener.onTextSubmitted(this, value);
        }
    }
}
