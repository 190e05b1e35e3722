/*
 * Keeps a customer home screen in step with the stored company and customer. onStart registers
 * observers with the core manager and the persistence store, loads the default company and
 * customer through setCompany and setAccount, fetches company info for the stored company or for a
 * code queued by handleCompanyCode, and then rebinds all three cards; onStop removes the
 * observers. The bind methods derive the shared flags showSupportButtons and textEllipsized, and
 * the static update helpers push those flags onto the views. setCompany and setAccount rebind only
 * the cards that read the changed value, while onSendState and onComposerState only ever grow the
 * root padding.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.application.AppGlobals;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.databinding.AssistanceDialogBindingBase;
import com.dorvano.client.databinding.CustomerCardBindingBase;
import com.dorvano.client.databinding.HomeBaseBinding;
import com.dorvano.client.databinding.ListItemBaseBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.activities.CompanyInfoBlock;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;

import app.chat.expert.IndicatorFragment;
import config.AppBuildConfig;
import dialogs.Dialogs;
import app.chat.requests.CustomerNetworkManager;
import support.DeferredTask;
import app.dispatch.Logger2;
import utils.FeatureFlags;
import utils.ResourceUtils;
import helpers.ChatInputHandler;
import utils.ViewUtils;
import voice.TextFormatter;
import com.jackfelle.jfkit.utilities.Utilities;
import com.dorvano.client.layout.activities.BaseDrawerActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Home screen for a customer with three cards: account (accountArea), direct support with the
 * queue, company and chat buttons (phoneSupportArea), and phone support (directSupportArea). The
 * state flags below change only when their value differs. Views are touched only while
 * isViewAvailable() and binding is non-null. Otherwise onStart reapplies everything.
 */
public class CustomerHomeFragment extends IndicatorFragment {
    //
    // PROPERTIES
    //
    private @Nullable HomeBaseBinding binding;
    /**
     * Assigned only through setCompany, which stores copy() of the new value; the bind methods and
     * postCompanyDetails also read it through copy().
     */
    private @Nullable Company company;
    /**
     * Registered with the core manager in onStart, then removed and nulled in onStop, so it is
     * non-null only while the fragment is started.
     */
    private @Nullable CustomerStateObserver sessionListener;
    /**
     * Assigned only through setAccount; other code reads it through getAccount.
     */
    private @Nullable Customer account;
    /**
     * Computed by bindDirectSupport; updateSupportVisibility shows or hides the phoneSupportArea
     * card and boxesSpace from it.
     */
    private boolean showSupportButtons;
    /**
     * Same lifetime as sessionListener, but registered with PersistenceStore.
     */
    private @Nullable PersistenceChangeObserver persistenceListener;
    /**
     * True when the last laid-out line of the body text was ellipsized at the latest
     * updateEllipsisState call; updateEllipsisButton turns it into the more button and a tap
     * listener on the text.
     */
    private boolean textEllipsized;
    /**
     * Queued by handleCompanyCode while the view is unavailable, then consumed once by the next
     * onStart; a later call overwrites an earlier one.
     */
    private @Nullable String pendingCompanyCode;
    /**
     * Queued together with pendingCompanyCode, but onStart clears it on its own, so it is dropped
     * when onStart finds no company to fetch.
     */
    private @Nullable String pendingQrCode;
    /**
     * Badge state kept by refreshNotificationBadge and exposed through getHasPendingItems.
     */
    private boolean hasPendingItems;

    //
    // ------------------------------------------------- METHODS -----------------------------------------------------
    //

    //
    // Helpers :: Actions
    //

    public final void requestRefresh() {
        // The callback holds the fragment only weakly, so a pending token request does not keep it
        // alive after it is gone.
        final var weakThis = new WeakReference<>(this);

        // Nothing is updated here directly; the completion is handled by CustomerCallbackHandler
        // with case 2 and the weak reference.
        CustomerCoreManager.getInstance().requestWorkflowsJwtToken(new Blocks.Completion<>((Blocks.CompletionBlock) new CustomerCallbackHandler(weakThis, 2)));
    }

