/*
 * The application object. When constructed, it builds the shared stores and publishes itself for
 * getInstance. Its onCreate brings up logging, crash reporting, permissions, plugins, network
 * reachability, the security provider and notifications, then registers this object for activity
 * lifecycle callbacks. Those callbacks keep three activity references current: the last started or
 * resumed one, the live CustomerActivity and the resumed one. openUrl, showNotificationDialog and
 * the push handlers use the first two, in that order, to choose where to show a dialog. openUrl
 * turns a pushed link into a browser intent after swapping a placeholder for the signed-in user's
 * web token, and onTerminate undoes the onCreate registrations.
 */
package com.dorvano.client.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dispatch.Logger2;
import app.dispatch.PermissionHelper;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.client.core.CustomerIncomingChatHandler;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.utilities.DefaultUtility;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.Language;
import com.dorvano.network.utilities.NetworkReachabilityMonitor;
import com.dorvano.persistence.AppStateProvider;
import com.dorvano.persistence.ChatChannelsSyncer;
import com.dorvano.persistence.EmptyStorage;
import com.dorvano.persistence.PersistenceDispatcher;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceMarker;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.CacheStore;
import com.dorvano.roots.DataRepository;
import com.dorvano.roots.SessionStore;
import com.dorvano.roots.StateStore;
import com.dorvano.roots.SyncScheduler;
import com.dorvano.roots.VaultFactory;
import com.dorvano.video.InputManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import plugins.PluginBootstrap;
import plugins.PluginRegistry;
import repository.DataRepositoryImpl;
import security.SecurityProviderInstaller;
import startup.AppStartup;
import state.StateStoreImpl;
import stores.CacheStoreImpl;
import stores.SessionStoreImpl;
import sync.SyncSchedulerImpl;
import telephony.TelephonyErrorCode;
import text.Strings2;
import utils.DeviceInfo;
import vault.VaultFactoryImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Main application class.
 */
