/*
 * Runs the operator sign-in screen: it shows a login fragment, turns entered or intent-supplied
 * credentials into an Expert, disconnects any customer session and signs the operator in through
 * the shared OperatorCoreManager. A successful sign-in persists the operator and starts
 * OperatorActivity for a result. A failed one resets the login fragment, retries after a
 * socket-open failure once network issues clear, or shows a message chosen from a nested error
 * code. When OperatorActivity returns, the operator is signed out and this activity finishes.
 * Reconnecting changes from the core manager drive a network warning banner, skin changes restyle
 * the toolbar, and on a first launch a black screen stays up until an install intent arrives or a
 * timeout fires.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.core.OperatorIncomingChatMessageHandler;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.OnActyLoginFragmentsListener;
import com.dorvano.client.layout.fragments.operator.OperatorSignInFragment;
import com.dorvano.client.layout.fragments.operator.OperatorSignInPasswordRecoveryFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.Handlers;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

/**
 * The operator console - Login Activity, loaded before the Operator Activity.
 */
@SuppressWarnings("deprecation")
public class OperatorLoginActivity
    extends BaseActivity
    implements
        LayoutResourcesFactory.Observer,
        OnActyLoginFragmentsListener {

    /**
     * Intent extra key under which startHomeOperatorActivity passes the AppDelegate flag to
     * OperatorActivity.
     */
    protected static final String PUSH_EXTRA_OPERATOR  = "push_extra_operator";
    /**
     * Extra keys read together in onStart for an automatic sign-in; onRestart removes both so the
     * same credentials are not submitted again when the activity comes back.
     */
    protected static final String OPERATOR_USERNAME    = "operator_username";
    protected static final String OPERATOR_PSW         = "operator_psw";

    /**
     * Request code for the OperatorActivity launch; onActivityResult matches only this code, then
     * signs out and finishes whatever result code came back.
     */
    private static final int REQUEST_CODE_OPERATOR   = 400;

    /**
     * Cleared by hideBlackScreen and checked by its delayed task, so a showBlackScreen call made
     * in between keeps the black screen visible.
     */
    private boolean mShouldShowBlackScreen = false;
    /**
     * True only between the first-launch setup in onCreateInternal and the moment the install
     * intent or the timeout runs the completion; the delayed hide task also checks it.
     */
    private boolean mWaitingForInstallIntent = false;
    /**
     * Holds the first-launch completion. Both the timeout task and readIntent read and clear it
     * under the activity lock, so whichever runs first takes it, the other sees null, and the
     * completion runs at most once.
     */
    private Runnable mWaitingForInstallIntentCompletion = null;

    /**
     * Banner views found in onCreateInternal; they are null before then, which
     * updateNetworkReachabilityWarningVisibility tolerates.
     */
    private View mActionBarMessageContainer = null;
    private TextView mActionBarMessageLabel = null;

    private boolean loggingInOnWelcome = false;
    /**
     * Mirrors the core manager's reconnecting state; it sets the banner visibility and decides
     * whether the sign-in retry loop keeps waiting.
     */
    private boolean _havingNetworkIssues = false;

    /**
     * Starts as ORIENTATION_UNDEFINED, so the first configuration change that carries a real
     * orientation always counts as a change.
     */
    private int mLastOrientation = Configuration.ORIENTATION_UNDEFINED;

    private boolean mShouldReconnectOnApplicationWillEnterForeground = false;

    /**
     * Set when OperatorActivity is started after a successful sign-in; onStop then resets the
     * login fragment's activity indicator and recovery button once and clears the flag.
     */
    private boolean _shouldHideActivityIndicatorViewOnStop = false;

    /**
     * Created lazily by getLoginOperatorFragment and reused, so signIn, onStop and
     * onFailedToSignIn all update the same fragment that onCreate pushed.
     */
    private OperatorSignInFragment _loginFragment = null;

    private OperatorSignInPasswordRecoveryFragment _passwordRecoveryFragment = null;

    /**
     * Built with this activity as owner on the first getOperatorCoreManagerObserver call; that
     * getter supplies the object both to addObserver in onCreate and to removeObserver in
     * removeAllListeners.
     */
    private final ParameterizedLazy<OperatorCoreManagerObserver, OperatorLoginActivity> _operatorCoreManagerObserver =
        ParameterizedLazy.newInstance(OperatorCoreManagerObserver::new);

    /**
     * State the Operator is logging in after the Welcome Page.
     *
     * @param loggingInOnWelcome {@code true} if logging on the Welcome Fragment, {@code false} otherwise.
     */
    protected void setLoggingOnWelcome(boolean loggingInOnWelcome) {
        this.loggingInOnWelcome = loggingInOnWelcome;
    }

    /**
     * Returns the observer of the Operator Core Manager.
     *
     * @return the observer of the Operator Core Manager.
     */
    public OperatorCoreManagerObserver getOperatorCoreManagerObserver() {
        return _operatorCoreManagerObserver.get(this);
    }

    /**
     * Checks if the layer of the Operator is having connection issues or not.
     *
     * @return {@code true} if there are connection issues, {@code false} otherwise.
     */
    public boolean isHavingNetworkIssues() {
        return _havingNetworkIssues;
    }

    /**
     * Sets whether the Operator connection is having network issues.
     *
     * @param havingNetworkIssues {@code true} if having network issues, {@code false} otherwise.
     */
    protected void setHavingNetworkIssues(boolean havingNetworkIssues) {
        // Returning on an unchanged value keeps repeated reconnecting notifications from logging
        // and posting a banner update each time.
        if (_havingNetworkIssues == havingNetworkIssues) {
            return;
        }

        Logger.logWarning(
            getLogTag(),
            "setHavingNetworkIssues: " + havingNetworkIssues);

        _havingNetworkIssues = havingNetworkIssues;

        // Posted with runOnUiThread so the banner view is touched on the UI thread whichever
        // thread reports the change.
        runOnUiThread(this::updateNetworkReachabilityWarningVisibility);
    }

    /**
     * Set when a socket-open failure schedules a retry and cleared just before the retry signs in
     * again, so a second failure during the wait does not start a parallel retry chain. It is
     * accessed only through the synchronized accessors below, because the failure callback and
     * main-handler tasks both use it.
     */
    private boolean _waitingToRetrySignInAfterNetworkIssuesAreSolved;
    private synchronized boolean isWaitingToRetrySignInAfterNetworkIssuesAreSolved() {
        return _waitingToRetrySignInAfterNetworkIssuesAreSolved;
    }
    private synchronized void setWaitingToRetrySignInAfterNetworkIssuesAreSolved(boolean value) {
        _waitingToRetrySignInAfterNetworkIssuesAreSolved = value;
    }

    /**
     * Returns the last device orientation.
     *
     * @return the last device orientation.
     */
    protected int getLastOrientation() {
        return mLastOrientation;
    }

    /**
     * Sets the last orientation.
     *
     * @param lastOrientation the new last orientation.
     */
    protected void setLastOrientation(int lastOrientation) {
        mLastOrientation = lastOrientation;
    }

    /**
     * Sets the current active Fragment.
     *
     * @param fragment the new current active Fragment.
     */
    public void setCurrentActiveFragment(Fragment fragment) {
        // The fragment is only logged and not stored; the effect that matters is the action bar
        // refresh below.
        Logger.logDebug(getLogTag(), "current active fragment = " + fragment);

        updateActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_OPERATOR = OperatorActivity was active
        if (requestCode == REQUEST_CODE_OPERATOR) {
            // we just finished the operator activity equally signout the operator and finish the activity so we go
            // back to WelcomeActivity
            signOutAndFinish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logDebug(getLogTag(), "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);

        // The drawer toggle is null when no drawer is set up, so the configuration is forwarded
        // only when one exists.
        if (getDrawerToggle() != null) {
            getDrawerToggle().onConfigurationChanged(newConfig);
        }

        int newOrientation = newConfig.orientation;
        // Example: after start mLastOrientation is ORIENTATION_UNDEFINED (0); a change to
        // landscape (2) differs, so it is stored and the top fragment is refreshed, while a later
        // change that keeps landscape, such as a screen-size change, skips the refresh.
        if (newOrientation != getLastOrientation()) {
            setLastOrientation(newOrientation);

            FragmentStackController fragmentStackController = getFragmentStackController();
            if (fragmentStackController != null) {
                fragmentStackController.refreshTopFragment();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        // The observer is registered before the current reconnecting state is read, so a change
        // arriving between the two is still delivered.
        operatorCoreManager.addObserver(getOperatorCoreManagerObserver());
        // The banner view is not found yet at this point, so this only records the state;
        // onCreateInternal applies it to the banner once the layout exists.
        setHavingNetworkIssues(operatorCoreManager.isReconnecting());
        setHavingNetworkIssues(OperatorCoreManager.getSharedInstance().isReconnecting());

        // The layout, the fragment stack controller and the first-launch handling are set up
        // inside this call, so it must run before the login fragment is pushed.
        onCreateInternal();

        // The login fragment becomes the bottom of the stack; onBackPressed never pops it and
        // finishes the activity instead.
        getFragmentStackController().pushFragment(getLoginOperatorFragment());
    }

    private void onCreateInternal() {
        // Registering for skin changes here pairs with the removal in removeAllListeners on
        // destroy.
        LayoutResourcesFactory.getSharedInstance().addObserver(this);

        setContentView(R.layout.activity_login);

        // Set up Controllers
        setUpFragmentStackController();

        mActionBarMessageContainer = findViewById(R.id.action_bar_message_container);
        mActionBarMessageLabel = findViewById(R.id.action_bar_message_label);
        // The message text is formatted once with the app name; afterwards only the container's
        // visibility changes.
        mActionBarMessageLabel.setText(
            String.format(
                getResources().getString(R.string.network_connection_issues),
                getResources().getString(R.string.app_name)));

        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayUseLogoEnabled(true);

        // updateActionBar inside updateLayout turns the built-in logo option back off and draws
        // the logo through the toolbar's own ImageView.
        updateLayout();

        // Applies the network state recorded in onCreate now that the banner container exists.
        updateNetworkReachabilityWarningVisibility();

        readIntent(getIntent());

        // This runnable acts only while mWaitingForInstallIntent is still true. Whether the install
        // intent or the timeout runs it, it clears the flag and hides the black screen. When no
        // wait was started, the else branch runs it and it returns at once.
        final Runnable completionRunnable = () -> {
            // hide black screen
            if (!mWaitingForInstallIntent) {
                return;
            }

            Logger.logDebug(OperatorLoginActivity.this, "Stopped waiting for the install intent.");

            mWaitingForInstallIntent = false;

            hideBlackScreen();
        };

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();
        String lastLaunchAppVersion = persistenceManager.getLastLaunchAppVersion();

        // A null last-launch version marks a first launch; a version is stored right away, so
        // later launches take the else branch and do not wait.
        if (lastLaunchAppVersion == null) {
            Logger.logDebug(getLogTag(), "Waiting for the install intent.");

            persistenceManager.setLastLaunchAppVersion("5.6.0 (281)");

            // The flag is set before the black screen is shown and the completion stored, so the
            // completion sees it set whichever path runs it.
            mWaitingForInstallIntent = true;

            // Show the black screen on top of this screen.
            showBlackScreen();

            // Stored under the activity lock because readIntent and the timeout task swap it out
            // under the same lock.
            synchronized (this) {
                mWaitingForInstallIntentCompletion = completionRunnable;
            }

            // Timeout path: if no install intent has taken the completion after the 5000L delay,
            // this task takes it and hides the black screen; if readIntent took it first,
            // completion is null and nothing runs.
            Handlers.postOnMainHandler(
                () -> {
                    Runnable completion;

                    synchronized (this) {
                        completion = mWaitingForInstallIntentCompletion;
                        mWaitingForInstallIntentCompletion = null;
                    }

                    if (completion != null)
                        completion.run();
                },
                5000L);
        } else {
            completionRunnable.run();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Observers are removed on destroy so the shared core manager and skin factory stop
        // calling into this activity.
        removeAllListeners();
    }

    /**
     * Remove all listeners to avoid leaks.
     */
    protected void removeAllListeners() {
        OperatorCoreManager.getSharedInstance().removeObserver(getOperatorCoreManagerObserver());

        LayoutResourcesFactory.getSharedInstance().removeObserver(this);

        // The drawer listener is removed only when a drawer layout exists.
        if (getDrawerLayout() != null) {
            getDrawerLayout().removeDrawerListener(getDrawerToggle());
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Logger.logDebug(getLogTag(), "onNewIntent");

        super.onNewIntent(intent);

        // setIntent makes later getIntent calls in onResume, onStart and onRestart see the new
        // intent's extras, including push data and credentials.
        setIntent(intent);

        // Only the install-intent flag is handled here; push extras of the new intent are picked
        // up in onResume.
        readIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Logger.logDebug(getLogTag(), "onPostCreate");

        super.onPostCreate(savedInstanceState);

        if (getDrawerToggle() != null) {
            // Syncing after the post-create restore lets the toggle indicator match the drawer's
            // restored open or closed state.
            getDrawerToggle().syncState();
        }
    }

    private void extractPushNotificationFromIntentOnResume(Intent intent) {
        String title = intent.getStringExtra("title");
        // A title is required; without one there is no push to handle and body and url are not
        // read.
        if (title == null)
            return;

        String body = intent.getStringExtra("body");
        String url  = intent.getStringExtra("url");

        // The extras are removed before the push is handled, so a later resume with the same
        // intent does not handle it a second time.
        intent.removeExtra("body");
        intent.removeExtra("title");
        intent.removeExtra("url");

        // The chat message handler is flagged as handling a push before AppDelegate receives it.
        OperatorIncomingChatMessageHandler.getSharedInstance().setHandlingPushNotification(true);

        AppDelegate.getInstance().handlePushNotification(title, body, url);
    }

    private boolean readIntentOnResume() {
        Intent intent = getIntent();

        if (intent != null)
            extractPushNotificationFromIntentOnResume(intent);

        // Always returns true; onResume does not use the value.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a push carried by the launching intent or a new intent is
        // handled when the activity returns to the foreground.
        readIntentOnResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDebug(getLogTag(), "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.logDebug(getLogTag(), "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.logDebug(getLogTag(), "onWindowFocusChanged: " + hasFocus);

        super.onWindowFocusChanged(hasFocus);
    }

    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing extra counts as false, so ordinary launches skip this block.
        boolean installIntent = intent.getBooleanExtra("installIntent", false);

        if (installIntent) {
            Logger.logDebug(getLogTag(), "Received the install intent.");

            Runnable completion;

            // Taking and clearing the completion under the lock means the timeout task in
            // onCreateInternal finds null afterwards and does not run it again.
            synchronized (this) {
                completion = mWaitingForInstallIntentCompletion;
                mWaitingForInstallIntentCompletion = null;
            }

            // The completion runs while the flag is still set, so it hides the black screen; the
            // flag is cleared after it in any case.
            if (completion != null) {
                completion.run();
            }

            mWaitingForInstallIntent = false;
        }
    }

    /**
     * Update the action bar so that it fits the current layout theme.
     */
    protected void updateActionBar() {
        LayoutResourcesFactory layoutResourceManager;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        // Home-as-up and the home button are disabled while an operator sign-in is in progress;
        // onSignedIn clears the connecting flag and then refreshes the action bar.
        boolean validUser = !AppGlobals.isOperatorConnecting();

        actionBar.setDisplayHomeAsUpEnabled(validUser);
        actionBar.setHomeButtonEnabled(validUser);
        layoutResourceManager = LayoutResourcesFactory.getSharedInstance();

        int color = 0;
        boolean validColor = false;

        // When the skin lookup throws, the failure is logged and the toolbar background is set to
        // null below instead of a colour.
        try {
            color = layoutResourceManager.getTopBarBackgroundColor(this, true);

            validColor = true;
        } catch(NullPointerException | Resources.NotFoundException e) {
            Logger.logError(getLogTag(), "Failed to get action bar color.", e);
        }

        Toolbar myToolbar = findViewById(R.id.my_toolbar);

        // The logo is always requested with isValidUser true, whatever validUser holds above.
        setActionBarLogo(myToolbar,layoutResourceManager, true);

        // The title and the built-in logo are turned off because the toolbar's own logo ImageView
        // shows the skin logo.
        actionBar.setTitle(null);
        actionBar.setDisplayUseLogoEnabled(false);
        myToolbar.setBackgroundDrawable(validColor ? new ColorDrawable(color) : null);
        // The back arrow comes from the current skin, so it follows skin changes through
        // updateLayout.
        actionBar.setHomeAsUpIndicator(
                LayoutResourcesFactory
                        .getSharedInstance()
                        .getNavigationBackIcon(this, true));
    }

    /**
     * Start the Operator Activity.
     */
    protected void startHomeOperatorActivity() {
        Intent homeOperatorIntent = new Intent(this, OperatorActivity.class);

        // FLAG_ACTIVITY_CLEAR_TOP: if an OperatorActivity is already in the task, the activities
        // above it are cleared rather than a second copy being stacked.
        homeOperatorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Passes the AppDelegate flag's value as it is at launch time.
        homeOperatorIntent.putExtra(PUSH_EXTRA_OPERATOR, AppDelegate.shouldPresentChatOperatorFragmentAsSoonAsPossible);

        // Started for a result so that its return reaches onActivityResult, which signs out and
        // finishes this activity.
        startActivityForResult(homeOperatorIntent, REQUEST_CODE_OPERATOR);
    }

    @Override
    public void onBackPressed() {
        FragmentStackController fragmentStackController = getFragmentStackController();

        // Example: with the login and recovery fragments stacked (length 2), back pops the
        // recovery fragment; with only the login fragment (length 1), it sets RESULT_CANCELED and
        // finishes.
        if ((fragmentStackController != null) && (fragmentStackController.getFragments().length >= 2)) {
            fragmentStackController.popTopFragment();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void setActionBarLogo(Toolbar toolbar,LayoutResourcesFactory skinManager, boolean isValidUser) {
        // The text view is hidden so only the skin logo image shows in the toolbar.
        ImageView logo = toolbar.findViewById(R.id.actionbar_logo);

        Drawable logoDrawable = skinManager.getLogo(this, isValidUser);
        logo.setImageDrawable(logoDrawable);
        logo.setVisibility(View.VISIBLE);

        toolbar.findViewById(R.id.actionbar_text).setVisibility(View.GONE);
    }

    /** ------------------------------------------------------------------------------------------------
     *  Login Logic (operator)
     * ------------------------------------------------------------------------------------------------
     **/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int androidHomeId = 16908332;

        // The item id is compared with the androidHomeId constant above; a match hides the
        // keyboard and reuses onBackPressed, so this toolbar button pops a fragment or finishes
        // just like the back key.
        if (item.getItemId() == androidHomeId) {
            AppDelegate.hideKeyboard(this);

            // Android Home
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateNetworkReachabilityWarningVisibility() {
        boolean havingNetworkIssues = isHavingNetworkIssues();

        // The container is null before onCreateInternal finds it; the call then does nothing and
        // onCreateInternal applies the state later.
        if (mActionBarMessageContainer != null) {
            mActionBarMessageContainer.setVisibility(havingNetworkIssues
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    @Override
    public void onAppSkinAppliedChanged(LayoutResourcesFactory appSkin, boolean newAppSkinAppliedValue) {
        // Both skin callbacks funnel into updateLayout on the UI thread, since they touch toolbar
        // and status bar views.
        runOnUiThread(this::updateLayout);
    }

    @Override
    public void onAppSkinChanged(LayoutResourcesFactory mySender) {
        runOnUiThread(this::updateLayout);
    }

    /**
     * Updates the colors of the UI.
     */
    protected void updateLayout() {
        updateStatusBar();
        updateActionBar();
    }

    /**
     * Hides the black screen from the UI. The black screen is displayed while we wait for the install intent on the
     * first application launch.
     */
    protected void hideBlackScreen() {
        // The flag is cleared now, but the view is hidden only by the delayed task after the 1000L
        // delay.
        mShouldShowBlackScreen = false;

        // wait a bit; a new show request or a pending install intent keeps the black screen visible
        Handlers.postOnMainHandler(
            () -> {
                // Example: showBlackScreen called before the delay ends sets
                // mShouldShowBlackScreen back to true, so this task returns and the screen stays;
                // a first-launch wait still running also keeps it visible.
                if (mShouldShowBlackScreen || mWaitingForInstallIntent)
                    return;

                View blackScreen = findViewById(R.id.black_screen);

                if (blackScreen != null) {
                    blackScreen.setVisibility(View.GONE);

                    updateStatusBar();
                }
            },
            1000L);
    }

    private void showBlackScreen() {
        // The flag is set before the view changes so any pending hide task sees it.
        mShouldShowBlackScreen = true;

        View blackScreen = findViewById(R.id.black_screen);

        // Without a black_screen view in the layout only the flag changes.
        if (blackScreen != null) {
            blackScreen.setVisibility(View.VISIBLE);

            updateStatusBar();
        }
    }

    /**
     * Get Fragment used for Login of a user.
     *
     * @return the Login Fragment.
     */
    protected OperatorSignInFragment getLoginOperatorFragment() {
        // Lazily created on the first call; later calls return the same instance.
        if (_loginFragment == null) {
            _loginFragment = new OperatorSignInFragment();
        }

        return _loginFragment;
    }

    /**
     * Get Fragment used for Recovering the password of user or expert.
     *
     * @return the Password Recover Fragment.
     */
    private OperatorSignInPasswordRecoveryFragment getHomeOperatorRecoverPasswordFragment() {
        if (_passwordRecoveryFragment == null) {
            // Created through newInstance on the first call and reused, so each recovery request
            // pushes the same fragment instance.
            _passwordRecoveryFragment = OperatorSignInPasswordRecoveryFragment.newInstance();
        }

        return _passwordRecoveryFragment;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // check if intent has credentials
        Bundle data = getIntent().getExtras();

        if (data == null) {
            return;
        }

        String username = data.getString(OPERATOR_USERNAME);
        String password = data.getString(OPERATOR_PSW);

        // Both values must be present here; an empty string still reaches onLoginOperator, which
        // rejects it with an alert.
        if ((username != null) && (password != null)) {
            onLoginOperator(username, password);
        }
    }

    @Override
    protected void onStop() {
        // Runs once after a successful sign-in has started OperatorActivity, re-enabling password
        // recovery and hiding the indicator while the login form is covered.
        if (_shouldHideActivityIndicatorViewOnStop) {
            _shouldHideActivityIndicatorViewOnStop = false;

            OperatorSignInFragment fragment = getLoginOperatorFragment();

            fragment.enableRecoverPassword(true);
            fragment.setActivityIndicatorViewHidden(true);
        }

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs before onStart, so removing the credential extras here keeps onStart from
        // signing in again when the activity comes back from OperatorActivity or the background.
        if (getIntent().getExtras() != null) {
            getIntent().removeExtra(OPERATOR_USERNAME);
            getIntent().removeExtra(OPERATOR_PSW);
        }
    }

    @Override
    public void onLoginOperator(String email_, String password) {
        // A null or empty email or password shows a missing-data alert and returns before any
        // network work starts.
        if ((email_ == null) || (password == null) || email_.equals("") || password.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error_login_email_description);
            builder.setMessage(R.string.error_general_failure_reason_missing_data);
            builder.setPositiveButton(R.string.general_ok, null);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return;
        }

        // The email goes to the Expert constructor and the password is set on the object, so
        // signIn gets both as one value.
        Expert expert = new Expert(email_);

        expert.password = password;

        signIn(expert);
    }


    @Override
    public void onRecoverPassword() {
        OperatorSignInPasswordRecoveryFragment loginFragment = getHomeOperatorRecoverPasswordFragment();
        // The action bar is refreshed before the recovery fragment is pushed on top of the login
        // fragment.
        setCurrentActiveFragment(loginFragment);
        getFragmentStackController().pushFragment(loginFragment);
    }

    @Override
    public void onSendRecoverPassword(String email_, boolean shouldSaveEmailAddress_) {
        // A null or empty email shows a missing-data alert and sends no request.
        if (Strings.isNullOrEmptyString(email_)) {
            // show an alert with the error
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error_general_description);
            builder.setMessage(R.string.error_general_failure_reason_missing_data);
            builder.setPositiveButton(R.string.general_ok, null);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return;
        }

        // request the password recovery email
        OperatorCoreManager.getSharedInstance().getNetworkInterface().requestPasswordRecovery(
            email_,
            () -> runOnUiThread(() -> {
                // The success callback switches to the UI thread before showing the confirmation
                // and popping the recovery fragment, leaving the login fragment on top.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.email_alert_title);
                builder.setMessage(R.string.email_alert_message_password);
                builder.setPositiveButton(R.string.general_ok, null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // pop the recover password out
                getFragmentStackController().popTopFragment();
            }));
    }

    //region Sign Out

    private void signOut(Blocks.SimpleCompletion completion) {
        // The connected flag is cleared before the core sign-out starts, so it reads false even if
        // that sign-out later fails.
        AppGlobals.setOperatorConnected(false);

        OperatorCoreManager.getSharedInstance().signOut(
            false,
            new Blocks.SimpleCompletion(
                completion::execute,
                error -> {
                    // A failed sign-out is logged and then forwarded through executeWithError, so
                    // the caller's completion runs on failure as well as on success.
                    Logger.logWarning(getLogTag(), "Failed to sign out properly.", error);

                    completion.executeWithError(error);
                }));
    }

    private void signOutAndFinish() {
        // Success and error end the same way: the lambda ignores both arguments, then sets
        // RESULT_OK and finishes on the UI thread.
        signOut(new Blocks.SimpleCompletion((success, error) -> runOnUiThread(() -> {
            setResult(Activity.RESULT_OK);

            finish();
        })));
    }

    //endregion

    //region Sign In

    private void signIn(Expert expert) {
        // A null expert returns at once, so no flags change and no indicator is shown.
        if (expert == null)
            return;

        // The flags are set before any asynchronous work, so an action bar refresh in the meantime
        // disables the home button.
        AppGlobals.setCustomerConnected(false);
        AppGlobals.setOperatorConnecting(true);

        // Shows the indicator and disables password recovery; onFailedToSignIn and onStop undo
        // both.
        runOnUiThread(() -> {
            OperatorSignInFragment fragment_ = getLoginOperatorFragment();

            fragment_.setActivityIndicatorViewHidden(false);
            fragment_.enableRecoverPassword(false);
        });

        // The log tag is read here and captured by the disconnect callback below.
        String logTag = getLogTag();

        // Sign out the current customer
        CustomerCoreManager.getInstance().disconnect(
            false, false,
            new Blocks.SimpleCompletion((success, error) -> {
                // The operator sign-in below starts whether or not the customer disconnect
                // succeeded; a failure is only logged.
                if (success) {
                    Logger.logInfo(
                        logTag,
                        "Current customer signed out.");
                } else {
                    Logger.logError(
                        logTag,
                        "Failed to sign out current customer.",
                        error);
                }

                // We are logging in using the email as the username.
                OperatorCoreManager.getSharedInstance().signIn(
                    expert,
                    new Blocks.Completion<>(
                        this::onSignedIn,
                        error_ -> onFailedToSignIn(error_, expert)));
            }));
    }

    private void signInAfterNetworkIssuesAreSolved(Expert expert) {
        // Polls while network issues persist, rescheduling itself each 1000L; once they clear it
        // resets the waiting flag before signing in, so a new failure can start a fresh retry.
        if (!isHavingNetworkIssues()) {
            setWaitingToRetrySignInAfterNetworkIssuesAreSolved(false);

            signIn(expert);
        } else {
            // The weak reference lets polling stop when get() returns null because the activity
            // has been collected.
            WeakReference<OperatorLoginActivity> activityReference = new WeakReference<>(this);

            Handlers.runOnMainHandler(
                () -> {
                    OperatorLoginActivity activity = activityReference.get();

                    if (activity != null) {
                        activity.signInAfterNetworkIssuesAreSolved(expert);
                    }
                },
                1000L);
        }
    }

    //endregion

    /** ------------------------------------------------------------------------------------------------
     *  Model Delegate
     * ------------------------------------------------------------------------------------------------
     **/

    /**
     *  The signed in Expert is persisted as an OldOperator.
     */
    private void onSignedIn(Expert result) {
        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        // The signed-in Expert is converted to an OldOperator before saving, and operator mode is
        // marked active.
        persistenceManager.saveCurrentOperator(OldOperator.newOldOperatorFromExpert(result));
        persistenceManager.setOperatorModeActive(true);

        // Connected becomes true and connecting false, so the action bar refresh below enables the
        // home button again.
        AppGlobals.setOperatorConnected(true);
        AppGlobals.setOperatorConnecting(false);

        runOnUiThread(
            () -> {
                // update UI
                updateActionBar();

                // The flag is set before OperatorActivity starts, so the onStop that follows
                // resets the login form.
                _shouldHideActivityIndicatorViewOnStop = true;

                startHomeOperatorActivity();
            });
    }

    /**
     * User Model Callback on a failed Sign In.
     * @param error - The error of the request.
     * @param expert - The expert that failed to sign in.
     */
    private void onFailedToSignIn(Throwable error, Expert expert) {
        // Both flags are cleared first, so nothing treats a sign-in as still in progress.
        AppGlobals.setOperatorConnected(false);
        AppGlobals.setOperatorConnecting(false);

        runOnUiThread(
            () -> {
                // The form is reset before the error is inspected, so it recovers even when no
                // message is shown.
                OperatorSignInFragment operatorSignInFragment = getLoginOperatorFragment();

                operatorSignInFragment.enableRecoverPassword(true);
                operatorSignInFragment.setActivityIndicatorViewHidden(true);
            });

        // The error is read as a chain of nested Errors: the core error, its network-layer cause,
        // then two more causes down to the inner HTTP error whose code picks the message. The
        // method returns quietly wherever a level gives no Error.
        com.jackfelle.jfkit.data.Error coreManagerError =
            Utilities.filterByType(error, com.jackfelle.jfkit.data.Error.class);

        if (coreManagerError == null) {
            return;
        }

        com.jackfelle.jfkit.data.Error networkVendorError =
            Utilities.filterByType(coreManagerError.getCause(), com.jackfelle.jfkit.data.Error.class);

        if (networkVendorError == null) {
            return;
        }

        // A socket-open failure retries instead of alerting: after the 1000L delay a retry chain
        // starts only if none is already waiting, and signInAfterNetworkIssuesAreSolved then holds
        // it until no network issues are reported.
        if (networkVendorError.getCode() == ErrorCode.SOCKET_OPEN_FAILED.getValue()) {
            Handlers.runOnMainHandler(() -> {
                if (!isWaitingToRetrySignInAfterNetworkIssuesAreSolved()) {
                    setWaitingToRetrySignInAfterNetworkIssuesAreSolved(true);

                    signInAfterNetworkIssuesAreSolved(expert);
                }
            }, 1000L);

            return;
        }

        com.jackfelle.jfkit.data.Error signInHTTPError =
            Utilities.filterByType(networkVendorError.getCause(), com.jackfelle.jfkit.data.Error.class);

        if (signInHTTPError == null) {
            return;
        }

        com.jackfelle.jfkit.data.Error signInHTTPInnerError =
            Utilities.filterByType(signInHTTPError.getCause(), com.jackfelle.jfkit.data.Error.class);

        if (signInHTTPInnerError == null) {
            return;
        }

        // Reached only when all four Error levels are present.
        runOnUiThread(
            () -> {
                ErrorCode knownError = null;

                String errorMessage = null;

                if (error instanceof com.jackfelle.jfkit.data.Error) {
                    int code = signInHTTPInnerError.getCode();

                    // ErrorCode.get maps the inner HTTP error's numeric code to a known value, or
                    // null for an unknown one.
                    knownError = ErrorCode.get(code);
                }

                // Six codes have messages; for any other code, or none, errorMessage stays null
                // when it is passed to setMessage.
                if (knownError != null) {
                    switch(knownError) {
                        case WAITING_VALIDATION:
                            errorMessage =
                                getString(R.string.error_login_operator_failure_reason_waiting_validation);

                            break;

                        case INVALID_LICENSE:
                            errorMessage =
                                getString(R.string.error_login_operator_failure_reason_no_license);

                            break;

                        case WRONG_PASSWORD:
                            errorMessage =
                                getString(R.string.error_login_operator_failure_reason_wrong_password);

                            break;

                        case ALREADY_SIGNED_IN:
                            errorMessage =
                                getString(R.string.error_login_operator_failure_reason_already_logged);

                            break;

                        case WRONG_DEVICE_LICENSE:
                            errorMessage =
                                getString(R.string.error_login_operator_failure_reason_wrong_pc_license);

                            break;

                        case LICENSE_EXPIRED:
                            errorMessage =
                                getString(R.string.error_login_operator_failure_reason_license_expired);

                            break;
                    }
                }

                // The alert is not built once the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.error_login_operator_description);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(R.string.general_ok, null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
    }

    /**
     * Static, so it holds no hidden reference to the activity; it reaches the owner given to its
     * constructor through execute.
     */
    private static class OperatorCoreManagerObserver
        extends OperatorCoreManager.BaseObserver<OperatorLoginActivity>
    {
        public OperatorCoreManagerObserver(OperatorLoginActivity owner) {
            super(owner);
        }

        @Override
        public void onReconnectingChanged(OperatorCoreManager mySender, boolean newValue) {
            // Forwards each reconnecting change to the owner; setHavingNetworkIssues drops repeats
            // and updates the banner on the UI thread.
            execute(activity_ -> activity_.setHavingNetworkIssues(newValue));
        }
    }
}