    /**
     * The badge counts core workflows only while the core manager is not shut down. For example, 2 offline
     * workflows with a shut-down manager give 2 + 0 > 0, so the badge shows. 0 offline with a shut-down manager
     * always hides it.
     */
    public final void refreshNotificationBadge() {
        // Load data
        final var coreManager = CustomerCoreManager.getInstance();

        final var persistenceWorkflowsCount = PersistenceManager.getOfflineWorkflowCount();
        final var coreWorkflowsCount = coreManager.isShutDown() ? 0 : coreManager.getWorkflowsCount();

        final var shouldDisplay = persistenceWorkflowsCount +  coreWorkflowsCount > 0;

        // Update widget
        if (hasPendingItems != shouldDisplay) {
            // The host top bar is refreshed only on a change, so repeated calls with the same
            // counts do no UI work.
            hasPendingItems = shouldDisplay;

            // If p() is not a BaseDrawerActivity, castOrNull yields null and only the flag
            // changes.
            final var host = Utilities.castOrNull(BaseDrawerActivity.class, p());
            if (host != null) {
                host.refreshTopBar();
            }
        }
    }

    /**
     * Static, so callers pass the fragment whose flag is read together with a binding they have
     * checked is non-null. Setting GONE on both the card and the spacer takes both out of the
     * layout, so no empty gap remains.
     */
    public static void updateSupportVisibility(final @NonNull CustomerHomeFragment fragment,
                                               final @NonNull HomeBaseBinding binding) {
        if (fragment.showSupportButtons) {
            binding.phoneSupportArea.root.setVisibility(View.VISIBLE);
            binding.boxesSpace.setVisibility(View.VISIBLE);
        } else {
            binding.phoneSupportArea.root.setVisibility(View.GONE);
            binding.boxesSpace.setVisibility(View.GONE);
        }
    }

    /**
     * With truncated text the more button shows and a tap on the body text runs
     * ChatRoomClickListener case 7. Otherwise the button hides and the body text listener is
     * cleared, so a tap on the text runs nothing. It works on directSupportArea, the card that
     * bindPhoneSupport binds.
     */
    public static void updateEllipsisButton(final @NonNull CustomerHomeFragment fragment,
                                            final @NonNull HomeBaseBinding binding) {
        final var rootBinding = binding.directSupportArea;

        if (fragment.textEllipsized) {
            rootBinding.moreButton.setVisibility(View.VISIBLE);

            final var weakThis = new WeakReference<>(fragment);
            rootBinding.bodyText.setOnClickListener(new ChatRoomClickListener(weakThis, 7));
        }
        else {
            rootBinding.moreButton.setVisibility(View.GONE);

            rootBinding.bodyText.setOnClickListener(null);
        }
    }

    //
    // Helpers :: Retrieve
    //

    public final void bindAccountCard(final @NonNull ListItemBaseBinding rootBinding) {
        // In limited mode the card is neither styled nor filled; onViewCreated also hides it in
        // that mode.
        AppConstantsProvider.getInstance();
        if (FeatureFlags.limitedMode) {
            return;
        }

        final var context = rootBinding.getRoot().getContext();

        final var themeManager = ThemeManager.getInstance();

        // Style
        final var rootDrawable = themeManager.getCardBackground(context);
        ViewUtils.setBackground(rootBinding.rootLayout, rootDrawable);

        final var disclosureDrawable = themeManager.getDisclosureIcon(context);
        ViewUtils.setImage(rootBinding.disclosureView, disclosureDrawable);

        // Update
        final var signInVisualization = rootBinding.textView;
        final var supportTitleVisualization = rootBinding.titleView;

        // getAccount returns copy() of the stored account, so this method never reads the field
        // directly.
        final var account = getAccount();

        final Drawable avatarDrawable;
        // A guest account is treated like no account at all: both get the guest avatar, the
        // sign-in text and a one-line generic title.
        final var isUser = (account != null) && !account.guest;

        if (isUser) {
            avatarDrawable = themeManager.getUserAvatar(context);

            signInVisualization.setVisibility(View.GONE);

            // Two lines leave room for the account name inside the title string; the guest title
            // stays at one line.
            supportTitleVisualization.setMaxLines(2);
            supportTitleVisualization.setText(getResources().getString(R.string.home_account_user_title, account.getName()));
        }
        else {
            avatarDrawable = themeManager.getGuestAvatar(context);

            signInVisualization.setVisibility(View.VISIBLE);

            supportTitleVisualization.setMaxLines(1);
            supportTitleVisualization.setText(R.string.home_account_guest_title);
        }

        ViewUtils.setImage(rootBinding.avatarView, avatarDrawable);

        // Apply
        if (isUser || themeManager.isCustomTheme()) {
            // Only a guest on the default theme gets the title color for both labels; a signed-in
            // user, or any custom theme, gets the plain text color.
            final var visualizationColor = LayoutResourcesFactory.getTextColor(context);

            ViewUtils.setTextColor(signInVisualization, visualizationColor);
            ViewUtils.setTextColor(supportTitleVisualization, visualizationColor);
        }
        else {
            final var visualizationColor = LayoutResourcesFactory.getTitleTextColor(context);

            ViewUtils.setTextColor(signInVisualization, visualizationColor);
            ViewUtils.setTextColor(supportTitleVisualization, visualizationColor);
        }
    }

