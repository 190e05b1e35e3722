/*
 * Lets a customer find a company, either through a text search that runs on the network or by
 * browsing favourites stored in persistence. The filter typed in the search field drives
 * startSearch. Only one search runs at a time, and onSearchFinished starts another if the filter
 * changed in the meantime. Results go through setCompanies into the adapter. Favourites mode shows
 * the persisted list instead, hides the search bar and swaps the menu items. Inset callbacks only
 * ever grow paddings, while applyComposerPadding resets them to fixed values.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.core.graphics.Insets;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import blocks.MarginInsetsBlock;
import app.dispatch.Logger2;
import app.chat.expert.IndicatorFragment;
import androidx.core.view.MenuItemCompat;
import com.dorvano.client.application.WearML;
import app.chat.requests.NetworkManager;
import app.chat.requests.CustomerNetworkManager;
import startup.AppStartup;
import com.dorvano.roots.BaseActivity;
import helpers.ChatInputHandler;
import utils.FeatureFlags;
import utils.ResourceUtils;
import utils.ViewUtils;
import voice.TextFormatter;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.databinding.BaseSearchBinding;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.adapters.CompanySelectionListener;
import com.dorvano.client.layout.adapters.CompanySelectionViewHolder;
import com.dorvano.client.layout.adapters.CustomerCompanySelectionAdapter;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.NetworkCallback;
import com.dorvano.data.Company;
import com.dorvano.data.TextRange;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.TimeInterval;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CustomerCompanySelectionFragment extends IndicatorFragment implements CompanySelectionListener {

    /**
     * Created in the constructor and never replaced, so it keeps its insets and RecyclerView
     * across view rebuilds.
     */
    private final CustomerCompanySelectionAdapter adapter;
    private BaseSearchBinding binding;
    /**
     * Latest search results. They are kept even in favourites mode so they can be shown again when
     * that mode is turned off.
     */
    private List<Company> companies;
    /**
     * Registered in onStart and removed in onStop, so it only exists while the fragment is
     * started.
     */
    private DataObserver favoritesListener;
    /**
     * Tracks whether the last shown list was non-empty, so visibility is only updated when that
     * changes.
     */
    private boolean hasCompanies;
    /**
     * Last trimmed text from the search field. It starts as "", so the first non-empty entry
     * counts as a change.
     */
    private String filter;
    /**
     * True while a network search is in flight; further startSearch calls return at once.
     */
    private boolean searching;
    private boolean favoritesMode;
    private boolean searchMode;

    /**
     * companies starts as an empty list instead of null, so the equals check in setCompanies and
     * the list shown in onStart always have a list to work with.
     */
    public CustomerCompanySelectionFragment() {
        super();
        this.adapter = new CustomerCompanySelectionAdapter();
        this.companies = Collections.emptyList();
        AppConstantsProvider.getInstance();
        this.favoritesMode = false;
        this.filter = "";
    }

    public static void updateFilter(TextView field, CustomerCompanySelectionFragment fragment) {
        // Get the current filter.
        final String filter = field.getText().toString().trim();
        if (!fragment.filter.equals(filter)) {
            fragment.filter = filter;
            // The filter is stored before the search starts, even if the search is skipped because
            // one is running; onSearchFinished then picks up this newer value.
            fragment.startSearch(filter);
        }
    }

    public static void updateListVisibility(CustomerCompanySelectionFragment fragment, BaseSearchBinding binding) {
        // In favourites mode the search bar container is hidden, since favourites are not
        // filtered.
        final int visibility = fragment.favoritesMode ? View.GONE : View.VISIBLE;
        ViewUtils.setVisibility(binding.searchBarContainer, visibility);
    }

    /**
     * Each padding grows to the larger of its current value and the new requirement. For example,
     * a label bottom of 20 with a content padding of 16 and a bottom inset of 24 becomes max(20,
     * 40) = 40. A smaller inset later leaves it at 40.
     */
    public static void applyInsets(CustomerCompanySelectionFragment fragment, Insets insets, BaseSearchBinding binding) {
        // Update the margins with the insets.
        ViewUtils.updateLayoutParams(binding.contentLayout, ViewGroup.MarginLayoutParams.class, new MarginInsetsBlock(1, insets));
        // Set the padding to the larger of the current values and the insets and the content padding.
        final View root = binding.labelContainer;
        final Context context = root.getContext();
        final int content = IndicatorFragment.getContentPadding(context);
        final int bottom = Math.max(root.getPaddingBottom(), content + insets.bottom);
        final int left = Math.max(root.getPaddingLeft(), content + insets.left);
        final int right = Math.max(root.getPaddingRight(), content + insets.right);
        root.setPadding(left, root.getPaddingTop(), right, bottom);
        {
            final View view = binding.listView;
            final Context ctx = view.getContext();
            final Float m = ResourceUtils.getDimension(ctx, R.dimen.customer_company_selection_list_vertical_padding);
            // A missing dimension counts as 0, so only the bottom inset decides the list's extra
            // bottom padding.
            final int b = view.getPaddingBottom(), t = m == null ? 0 : Math.round(m);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Math.max(b, t + insets.bottom));
        }
        {
            final CustomerCompanySelectionAdapter adapter = fragment.adapter;
            // The adapter insets go through Insets.max with the new insets, in line with the
            // grow-only paddings above.
            if (adapter != null) adapter.setInsets(Insets.max(adapter.getInsets(), insets));
        }
        {
            // Update the horizontal padding of the search bar.
            final View view = binding.searchBarContainer;
            // The search bar takes only the horizontal insets; its top and bottom padding are
            // always set to 0.
            final int l = Math.max(view.getPaddingLeft(), insets.left);
            final int t = 0;
            final int r = Math.max(view.getPaddingRight(), insets.right);
            final int b = 0;
            view.setPadding(l, t, r, b);
        }
    }

    public static void updateEmptyText(CustomerCompanySelectionFragment fragment, BaseSearchBinding binding) {
        final TextView textView = binding.labelView;
        // Favourites mode has priority over search mode. The help text is used only when neither
        // is on.
        if (fragment.favoritesMode) {
            textView.setText(fragment.getString(R.string.company_favorites_empty_list_text));
        } else if (fragment.searchMode) {
            textView.setText(fragment.getString(R.string.company_result_text));
        } else {
            // Set the text.
            textView.setText(Html.fromHtml(fragment.getString(R.string.company_help_text), Html.FROM_HTML_MODE_LEGACY));
        }
    }

    public static void updateViewVisibility(CustomerCompanySelectionFragment fragment, BaseSearchBinding binding) {
        final boolean hasCompanies = fragment.hasCompanies;
        // With companies the list is shown and the logo is hidden; with none it is the other way
        // round. INVISIBLE keeps each view's space in the layout.
        ViewUtils.setVisibility(binding.backgroundLogo, hasCompanies ? View.INVISIBLE : View.VISIBLE);
        ViewUtils.setVisibility(binding.backgroundLogo, hasCompanies ? View.INVISIBLE : View.VISIBLE);
        ViewUtils.setVisibility(binding.listView, !hasCompanies ? View.INVISIBLE : View.VISIBLE);
    }

    public final void startSearch(String filter) {
        // A search in progress blocks new ones. The newer filter is already stored, and
        // onSearchFinished runs it when the current search ends.
        if (searching) return;
        // An empty filter clears the results locally, with no network call and no indicator.
        if (TextUtils.isEmpty(filter)) {
            setCompanies(Collections.emptyList());
            return;
        }
        this.searching = true;
        this.setIndicatorHidden(false);
        Logger2.debug(this, String.format(Locale.US, "Searching companies. [filter = '%s']", filter));
        final TimeInterval interval = new TimeInterval();
        interval.start();
        final CustomerNetworkManager manager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();
        // Both the success and failure sides of the completion get a RetryCallback with the same
        // filter and timer.
        final Blocks.Completion completion = new Blocks.Completion<>(new RetryCallback(this, filter, interval), new RetryCallback(this, filter, interval));
        ((NetworkManager) manager).getExecutor().execute(new NetworkCallback(filter, completion, 6), new ResponseHandler(1, completion));
    }

    public final void setCompanies(List<Company> companies) {
        // Comparing with equals skips redrawing for a list with the same contents. In favourites
        // mode the results are stored but not shown.
        if (!this.companies.equals(companies)) {
            this.companies = companies;
            if (isViewAvailable() && !this.favoritesMode) {
                this.showCompanies(companies);
            }
        }
    }

    public final void setFavoritesMode(boolean enabled) {
        if (this.favoritesMode != enabled) {
            this.favoritesMode = enabled;
            if (enabled) {
                // Entering favourites mode hides the keyboard, because the search field is about
                // to be hidden.
                final BaseActivity activity = Utilities.castOrNull(BaseActivity.class, p());
                if (activity != null) activity.hideKeyboard();
            }
            if (isViewAvailable()) {
                List<Company> companies;
                if (enabled) {
                    // Favourites are read fresh from persistence each time; a missing or
                    // unparsable entry shows as an empty list.
                    companies = Company.parseList(PersistenceManager.getJsonObject("favorited_companies"));
                    if (companies == null) companies = Collections.emptyList();
                } else {
                    companies = CustomerCompanySelectionFragment.this.companies;
                }
                this.showCompanies(companies);
                if (binding != null) {
                    updateEmptyText(this, binding);
                }
                if (binding != null) {
                    updateListVisibility(this, binding);
                }
            }
            final Activity activity = getActivity();
            // Makes the menu be prepared again, so onPrepareOptionsMenu can swap the favourite on
            // and off items.
            if (activity != null) activity.invalidateOptionsMenu();
        }
    }

    /** Hides the keyboard before the chosen company is reported and the screen goes away. */
    public final void prepareSelection() {
        final BaseActivity activity = Utilities.castOrNull(BaseActivity.class, p());
        if (activity != null) activity.hideKeyboard();
    }

    public final void showCompanies(List<Company> companies) {
        // The adapter always gets the list, but the visibility views are touched only when
        // emptiness changes.
        final boolean hasCompanies = !companies.isEmpty();
        if (this.hasCompanies != hasCompanies) {
            this.hasCompanies = hasCompanies;
            if (isViewAvailable() && this.binding != null) updateViewVisibility(this, this.binding);
        }
        this.adapter.submitCompanies(companies);
    }

    public final boolean isFavoritesMode() {
        return this.favoritesMode;
    }

    /**
     * Called with the filter that the finished search used. For example, if "ab" finishes while
     * the field now says "abc", the filters differ and a search for "abc" starts.
     */
    public final void onSearchFinished(String filter) {
        this.setIndicatorHidden(true);
        // searching must be cleared before startSearch, or the follow-up search would return at
        // once.
        this.searching = false;
        // Search again if the filter changed while the search was running.
        final String current = this.filter;
        if (!current.equals(filter)) {
            this.startSearch(current);
        }
    }

    @Override
    public final boolean onSendState(Insets insets) {
        if (this.binding != null) {
            applyInsets(this, insets, this.binding);
        }
        return true;
    }

    @Override
    public final boolean onFocusState(Insets insets) {
        if (this.binding != null) {
            applyInsets(this, insets, this.binding);
        }
        return true;
    }

    @Override
    public final boolean onComposerState(Insets insets) {
        if (this.binding != null) {
            applyInsets(this, insets, this.binding);
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConstantsProvider.getInstance();
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu take part in the menu.
        enableOptionsMenu();
    }

    @Override
    public final void applyComposerPadding() {
        if (this.binding != null) {
            // Undoes applyInsets: it sets fixed paddings, removes the adapter's insets and zeroes
            // the search bar padding, instead of taking the larger of old and new values.
            ViewUtils.updateLayoutParams(this.binding.contentLayout, ViewGroup.MarginLayoutParams.class, new MarginInsetsBlock(0));
            final View root = this.binding.labelContainer;
            final Context context = root.getContext();
            final int padding = IndicatorFragment.getContentPadding(context);
            root.setPadding(padding, padding, padding, padding);
            final View view = this.binding.listView;
            final Float m = ResourceUtils.getDimension(view.getContext(), R.dimen.customer_company_selection_list_vertical_padding);
            final int t;
            if (m == null) {
                t = 0;
            } else {
                t = Math.round(m);
            }
            // Only the vertical padding comes from the dimension, and the same value goes on the
            // top and bottom.
            view.setPadding(0, t, 0, t);
            final CustomerCompanySelectionAdapter adapter = this.adapter;
            if (adapter != null) adapter.setInsets(Insets.NONE);
            this.binding.searchBarContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public final String getFragmentName() {
        return "CustomerCompanySelectionFragment";
    }

    public final ChatInputHandler getToolbarConfig() {
        AppContext.getInstance();
        AppStartup.getInstance();
        return null;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.company_selection, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The "off" item turns favourites on, and the "on" item turns them off;
        // onPrepareOptionsMenu shows whichever one matches the current mode.
        if (id == R.id.action_favourite_off) {
            this.setFavoritesMode(true);
            return true;
        }
        if (id == R.id.action_favourite_on) {
            this.setFavoritesMode(false);
            return true;
        }
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.customer_company_selection_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onViewLoaded(View view, Bundle savedInstanceState) {
        super.onViewLoaded(view, savedInstanceState);
        // The adapter is given the fragment and RecyclerView here; applyTheme later uses the
        // RecyclerView to reach the visible rows.
        this.adapter.setFragment(this);
        final ActivityIndicatorView indicatorView = this.getActivityIndicator();
        if (indicatorView != null) indicatorView.setText(this.getString(R.string.general_loading));
        if (this.binding != null) {
            this.binding.labelView.setMovementMethod(new UrlOpener(this));
            final RecyclerView view2 = this.binding.listView;
            final CustomerCompanySelectionAdapter adapter = this.adapter;
            adapter.setRecyclerView(view2);
            view2.setAdapter(adapter);
            view2.setHasFixedSize(true);
            view2.setLayoutManager(new LinearLayoutManager(view2.getContext()));

            final TextView view3 = this.binding.searchField;
            final WeakReference<CustomerCompanySelectionFragment> thisRef = new WeakReference<>(this);
            // The editor action handler holds the fragment weakly, like the other view listeners
            // here.
            view3.setOnEditorActionListener(new EditorActionHandler(0, thisRef));
            if (FeatureFlags.VOICE_COMMANDS_ENABLED) TextFormatter.setLabel(view3, getString(R.string.company_field_search_placeholder), null);
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        final boolean favorites = this.favoritesMode;
        final MenuItem offItem = menu.findItem(R.id.action_favourite_off);
        if (offItem != null) offItem.setVisible(!favorites);
        final MenuItem onItem = menu.findItem(R.id.action_favourite_on);
        if (onItem != null) onItem.setVisible(favorites);
        if (FeatureFlags.VOICE_COMMANDS_ENABLED) {
            if (offItem != null)
                MenuItemCompat.setContentDescription(offItem, WearML.prepareVoiceCommand(getString(R.string.voice_command_company_selection_show_favorites), WearML.OverlayOrientation.LEFT));
            if (onItem != null)
                MenuItemCompat.setContentDescription(onItem, WearML.prepareVoiceCommand(getString(R.string.voice_command_company_selection_hide_favorites), WearML.OverlayOrientation.LEFT));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Keeps the listener in a field so onStop can remove the same instance.
        PersistenceStore.addObserver(this.favoritesListener = new DataObserver(this));
        List<Company> companies;
        // Rebuilds the shown list for the current mode, because the mode or the stored favourites
        // may have changed while the view was stopped.
        if (this.favoritesMode) {
            companies = Company.parseList(PersistenceManager.getJsonObject("favorited_companies"));
            if (companies == null) companies = Collections.emptyList();
        } else {
            companies = this.companies;
        }
        this.showCompanies(companies);
        if (this.binding != null) {
            updateEmptyText(this, this.binding);
        }
        if (this.binding != null) {
            updateViewVisibility(this, this.binding);
        }
        if (binding != null) {
            updateListVisibility(this, binding);
        }
    }

    @Override
    public final void onStop() {
        // Pairs with the registration in onStart, so no listener stays registered after the
        // fragment stops.
        if (this.favoritesListener != null) PersistenceStore.removeObserver(this.favoritesListener);
        this.favoritesListener = null;
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void applyTheme(View view) {
        super.applyTheme(view);
        final Context context = view.getContext();
        ViewUtils.setBackgroundColor(view, LayoutResourcesFactory.getBackgroundColor(context));
        {
            final RecyclerView view2 = this.adapter.getRecyclerView();
            if (view2 != null) {
                // Already bound rows are themed here directly. For example, a range at location 3
                // with length 4 themes positions 3 to 6; rows not yet bound are skipped.
                final TextRange range = CustomerCompanySelectionAdapter.getVisibleRange(view2);
                if (range != null) {
                    for (int i = 0; i < range.length; ++i) {
                        final CompanySelectionViewHolder holder = Utilities.castOrNull(CompanySelectionViewHolder.class, view2.findViewHolderForAdapterPosition(range.location + i));
                        if (holder != null) {
                            holder.applyTheme();
                        }
                    }
                }
            }
        }
        if (this.binding != null) {
            final ThemeManager theme = ThemeManager.getInstance();
            ViewUtils.setImage(this.binding.backgroundLogo, theme.getLogo(context));
            ViewUtils.setBackgroundImage(this.binding.backgroundLogo, theme.getBackgroundImage(context));
            final TextView logutButton = this.binding.labelView;
            final Integer textColor = LayoutResourcesFactory.getTitleTextColor(context);
            // The link colour changes only when a title text colour is defined; the body text
            // colour is applied either way.
            if (textColor != null) {
                final int linkColor = textColor;
                if (logutButton != null) {
                    logutButton.setLinkTextColor(linkColor);
                }
            }
            ViewUtils.setTextColor(logutButton, LayoutResourcesFactory.getTextColor(context));
        }
    }
}
