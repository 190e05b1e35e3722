package com.dorvano.client.layout.activities;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorvano.client.R;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.drawer.MenuItem2;
import com.dorvano.client.layout.drawer.MenuSection;
import com.dorvano.client.layout.drawer.DrawerHeader;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceCompanyPrivacyFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailValidationFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHost;
import com.dorvano.client.layout.fragments.customer.PasswordRecoveryFragment;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.ServiceBlock;
import com.dorvano.core.managers.SessionCallbacks;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.AgreementData;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.CompanyInfo;
import com.dorvano.data.QueueLeaveInfo;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.application.AppInstallReferrer;
import com.dorvano.core.deeplinks.DeepLink;
import com.dorvano.core.deeplinks.DeepLinkRunnable;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Optional;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.chat.expert.CustomerFragments;
import app.chat.expert.IndicatorFragment;
import app.chat.expert.ResultListener;
import app.dispatch.CallbackRouter;
import agreements.Agreement;
import app.chat.requests.CustomerNetworkManager;
import app.dispatch.Logger2;
import app.functions.MessageConsumer;
import com.dorvano.roots.LayoutContentBinder;
import content.ContentBinder;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.dorvano.client.workflows.LaunchParameters;
import utils.FeatureFlags;
import components.ComponentProvider;
import components.ComponentRegistry;

/**
 * The customer's screen. It shows the sign-in, company, identity, queue, chat, history and
 * feedback screens in one fragment stack and takes the customer through the connection to the
 * server and into an assistance call. The helper classes of this package (CustomerActivityTask,
 * CustomerActivityBlock, CustomerActivityCallback, ActivityDispatchBlock...) hold its callbacks
 * and call back into the static methods below.
 */