    /**
     * Picks one of two layouts from the company and recomputes showSupportButtons, pushing it to
     * the views only when it changed and the view is available. With no company, the card shows
     * only the company selection button, except in limited mode. With a company, it shows chat and
     * queue buttons. Example: queueAllowed true and chatAllowed false, outside limited mode, give
     * canShowQueue true and isVisible true, so chat shows disabled while queue shows enabled and
     * takes focus.
     */
    public final void bindDirectSupport(final @NonNull AssistanceDialogBindingBase rootBinding) {
        //
        // --------------------------------------------------- DATA ----------------------------------------------------
        //
        final var queueButton = rootBinding.queueButton;
        final var companyButton = rootBinding.companySelectionButton;
        final var chatButton = rootBinding.chatButton;

        // The whole method works on this one copy() rather than on the field.
        final var authentifiedCompany = (company != null) ? company.copy() : null;

        //
        // ---------------------------------------------- NO COMPANY ---------------------------------------------------
        //
        if (authentifiedCompany == null) {
            // Reset
            resetButton(queueButton);
            resetButton(chatButton);

            final var limitedMode = FeatureFlags.limitedMode;
            // Without a company the card is wanted exactly when limited mode is off.
            final var showForDirectSupportFlow = !limitedMode;

            if (showSupportButtons != showForDirectSupportFlow) {
                showSupportButtons = showForDirectSupportFlow;

                // Notify
                if (isViewAvailable()) {
                    // The binding is read into a local so that the null check and the call use the
                    // same value.
                    final var localBinding = binding;

                    if (localBinding != null) {
                        updateSupportVisibility(this, localBinding);
                    }
                }
            }

            // Configure
            if (limitedMode) {
                // In limited mode showSupportButtons hides the card, so its text and buttons are
                // left unstyled.
                resetButton(companyButton);
            }
            else {
                // Style
                applyButtonStyles(rootBinding);

                // The body text depends on the theme only while no company is set; with a company
                // the custom text is always used.
                if (ThemeManager.getInstance().isCustomTheme()) {
                    rootBinding.bodyText.setText(R.string.home_direct_support_text_custom);
                }
                else {
                    rootBinding.bodyText.setText(R.string.home_direct_support_text);
                }

                // Configure
                rootBinding.buttonsSpace.setVisibility(View.GONE);
                // Only the company selection button is visible here, and it takes focus below.
                queueButton.setVisibility(View.GONE);
                companyButton.setVisibility(View.VISIBLE);
                chatButton.setVisibility(View.GONE);
                AppBuildConfig.isDebuggable();

                // Request
                companyButton.requestFocus();
            }

            return;
        }

        //
        // --------------------------------------------- DIRECT SUPPORT ------------------------------------------------
        //
        resetButton(companyButton);

        // Update visibility
        final var canShowQueue = authentifiedCompany.queueAllowed && !FeatureFlags.limitedMode;
        // Chat depends only on the company; the queue also needs limited mode to be off.
        final var canChat = authentifiedCompany.chatAllowed;

        final var isVisible = canChat || canShowQueue;

        if (showSupportButtons != isVisible) {
            showSupportButtons = isVisible;

            // Notify
            if (isViewAvailable()) {
                final var localBinding = binding;

                if (localBinding != null) {
                    updateSupportVisibility(this, localBinding);
                }
            }
        }

        // Reset
        if (!isVisible) {
            // A company allowing neither chat nor queue hides the card, so the buttons are reset
            // and nothing is styled.
            resetButton(queueButton);
            resetButton(chatButton);

            return;
        }

        // Style
        applyButtonStyles(rootBinding);

        rootBinding.bodyText.setText(R.string.home_direct_support_text_custom);
        // INVISIBLE rather than GONE, so the company selection button keeps its space in the
        // layout, whose row the queue and chat buttons share.
        companyButton.setVisibility(View.INVISIBLE);

        // Configure chat
        chatButton.setEnabled(canChat);
        // The chat button stays visible in this branch even when chat is not allowed, in which
        // case it is shown disabled.
        chatButton.setVisibility(View.VISIBLE);
        AppBuildConfig.isDebuggable();

        // Configure queue
        if (FeatureFlags.limitedMode) {
            // Limited mode takes the queue button and its spacer out of the layout entirely.
            rootBinding.buttonsSpace.setVisibility(View.GONE);
            queueButton.setVisibility(View.GONE);
            AppBuildConfig.isDebuggable();
        }
        else {
            rootBinding.buttonsSpace.setVisibility(View.VISIBLE);
            // In the opposite case (chat on, queue off) the queue button is shown disabled.
            queueButton.setEnabled(canShowQueue);
            queueButton.setVisibility(View.VISIBLE);
            AppBuildConfig.isDebuggable();
        }

        // Request
        if (canChat) {
            // When chat is off, isVisible forces canShowQueue to be true, so focus always lands on
            // an enabled button.
            chatButton.requestFocus();
        } else {
            queueButton.requestFocus();
        }
    }

