/*
 * Runs the expert sign-in screen. The sign-in fragment is pushed into a full-screen fragment
 * container, and each login first resets and disconnects the customer session before
 * CustomerActionBlock carries on with the expert. After login, ExpertActivity is started for a
 * result; when it returns, the expert is marked disconnected, disconnected and its session reset.
 * A manager observer keeps havingNetworkIssues current, which shows the footer and makes
 * attemptLogin retry one second later. On a launch with no stored app version, a startup action
 * waits for an intent flagged installIntent or a 5-second timeout. Credentials passed as extras
 * log in from onStart.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.SignInPresenter;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PersistenceDispatcher;
import com.dorvano.roots.RootViewHolder;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import utils.BackgroundExecutor;
import content.ContentBinder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.chat.expert.ExpertFragments;
import app.chat.expert.IndicatorFragment;
import app.chat.expert.ResultListener;

import java.lang.ref.WeakReference;

public class ExpertSignInActivity extends BaseDrawerActivity
        implements SignInPresenter, ResultListener {

    public static final String TAG = "ExpertSignInActivity";

    /**
     * Carries AppDelegate.initialized to ExpertActivity.
     */
    protected static final String PUSH_EXTRA_OPERATOR = "push_extra_operator";

    //extra used coming from activity to force login
    protected static final String OPERATOR_USERNAME_EXTRA = "operator_username";
    protected static final String OPERATOR_PSW_EXTRA = "operator_psw";
    /**
     * Request code matched in onActivityResult to recognise the return from ExpertActivity.
     */
    private static final int REQUEST_EXPERT_CODE = 400;
    /**
     * Guarded by the activity's monitor. proceedLoginOnce sets it, and attemptLogin clears it only
     * when it goes ahead with the login.
     */
    private boolean signingIn;
    private boolean installIntentPending = false;
    /**
     * Taken and cleared under the monitor by both handleInstallIntent and runPendingInstallAction,
     * so the stored action runs at most once.
     */
    private Runnable pendingInstallAction = null;

    private boolean unusedFlag = false;
    private boolean havingNetworkIssues = false;

    /**
     * Last orientation seen. Starting at UNDEFINED makes the first onConfigurationChanged refresh
     * the top fragment.
     */
    private int orientation2 = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Set when ExpertActivity is started, so onStop can restore the sign-in form once.
     */
    private boolean launchedExpertActivity = false;

    private final ParameterizedLazy<ExpertFragments, ExpertSignInActivity> presenterLazy = ParameterizedLazy.newInstance(ExpertFragments::new);

    /**
     * The observer obtained here is added in onCreate and removed in onDestroy.
     */
    private final ParameterizedLazy<ManagerObserver, ExpertSignInActivity> connectivityListenerLazy = ParameterizedLazy.newInstance(ManagerObserver::new);

    /**
     * Only clears the waiting flag. Any stored pendingInstallAction stays in place for
     * runPendingInstallAction or a later install intent.
     */
    public static void onInstallIntentTimeout(ExpertSignInActivity activity) {
        if (activity.installIntentPending) {
            Logger2.debug(activity, "The install intent has not been received in time.");
            activity.installIntentPending = false;
        }
    }

    /**
     * Works as a test-and-set under the monitor. When several callers arrive, only the first that
     * finds signingIn false logs in, and the rest return until attemptLogin clears the flag.
     * During network-issue retries the flag stays set, so further calls are ignored.
     */
    public static void proceedLoginOnce(ExpertSignInActivity activity, Expert operator) {
        boolean performLogin;
        synchronized (activity) {
            performLogin = !activity.signingIn;
            if (performLogin) {
                activity.signingIn = true;
            }
        }
        if (performLogin) {
            activity.attemptLogin(operator);
        }
    }

    public static void openExpertActivity(ExpertSignInActivity activity) {
        // Hides the progress indicator before leaving; onStop shows it and re-enables sign-in once
        // this activity stops.
        activity.getPresenter().signIn.get().setIndicatorVisible(false);
        activity.launchedExpertActivity = true;
        Intent intent = new Intent(activity, ExpertActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an ExpertActivity already in the task and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PUSH_EXTRA_OPERATOR, AppDelegate.initialized);
        activity.startActivityForResult(intent, REQUEST_EXPERT_CODE);
    }

    public static void runPendingInstallAction(ExpertSignInActivity activity) {
        Runnable action;
        synchronized (activity) {
            action = activity.pendingInstallAction;
            activity.pendingInstallAction = null;
        }
        if (action != null) {
            action.run();
        }
    }

    @Override
    public final boolean isVoIPCall() {
        // Always returns true after acting as back navigation. With fewer than two fragments
        // stacked it finishes with RESULT_CANCELED; otherwise it pops the top fragment.
        FragmentStackController fs = this.fragmentStack;

        if (fs.getFragments().length < 2) {
            setResult(RESULT_CANCELED);
            finish();

        } else {
            fs.popTopFragment();
        }

        return true;
    }

    @Override
    public final void setupLayout()
    {
        super.setupLayout();

        setNavigationHidden(false);
    }

    /**
     * Returns the lazily built presenter, which is constructed with this activity.
     */
    public final ExpertFragments getPresenter()
    {
        return presenterLazy.get(this);
    }

    public final void loginWithCredentials(String username, String password) {
        // A null or empty username or password shows an alert and does not log in.
        if(username != null && password != null && !username.isEmpty() && !password.isEmpty()) {
            Expert operator = new Expert(username);
            operator.password = password;
            performLogin(operator);
        }else{
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.error_login_email_description);
            alert.setMessage(R.string.error_general_failure_reason_missing_data);
            alert.setPositiveButton(R.string.general_ok, null);
            alert.create().show();
        }
    }

    /**
     * Handles the install intent, running the action that was waiting for it.
     * @param intent The intent to check.
     */
    public final void handleInstallIntent(@Nullable Intent intent) {
        // Only an intent whose boolean extra installIntent is true ends the wait and runs the
        // stored action; any other intent is ignored.
        boolean hasReferrer = intent != null && intent.getBooleanExtra("installIntent", false);
        if (hasReferrer) {
            Logger2.debug(this, "Received the install intent.");
            this.installIntentPending = false;
            Runnable action;
            synchronized (this) {
                action = pendingInstallAction;
                pendingInstallAction = null;
            }
            if (action != null) {
                action.run();
            }
        }
    }

    public final void setHavingNetworkIssues(boolean having) {
        // Returns early when the value is unchanged, so a UI update is posted only on a real
        // change.
        if (havingNetworkIssues == having) return;

        Logger2.info(this, "setHavingNetworkIssues: " + having);

        havingNetworkIssues = having;

        runOnUiThread(new ExpertSignInRunnable(this, 4));
    }

    public final void performLogin(Expert operator)
    {
        // Order matters: the customer session is reset and the status flags are set before the
        // disconnect, whose completion block carries the operator on to the expert login.
        CustomerCoreManager.getInstance().resetSession();

        UserStatus.setCustomerConnected(false);
        UserStatus.setExpertConnecting(true);

        runOnUiThread(new ExpertSignInRunnable(this, 0));

        LogTagSupplier logTag = getLogTag();
        CustomerCoreManager.getInstance().disconnect(false, false, new Blocks.SimpleCompletion(
                new CustomerActionBlock(0, this, logTag, operator)
        ));
    }

    public final void attemptLogin(Expert operator) {
        if (!havingNetworkIssues) {
            synchronized (this) {
                // Cleared before logging in so that a later proceedLoginOnce can start another
                // attempt.
                signingIn = false;
            }
            performLogin(operator);
        } else {
            //if there are network issues we retry the login later
            WeakReference<ExpertSignInActivity> context = new WeakReference<>(this);
            final long delay = 1000;
            // RetryLoginRunnable is scheduled 1000 ms later with the same operator.
            BackgroundExecutor.scheduleDelayed(new RetryLoginRunnable(context, operator, 0), delay);
        }
    }

    public final void refreshConnectivityUi()
    {
        // The footer is shown only while there are network issues.
        boolean hide = !havingNetworkIssues;
        setFooterHidden(hide);
    }

    @Override
    public final void onResult(IndicatorFragment indicatorFragment)
    {
    }

    @Override
    public final ContentBinder createContentBinder() {
        // A FrameLayout that fills the parent and carries the fragment_container id serves as the
        // whole content view.
        View result = new FrameLayout(this);
        result.setId(R.id.fragment_container);
        result.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return new RootViewHolder(result);
    }

    @Override
    public final boolean isTopBarDark() {
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_EXPERT_CODE) {
            // One completion object is shared by both blocks of the disconnect callback.
            Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new SignInCompletionBlock(this));

            ExpertCoreManager appLifecycle = ExpertCoreManager.getInstance();
            UserStatus.setExpertConnected(false);
            // The sign-out (queued first) still finds the expert; the session is cleared after it.
            appLifecycle.disconnect(false, false, new Blocks.SimpleCompletion(
                    new ActivityCallbackBlock(6, completion),
                    new ActivityResultBlock(this, completion, 0)
            ));
            appLifecycle.resetSession();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        Logger2.debug(this, "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // Only a real orientation change refreshes the top fragment; other configuration changes
        // pass through.
        if (orientation != orientation2) {
            orientation2 = orientation;
            fragmentStack.refreshTopFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppLifecycleManager appLifecycle = ExpertCoreManager.getInstance();

        appLifecycle.addObserver(connectivityListenerLazy.get(this));
        // The value is read twice from the same manager. When it already matches, the second call
        // returns early.
        setHavingNetworkIssues(appLifecycle.hasNetworkIssues());

        setHavingNetworkIssues(ExpertCoreManager.getInstance().hasNetworkIssues());
        // Called directly because setHavingNetworkIssues posts nothing when the state is
        // unchanged. Starting from false with no reported issues, the footer would otherwise never
        // be set.
        refreshConnectivityUi();

        handleInstallIntent(getIntent());

        //Create a new runnable that we will run when we are sure that the install intent has been received.
        Runnable action = new ExpertSignInRunnable(this, 6);

        //Check if the app version has been set: if not, we could be still waiting for the install intent.
        final int DEFAULT_APP_VERSION = PersistenceStore.NONE;
        String appVersion = PersistenceManager.getString("last_launch_app_version");
        // A null stored version marks a first launch. The action is then stored and runs when the
        // install intent arrives; otherwise it runs at once.
        if (appVersion == null) {
            //This should be the first time the application is being launched:
            Logger2.debug(this, "Waiting for the install intent.");
            PersistenceManager.applyUpdate(new PersistenceDispatcher(12));
            //Store which action to execute when the install intent has been received.
            this.installIntentPending = true;
            synchronized (this) {
                this.pendingInstallAction = action;
            }
            //Stop waiting if the install intent is not received in time.
            final long delay = 5000;
            BackgroundExecutor.postDelayed(new ExpertSignInRunnable(this, 7), delay);
        } else {
            //Execute the action immediately.
            action.run();
        }

        ExpertFragments p = this.getPresenter();
        Fragment fragment = (Fragment) p.signIn.get();

        // The sign-in fragment is pushed last, after connectivity and install handling are set up.
        fragmentStack.pushFragment(fragment);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        ExpertCoreManager.getInstance().removeObserver(connectivityListenerLazy.get(this));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Logger2.debug(this, "onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes the new intent the one that onStart and onResume read later.
        setIntent(intent);
        handleInstallIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            handleBackPressed(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result)
    {
        super.onRequestPermissionsResult(requestCode, permissions, result);
        // Forwards the results to PermissionUtils after the framework's own handling.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, result);
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null){
            // onStart runs after onRestart, so removing the credential extras here stops a return
            // to this screen from logging in again.
            intent.removeExtra(OPERATOR_USERNAME_EXTRA);
            intent.removeExtra(OPERATOR_PSW_EXTRA);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // A title extra marks a notification launch. The three extras are removed so that the
            // next resume does not log the notification twice.
            if (title != null) {
                String message = intent.getStringExtra("body");
                String url = intent.getStringExtra("url");
                intent.removeExtra("body");
                intent.removeExtra("title");
                intent.removeExtra("url");

                ExpertIncomingChatHandler.getInstance().markPushHandled();
                AppDelegate.getInstance().logNotificationReceived(title, message, url);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null){

            //get the username and psw from activity
            String operator_username = extras.getString(OPERATOR_USERNAME_EXTRA);
            String operator_psw = extras.getString(OPERATOR_PSW_EXTRA);

            // Both values must be present; loginWithCredentials then rejects empty ones.
            if(operator_username != null && operator_psw != null)
                loginWithCredentials(operator_username,operator_psw);
        }
    }

    @Override
    public final void onStop() {
        // Runs once per launch of ExpertActivity, enabling sign-in and showing the indicator
        // again.
        if (launchedExpertActivity) {
            launchedExpertActivity = false;

            Fragment fragment = (Fragment) getPresenter().signIn.a();
            ExpertSignInFragment signInFragment = (ExpertSignInFragment) fragment;
            signInFragment.setSignInEnabled(true);
            signInFragment.setIndicatorVisible(true);
        }

        super.onStop();
    }

    @Override
    public final void onActiveFragmentChanged(@Nullable Fragment current) {
        super.onActiveFragmentChanged(current);

        // The close title and icon appear only while the sign-in fragment is active; any other
        // fragment clears both.
        if (current == getPresenter().signIn.a()) {
            setNavigationTitle(getString(R.string.general_close));
            setNavigationIcon(ThemeManager.getInstance().getCloseIcon(this, true));
        } else {
            setNavigationTitle(null);
            setNavigationIcon(null);
        }
    }

    @Override
    public final String getTagName() {
        return "ExpertSignInActivity";
    }
}