public class CustomerActivity extends BaseDrawerActivity implements QueueActions, ResultListener, SessionCallbacks,
        CustomerAssistanceCompanyPrivacyFragment.Delegate, CustomerAssistanceQueueSelectionFragment.Delegate
{
    public static final int NONE;
    public static final int REQUEST_CODE = 200;

    /** Request code of the assistance (call) activity. */
    protected static final int ASSISTANCE_REQUEST_CODE = 100;

    static
    {
        NONE = 0;
    }

    private final Optional<CustomerFragments> screens = Optional.newInstance(CustomerFragments::new);
    private final ParameterizedLazy<CustomerActivityObserver, CustomerActivity> chatRoomListenerLazy = ParameterizedLazy.newInstance(new ActivityDispatchBlock(3));
    private final ParameterizedLazy<ClientObserver, CustomerActivity> persistenceListenerLazy = ParameterizedLazy.newInstance(new ActivityDispatchBlock(7));
    private final ParameterizedLazy<CustomerConnectObserver, CustomerActivity> settingsListenerLazy = ParameterizedLazy.newInstance(new ActivityDispatchBlock(8));
    private final ParameterizedLazy<ActivityObserver, CustomerActivity> identityHostLazy = ParameterizedLazy.newInstance(new ActivityDispatchBlock(9));
    private final ParameterizedLazy<CustomerWebHost, CustomerActivity> webHostLazy = ParameterizedLazy.newInstance(new ActivityDispatchBlock(10));
    public final ComponentRegistry componentRegistry = new ComponentRegistry();
    private final ComponentProvider componentProvider = new ComponentProvider(Lazy.newInstance(() -> new ActivityDispatchBlock(6).j(this)));

    /** The scanners' results reach CustomerScanResultBlock through WeakActivityCallback 1 and 2. */
    private final ActivityResultLauncher<Intent> companyScanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new WeakActivityCallback(new WeakReference<>(this), 1)::onResult);
    private final ActivityResultLauncher<Intent> identityScanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new WeakActivityCallback(new WeakReference<>(this), 2)::onResult);
    private final Optional<CustomerAssistanceQueueSelectionFragment> queueSelection = Optional.newInstance(CustomerAssistanceQueueSelectionFragment::newInstance);
    private Fragment currentActiveFragment;
    private Customer connectingCustomer;
    private QueueOwner pendingSession;
    private QueueOwner queuedSession;
    private AssistanceStarted currentSession;
    private boolean joinInProgress;
    private boolean sessionReady;
    private boolean fetchingChatFile;
    private boolean signingIn;
    private boolean connecting;
    private boolean refreshPending;
    private boolean companySelectionShown;
    private boolean assistanceLaunched;
    private boolean assistanceReturning;
    private boolean ringingPending;
    private boolean finishAfterLeave;
    private boolean locationRequested;
    private boolean chatPending;
    private Runnable pendingAction;
    private String signUpEmail;

    // ------------------------------------------------------------------------------------------
    // State used by the helper classes
    // ------------------------------------------------------------------------------------------

    public static boolean isSigningIn(CustomerActivity activity)
    {
        return activity.signingIn;
    }

    public static boolean isConnecting(CustomerActivity activity)
    {
        return activity.connecting;
    }

    public static boolean isCompanySelectionShown(CustomerActivity activity)
    {
        return activity.companySelectionShown;
    }

    public static void markCompanySelectionShown(CustomerActivity activity)
    {
        activity.companySelectionShown = true;
    }

    public static boolean isAssistanceLaunched(CustomerActivity activity)
    {
        return activity.assistanceLaunched;
    }

    public static void clearAssistanceLaunched(CustomerActivity activity)
    {
        activity.assistanceLaunched = false;
    }

    public static boolean hasPendingAction(CustomerActivity activity)
    {
        return activity.pendingAction != null;
    }

    public static void markForRefresh(CustomerActivity activity)
    {
        activity.refreshPending = true;
    }

    public static void markRingingPending(CustomerActivity activity)
    {
        activity.ringingPending = true;
    }

    public static void setFinishAfterLeave(CustomerActivity activity, boolean finish)
    {
        activity.finishAfterLeave = finish;
    }

    /** Finishes the screen once the queue is left, when the ringing call asked for it. */
    public static void finishIfRequested(CustomerActivity activity)
    {
        if (activity.finishAfterLeave)
        {
            activity.finishAfterLeave = false;
            activity.finish();
        }
    }

    public static void setQueuedSession(CustomerActivity activity, QueueOwner owner)
    {
        activity.queuedSession = owner;
    }

    public static void setPendingSession(CustomerActivity activity, QueueOwner owner)
    {
        activity.pendingSession = owner;
    }

    public static void clearLocationRequest(CustomerActivity activity)
    {
        activity.locationRequested = false;
    }

    public final boolean isJoinInProgress()
    {
        return this.joinInProgress;
    }

    public final void setJoinInProgress(boolean joinInProgress)
    {
        this.joinInProgress = joinInProgress;
    }

    public final boolean isSessionReady()
    {
        return this.sessionReady;
    }

    public final void setSessionReady(boolean sessionReady)
    {
        this.sessionReady = sessionReady;
    }

    public final void setFetchingChatFile(boolean fetchingChatFile)
    {
        this.fetchingChatFile = fetchingChatFile;
    }

    public final boolean isAssistanceReturning()
    {
        return this.assistanceReturning;
    }

    public final void setCurrentActiveFragment(Fragment fragment)
    {
        this.currentActiveFragment = fragment;
    }

    public final ComponentProvider getComponentProvider()
    {
        return this.componentProvider;
    }

    public final CustomerFragments getScreens()
    {
        return this.screens.get();
    }



    public static String prefixName(String name, String text)
    {
        if (TextUtils.isEmpty(name))
            return text;
        if (TextUtils.isEmpty(text))
            return name;
        return name + " " + text;
    }

    // ------------------------------------------------------------------------------------------
    // Life cycle
    // ------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every screen the registry builds gets its listener from onResult.
        getScreens().setListener(this);
        CustomerCoreManager.getInstance().addSessionCallbacks(this);
        // The lazy returns the same observer on every call, so onDestroy removes exactly this one.
        PersistenceStore.addObserver(this.persistenceListenerLazy.get(this));
        this.runOnUiThread(new CustomerActivityTask(this, 2));
        if (savedInstanceState == null)
            handleDeepLinks(getIntent());
    }

    /**
     * The links the app was opened with lead to the company and the customer they name: the app
     * link of a VIEW intent and, on the first launch, the Play Store install referrer. The
     * operations run one after the other; hooks carry the links from one to the next.
     */
    private void handleDeepLinks(Intent intent)
    {
        final DeepLinkObserver observer = new DeepLinkObserver(this);
        final Hook appLinkHook = new Hook<>();
        final Hook referrerLinkHook = new Hook<>();
        final Hook deepLinkHook = new Hook<>();
        final ArrayList<Operation> operations = new ArrayList<>();
        operations.add(new BlockOperation(new TaskBlock(intent, appLinkHook, 5)));
        if (!PersistenceManager.getBoolean("install_referrer_data_fetched", false))
        {
            // The referrer's link, then its company; the first marks the referrer as fetched.
            operations.add(asynchronousOperation(hook -> new com.dorvano.client.application.DeepLinkBlock(referrerLinkHook, hook, 1)));
            operations.add(asynchronousOperation(hook -> () -> AppInstallReferrer.fetchCompanyCode(this, new Blocks.Completion<String>(
                    code -> observer.setDefaultCompany(code, new DeepLinkRunnable(hook, 0), new DeepLinkRunnable(hook, 1)),
                    error -> new DeepLinkRunnable(hook, 2).run()))));
        }
        operations.add(new BlockOperation(new TaskBlock(deepLinkHook, 8, Arrays.asList(appLinkHook, referrerLinkHook))));
        operations.add(asynchronousOperation(hook -> () -> {
            final DeepLink deepLink = (DeepLink) deepLinkHook.get();
            if (deepLink == null)
                new DeepLinkRunnable(hook, 0).run();
            else
                observer.setDefaultCompany(deepLink.assistanceCode, new DeepLinkRunnable(hook, 0), new DeepLinkRunnable(hook, 1));
        }));
        operations.add(asynchronousOperation(hook -> new com.dorvano.client.application.ActionBlock(8, deepLinkHook, hook, observer)));
        OperationQueue.getBackgroundQueue().addOperations(Operation.chainOperations(operations), false);
    }

    /** An operation whose block gets the hook that holds the operation, to end it. */
    private static Operation asynchronousOperation(java.util.function.Function<Hook, Blocks.Block> block)
    {
        final Hook hook = new Hook<>();
        final AsynchronousBlockOperation operation = new AsynchronousBlockOperation(block.apply(hook));
        hook.set(operation);
        return operation;
    }

    /** Hands each customer screen, once built, the listener it reports to. */
    @Override
    public void onResult(IndicatorFragment fragment)
    {
        if (fragment instanceof SettingsFragment)
            ((SettingsFragment) fragment).setListener(this.settingsListenerLazy.get(this));
        else if (fragment instanceof CustomerChatRoomFragment)
            ((CustomerChatRoomFragment) fragment).setListener(this.chatRoomListenerLazy.get(this));
        else if (fragment instanceof CustomerIdentitySelectionFragment)
            ((CustomerIdentitySelectionFragment) fragment).setHost(this.identityHostLazy.get(this));
        else if (fragment instanceof CustomerWebHomeFragment)
            ((CustomerWebHomeFragment) fragment).setHost(this.webHostLazy.get(this));
        else if (fragment instanceof CustomerAssistanceQueueFragment)
            ((CustomerAssistanceQueueFragment) fragment).setActivity(this);
    }

    @Override
    public void onDestroy()
    {
        PersistenceStore.removeObserver(this.persistenceListenerLazy.get(this));
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ASSISTANCE_REQUEST_CODE)
        {
            // Back from the call: the feedback screen follows unless the call asked to finish.
            this.assistanceLaunched = false;
            this.assistanceReturning = true;
            this.currentSession = null;
            if (this.finishAfterLeave)
            {
                finishIfRequested(this);
                return;
            }
            this.fragmentStack.pushFragment(getScreens().assistanceFeedback.get());
            this.assistanceReturning = false;
        }
    }

    @Override
    public boolean isTopBarDark()
    {
        return false;
    }

    @Override
    public ContentBinder createContentBinder()
    {
        return new LayoutContentBinder(R.layout.customer_activity);
    }

    @Override
    public MenuSection getDrawerHeaderItems()
    {
        if (FeatureFlags.drawerDisabled)
            return null;
        final ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(createDrawerItem(getString(R.string.menu_button_customer_identity), new ActivityActionConsumer(4)));
        // Kind 5: the camera permission, then the company scanner (CustomerActivityTask 17).
        items.add(createDrawerItem(getString(R.string.menu_button_customer_company_scanner), new ActivityActionConsumer(5)));
        return new MenuSection(new DrawerHeader(null, null), items);
    }

    @Override
    public MenuSection getDrawerFooterItems()
    {
        if (FeatureFlags.drawerDisabled)
            return null;
        final ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(createDrawerItem(getString(R.string.menu_button_options), new ActivityActionConsumer(3)));
        items.add(createDrawerItem(getString(R.string.general_help), new ActivityActionConsumer(6)));
        items.add(createDrawerItem(getString(R.string.menu_button_about), new ActivityActionConsumer(7)));
        items.add(createDrawerItem(getString(R.string.menu_button_privacy), new ActivityActionConsumer(8)));
        items.add(createDrawerItem(getString(R.string.menu_button_terms_and_conditions), new ActivityActionConsumer(9)));
        return new MenuSection(new DrawerHeader(null, null), items);
    }

    private MenuItem2 createDrawerItem(String title, MessageConsumer action)
    {
        // The menu items hold the activity only through weak references.
        final WeakReference<CustomerActivity> pThis = new WeakReference<>(this);
        final ActivityConsumerRunnable closeAction = new ActivityConsumerRunnable(pThis, action, 0);
        return new MenuItem2(title, title, new ActivityTaskBlock(new WeakReference<>(this), 3, closeAction));
    }

    // ------------------------------------------------------------------------------------------
    // Start and connection
    // ------------------------------------------------------------------------------------------

    /** First step after creation: connects the stored customer, or asks how to sign in. */
    public static void onLaunch(CustomerActivity activity)
    {
        final Customer customer = PersistenceStore.getDefaultCustomer();
        if (customer != null)
        {
            activity.connectWhenReady(customer);
            activity.showAppropriateScreen();
        }
        else if (PersistenceManager.getBoolean("customer_sign_up_mandatory", false))
        {
            activity.showSignInModeFragment();
        }
        else
        {
            activity.connectAsGuest();
            activity.showAppropriateScreen();
        }
    }

    /** Connects again after the connection dropped, with the stored customer or as a guest. */
    public static void resumeConnection(CustomerActivity activity)
    {
        if (UserStatus.isCustomerConnected() || activity.connecting)
            return;
        final Customer customer = PersistenceStore.getDefaultCustomer();
        if (customer == null)
            activity.connectAsGuest();
        else
            activity.connectAsCustomer(customer);
    }

    /** Drops the session and signs in again from the start. */
    public static void restartSession(CustomerActivity activity)
    {
        activity.updateSession(null, false, null);
        UserStatus.setCustomerConnected(false);
        onLaunch(activity);
    }

    public final void connectAsGuest()
    {
        final Customer guest = new Customer();
        guest.guest = true;
        connectWhenReady(guest);
    }

    public final void connectAsCustomer(Customer customer)
    {
        connectWhenReady(customer);
    }

    /** Connects as soon as no other connection runs; the join flag guards against doubles. */
    public final void connectWhenReady(Customer customer)
    {
        if (this.connecting)
        {
            this.connectingCustomer = customer;
            return;
        }
        connectCustomer(customer);
    }

    /** Signs the customer in on the server; the callback of tag 4 or 3 reports back. */
    public final void connectCustomer(Customer customer)
    {
        this.connecting = true;
        this.signingIn = true;
        this.connectingCustomer = customer;
        UserStatus.setCustomerConnecting(true);
        updateProgress(true);
        final CustomerCoreManager core = CustomerCoreManager.getInstance();
        // A customer without a user name signs in anonymously; with one, its password is checked.
        final Blocks.Completion completion = new Blocks.Completion<>(new CustomerActivityCallback(this, 4), new PermissionTask(this, customer, 3));
        // As the manager's own step does (ManagerStepBlock): connect, then sign the customer in,
        // a guest by its code, a member by e-mail and password; the customer becomes the active one.
        core.connect(new Blocks.SimpleCompletion(
                new com.dorvano.client.application.ActionBlock(15, core.getExecutor(), new com.dorvano.core.managers.ValueWrapper(customer), completion),
                completion::executeWithError));
    }

    public static void onConnectFailed(CustomerActivity activity, Customer customer, Throwable error)
    {
        activity.connecting = false;
        activity.signingIn = false;
        activity.joinInProgress = false;
        UserStatus.setCustomerConnecting(false);
        UserStatus.setCustomerReconnecting(false);
        activity.runOnUiThread(new CustomerActivityTask(activity, 22));
        final Error jfError = Utilities.castOrNull(Error.class, error);
        activity.runOnUiThread(new ErrorDialogRunnable(activity, jfError, customer));
    }

    public final void onConnectError(Throwable error, Customer customer)
    {
        onConnectFailed(this, customer, error);
    }

    /** A sign-in failure: the screen the customer signed in from stays, with the error shown. */
    public static void onSignInFailed(CustomerActivity activity, Customer customer, Throwable error)
    {
        activity.signingIn = false;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error_login_customer_description);
        builder.setMessage(error == null ? activity.getString(R.string.error_general_failure_reason) : error.getMessage());
        builder.setPositiveButton(R.string.general_ok, null);
        builder.create().show();
    }

    public static void handleLoginError(CustomerActivity activity, Error error, Customer customer)
    {
        onSignInFailed(activity, customer, error);
    }

    /** The customer is signed in and its session runs (CustomerActivityCallback tag 4). */
    public static void onSessionStateChanged(CustomerActivity activity, Customer customer)
    {
        activity.connecting = false;
        activity.signingIn = false;
        activity.joinInProgress = false;
        activity.updateProgress(false);
        final Customer next = activity.connectingCustomer;
        activity.connectingCustomer = null;
        if (next != null && next != customer && next.userName != null && customer.userName == null)
        {
            activity.connectCustomer(next);
            return;
        }
        if (activity.refreshPending)
        {
            activity.refreshPending = false;
            activity.showCompanySelection();
        }
        else
        {
            activity.showAppropriateScreen();
        }
        final QueueOwner queued = activity.queuedSession;
        activity.queuedSession = null;
        if (queued != null)
        {
            activity.runOnUiThread(new ActivityDispatchRunnable(activity, 6, queued));
        }
    }

    /** The account waits for its e-mail to be validated. */
    public static void onLoginPending(CustomerActivity activity, Customer customer)
    {
        activity.connecting = false;
        activity.signingIn = false;
        activity.updateProgress(false);
        final CustomerSignUpEmailValidationFragment fragment = activity.getScreens().signUpEmailValidation.get();
        activity.fragmentStack.pushFragment(fragment);
    }

    public static void showConnectingMessage(CustomerActivity activity, Customer customer)
    {
        Toast.makeText(activity, R.string.connection_in_progress, Toast.LENGTH_LONG).show();
    }

    public static void showValidationAlert(CustomerActivity activity, Customer customer)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.validate_email_title);
        builder.setMessage(String.format(activity.getString(R.string.validate_email_text), activity.getString(R.string.app_name)));
        builder.setPositiveButton(R.string.general_ok, null);
        builder.create().show();
    }

    public final void onCustomerSaved(Customer customer)
    {
        PersistenceStore.notifyDefaultCustomer(customer);
        runOnUiThread(new CustomerActivityTask(this, customer, 4));
    }

    public static void handleCustomerLoad(CustomerActivity activity, Customer customer)
    {
        activity.updateCustomerViews(customer);
    }

    public static void refreshCustomerState(CustomerActivity activity)
    {
        activity.updateCustomerViews(PersistenceStore.getDefaultCustomer());
    }

    public static void updateCustomer(CustomerActivity activity, Customer customer, Company company)
    {
        activity.updateCustomerViews(customer == null ? PersistenceStore.getDefaultCustomer() : customer);
        final CustomerHomeFragment home = activity.getScreens().home.a();
        if (home != null)
            home.setCompany(company == null ? PersistenceStore.getDefaultCompany() : company);
    }

    private void updateCustomerViews(Customer customer)
    {
        final CustomerHomeFragment home = getScreens().home.a();
        if (home != null)
            home.setAccount(customer);
        final CustomerSignInEmailFragment signIn = getScreens().signInEmail.a();
        if (signIn != null)
            signIn.setCustomer(customer);
    }

    /** The camera may be used: the identity scanner reads another device's identity code. */
    public static void updateIdentity(CustomerActivity activity)
    {
        activity.identityScanLauncher.launch(new Intent(activity, CustomerIdentityScannerActivity.class));
    }

    /** The camera may be used: the company scanner reads a company's QR code. */
    public static void onIdentityReady(CustomerActivity activity)
    {
        activity.companyScanLauncher.launch(new Intent(activity, CompanyQRCodeScannerActivity.class));
    }

    public static void refreshLayout(CustomerActivity activity)
    {
        activity.fragmentStack.refreshTopFragment();
    }

    public final void refreshState(boolean animated)
    {
        refreshCustomerState(this);
        this.fragmentStack.refreshTopFragment();
    }

    public final void refreshStatus()
    {
        updateConnectionState(UserStatus.isCustomerConnected());
    }

    public final void updateConnectionState(boolean connected)
    {
        final CustomerHomeFragment home = getScreens().home.a();
        if (home != null)
            home.requestRefresh();
    }

    public final void updateProgress(boolean visible)
    {
        final Fragment top = this.fragmentStack.getTopFragment();
        if (top instanceof app.chat.expert.IndicatorFragment)
            ((app.chat.expert.IndicatorFragment) top).setIndicatorHidden(!visible);
    }

    public final void updateSession(AssistanceStarted session, boolean launched, Runnable completion)
    {
        this.currentSession = session;
        this.assistanceLaunched = launched;
        if (completion != null)
            completion.run();
    }

    public final void updateInterface()
    {
        refreshState(false);
    }

    public final void closeScreen()
    {
        finish();
    }

    public final void onRemovePinnedFragment()
    {
        this.fragmentStack.popTopFragment();
    }

    // ------------------------------------------------------------------------------------------
    // Screens
    // ------------------------------------------------------------------------------------------

    /** The home after sign-in, or the company selection while no company is chosen. */
    public final void showAppropriateScreen()
    {
        final CustomerFragments screens = getScreens();
        final Fragment home = (Fragment) screens.getDefaultFragment().get();
        this.fragmentStack.setFragments(new Fragment[]{home});
        if (PersistenceStore.getDefaultCompany() == null && PersistenceManager.getBoolean("company_selection_mandatory", false))
        {
            markCompanySelectionShown(this);
            showCompanySelection();
        }
    }

    public final void showSignInModeFragment()
    {
        this.fragmentStack.setFragments(new Fragment[]{getScreens().signInMode.get()});
    }

    public final void showCompanySelection()
    {
        final CustomerCompanySelectionFragment fragment = getScreens().companySelection.get();
        if (!this.fragmentStack.containsFragment(fragment))
            this.fragmentStack.pushFragment(fragment);
    }

    public final void showCustomerFragment()
    {
        this.fragmentStack.popUntil((Fragment) getScreens().getDefaultFragment().get(), false);
        this.fragmentStack.refreshTopFragment();
    }

    public final void resetToFragment(Fragment fragment)
    {
        if (this.fragmentStack.containsFragment(fragment))
            this.fragmentStack.popUntil(fragment, false);
        else
            this.fragmentStack.pushFragment(fragment);
    }

    public final void showDetailFragment(ChatRoomMessage message)
    {
        final app.chat.expert.ImageViewerFragment viewer = getScreens().imageViewer.get();
        viewer.setPicture(message);
        resetToFragment(viewer);
    }

    public final void presentChatFragment()
    {
        resetToFragment(getScreens().chatRoom.get());
    }

    /** Shows the chat at once, or once the running assistance call is over. */
    public final void presentChatFragmentAsSoonAsPossible()
    {
        if (this.assistanceLaunched)
            this.chatPending = true;
        else
            runOnUiThread(this::presentChatFragment);
    }

    public final void presentQueue(String company, String expertName)
    {
        final CustomerAssistanceQueueFragment fragment = getScreens().assistanceQueue.get();
        fragment.setSession(TextUtils.isEmpty(expertName) ? null : new AssistanceQueueExpert(expertName, "", "", null));
        resetToFragment(fragment);
    }

    public final void showMessage(String title, String message)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.general_ok, null);
        builder.create().show();
    }

    public final void showMessage(int messageId)
    {
        showMessage(null, getString(messageId));
    }

    public final void postWithPriority(int messageId)
    {
        runOnUiThread(new ActivityDispatchRunnable(this, 2, getString(messageId)));
    }

    public final void runDelayed(Runnable runnable, long delay)
    {
        postDelayed(runnable, delay);
    }

    // ------------------------------------------------------------------------------------------
    // QueueActions: the sign-in, sign-up, home and feedback screens
    // ------------------------------------------------------------------------------------------

    /** Sign-in mode selection: the e-mail button. */
    @Override
    public void confirm()
    {
        final CustomerSignInEmailFragment fragment = getScreens().signInEmail.get();
        fragment.setCustomer(PersistenceStore.getDefaultCustomer());
        this.fragmentStack.pushFragment(fragment);
    }

    /** Sign-in mode selection: the sign-up button. */
    @Override
    public void cancel()
    {
        this.fragmentStack.pushFragment(getScreens().signUpEmailCheck.get());
    }

    /** The link of the e-mail sign-in screen: password recovery. */
    @Override
    public void showNextStep()
    {
        this.fragmentStack.pushFragment(getScreens().passwordRecovery.get());
    }

    @Override
    public void signIn(String email, String password)
    {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
        {
            showMessage(getString(R.string.error_general_description), getString(R.string.error_general_failure_reason_missing_data));
            return;
        }
        final Customer customer = new Customer();
        customer.userName = email;
        customer.password = password;
        connectCustomer(customer);
    }

    /** Sign-up, first step: the e-mail is checked and the form follows. */
    @Override
    public void onEmailEntered(String email)
    {
        if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            showMessage(getString(R.string.error_general_description), getString(R.string.error_general_failure_reason_missing_data));
            return;
        }
        this.signUpEmail = email;
        final Customer customer = new Customer();
        customer.userName = email;
        final CustomerSignUpFragment fragment = getScreens().signUp.get();
        fragment.setCustomerInfo(customer);
        this.fragmentStack.pushFragment(fragment);
    }

    /**
     * Sign-up, second step (the form's first and last name): the register request goes to the
     * server with the e-mail of the first step and the password this device's customer holds.
     * The account comes back waiting for validation (tag 2 saves it and shows the validation
     * screen); a refusal reaches tag 9.
     */
    @Override
    public void signUp(String firstName, String lastName)
    {
        final Customer current = PersistenceStore.getDefaultCustomer();
        final Blocks.Completion completion = new Blocks.Completion<>(new CustomerActivityCallback(this, 2), new CustomerActivityCallback(this, 9));
        CustomerCoreManager.getInstance().getExecutor().execute(new com.dorvano.core.managers.ChatPhotoBlock(this.signUpEmail,
                current == null ? null : current.password, firstName, lastName, completion, 0), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
    }

    /** E-mail validation: the customer says the address is validated; sign in with it. */
    @Override
    public void chooseFirst()
    {
        final Customer customer = PersistenceStore.getDefaultCustomer();
        if (customer != null)
            connectCustomer(customer);
    }

    /** E-mail validation: back to the sign-up with another address. */
    @Override
    public void chooseSecond()
    {
        this.fragmentStack.popTopFragment();
    }

    /** Home: choose the company (the button shown while none is chosen). */
    @Override
    public void onPrimaryActionSelected()
    {
        showCompanySelection();
    }

    /** Home: the chat. */
    @Override
    public void onSecondaryActionSelected()
    {
        presentChatFragment();
    }

    /** Home: the identity card, the identities of this device. */
    @Override
    public void onDefaultActionSelected()
    {
        this.fragmentStack.pushFragment(getScreens().identitySelection.get());
    }

    /** Home: start an assistance (queue selection). */
    @Override
    public void onActionSelected(Object action)
    {
        onQueueJoinRequested(null);
    }

    @Override
    public void onCompanyCodeSet(String companyCode)
    {
        final CustomerHomeFragment home = getScreens().home.a();
        if (home != null)
            home.requestRefresh();
    }

    @Override
    public void onCompanySelected(Company company)
    {
        PersistenceStore.saveDefaultCompany(company);
        CustomerCoreManager.getInstance().onCompanyChanged();
        onCompanyCodeSet(company.getCode());
        // Back to the home, which shows the chosen company.
        showCustomerFragment();
    }

    @Override
    public void closeAssistanceFeedback()
    {
        showCustomerFragment();
        if (this.chatPending)
        {
            this.chatPending = false;
            presentChatFragment();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Company, privacy and queue
    // ------------------------------------------------------------------------------------------

    public static void saveDefaultCompany(CustomerActivity activity, String companyId, String companyName)
    {
        final Company company = new Company();
        company.code = companyId;
        company.name = companyName;
        PersistenceStore.saveDefaultCompany(company);
        CustomerCoreManager.getInstance().onCompanyChanged();
    }

    /** Shows the queue selection of the default company, or the company selection without one. */
    public final void onQueueJoinRequested(QueueOwner owner)
    {
        final Company company = owner == null ? PersistenceStore.getDefaultCompany() : owner.company;
        if (company == null)
        {
            showCompanySelection();
            return;
        }
        final CustomerAssistanceQueueSelectionFragment fragment = this.queueSelection.get();
        fragment.setCompany(company);
        fragment.setDelegate(this);
        this.fragmentStack.pushFragment(fragment);
    }

    public final void showPinDialog(Company company, String requestCode)
    {
        final WeakReference<CustomerActivity> weakSelf = new WeakReference<>(this);
        final EditText pinField = new EditText(this);
        new EditTextConfigurer(1).configure(pinField);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.av_queue_pin_dialog_title);
        builder.setView(pinField);
        // The entered PIN goes through CustomerActionBlock, which validates it on the server.
        builder.setPositiveButton(R.string.general_ok, (d, w) -> new CustomerActionBlock(0, weakSelf, company, requestCode).e(new EditText[]{pinField}));
        builder.setNegativeButton(R.string.general_cancel, null);
        builder.create().show();
    }

    /** Joins the company's queue; the queue selection keeps the PIN for the lists it fetches. */
    public static void openCompanyQueue(Company company, String requestCode, String queuePin, CustomerActivity activity)
    {
        activity.queueSelection.get().setQueuePIN(queuePin);
        final QueueOwner owner = new QueueOwner(company, requestCode);
        setPendingSession(activity, owner);
        activity.requestAssistance(owner);
    }

    /** Joins the queue of the owner's company; the queue screen shows the wait. */
    public final void requestAssistance(QueueOwner owner)
    {
        this.pendingSession = owner;
        final CustomerAssistanceQueueFragment fragment = getScreens().assistanceQueue.get();
        fragment.setCompany(owner.company);
        fragment.setQueueState(owner.session);
        fragment.setSession(owner.expert);
        resetToFragment(fragment);
        enterCompanyQueue(owner.company);
    }

    /** The queue screen is shown: the customer enters the queue of the company, group or expert chosen. */
    public final void enterCompanyQueue(Company company)
    {
        final QueueOwner owner = this.pendingSession;
        final String groupId = owner == null ? null : owner.label;
        final String expertEmail = owner == null ? null : owner.secondaryLabel;
        final WeakReference<CustomerActivity> weakSelf = new WeakReference<>(this);
        CustomerCoreManager.getInstance().sendCompanyRequest(new com.dorvano.core.managers.ExpertQuery(company.code, groupId, expertEmail, null), null,
                new Blocks.Completion<CompanyInfo>(info -> {
                    final CustomerActivity activity = weakSelf.get();
                    if (activity != null)
                        activity.runOnUiThread(() -> onEnteredCompanyQueue(activity, owner, info));
                }, error -> onQueueJoinFailed(weakSelf, owner, error)));
    }

    /** The queue screen's stop button: the customer leaves the queue, and the home comes back. */
    public final void leaveCompanyQueue(Company company)
    {
        final WeakReference<CustomerActivity> weakSelf = new WeakReference<>(this);
        final Blocks.Block left = () -> {
            final CustomerActivity activity = weakSelf.get();
            if (activity != null)
                activity.runOnUiThread(() -> onExitedCompanyQueue(activity));
        };
        CustomerCoreManager.getInstance().getNetworkManager().getExecutor().execute(
                manager -> ((CustomerNetworkManager) manager).getSocketClient().emitAssistanceExitQueue(left), error -> left.b());
    }

    public static void onEnteredCompanyQueue(CustomerActivity activity, QueueOwner owner, CompanyInfo entry)
    {
        activity.pendingSession = owner;
        final CustomerAssistanceQueueFragment fragment = activity.getScreens().assistanceQueue.a();
        if (fragment != null)
            fragment.setPaused(false);
    }

    public static void onExitedCompanyQueue(CustomerActivity activity)
    {
        activity.pendingSession = null;
        activity.showCustomerFragment();
        finishIfRequested(activity);
    }

    public static void onQueueJoinFailed(WeakReference activityRef, QueueOwner owner, Throwable error)
    {
        final CustomerActivity activity = (CustomerActivity) activityRef.get();
        if (activity == null)
            return;
        activity.pendingSession = null;
        activity.runOnUiThread(new CustomerActivityTask(activity, 0));
    }

    /** Leaving the queue from the queue screen. */
    public static void handleQueueReset(WeakReference activityRef)
    {
        final CustomerActivity activity = (CustomerActivity) activityRef.get();
        if (activity != null)
            activity.runOnUiThread(new CustomerActivityBlock(activity, 4)::b);
    }

    public static void showQueueLeaveDialog(CustomerActivity activity, QueueLeaveInfo info)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.av_queue_title);
        builder.setMessage(R.string.av_queue_leave_question);
        builder.setPositiveButton(R.string.general_ok, (d, w) -> activity.leaveCompanyQueue(PersistenceStore.getDefaultCompany()));
        builder.setNegativeButton(R.string.general_cancel, null);
        builder.create().show();
    }

    public final void callNumber(String phoneNumber)
    {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void onCallRequested(CustomerActivity activity, String code)
    {
        activity.presentQueue(code, null);
    }

    public final void handleSelection(Object value)
    {
        if (value instanceof Company)
            onQueueJoinRequested(new QueueOwner((Company) value, null));
    }

    @Override
    public void onCallPhoneNumber(CustomerAssistanceQueueSelectionFragment sender, String phoneNumber)
    {
        callNumber(phoneNumber);
    }

    @Override
    public void onPresentAssistanceQueueScreen(CustomerAssistanceQueueSelectionFragment sender, Company company)
    {
        openCompanyQueue(company, null, sender.getQueuePIN(), this);
    }

    @Override
    public void onPresentAssistanceQueueScreenForExpert(CustomerAssistanceQueueSelectionFragment sender, Company company, AssistanceQueueListsData.Expert expert)
    {
        final AssistanceQueueExpert queueExpert = new AssistanceQueueExpert(expert.getFullName(), "", "", null);
        requestAssistance(new QueueOwner(company, null, queueExpert, null, expert.email));
    }

    @Override
    public void onPresentAssistanceQueueScreenForGroup(CustomerAssistanceQueueSelectionFragment sender, Company company, AssistanceQueueListsData.Group group)
    {
        requestAssistance(new QueueOwner(company, group.identifier));
    }

    @Override
    public void onAgreeButtonTapped(CustomerAssistanceCompanyPrivacyFragment sender)
    {
        this.fragmentStack.popTopFragment();
        final Blocks.SuccessBlock block = sender.getAcceptBlock();
        if (block != null)
            block.a_5(sender.getPrivacyInfo());
    }

    @Override
    public void onDisagreeButtonTapped(CustomerAssistanceCompanyPrivacyFragment sender)
    {
        this.fragmentStack.popTopFragment();
        final Blocks.Block block = sender.getDenyBlock();
        if (block != null)
            block.b();
    }

    @Override
    public void openURLString(CustomerAssistanceCompanyPrivacyFragment sender, String urlString)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
    }

    // ------------------------------------------------------------------------------------------
    // Assistance call
    // ------------------------------------------------------------------------------------------

    /** The session needs the permissions of a call first. */
    @Override
    public void onSessionStart(AppLifecycleManager manager, CallbackRouter router)
    {
        PermissionUtils.requestPermissions(this, router);
    }

    /** The session ended (the customer left or was let go): the screens go back to the start. */
    @Override
    public void onSessionEnd(AppLifecycleManager manager)
    {
        runOnUiThread(new CustomerActivityBlock(this, 4)::b);
    }

    /** An expert answered: the call starts (ActivityDispatchRunnable 5 runs launchAssistance). */
    @Override
    public void onSessionUpdate(AppLifecycleManager manager, AssistanceStarted assistance)
    {
        runOnUiThread(new ActivityDispatchRunnable(this, 5, assistance));
    }

    /** The session asks for the call's permissions before the agreement is answered (kind 7). */
    @Override
    public void onSessionConnect(AppLifecycleManager manager, Agreement agreement, ResultBlock result, ServiceBlock service)
    {
        runOnUiThread(() -> new CustomerActionBlock(7, this, result, service).a_5(agreement));
    }

    /** The expert picked the customer up: the call screen opens. */
    public static void launchAssistance(CustomerActivity activity, AssistanceStarted session)
    {
        activity.currentSession = session;
        activity.assistanceLaunched = true;
        activity.pendingSession = null;
        // The call screen reads the company and the expert from the extras, as the expert's own
        // customer-side call does (ExpertActivity).
        final Intent intent = new Intent(activity, com.dorvano.client.dependencies.webrtc.activities.CustomerAssistanceActivity.class);
        final Company company = PersistenceStore.getDefaultCompany();
        if (company != null)
        {
            intent.putExtra("com.dorvano.client.companyCode", company.code);
            intent.putExtra("com.dorvano.client.companyName", company.name);
        }
        final com.dorvano.data.Peer peer = session.peer;
        if (peer != null)
        {
            intent.putExtra("com.dorvano.client.operator", peer.getOperator());
            intent.putExtra("com.dorvano.client.firstName", peer.getFirstName());
            intent.putExtra("com.dorvano.client.lastName", peer.getLastName());
        }
        intent.putExtra("com.dorvano.client.configuration", session);
        activity.startActivityForResult(intent, ASSISTANCE_REQUEST_CODE);
    }

    // ------------------------------------------------------------------------------------------
    // Permissions, scanners and settings
    // ------------------------------------------------------------------------------------------

    /** The web home asks for the position: the location permission comes first (task 1). */
    public static void requestCameraPermission(CustomerActivity activity)
    {
        activity.locationRequested = true;
        activity.runOnUiThread(new CustomerActivityTask(activity, 1));
    }

    public static void onActionPermissionResult(CustomerActivity activity, CustomerActivityBlock block, boolean granted)
    {
        if (granted)
            activity.fetchLocation();
        else
            block.b();
    }

    public static void onRequiredPermissionsResult(CustomerActivity activity, Blocks.BlockWithBoolean completion, boolean granted)
    {
        completion.f(granted);
    }

    public final void requestPermissionsThen(Blocks.BlockWithBoolean completion)
    {
        PermissionUtils.requestPermissions(this, new PermissionTask(this, completion, 6));
    }

    /** Reads the last known position; tag 6 hands it on, tag 7 reports that there is none. */
    private void fetchLocation()
    {
        final android.location.LocationManager manager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try
        {
            if (manager != null)
                location = manager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        }
        catch (SecurityException e)
        {
            location = null;
        }
        if (location != null)
            new CustomerActivityCallback(this, 6).a_5(location);
        else
            new CustomerActivityCallback(this, 7).i(new Error("location", 2, "No location available."));
    }

    public final void onLocationUpdateFinished(Location location, String reason)
    {
        this.locationRequested = false;
        final CustomerWebHomeFragment fragment = getScreens().webHome.a();
        if (fragment != null)
            new ActivityActionBlock(3, location).a_5(fragment);
    }

    public static void handleGoogleSignInResult(ActivityResult result, CustomerActivity activity)
    {
        if (result.getResultCode() != RESULT_OK || result.getData() == null)
        {
            onSignInFailed(activity, null, null);
            return;
        }
        final Customer customer = (Customer) result.getData().getParcelableExtra("customer");
        if (customer != null)
            activity.connectCustomer(customer);
    }

    public static void onRecheckResult(ActivityResult result, CustomerActivity activity)
    {
        if (result.getResultCode() == RESULT_OK)
            resumeConnection(activity);
    }

    public static void onRecheckRequested(CustomerActivity activity)
    {
        resumeConnection(activity);
    }

    public final void runCustomerChange(Runnable change)
    {
        runOnUiThread(change);
    }

    public final void switchCustomer(Runnable change)
    {
        runOnUiThread(change);
    }

    /** Deletes the identity (CustomerStepRunnable kind 0); the list's delete confirmation ends here. */
    public final void selectCustomer(Customer customer, Runnable completion)
    {
        switchCustomer(new CustomerStepRunnable(this, customer, completion, 0));
    }

    public final void deleteCustomer(Customer customer, Runnable completion)
    {
        PersistenceManager.applyUpdate(new app.dispatch.ExpertCallbackBinder(customer.code, 28));
        if (completion != null)
            completion.run();
    }

    public final void registerCustomerDevice(String deviceName)
    {
        final Customer customer = PersistenceStore.getDefaultCustomer();
        if (customer != null)
        {
            customer.lastName = deviceName;
            connectWhenReady(customer);
        }
    }

    /**
     * Saves the settings screen (or the web home's configuration): the three flags and the web
     * expert flavour as the expert does (ConnectStep), then moves to the new server host, if any.
     */
    public static void applyServerSelection(CustomerActivity activity, SettingsFragment fragment, String host, AgreementData flavor,
                                            boolean primaryFlag, boolean secondaryFlag, boolean tertiaryFlag)
    {
        PersistenceManager.applyUpdate(new app.bridge.FlagOption(secondaryFlag, 20));
        PersistenceManager.applyUpdate(new app.bridge.FlagOption(primaryFlag, 21));
        PersistenceManager.applyUpdate(new app.bridge.FlagOption(tertiaryFlag, 19));
        PersistenceManager.applyUpdate(new com.dorvano.client.layout.fragments.expert.DispatchingBlock(13, flavor != null ? flavor : AgreementData.PRODUCTION));

        String currentHost = PersistenceManager.getString("settings.server_host");
        if (currentHost == null)
            currentHost = "";
        final int schemeSeparatorIndex = currentHost.indexOf("://");
        if (schemeSeparatorIndex > -1)
            currentHost = currentHost.substring(schemeSeparatorIndex + 3);

        // An empty or unchanged host keeps the connection; the settings screen is closed.
        if (TextUtils.isEmpty(host) || host.equals(currentHost))
        {
            if (fragment != null)
                activity.fragmentStack.popUntil(fragment, true);
            return;
        }
        if (fragment != null)
            fragment.setIndicatorVisible(false);
        activity.connectToHost(host, true, fragment == null ? null : new ActivityTaskBlock(activity, 0, fragment)::b);
    }

    public static void onWorkflowInitialized(CustomerActivity activity, LaunchParameters parameters, Map values)
    {
        activity.openWorkflows(null, null);
    }

    public final void openWorkflows(String workflowId, String executionId)
    {
        resetToFragment(getScreens().webHome.get());
    }

    public final void requestWorkflowPermissions(String executionId, String workflowId, String jwtToken)
    {
        openWorkflows(workflowId, executionId);
    }

    public final void launchWebExpert(String path, boolean autologon)
    {
        new ActivityActionConsumer(6).accept(this);
    }

    /** Disconnects, stores the new server host and connects again from the start. */
    public final void connectToHost(String host, boolean force, Runnable completion)
    {
        final WeakReference<CustomerActivity> weakSelf = new WeakReference<>(this);
        CustomerCoreManager.getInstance().setServerHost(host, new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) (error, succeeded) -> {
            final CustomerActivity activity = weakSelf.get();
            if (activity == null)
                return;
            activity.runOnUiThread(() -> {
                if (completion != null)
                    completion.run();
                restartSession(activity);
            });
        }));
    }

    public final void toggleVoiceRecognition(boolean enabled, Blocks.Block completion)
    {
        if (completion != null)
            completion.b();
    }

    public final void updateVoiceInput(boolean enabled, Runnable completion)
    {
        if (completion != null)
            completion.run();
    }

    @Override
    public String getTagName()
    {
        return "CustomerActivity";
    }
}