    /**
     * Fills the card from the account and the company, each with a fallback, styles it from the
     * theme, and then rechecks whether the body text is cut off, which can update textEllipsized
     * and the more button.
     */
    public final void bindPhoneSupport(final @NonNull CustomerCardBindingBase rootBinding) {
        final var titleVisualization = rootBinding.titleText;
        final var bodyVisualization = rootBinding.bodyText;
        final var codeVisualization = rootBinding.codeText;

        final var accountPhoneNumber = getAccount();
        // With no account, or an empty formatted code, the code falls back to the fixed
        // "###-###-###" placeholder.
        final var accountPhoneNumberString = (accountPhoneNumber != null) ? AppGlobals.formatNumericID(accountPhoneNumber.code) : null;

        codeVisualization.setText(TextUtils.isEmpty(accountPhoneNumberString) ? "###-###-###" : accountPhoneNumberString);

        // Update
        final var companyBodyText = new Object() {
            // A company's non-empty phoneSupportText wins. A company with empty text always gets
            // the custom string, while with no company the theme decides between the two strings.
            public final String get() {
                final var authentifiedCompany = (company != null) ? company.copy() : null;

                if (authentifiedCompany != null) {
                    final var supportPhone = authentifiedCompany.phoneSupportText;

                    if (!TextUtils.isEmpty(supportPhone)) {
                        return supportPhone;
                    }

                    return getString(R.string.home_phone_support_text_custom);
                }

                if (ThemeManager.getInstance().isCustomTheme()) {
                    return getString(R.string.home_phone_support_text_custom);
                } else {
                    return getString(R.string.home_phone_support_text);
                }
            }
        }.get();
        bodyVisualization.setText(companyBodyText);

        final var companyCodeText = new Object() {
            public final String get() {
                final var authentifiedCompany = (company != null) ? company.copy() : null;
                // Unlike the body text, the title fallback does not depend on the theme.
                final var companyCode = (authentifiedCompany != null) ? authentifiedCompany.phoneSupportTitle : null;

                if (!TextUtils.isEmpty(companyCode)) {
                    return companyCode;
                }

                return getString(R.string.home_phone_support_title);
            }
        }.get();

        titleVisualization.setText(companyCodeText);

        final var authentifiedCompany = (company != null) ? company.copy() : null;

        // The avatar shows only for a company that allows neither queue nor chat, which is the
        // same case in which bindDirectSupport hides the other support card. With no company the
        // avatar stays hidden.
        final var folded = (authentifiedCompany == null) || authentifiedCompany.queueAllowed || authentifiedCompany.chatAllowed;

        rootBinding.avatarContainer.setVisibility(folded ? View.GONE : View.VISIBLE);

        // Style
        final var context = rootBinding.getRoot().getContext();

        final var themeManager = ThemeManager.getInstance();

        final var titleBackgroundDrawable = themeManager.getCardBackground(context);
        ViewUtils.setBackground(rootBinding.titleContainer, titleBackgroundDrawable);

        // The code and the body share the text color; the title gets the title color.
        final var visualizationColor = LayoutResourcesFactory.getTextColor(context);

        ViewUtils.setTextColor(codeVisualization, visualizationColor);
        ViewUtils.setTextColor(bodyVisualization, visualizationColor);

        final var code = LayoutResourcesFactory.getTitleTextColor(context);
        ViewUtils.setTextColor(titleVisualization, code);

        final var avatarDrawable = themeManager.getPhoneSupportIcon(context);
        ViewUtils.setImage(rootBinding.avatarImage, avatarDrawable);

        // A null drawable skips the tint and is still handed to setImage.
        final var moreDrawable = ResourceUtils.getDrawable(context, R.drawable.customer_home_fragment_more_button_icon, true);

        if (moreDrawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource; SRC_IN keeps the icon's shape and replaces
            // its color.
            moreDrawable.mutate();
            moreDrawable.setColorFilter(
                    themeManager.getIconTint(context),
                    PorterDuff.Mode.SRC_IN
            );
        }

        ViewUtils.setImage(rootBinding.moreButton, moreDrawable);

        final var shareDrawable = themeManager.getShareIcon(context);
        ViewUtils.setImage(rootBinding.shareButton, shareDrawable);

        // Adjust UI for expandable text
        updateEllipsisState(bodyVisualization);
    }