public class AppDelegate extends AppContext
		implements Application.ActivityLifecycleCallbacks,
				AppStateProvider,
				PersistenceMarker
{
	//=======================================================================================================
	// MARK: - Constants

	public static final boolean DEBUG = false;

	//=======================================================================================================
	// MARK: - Static members

	public static boolean initialized = false;

	private static WeakReference<AppDelegate> instance;

	/**
	 * Returns the instance the constructor published, throwing a RuntimeException instead of
	 * returning null when none is reachable.
	 */
	public static synchronized AppDelegate getInstance()
	{
		Object instance = Utilities.unwrapObject(AppDelegate.instance);
		if (instance == null)
		{
			throw new RuntimeException("Missing the shared application instance.");
		}
		return (AppDelegate)instance;
	}

	//=======================================================================================================
	// MARK: - Fields

	private final DataRepository dataRepository;
	private final LifecycleFlags lifecycleFlags;
	private final StateStore stateStore;
	private final SessionStore sessionStore;
	private final CacheStore cacheStore;
	private final VaultFactory vaultFactory;
	private final SyncScheduler syncScheduler;
	/**
	 * Last non-null activity given to setActiveActivity. Started and resumed callbacks both update
	 * it, and it is cleared when that same activity stops.
	 */
	private Activity foregroundActivity = null;
	/**
	 * CustomerActivity from its creation until a CustomerActivity is destroyed; it is the fallback
	 * dialog target when no foreground activity is known.
	 */
	private CustomerActivity connectActivity = null;
	/**
	 * Activity between its resume and its pause; only the lifecycle callbacks and
	 * setVisibleActivity change it.
	 */
	private Activity visibleActivity = null;

	//=======================================================================================================
	// MARK: - Initialization

	/**
	 * Construct this instance.
	 */
	public AppDelegate()
	{
		// All stores are created here, before onCreate runs, so the getters below return them from
		// the start and never return null.
		this.dataRepository = new DataRepositoryImpl(3);
		this.lifecycleFlags = new LifecycleFlags();
		this.stateStore = new StateStoreImpl(3);
		this.sessionStore = new SessionStoreImpl(3);
		this.cacheStore = new CacheStoreImpl(3);
		this.vaultFactory = new VaultFactoryImpl(3);
		this.syncScheduler = new SyncSchedulerImpl(4);

		// Published last, after every final field is assigned.
		AppDelegate.instance = new WeakReference<>(this);
	}

	//=======================================================================================================
	// MARK: - Override Methods - Lifecycle flags

	@Override
	public final void markStarted()
	{
		this.lifecycleFlags.started = true;
	}

	@Override
	public final void markResumed()
	{
		this.lifecycleFlags.resumed = true;
	}

	//=======================================================================================================
	// MARK: - Override Methods - Stores

	@Override
	public final StateStore getStateStore()
	{
		return this.stateStore;
	}

	@Override
	public final SessionStore getSessionStore()
	{
		return this.sessionStore;
	}

	@Override
	public final CacheStore getCacheStore()
	{
		return this.cacheStore;
	}

	@Override
	public final VaultFactory getVaultFactory()
	{
		return this.vaultFactory;
	}

	@Override
	public final SyncScheduler getSyncScheduler()
	{
		return this.syncScheduler;
	}

	@Override
	public final boolean isArCoreEnabled()
	{
		// Both the stored preference, which counts as on when absent, and device support must
		// hold; when the preference is off the device check is skipped.
		return PersistenceManager.getBoolean("arcore_enabled", true) &&
				InputManager.isARCoreSupported(this);
	}

	//=======================================================================================================
	// MARK: - Public Methods

	public final void callPhoneNumber(String action, String phoneNumber, Blocks.SimpleCompletion completion)
	{
		// Starts an intent for the given action and reports to completion on the main queue:
		// success once the activity starts, or a Telephony error when no app handles the intent.
		try
		{
			// Uri.fromParts puts the number in as the scheme-specific part, encoding characters
			// that need it, with no fragment.
			Intent intent = new Intent(action, Uri.fromParts("tel", phoneNumber, null));
			// Needed because the intent is started from the application context, not from an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			Object[] objArray = new Object[1];
			objArray[0] = phoneNumber;
			Logger2.info(this, String.format(
					Locale.US,
					"Phone number called. [phoneNumber = '%s']",
					objArray));
			completion.a(OperationQueue.getMainQueue());
		}
		catch (ActivityNotFoundException activityNotFoundException)
		{
			Logger2.error(this, "Failed to call phone number. [phoneNumber = '" + phoneNumber + "']");

			HashMap data = new HashMap();
			data.put("localizedMessage", getString(R.string.general_error));
			data.put("localizedFailureReason", getString(R.string.av_queue_call_not_available_error_dialog_text));
			data.put("underlyingError", activityNotFoundException);
			// The error carries both localized texts and the original exception in its user data,
			// under the code for calls not available.
			com.jackfelle.jfkit.data.Error error = new com.jackfelle.jfkit.data.Error("Telephony", TelephonyErrorCode.TELEPHONY_CALLS_NOT_AVAILABLE.getCode(), null, data);
			completion.c(error, OperationQueue.getMainQueue());
		}
	}

	public final Activity getForegroundActivity()
	{
		return this.foregroundActivity;
	}

	public final CustomerActivity getConnectActivity()
	{
		return this.connectActivity;
	}

	/**
	 * errorDescription works as the state of a pipeline: each stage runs only while it is still
	 * null, and any error ends in an alert on a known activity.
	 */
	public final void openUrl(String url)
	{
		Activity activity = null;
		Uri uri = null;
		String errorDescription = null;
		if (url == null)
		{
			errorDescription = getString(R.string.error_push_notification_url_failure_reason_missing);
		}
		if (errorDescription == null)
		{
			// Taken from the expert when expert mode is active, otherwise from the active
			// customer; null when there is no such user.
			String accessKey;

			// 1. Substitute placeholders with the appropriate session identifier.
			if (PersistenceStore.isExpertModeActive())
			{
				Expert expert = ExpertCoreManager.getInstance().getExpert();
				accessKey = expert != null ? expert.webToken : null;
			}
			else
			{
				Customer customer = CustomerCoreManager.getInstance().getActiveCustomer();
				accessKey = customer != null ? customer.webToken : null;
			}

			// 2. Substitute access key if it exists.
			if (accessKey != null)
			{
				// Every occurrence is replaced; with no token the placeholder stays in the URL
				// unchanged.
				url = url.replace("ACTY_SESSIONID", accessKey);
			}

			// 3. Parse the URL.
			uri = Uri.parse(url);
			if (uri == null)
			{
				errorDescription = getString(R.string.error_push_notification_url_failure_reason_malformed);
			}
		}
		if (errorDescription == null)
		{
			// 4. Use HTTP if scheme is missing
			if (TextUtils.isEmpty(uri.getScheme()))
			{
				uri = Uri.parse("http://" + url);
			}

			// 5. Load URL.
			try
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(browserIntent);
			}
			catch (ActivityNotFoundException activityNotFoundException)
			{
				Logger2.error(this, "Failed to start activity for URL \'" + url + "\'.");
				Object[] objArray = new Object[1];
				objArray[0] = url;
				// The format string receives the URL after substitution.
				errorDescription = String.format(getString(R.string.error_push_notification_url_failure_reason), objArray);
			}
		}
		// The alert goes to the foreground activity, else to the CustomerActivity; with neither,
		// the error is dropped without being shown.
		if (errorDescription != null)
		{
			// 6. Display error message.
			if (this.foregroundActivity != null)
			{
				activity = this.foregroundActivity;
			}
			else
			{
				if (this.connectActivity != null)
				{
					activity = this.connectActivity;
				}
				else
				{
					return;
				}
			}
			// runOnUiThread makes the alert build on that activity's UI thread whatever thread
			// called openUrl; UiMessageRunnable type 0 is the alert with an OK button.
			activity.runOnUiThread(new UiMessageRunnable(activity, errorDescription, 0));
		}
	}

	//=======================================================================================================
	// MARK: - Override Methods - Application.ActivityLifecycleCallbacks methods

	@Override
	public final void onActivityCreated(Activity activity, Bundle bundle)
	{
		// Tracks the CustomerActivity from creation to destruction, whether or not it is in the
		// foreground.
		if (activity instanceof CustomerActivity)
		{
			setConnectActivity((CustomerActivity)activity);
		}
	}

	@Override
	public final void onActivityDestroyed(Activity activity)
	{
		if (activity instanceof CustomerActivity)
		{
			// Any CustomerActivity being destroyed clears the reference, whichever instance is
			// stored.
			setConnectActivity(null);
		}
	}

	//=======================================================================================================

	@Override
	public final void onActivityPaused(Activity activity)
	{
		// The identity check keeps a pause from clearing an activity that became visible after it.
		if (this.visibleActivity == activity)
		{
			setVisibleActivity(null);
		}
	}

	@Override
	public final void onActivityResumed(Activity activity)
	{
		// A resumed activity becomes both the foreground and the visible one.
		setActiveActivity(activity);
		setVisibleActivity(activity);
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
	{
	}

	@Override
	public final void onActivityStarted(Activity activity)
	{
		// Starting alone updates only the foreground reference, not the visible one.
		setActiveActivity(activity);
		return;
	}

	@Override
	public final void onActivityStopped(Activity activity)
	{
		if (this.foregroundActivity == activity)
		{
			// setActiveActivity ignores null and only logs it, so the field is cleared directly on
			// the next line.
			setActiveActivity(null);
			this.foregroundActivity = null;
		}
	}

	//=======================================================================================================
	// MARK: - Override Methods - Application methods

	@Override
	public final void onCreate()
	{
		// Setup order: logging first, so every later step can log; then crash reporting,
		// permissions, stored-data update, plugins, startup marks, reachability, security provider
		// and notifications; and last the lifecycle callbacks and the chat handler.
		PermissionHelper permissionHelper;

		super.onCreate();

		Context applicationContext = getApplicationContext();

		// Initialize logging.
		Logger2.init(applicationContext);

		// Initialize crash handling.
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		// Logger2 gets its handler here, before the first log message below.
		Logger2.setHandler(new ExpertCallbackRouter(27));

		Logger2.info(this, Strings2.concat(
				"Application started. [appVersion = '9.6.1 (477)'; device = '",
				DeviceInfo.model,
				"'; osVersion = '",
				Build.VERSION.RELEASE,
				"']"));

		// Initialize PermissionHelper.
		permissionHelper = PermissionHelper.getInstance();
		// The flag is set before the work and reset to false when there is no process, so a later
		// caller can retry; the lock keeps two callers from both initializing.
		synchronized (permissionHelper)
		{
			if (!permissionHelper.isInitialized())
			{
				permissionHelper.setInitialized(true);
				PermissionHelper.Process process = permissionHelper.getProcess();
				if (process != null)
				{
					PermissionHelper.initialize(permissionHelper, applicationContext, process);
				}
				else
				{
					permissionHelper.setInitialized(false);
				}
			}
		}

		PersistenceManager.applyUpdate(new PersistenceDispatcher(12));

		// Initialize plugins.
		PluginBootstrap.errorHandler = new ExpertCallbackRouter(25);
		// Defaults for the plugin bootstrap, applied on every onCreate even when the registry
		// already exists.
		PluginBootstrap.deferMode = 4;
		PluginBootstrap.enabled = true;
		String defaultName = PluginRegistry.defaultName;
		PluginBootstrap.logMessage(defaultName);
		synchronized (PluginRegistry.class)
		{
			// The registry is built only once per process, under the class lock.
			if (PluginRegistry.instance == null)
			{
				if (PluginBootstrap.isPluginRuntimeAvailable(this))
				{
					// When the plugin runtime is available, these defaults are replaced with no
					// error handler and defer mode 5.
					PluginBootstrap.errorHandler = null;
					PluginBootstrap.deferMode = 5;
					PluginBootstrap.enabled = true;
					PluginBootstrap.logMessage(defaultName);
				}
				boolean deferInit = PluginBootstrap.shouldDeferInit(this);
				PluginBootstrap.logDebug(new StringBuilder()
						.append("deferInitForPluginRuntime ")
						.append(deferInit)
						.toString());
				PluginRegistry.deferred = deferInit;
				if (deferInit)
				{
					// deferredFlag is only set to true here, never back to false.
					PluginRegistry.deferredFlag = deferInit;
				}
				// The remaining steps run in this order and end by attaching the newly created
				// registry back to this application.
				PluginBootstrap.prepareLogging(this);
				PluginBootstrap.prepareCache(this);
				PluginBootstrap.prepareNetwork(this);
				PluginBootstrap.pluginState = PluginBootstrap.resolveState(this);
				PluginRegistry.instance = PluginRegistry.create(this, PluginBootstrap.createPluginObject(this));
				PluginBootstrap.attachPlugin(PluginRegistry.instance, this);
			}
		}

		// EmptyStorage and ChatChannelsSyncer receive this instance between the start and finish
		// startup marks.
		AppStartup.beginStartup();

		EmptyStorage.setAppDelegate(this);
		ChatChannelsSyncer.setAppDelegate(this);

		AppStartup.finishStartup();

		// Start Reachability.
		NetworkReachabilityMonitor networkReachabilityMonitor = NetworkReachabilityMonitor.getInstance();
		// Monitoring starts first, then the current state is refreshed once right away.
		networkReachabilityMonitor.start(this);
		networkReachabilityMonitor.updateReachability(this);

		// Try to update the security provider.
		try
		{
			// Either Play services failure is only logged; startup continues without the provider
			// update.
			SecurityProviderInstaller.install(getApplicationContext());
		}
		catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ignored)
		{
			Logger2.warning(this, "Failed to update the security provider.");
		}

		// Initialize notification manager.
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Runs only on API 26 and later; ifLet calls the block only when the manager is
			// non-null.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);

			Utilities.ifLet(notificationManager, new DispatchingBlock(2, this), null);
		}

		NotificationManager ringingNotificationManager = getSystemService(NotificationManager.class);
		if (ringingNotificationManager != null)
		{
			// Runs on any API level, before cancelAll below.
			RingingNotifications.updateMissedCallId(ringingNotificationManager);
		}

		// Register phone account.
		if (Build.VERSION.SDK_INT >= 26)
		{
			VoIPService.registerPhoneAccount();
		}

		// Cancel old notifications.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null)
		{
			// Removes every notification this app is showing at startup.
			notificationManager.cancelAll();
		}

		// Observe activity relevant events.
		registerActivityLifecycleCallbacks(this);

		DefaultUtility.getInstance().start();

		CustomerIncomingChatHandler customerIncomingChatHandler = CustomerIncomingChatHandler.getInstance();
		// Added before the status is read; readiness then starts from the current connection
		// state, true only when a customer is connected.
		UserStatus.addListener(customerIncomingChatHandler);
		if (UserStatus.isCustomerConnected())
		{
			customerIncomingChatHandler.setReady(true);
		}
		else
		{
			customerIncomingChatHandler.setReady(false);
		}
	}

	@Override
	public final void onLowMemory()
	{
		Logger2.debug(this, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public final void onTerminate()
	{
		// Undoes the onCreate registrations; Android calls this only in emulated process
		// environments, not on production devices.
		Logger2.debug(this, "onTerminate");

		// The same finishStartup call that onCreate makes after beginStartup.
		AppStartup.finishStartup();

		CustomerIncomingChatHandler customerIncomingChatHandler = CustomerIncomingChatHandler.getInstance();
		UserStatus.removeListener(customerIncomingChatHandler);

		// Stop Reachability.
		NetworkReachabilityMonitor.getInstance().stop(this);

		// Stop observing activity relevant events.
		unregisterActivityLifecycleCallbacks(this);

		DefaultUtility.getInstance().stop();

		// Release helpers and managers.
		PermissionHelper.getInstance().release();

		super.onTerminate();
	}

	@Override
	public final void onTrimMemory(int level)
	{
		// Formats with Locale.US so the number's format does not follow the device locale.
		Object[] objArray = new Object[1];
		objArray[0] = level;
		Logger2.debug(this, String.format(
				Locale.US,
				"onTrimMemory [level = '%d']",
				objArray));
		super.onTrimMemory(level);
	}

	//=======================================================================================================
	// MARK: - Public Methods

	public final void logNotificationReceived(String notificationTitle, String notificationMessage, String url)
	{
		Object[] objArray = new Object[3];
		objArray[0] = notificationTitle;
		objArray[1] = notificationMessage;
		objArray[2] = url;
		Logger2.debug(this, String.format(
				Locale.US,
				"Notification received. [title = '%s'; message = '%s'; url = '%s']",
				objArray));
	}

	/**
	 * Picks the foreground activity, else the CustomerActivity; with neither, the dialog is
	 * dropped.
	 */
	public final void showNotificationDialog(String notificationTitle, String notificationMessage, Uri webUrl)
	{
		Activity targetActivity = null;
		if (this.foregroundActivity != null)
		{
			targetActivity = this.foregroundActivity;
		}
		else
		{
			if (this.connectActivity != null)
			{
				targetActivity = this.connectActivity;
			}
			else
			{
				return;
			}
		}
		// UrlDialogRunnable type 0 builds the dialog: its positive button calls openUrl with
		// webUrl and its negative button only dismisses.
		targetActivity.runOnUiThread(new UrlDialogRunnable(
				this,
				targetActivity,
				notificationTitle,
				notificationMessage,
				webUrl,
				0));
	}

	public final void setActiveActivity(Activity activity)
	{
		Logger2.debug(this, new StringBuilder()
				.append("setActiveActivity: ")
				.append(activity == null ? "null" : Logger2.describe(activity))
				.toString());
		// Null is logged but never stored, so only onActivityStopped clears the field.
		if (activity != null)
		{
			this.foregroundActivity = activity;
		}
	}

	public final void setConnectActivity(CustomerActivity activity)
	{
		// The same reference returns before logging, so only changes are logged and stored;
		// setVisibleActivity works the same way.
		if (this.connectActivity == activity)
		{
			return;
		}
		Logger2.debug(this, new StringBuilder()
				.append("setConnectActivity: ")
				.append(activity == null ? "null" : Logger2.describe(activity))
				.toString());
		this.connectActivity = activity;
	}

	public final void setVisibleActivity(Activity activity)
	{
		if (this.visibleActivity == activity)
		{
			return;
		}
		Logger2.debug(this, new StringBuilder()
				.append("setVisibleActivity: ")
				.append(activity == null ? "null" : Logger2.describe(activity))
				.toString());
		this.visibleActivity = activity;
	}

	//=======================================================================================================
	// MARK: - Operator support

	/**
	 * Set when an operator push asks for the chat; OperatorActivity presents it once and clears it.
	 */
	public static boolean shouldPresentChatOperatorFragmentAsSoonAsPossible = false;

	/**
	 * Translation languages the operator's server offers, replaced on each sign-in.
	 */
	private List<Language> languages = new ArrayList<>();

	public static void hideKeyboard(Activity activity)
	{
		// A null activity, or one without a focused view, leaves the keyboard alone.
		View currentFocus = (activity != null) ? activity.getCurrentFocus() : null;
		if (currentFocus == null)
		{
			return;
		}
		// castOrNull yields null if the service is missing or of another type, and then the hide
		// call is skipped.
		InputMethodManager inputMethodManager = Utilities.castOrNull(InputMethodManager.class,
				activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (inputMethodManager != null)
		{
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * Returns the stored list itself, not a copy; it is never null, because the field starts empty
	 * and setLanguages always stores a list.
	 */
	public final List<Language> getLanguages()
	{
		return this.languages;
	}

	public final void setLanguages(List<Language> languages)
	{
		// Copies the given list so later changes to it do not reach this one; null becomes an
		// empty list.
		this.languages = (languages != null) ? new ArrayList<>(languages) : new ArrayList<>();
	}

	/**
	 * Shows a chat message, with its link, in the given activity; a null activity picks the one
	 * showNotificationDialog picks.
	 */
	public final void presentChatMessageDialog(String peerName, String message, Uri linkUri, Activity activity)
	{
		if (activity == null)
		{
			showNotificationDialog(peerName, message, linkUri);
			return;
		}
		// Same dialog as showNotificationDialog, but shown on the given activity.
		activity.runOnUiThread(new UrlDialogRunnable(this, activity, peerName, message, linkUri, 0));
	}

	public final void handlePushNotification(String title, String body, String url)
	{
		logNotificationReceived(title, body, url);
		// A null or empty url gives the dialog a null Uri.
		showNotificationDialog(title, body, TextUtils.isEmpty(url) ? null : Uri.parse(url));
	}
}