    //
    // Helpers :: Request
    //

    public final void fetchCompanyInfo(final @NonNull Company company,
                                       final @Nullable String qrCode,
                                       final boolean searchedFromUrl) {
        // Sends the company code and the optional QR code through the network manager, and
        // CompanyInfoBlock handles the result. searchedFromUrl is true when the call comes from
        // handleCompanyCode, and true from onStart only when a queued code replaced the stored
        // company.
        final var companyCode = company.code;

        final var caller = getLogTag();

        // Built once with Locale.US and shared by the start log and both CompanyInfoBlock
        // instances, so their messages carry the same context.
        final var info = String.format(
                Locale.US,
                "companyCode = '%s'; qrCode = '%s'",
                companyCode,
                qrCode
        );

        Logger2.info(caller, String.format(
                Locale.US,
                "Fetching company info. [%s]",
                info
        ));

        // The cast throws ClassCastException unless the network manager is a
        // CustomerNetworkManager.
        final var coreManager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();

        // Both blocks get the same data; only the first also receives qrCode.
        final var completion = new Blocks.Completion<>(
                new CompanyInfoBlock(this, caller, info, company, searchedFromUrl, qrCode),
                new CompanyInfoBlock(this, caller, info, company, searchedFromUrl)
        );

        coreManager.sendCredentials(
                completion,
                companyCode,
                qrCode
        );
    }

    //
    // Helpers :: Text
    //
    public final void updateEllipsisState(TextView tv) {
        // Caps the lines to what fits the current height first, then reads the layout's last line.
        limitTextLines(tv);

        final var layout = tv.getLayout();

        var ellipsized = false;
        // Before the first layout pass getLayout returns null, which counts as not ellipsized.
        if (layout != null) {
            final var lastIndex = layout.getLineCount() - 1;

            if ((lastIndex >= 0) && (layout.getEllipsisCount(lastIndex) > 0)) {
                ellipsized = true;
            }
        }

        // Only a change reaches the views, and only while the view is available; otherwise onStart
        // reapplies the stored flag.
        if (textEllipsized != ellipsized) {
            textEllipsized = ellipsized;

            // Notify
            if (isViewAvailable()) {
                final var localBinding = binding;

                if (localBinding != null) {
                    updateEllipsisButton(this, localBinding);
                }
            }
        }
    }

    //
    // Helpers :: Misc
    //
    public final void handleCompanyCode(final @NonNull String companyCode,
                                        final @Nullable String qrCode) {
        // Fetches at once while the view is available. Otherwise it queues both values for
        // onStart, which also passes searchedFromUrl true. Only the latest queued pair is kept.
        if (isViewAvailable()) {
            final var company = new Company(companyCode);

            fetchCompanyInfo(company, qrCode, true);
        }
        else {
            pendingCompanyCode = companyCode;
            pendingQrCode = qrCode;
        }
    }

    //
    // ------------------------------------------------ OVERRIDES ----------------------------------------------
    //

    //
    // Initialization
    //
    @Override
    public final String getFragmentName() {
        return "CustomerHomeFragment";
    }

    //
    // View
    //

    @Override
    public final View onCreateView(
            final @NonNull LayoutInflater inflater,
            final @Nullable ViewGroup container,
            final @Nullable Bundle savedInstanceState
    ) {
        // Create
        binding = (HomeBaseBinding) DataBindingUtil.inflate(inflater, R.layout.customer_home_fragment, container, false);

        // binding stays non-null from here until onDestroyView; onViewCreated and applyTheme rely
        // on it.
        return binding.getRoot();
    }

    /**
     * binding is cleared before super, so helpers that check it skip view work once the view is
     * gone.
     */
    @Override
    public final void onDestroyView() {
        binding = null;

        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(
            final @NonNull View view,
            final @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        //
        // ---------------------------------------------------- DATA ---------------------------------------------------
        //
        final var localBinding = this.binding;
        // Throws NullPointerException if onCreateView did not set binding.
        Objects.requireNonNull(localBinding);

        //
        // --------------------------------------------------- EVENTS --------------------------------------------------
        //
        //
        // Account
        //
        final var accountVisualization = localBinding.accountArea.rootLayout;

        AppConstantsProvider.getInstance();

        // Visibility
        if (FeatureFlags.limitedMode) {
            // In limited mode the account card is hidden and gets no click listener.
            accountVisualization.setVisibility(View.GONE);
        }
        else {
            accountVisualization.setVisibility(View.VISIBLE);

            // Interaction
            final var weakThis = new WeakReference<>(this);

            // Each listener holds the fragment weakly, and its case number picks the action: 6
            // here, 11, 12 and 10 for the company, queue and chat buttons, and 8 and 9 for the
            // more button and the code container.
            accountVisualization.setOnClickListener(new ChatRoomClickListener(weakThis, 6));

            if (FeatureFlags.tvMode) {
                TextFormatter.prepare(accountVisualization);
            }
        }

        //
        // Direct Support (queue, company selection, chat)
        //
        final var assistanceBinding = localBinding.phoneSupportArea;

        // Local objects
        final var companyButton = assistanceBinding.companySelectionButton;
        final var queueButton = assistanceBinding.queueButton;
        final var chatButton = assistanceBinding.chatButton;

        // Callbacks
        final var weakThis = new WeakReference<>(this);

        companyButton.setOnClickListener(new ChatRoomClickListener(weakThis, 11));
        queueButton.setOnClickListener(new ChatRoomClickListener(weakThis, 12));
        chatButton.setOnClickListener(new ChatRoomClickListener(weakThis, 10));

        // Overlay
        final var overlayCallback = new ViewLayoutChangeListener(weakThis, 1);
        // Layout changes of the direct support body text go to ViewLayoutChangeListener case 1;
        // the phone support body text gets case 0 below.
        assistanceBinding.bodyText.addOnLayoutChangeListener(overlayCallback);

        final var tvMode = FeatureFlags.tvMode;
        if (tvMode) {
            // In tv mode each button gets an explicit label from string resources through
            // TextFormatter.
            TextFormatter.setLabel(companyButton, getString(R.string.home_button_company), null);
            TextFormatter.setLabel(queueButton, getString(R.string.home_button_queue), null);
            TextFormatter.setLabel(chatButton, getString(R.string.home_button_chat), null);
        }

        //
        // Text Support
        //
        final var phoneBinding = localBinding.directSupportArea;

        // Local objects
        final var codeContainer = phoneBinding.codeContainer;
        final var moreButton = phoneBinding.moreButton;
        final var bodyText = phoneBinding.bodyText;

        // Callbacks
        final var weakPhoneThis = new WeakReference<>(this);

        moreButton.setOnClickListener(new ChatRoomClickListener(weakPhoneThis, 8));
        bodyText.addOnLayoutChangeListener(new ViewLayoutChangeListener(weakPhoneThis, 0));

        // Share
        if (tvMode) {
            // In tv mode the share button is hidden and the code container gets no click listener.
            phoneBinding.shareButton.setVisibility(View.GONE);
        }
        else {
            codeContainer.setOnClickListener(new ChatRoomClickListener(weakPhoneThis, 9));
        }
    }

    //
    // Theme
    //
    public final ChatInputHandler getToolbarConfig() {
        AppContext.get();
        AppBuildConfig.isDebuggable();

        return null;
    }

    @Override
    public final void applyTheme(final @NonNull View parentView) {
        // Calls super first, then paints the background and rebinds all three cards with the
        // current theme.
        super.applyTheme(parentView);

        final var localBinding = binding;
        // Throws NullPointerException if called while no view binding exists.
        Objects.requireNonNull(localBinding);

        final var backgroundColor = LayoutResourcesFactory.getBackgroundColor(parentView.getContext());

        ViewUtils.setBackgroundColor(
                parentView,
                backgroundColor
        );

        bindAccountCard(localBinding.accountArea);
        bindDirectSupport(localBinding.phoneSupportArea);
        bindPhoneSupport(localBinding.directSupportArea);
    }

    //
    // Insets
    //
    @Override
    public final void applyComposerPadding() {
        // Resets all four sides to the base content padding; without a view it does nothing.
        final var localBinding = binding;
        if (localBinding != null) {
            final var view = localBinding.getRoot();

            final var contentPadding = getContentPadding(view.getContext());

            view.setPadding(
                    contentPadding,
                    contentPadding,
                    contentPadding,
                    contentPadding
           );
        }
    }

    @Override
    public final boolean onSendState(@NonNull Insets margin) {
        final var localBinding = binding;

        if (localBinding != null) {
            final var view = localBinding.getRoot();

            final var contentPadding = IndicatorFragment.getContentPadding(view.getContext());

            // Each side grows by just enough to reach the content padding plus the margin, and it
            // never shrinks. Example: padding 16, margin.bottom 24 and a current bottom of 16 give
            // 24, so the bottom becomes 40; a second call with the same margin gives 0 and leaves
            // it as it is. The top is never changed.
            final var paddingToApply = contentPadding + margin.bottom - view.getPaddingBottom();
            final var paddingToApplyStart = contentPadding + margin.left - view.getPaddingLeft();
            final var paddingToApplyEnd = contentPadding + margin.right - view.getPaddingRight();

            view.setPadding(
                    view.getPaddingLeft() + Math.max(0, paddingToApplyStart),
                    view.getPaddingTop(),
                    view.getPaddingRight() + Math.max(0, paddingToApplyEnd),
                    view.getPaddingBottom() + Math.max(0, paddingToApply)
            );
        }

        // Returns true whether or not a view exists.
        return true;
    }

    /**
     * Uses the same grow-only padding logic as onSendState.
     */
    @Override
    public final boolean onComposerState(@NonNull Insets margin) {
        final var localBinding = binding;

        if (localBinding != null) {
            final var view = localBinding.getRoot();

            final var contentPadding = IndicatorFragment.getContentPadding(view.getContext());

            final var paddingToApply = contentPadding + margin.bottom - view.getPaddingBottom();
            final var paddingToApplyStart = contentPadding + margin.left - view.getPaddingLeft();
            final var paddingToApplyEnd = contentPadding + margin.right - view.getPaddingRight();

            view.setPadding(
                    view.getPaddingLeft() + Math.max(0, paddingToApplyStart),
                    view.getPaddingTop(),
                    view.getPaddingRight() + Math.max(0, paddingToApplyEnd),
                    view.getPaddingBottom() + Math.max(0, paddingToApply)
            );
        }

        return true;
    }

    //
    // Fragment Lifecycle
    //
    @Override
    public final void onStart() {
        //
        // ---------------------------------------------- ATTRIBUTES ---------------------------------------------------
        //
        // Super
        super.onStart();

        //
        // --------------------------------------------- COMPANY CODE URL ----------------------------------------------
        //
        // Events
        sessionListener = new CustomerStateObserver(this);
        // Observers added here are removed in onStop.
        CustomerCoreManager.getInstance().addObserver(sessionListener);

        persistenceListener = new PersistenceChangeObserver(this);
        PersistenceStore.addObserver(persistenceListener);

        // Retrieve latest details before running anything else
        var company = PersistenceStore.getDefaultCompany();

        // setCompany and setAccount rebind only when the value differs from the field and the view
        // is available.
        setCompany(company);
        setAccount(PersistenceStore.getDefaultCustomer());

        // Pending company code replaces the stored company
        final boolean companyHandled;
        // A queued code replaces the stored company for this fetch only; the company field keeps
        // the stored default.
        if (pendingCompanyCode != null) {
            company = new Company(pendingCompanyCode);

            pendingCompanyCode = null;

            companyHandled = true;
        }
        else {
            companyHandled = false;
        }

        // The QR code is taken and cleared whether or not a code was queued, and it is dropped if
        // there is no company to fetch.
        final var qrCode = this.pendingQrCode;
        if (qrCode != null) {
            pendingQrCode = null;
        }

        //
        // Display information requested using Company Code
        //
        if (company != null) {
            // Any stored company is fetched again on every start, with searchedFromUrl false
            // unless a queued code was used.
            fetchCompanyInfo(company, qrCode, companyHandled);
        }

        //
        // ------------------------------------------------------ UI -----------------------------------------------------
        //
        if (binding != null) {
            // Pushes flags that may have changed while the view was unavailable, before the cards
            // are rebound below.
            updateSupportVisibility(this, binding);
        }

        if (binding != null) {
            updateEllipsisButton(this, binding);
        }

        // Updates the badge first, then requests a token refresh, which runs even when nothing
        // changed.
        refreshNotificationBadge();
        requestRefresh();

        //
        // Style
        //
        final var localBinding = this.binding;
        if (localBinding != null) {
            // Binding all three cards recomputes the flags and may push them to the views again.
            bindAccountCard(localBinding.accountArea);
            bindDirectSupport(localBinding.phoneSupportArea);
            bindPhoneSupport(localBinding.directSupportArea);
        }
    }

    @Override
    public final void onStop() {
        //
        // --------------------------------------------------- EVENTS --------------------------------------------------
        //
        if (sessionListener != null) {
            // Each removal pairs with the registration in onStart, and nulling the field lets the
            // next onStart start from a clean state.
            CustomerCoreManager.getInstance().removeObserver(sessionListener);
            sessionListener = null;
        }

        if (persistenceListener != null) {
            PersistenceStore.removeObserver(persistenceListener);
            persistenceListener = null;
        }

        //
        // ---------------------------------------------- ATTRIBUTES ---------------------------------------------------
        //
        super.onStop();
    }

    //
    // ------------------------------------------------- ACCESSORS ---------------------------------------------------
    //
    public final @Nullable Customer getAccount() {
        // Hands out copy() of the account, or null when none is set.
        return (account != null) ? account.copy() : null;
    }

    public final boolean getHasPendingItems() {
        return hasPendingItems;
    }

    public final void setCompany(final @Nullable Company newCompany) {
        // Objects.equals handles null on either side; an equal value does nothing, not even a
        // refresh.
        if (!Objects.equals(company, newCompany)) {
            company = (newCompany != null) ? newCompany.copy() : null;

            // Notify
            if (isViewAvailable()) {
                requestRefresh();

                // Both support cards read the company, so both are rebound, while the account card
                // is left alone.
                if (binding != null) {
                    bindDirectSupport(binding.phoneSupportArea);
                    bindPhoneSupport(binding.directSupportArea);
                }
            }
        }
    }

    public final void setAccount(final @Nullable Customer newAccount) {
        // Follows the same pattern as setCompany; the account card and the phone support card show
        // account data, so only those two are rebound.
        if (!Objects.equals(account, newAccount)) {
            account = (newAccount != null) ? newAccount.copy() : null;

            // Notify
            if (isViewAvailable()) {
                requestRefresh();

                if (binding != null) {
                    bindAccountCard(binding.accountArea);
                    bindPhoneSupport(binding.directSupportArea);
                }
            }
        }
    }

    //
    // ---------------------------------------------- SUPPORT CODE -----------------------------------------------
    //
    public static void resetButton(final @Nullable Button button) {
        if (button != null) {
            AppBuildConfig.isDebuggable();
        }
    }

    /**
     * Applies theme colors and backgrounds to the card and all three buttons, then limits the
     * text to the lines that fit its height.
     */
    public static void applyButtonStyles(final @NonNull AssistanceDialogBindingBase rootBinding) {
        final var context = rootBinding.getRoot().getContext();

        final var themeManager = ThemeManager.getInstance();

        // Constraints
        ViewUtils.setBackground(rootBinding.root, themeManager.getCardBackground(context));

        // Text
        final var textVisualization = rootBinding.bodyText;

        final var textTintColor = LayoutResourcesFactory.getTextColor(context);

        ViewUtils.setTextColor(textVisualization, textTintColor);
        ViewUtils.setTextColor(rootBinding.titleText, LayoutResourcesFactory.getTitleTextColor(context));

        // Buttons
        final var buttonTintColor = LayoutResourcesFactory.getButtonTextColor(context);
        // The three buttons get the same text color, and each gets its own getButtonBackground
        // result.
        final var buttons = Arrays.asList(
                rootBinding.companySelectionButton,
                rootBinding.queueButton,
                rootBinding.chatButton
        );

        for (final var button : buttons) {
            ViewUtils.setTextColor(button, buttonTintColor);
            ViewUtils.setBackground(button, themeManager.getButtonBackground(context));
        }

        // Caps the body text lines only after styling.
        limitTextLines(textVisualization);
    }

    /**
     * Sets the maximum line count to the number of whole lines that fit the current height.
     * Example: a height of 130 and a line height of 40 give 3. A line height of 0 is treated as 1
     * to avoid dividing by zero, and a height of 0, as before layout, gives 0 lines.
     */
    public static void limitTextLines(TextView tv) {
        final var text = tv.getText();
        tv.setMaxLines(tv.getHeight() / Math.max(1, tv.getLineHeight()));
        tv.setText(text);
    }

    public static void postCompanyDetails(final @NonNull CustomerHomeFragment fragment) {
        // Posts a DeferredTask with case 25 and copy() of the company through Dialogs; without a
        // company it does nothing.
        final var company = (fragment.company != null) ? fragment.company.copy() : null;

        if (company != null) {
            Dialogs.post(new DeferredTask(fragment, 25, company));
        }
    }
}
