/*
 * Drives the expert's main screen: a bottom bar with start, users and operators tabs, each backed
 * by a root fragment from one lazily built fragment set and shown through the inherited fragment
 * stack. The core manager reports session start, update, connect and end through the
 * SessionCallbacks methods, which hand their work to tasks on the UI thread. An assistance is
 * turned into an intent by startAssistance, gated by a permission request, and launched for result
 * with ASSISTANCE_REQUEST_CODE, while permission requests stay suspended until onActivityResult.
 * onCreate may park its start task until an install intent arrives through handleInstallIntent or
 * onNewIntent; that hand-off and the restart flag are read and cleared under the activity's own
 * lock. Flags such as assistanceActive, screenBlanked and pendingRestart are shared by the
 * navigation, white-screen and reconnect paths, so each path checks them before acting.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppSkinManager;
import com.dorvano.client.core.ChatNavigationListener;
import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAsCustomerAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.drawer.DrawerHeader;
import com.dorvano.client.layout.drawer.MenuItem2;
import com.dorvano.client.layout.drawer.MenuSection;
import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.SecondaryContentItem;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.SettingsListener;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.client.layout.fragments.expert.ChatRoomListListener;
import com.dorvano.client.layout.fragments.expert.DeferredExpertAction;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;
import com.dorvano.client.layout.helpers.BadgeView;
import com.dorvano.core.managers.CompanyCallback;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CoreManager;
import com.dorvano.core.managers.ChannelListFetch;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.ServiceBlock;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.core.managers.SessionCallbacks;
import com.dorvano.core.utilities.DefaultUtility;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.core.utilities.ScreenController;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.AccountInfo;
import com.dorvano.data.ActionData;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoom;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomStatus;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.ExpertRecord;
import com.dorvano.data.LocaleInfo;
import com.dorvano.data.Peer;
import com.dorvano.data.SessionInfo;
import com.dorvano.persistence.PersistenceDispatcher;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.LayoutContentBinder;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Optional;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

import badges.TabBadges;
import content.ContentBinder;
import app.bridge.BitrateOption;
import app.chat.expert.ExpertFragments;
import app.chat.expert.ImageViewerFragment;
import app.chat.expert.IndicatorFragment;
import app.chat.expert.ResultListener;
import app.functions.MessageConsumer;
import mapping.OperatorMapper;
import agreements.Agreement;
import app.chat.requests.NetworkManager;
import app.chat.requests.ExpertNetworkManager;

import startup.AppStartup;
import app.dispatch.CallbackRouter;
import app.dispatch.DeferredAction;
import app.dispatch.ExpertCallbackBinder;
import app.dispatch.Logger2;
import app.dispatch.PermissionHelper;
import tasks.ActivityIntTask;
import utils.BackgroundExecutor;
import utils.FeatureFlags;
import utils.ResourceUtils;

/**
 * Implements the fragment and core-manager listener interfaces itself, so fragments, dialogs and
 * session events all report into this one activity, which routes them to its tabs and its fragment
 * stack.
 */
public class ExpertActivity extends BaseDrawerActivity implements QueueActions, ResultListener, SettingsListener, ScreenController, SessionCallbacks, ChatRoomListListener, ChatNavigationListener
{
    /**
     * onActivityResult compares against this value to clear assistanceActive and to call
     * resumeRequests, which balances the suspendRequests made in launchAssistance.
     */
    protected static final int ASSISTANCE_REQUEST_CODE = 100;

    /**
     * Boolean extra; when it is true, onCreate opens the users tab instead of the start tab and
     * sets AppDelegate.initialized to false.
     */
    protected static final String PUSH_EXTRA_OPERATOR_KEY = "push_extra_operator";

    public static final int RESULT_NONE;
    public static final int RESULT_READY = 1;

    private BottomNavigationView                                             bottomNavigation;
    /**
     * Built on first get(this) with this activity as its parameter; onResult installs it as the
     * listener of a SettingsFragment.
     */
    private final ParameterizedLazy<ExpertConnectObserver, ExpertActivity>   chatFragmentLazy        = ParameterizedLazy.newInstance(new ExpertActivityBlocks(27));
    /**
     * True from onCreate until the install intent arrives or warnInstallTimeout runs about 5000 ms
     * later; while it is true, hideWhiteScreen leaves the white screen in place.
     */
    private       boolean                                                    installIntentPending    = false;
    /**
     * Start task parked by onCreate. It is read and set to null inside one synchronized block, so
     * whichever of handleInstallIntent and runPendingInstallAction gets there first runs it, and
     * the other finds null.
     */
    private       Runnable                                                   pendingInstallAction    = null;
    /**
     * True between startActivityForResult and the matching onActivityResult; while it is set,
     * launchAssistance ignores new calls and onDisconnected and resumeIfInterrupted do nothing.
     */
    private       boolean                                                    assistanceActive        = false;
    /**
     * Set through setAssistanceFlag; while true, onDisconnected does not reset the session or
     * schedule a restart.
     */
    private       boolean                                                    suppressAutoEnd         = false;
    /**
     * Mirrors the core manager's network-issue state. retryStart keeps postponing the login while
     * it is true, and toggleSidebar hides the footer when it is false.
     */
    private       boolean                                                    sidebarShown            = false;
    /**
     * Test-and-set guard for scheduleRestart, kept under the activity lock; retryStart clears it
     * only at the moment it really starts the login.
     */
    private       boolean                                                    assistanceScheduled;
    /**
     * Starts as ORIENTATION_UNDEFINED, so the first configuration change that carries a real
     * orientation already counts as a change.
     */
    private       int                                                        currentOrientation      = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Set by onDisconnected when it tears the session down; resumeIfInterrupted consumes it and
     * logs in again.
     */
    private       boolean                                                    pendingRestart          = false;
    /**
     * Lazily built once per activity and installed by onResult as the listener of an
     * ExpertChatRoomFragment.
     */
    private final ParameterizedLazy<ExpertActivityObserver, ExpertActivity>  operatorFragmentLazy    = ParameterizedLazy.newInstance(new ExpertActivityBlocks(29));
    /**
     * Filled by its factory and pushed onto the fragment stack by showAssistanceFragment.
     */
    private final Optional<ExpertCustomerInvitationFragment>                 assistanceFragment      = Optional.newInstance(new ExpertActivityFactory(0));
    /**
     * Last user count taken from a ChatRoomStatus event and shown on the users tab badge.
     */
    private       int                                                        unreadUsers             = 0;
    /**
     * Set by showWhiteScreen and cleared by clearBlankScreen; hideWhiteScreen removes the overlay
     * only while it is false.
     */
    private       boolean                                                    screenBlanked           = false;
    /**
     * Last record passed to updateChatRoomStatus; its unread count drives the users tab badge.
     */
    private       ExpertRecord                                               chatRoomStatus          = null;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the white-screen methods check it
     * before touching the other_actions item.
     */
    private       Menu                                                       optionsMenu             = null;
    /**
     * Installed on the bottom bar in onCreate; taps on tabs reach the activity through it.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener      navigationListener      = new ExpertActivityCallback(this, 6);
    /**
     * Read only through tabFragments(), so every caller shares the same set of tab fragments.
     */
    private final ParameterizedLazy<ExpertFragments, ExpertActivity>         tabFragmentsLazy        = ParameterizedLazy.newInstance(new ExpertActivityFactory(1));
    /**
     * get(this) is called both when the observer is added in onCreate and when it is removed in
     * onDestroy, so the pair depends on the lazy handing back the instance it built the first
     * time.
     */
    private final ParameterizedLazy<ActivityEventObserver, ExpertActivity>   appListenerLazy         = ParameterizedLazy.newInstance(new ExpertActivityFactory(2));

    static
    {
        // RESULT_NONE is 0 and RESULT_READY is 1.
        RESULT_NONE = 0;
    }


    /**
     * Same take-and-clear hand-off as handleInstallIntent, but without checking any intent. The
     * action runs after the synchronized block ends, so the lock is not held while the start task
     * works.
     */
    public static void runPendingInstallAction(ExpertActivity activity)
    {
        final Runnable action;
        synchronized (activity)
        {
            action = activity.pendingInstallAction;
            activity.pendingInstallAction = null;
        }
        if (action != null)
            action.run();
    }


    /**
     * intent is the assistance intent prepared by startAssistance. Setting assistanceActive before
     * the activity starts means a second call made before the result comes back is ignored.
     */
    public static void launchAssistance(ExpertActivity pThis, Intent intent, boolean received)
    {

        // Nothing happens unless received is true and no assistance activity is shown (the call
        // an expert places reaches here from the answer and from the session update). Every
        // suspendRequests here is paired with resumeRequests in onActivityResult for
        // ASSISTANCE_REQUEST_CODE.
        if (received && !pThis.assistanceActive)
        {

            // Suspend permission requests while the assistance activity is shown.

            PermissionHelper.getInstance().suspendRequests();

            // runOnUiThread runs the task at once when called on the main thread and queues it
            // otherwise.
            pThis.runOnUiThread(new ExpertActivityTask(pThis, 4));


            // Start the assistance activity
            pThis.assistanceActive = true;
            pThis.startActivityForResult(intent, ASSISTANCE_REQUEST_CODE);

        }

    }


    /**
     * Removes every BadgeView child of the operators tab item and then adds a new badge only when
     * count is above zero. A count of 0 therefore clears the badge, and a count of 3 shows "3".
     */
    public static void updateOperatorsBadge(ExpertActivity pThis, int count)
    {
        ViewGroup bottomNavigationMenuView = (BottomNavigationItemView) pThis.bottomNavigation.findViewById(R.id.operators_tab_button);

        for (int i = 0; i < bottomNavigationMenuView.getChildCount(); i++)
        {
            final View badge = bottomNavigationMenuView.getChildAt(i);

            if (badge instanceof BadgeView)
            {
                bottomNavigationMenuView.removeView(badge);
            }

        }

        // Zero and negative counts leave the tab with no badge at all.
        if (count > 0)
        {
            final BadgeView badgeView = new BadgeView(pThis, null, 0);

            badgeView.setText(String.valueOf(count));
            badgeView.refreshDrawableState();
            badgeView.setBadgePosition(2);
            badgeView.updatePosition();
            badgeView.show();

            bottomNavigationMenuView.addView(badgeView);
        }
    }

    /**
     * Keeps the event's user count in unreadUsers and writes it to the users tab through
     * TabBadges.
     */
    public static void updateUsersBadge(ExpertActivity activity, ChatRoomStatus event)
    {
        activity.unreadUsers = event.getNumUsers();

        BottomNavigationItemView bottomNavigationMenuView = (BottomNavigationItemView) activity.bottomNavigation.findViewById(R.id.users_tab_button);

        AppContext.getContext();
        TabBadges.setCount(bottomNavigationMenuView, activity.unreadUsers);
    }

    /**
     * Undoes showWhiteScreen: it shows the bottom bar and the other_actions menu item again and
     * hides the white_screen_operator view. It does nothing while the screen is marked blanked or
     * the install intent is still awaited.
     */
    public static void hideWhiteScreen(ExpertActivity activity)
    {
        if (!activity.screenBlanked && !activity.installIntentPending)
        {
            activity.bottomNavigation.setVisibility(View.VISIBLE);

            // optionsMenu is still null before onCreateOptionsMenu, and the item may be missing,
            // so both are checked.
            final Menu menu = activity.optionsMenu;
            if (menu != null)
            {
                final MenuItem menuItem = menu.findItem(R.id.other_actions);
                if (menuItem != null)
                {
                    menuItem.setVisible(true);
                }
            }

            final View whiteScreen = activity.findViewById(R.id.white_screen_operator);
            if (whiteScreen != null)
            {
                whiteScreen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the stored default company, applies two persistence updates, fetches the skin with
     * null arguments and marks the expert as disconnected. It then returns to the start tab and
     * logs in again with the given expert; a null expert makes startAssistanceFlow finish the
     * activity.
     */
    public static void resetToStart(ExpertActivity activity, Expert mostRecentLoginInfo)
    {
        PersistenceStore.saveDefaultCompany(null);
        PersistenceManager.applyUpdate(new ExpertCallbackBinder(null, 29));
        PersistenceManager.applyUpdate(new BitrateOption(0, 4));
        AppSkinManager.fetchSkin(null, null);
        UserStatus.setExpertConnected(false);
        // selectTab replaces the fragment stack, while setSelectedItemId moves the highlight on
        // the bottom bar, so the two calls keep the bar and the content in step.
        activity.selectTab(R.id.start_tab_button);
        activity.bottomNavigation.setSelectedItemId(R.id.start_tab_button);
        activity.startAssistanceFlow(mostRecentLoginInfo);
    }

    /**
     * Runs about 5000 ms after onCreate begins waiting. It only clears the flag, so the parked
     * start task stays in pendingInstallAction until something takes it.
     */
    public static void warnInstallTimeout(ExpertActivity pThis)
    {
        if (pThis.installIntentPending)
        {
            Logger2.debug(pThis, "The install intent has not been received in time.");
            pThis.installIntentPending = false;
        }
    }

    /**
     * The flag is tested and set inside one synchronized block, so when two calls race only the
     * first reaches retryStart. The flag stays set until retryStart really starts, which means
     * calls that arrive during its one-second retries are absorbed.
     */
    public static void scheduleRestart(ExpertActivity activity, Expert loginInfo)
    {
        final boolean scheduled;
        synchronized (activity)
        {
            scheduled = activity.assistanceScheduled;
            activity.assistanceScheduled = true;
        }

        if (!scheduled)
        {
            activity.retryStart(loginInfo);
        }
    }

    /**
     * Records the status, appends the room id to the "updatedChats" list in this activity's
     * intent, sets the users tab badge to the unread count and passes the room to the chat rooms
     * fragment. For example, a stored list ["a"] and a room "b" become ["a", "b"]. An id that
     * arrives twice is added twice.
     */
    public static void updateChatRoomStatus(ExpertActivity activity, ExpertRecord status)
    {
        activity.chatRoomStatus = status;

        ArrayList<String> updatedChatIds = activity.getIntent().getStringArrayListExtra("updatedChats");

        // With no list in the intent yet, a new one is started, so the first update stores a list
        // of one id.
        if (updatedChatIds == null)
        {
            updatedChatIds = new ArrayList<>();
        }

        if (activity.chatRoomStatus != null)
            if ((activity.chatRoomStatus.getRoom()) != null)
                if (!TextUtils.isEmpty(activity.chatRoomStatus.getRoom().getId()))
                {
                    updatedChatIds.add(activity.chatRoomStatus.getRoom().getId());
                    // The old extra is removed and the grown list is written back, so the intent
                    // always holds the whole list.
                    activity.getIntent().removeExtra("updatedChats");
                    activity.getIntent().putStringArrayListExtra("updatedChats", updatedChatIds);
                }

        final ChatRoom room = status.getRoom();

        BottomNavigationItemView bottomNavigationMenuView = (BottomNavigationItemView) activity.bottomNavigation.findViewById(R.id.users_tab_button);
        // Update chat rooms presentation.
        AppContext.getContext();
        TabBadges.setCount(bottomNavigationMenuView, activity.chatRoomStatus.getUnreadCount());
        // The fragment receives the room only when chatRooms.a() yields one.
        if (room != null && activity.tabFragments().chatRooms.a() != null)
        {
            activity.tabFragments().chatRooms.a().updateRoom(room);
        }
    }

    /**
     * Sums the unread counts of all channels; a null list gives 0, and channels with 2 and 5
     * unread messages give 7. onCreate uses the sum for the initial badge.
     */
    public static int countUnread(List<ChatChannel> direct)
    {
        int count = 0;

        if (direct != null)
        {
            for (ChatChannel chatType : direct)
            {
                count += chatType.getUnreadMessagesCount();
            }
        }

        return count;
    }

    /**
     * Acts only after onDisconnected set pendingRestart, while no assistance activity is shown and
     * no login is already underway. The flag is cleared first so the restart happens once. A null
     * stored expert makes startAssistanceFlow finish the activity.
     */
    public final void resumeIfInterrupted()
    {
        if (!this.assistanceActive && this.pendingRestart && !UserStatus.isExpertConnecting())
        {
            this.pendingRestart = false;
            UserStatus.setExpertReconnecting(true);
            this.startAssistanceFlow(PersistenceStore.getDefaultExpert());
        }
    }

    /**
     * Only the company agreement fragment held by the tab set is accepted. Its selection must cast
     * to Agreement, and requireNonNull throws NullPointerException when it does not. The fragment
     * is popped whether or not successBlock is set.
     */
    @Override
    public final void onItemChecked(final AgreementFragment fragment)
    {
        // Extract company agreement.

        CompanyAgreementFragment agreementFragment = this.tabFragments().companyAgreement.c();

        // Validate incoming fragment.

        if (fragment != agreementFragment)
        {
            return;
        }

        if (agreementFragment.successBlock != null)
        {
            final Agreement agreement = Utilities.castOrNull(Agreement.class, agreementFragment.getSelection());
            Objects.requireNonNull(agreement);
            agreementFragment.successBlock.a_5(agreement);
        }

        // Pop the agreement fragment.

        this.fragmentStack.popTopFragment();
    }

    /**
     * The dialog is built on the foreground activity when AppDelegate reports one and on this
     * activity otherwise. ExpertDialogListener gets the message and handles the choice between the
     * two items, open and edit-and-send.
     */
    public final void showImageOptions(final ChatMessage pictureMessage)
    {
        Activity parent;
        if (AppDelegate.getInstance().getForegroundActivity() != null) {
            parent = AppDelegate.getInstance().getForegroundActivity();
        } else {
            parent = this;
        }

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent);

        alertDialog.setTitle(R.string.chat_dialog_edit_image_title);

        String[] dialogItemText = new String[] {
                getString(R.string.chat_dialog_image_open),
                getString(R.string.chat_dialog_image_edit_and_send)
        };

        alertDialog.setItems(dialogItemText, new ExpertDialogListener(this, pictureMessage, 1));

        alertDialog.create().show();
    }

    /**
     * Back handling despite its name. With fewer than two fragments on the stack it sets RESULT_OK
     * and finishes. Otherwise it pops the top fragment, except that a company agreement on top,
     * while the expert is neither connecting nor reconnecting, is closed through onRefresh so that
     * its block runs first. Every path returns true.
     */
    @Override
    public final boolean isVoIPCall()
    {
        // Extract fragments.

        FragmentStackController stack = fragmentStack;
        Fragment[] fragments = stack.getFragments();

        // Finish when only the root fragment is left.

        if (fragments.length < 2)
        {
            this.setResult(RESULT_OK);
            this.finish();
            return true;
        }

        // During a connect or a reconnect the agreement check is skipped and the top fragment is
        // popped directly.
        if (!UserStatus.isExpertReconnecting() && !UserStatus.isExpertConnecting())
        {
            // A visible agreement fragment is dismissed through its refresh handler.

            CompanyAgreementFragment agreementFragment = tabFragments().companyAgreement.c();
            if (agreementFragment != null && stack.getTopFragment() == agreementFragment)
            {
                this.onRefresh(agreementFragment);
                return true;
            }

            stack.popTopFragment();
            return true;
        }

        stack.popTopFragment();
        return true;
    }

    // A queued customer, a history entry and a channel member each start an assistance with
    // their code.

    @Override
    public final void selectLocale(LocaleInfo localeInfo)
    {
        this.onRoomRequested(localeInfo);
    }

    @Override
    public final void onHistoryItemSelected(LocaleInfo item)
    {
        this.onRoomRequested(item);
    }

    @Override
    public final void openContact(LocaleInfo contact)
    {
        this.onRoomRequested(contact);
    }

    /**
     * Does nothing when the item has no code. Otherwise it sends a request on the network
     * manager's executor with the code, the chat default session settings and the connectivity
     * state read at call time; the same completion is given to the task and to its
     * ResponseHandler.
     */
    public final void onRoomRequested(LocaleInfo vendorSession)
    {
        final String sessionKey = vendorSession.getCode();

        if (sessionKey == null)
        {
            return;
        }

        final SessionInfo info = SessionInfo.createChatDefaults();
        final boolean connected = AppContext.getConnectivity().isConnected();

        // Both completion blocks hold the activity only through this weak reference, so a pending
        // request does not keep a finished activity alive.
        final WeakReference<ExpertActivity> pThis = new WeakReference<>(this);

        final NetworkManager chatManager = ExpertCoreManager.getInstance().getNetworkManager();


        Blocks.Completion completion =
            new Blocks.Completion<>(new CustomerActionBlock(9, sessionKey, vendorSession, pThis),
            new WeakActivityCallback(pThis, 7));

        ((ExpertNetworkManager) chatManager).getExecutor()
            .execute(new TaskDispatcher(sessionKey, info, connected, completion, 6),
                    new ResponseHandler(1, completion));
    }

    /**
     * The permission outcome goes back through the router given by the core manager.
     */
    @Override
    public final void onSessionStart(AppLifecycleManager pManager, final CallbackRouter router)
    {
        PermissionUtils.requestPermissions(this, router);
    }

    /**
     * The navigation is made visible after the base class has built the layout.
     */
    @Override
    public final void setupLayout()
    {
        super.setupLayout();

        this.setNavigationHidden(false);
    }

    /**
     * The teardown goes through runOnUiThread, so its view work happens on the main thread
     * whichever thread the core manager calls from.
     */
    @Override
    public final void onSessionEnd(AppLifecycleManager pManager)
    {
        this.runOnUiThread(new ExpertActivityTask(this, 3));
    }

    /**
     * Counterpart of onItemChecked: it accepts only the company agreement fragment, runs its block
     * when one is set and pops the fragment. isVoIPCall also closes the agreement through here.
     */
    @Override
    public final void onRefresh(AgreementFragment fragment)
    {
        // Extract company agreement.

        CompanyAgreementFragment agreementFragment = this.tabFragments().companyAgreement.c();

        // Validate incoming fragment.

        if (fragment != agreementFragment)
        {
            return;
        }

        if (agreementFragment.block != null)
        {
            agreementFragment.block.b();
        }

        // Pop the agreement fragment.

        this.fragmentStack.popTopFragment();
    }

    /**
     * Replaces the whole fragment stack with the single root fragment of the chosen tab. The start
     * and operators tabs also clear the blank screen; the users tab does not. Any other id leaves
     * the stack as it is.
     */
    public final void selectTab(int tab)
    {

        final FragmentStackController stack = fragmentStack;

        if (tab == R.id.start_tab_button)
        {
            // Select home tab.

            this.clearBlankScreen();

            final ExpertHomeFragment2 fragment = this.tabFragments().home2.get();

            stack.setFragments(new IndicatorFragment[] {
                    fragment
            });
        }
        else if (tab == R.id.users_tab_button)
        {
            final ExpertChatRoomsFragment fragment = this.tabFragments().chatRooms.get();

            stack.setFragments(new IndicatorFragment[] {
                    fragment
            });

        }
        else if (tab == R.id.operators_tab_button)
        {
            // Select channels tab
            this.clearBlankScreen();

            final ExpertChannelsFragment fragment = this.tabFragments().channels.get();

            stack.setFragments(new IndicatorFragment[] {
                    fragment
            });
        }

    }

    /**
     * Connects a fragment to its listener by its type: agreements report to this activity, chat
     * rooms to operatorFragmentLazy and settings to chatFragmentLazy. Other fragments get no
     * listener here.
     */
    @Override
    public final void onResult(IndicatorFragment fragment)
    {

        if (fragment instanceof AgreementFragment)
        {
            ((AgreementFragment) fragment).setListener(this);
        }
        else if (fragment instanceof ExpertChatRoomFragment)
        {
            ((ExpertChatRoomFragment) fragment).setListener(this.operatorFragmentLazy.get(this));
        }
        else if (fragment instanceof SettingsFragment)
        {
            ((SettingsFragment) fragment).setListener(this.chatFragmentLazy.get(this));
        }

    }

    public final ExpertFragments tabFragments()
    {
        return this.tabFragmentsLazy.get(this);
    }

    /**
     * The flag is cleared at once, but the follow-up task is posted 1000 ms later.
     */
    public final void clearBlankScreen()
    {
        screenBlanked = false;
        postDelayed(new ExpertActivityTask(this, 6), 1000L);
    }

    /**
     * Uses the single image viewer from the tab set. If it is already on the stack, the stack pops
     * back to it; otherwise it is pushed. Either way the viewer sits on the stack only once.
     */
    public final void onOperatorUpdated(final ChatRoomMessage pMessage)
    {
        // Show the picture of the message in the image viewer.
        final ImageViewerFragment sideFragment = this.tabFragments().imageViewer.get();
        sideFragment.setPicture(pMessage);

        FragmentStackController stack = fragmentStack;
        if (stack.containsFragment(sideFragment))
        {
            stack.popUntil(sideFragment, false);
        }
        else
        {
            stack.pushFragment(sideFragment);
        }
    }

    /**
     * The action is wrapped in a runnable and then in the item's block, each holding the activity
     * through its own weak reference, so drawer items do not keep a closed activity alive.
     */
    public final MenuItem2 createDrawerItem(final String title, final String accessibilityTitle, final MessageConsumer action)
    {
        final WeakReference<ExpertActivity> pThis = new WeakReference<>(this);

        final ActivityConsumerRunnable closeAction = new ActivityConsumerRunnable(pThis, action, 1);

        final WeakReference<ExpertActivity> pThisB = new WeakReference<>(this);
        return new MenuItem2(title, accessibilityTitle, new ActivityTaskBlock(pThisB, 3, closeAction));
    }

    public final void showAssistanceFragment()
    {
        this.fragmentStack.pushFragment(this.assistanceFragment.get());
    }

    /**
     * Reacts only to an intent whose "installIntent" extra is true. It ends the wait, then takes
     * and clears the parked start task under the lock and runs it outside the lock. onNewIntent
     * routes later intents here, so the start can still happen after the timeout has passed.
     */
    public final void handleInstallIntent(Intent intent)
    {

        if (intent != null)
        {

            // Verify that the install intent has been received

            if (intent.getBooleanExtra("installIntent", false))
            {
                Logger2.debug(this, "Received the install intent.");

                this.installIntentPending = false;

                final Runnable startTask;

                synchronized (this)
                {
                    startTask = this.pendingInstallAction;
                    this.pendingInstallAction = null;
                }

                if (startTask != null)
                {
                    startTask.run();
                }

            }

        }

    }

    /**
     * While true, onDisconnected leaves the session alone.
     */
    public final void setAssistanceFlag(boolean waitingNew)
    {
        this.suppressAutoEnd = waitingNew;
    }

    /**
     * Acts only when the value changes: it refreshes the home tab with the mapping of a null
     * operator list and posts a UI task. onCreate calls it with the core manager's network-issue
     * state.
     */
    public final void setSidebarShown(boolean shown)
    {
        if (this.sidebarShown != shown)
        {
            this.sidebarShown = shown;

            // Refresh the home tab.

            final ExpertHomeFragment2 tab = this.tabFragments().home2.get();

            final ArrayList operators = OperatorMapper.toQueueUsers(null);

            tab.runWhenReady(new DeferredExpertAction(tab, operators, 7));

            this.runOnUiThread(new ExpertActivityTask(this, 0));

        }

    }

    /**
     * Depends on the layout shape: white_screen_operator holds a group as its first child, and
     * that group's second child is a TextView. Any other shape fails these casts. It marks the
     * screen blanked and hides the bottom bar and the other_actions item, which hideWhiteScreen
     * later restores.
     */
    public final void showWhiteScreen()
    {
        ViewGroup rootWhiteScreen = (ViewGroup) this.findViewById(R.id.white_screen_operator);
        ViewGroup linearLayoutWhiteScreen = (ViewGroup) rootWhiteScreen.getChildAt(0);
        TextView textViewWhiteScreen = (TextView) linearLayoutWhiteScreen.getChildAt(1);

        rootWhiteScreen.setBackgroundColor(getResources().getColor(R.color.ActyWhiteAlfa40));
        linearLayoutWhiteScreen.setBackgroundColor(getResources().getColor(R.color.ActyWhiteAlfa40));

        textViewWhiteScreen.setTextColor(getResources().getColor(R.color.ActyBlackOperator));
        textViewWhiteScreen.setText(R.string.general_please_wait);

        screenBlanked = true;

        this.bottomNavigation.setVisibility(View.GONE);

        if (this.optionsMenu != null)
        {
            final MenuItem menuItem = optionsMenu.findItem(R.id.other_actions);
            if (menuItem != null)
            {
                menuItem.setVisible(false);
            }
        }

        rootWhiteScreen.setVisibility(View.VISIBLE);
    }

    @Override
    public final ContentBinder createContentBinder()
    {
        return new LayoutContentBinder(R.layout.expert_activity);
    }

    /**
     * A null expert ends the flow: reconnecting is cleared and the activity finishes with result
     * -1, which is RESULT_OK on Android. Otherwise the expert is marked as connecting before the
     * login request is sent.
     */
    public final void startAssistanceFlow(Expert mostRecentLoginInfo)
    {
        if (mostRecentLoginInfo == null)
        {
            UserStatus.setExpertReconnecting(false);
            this.setResult(-1);
            this.finish();
        }
        else
        {
            UserStatus.setExpertConnecting(true);
            ExpertCoreManager.getInstance().loginExpert(mostRecentLoginInfo, new Blocks.Completion<>(new ExpertActivityCallback(this, 4), new PermissionTask(this, mostRecentLoginInfo, 11)));
        }

    }

    /**
     * While the sidebar is shown, the start is put off and tried again after 1000 ms through a
     * task that holds only a weak reference, so retries repeat until the sidebar state clears.
     * assistanceScheduled is cleared only on the path that really starts the login.
     */
    public final void retryStart(Expert pLoginInfo)
    {

        if (!this.sidebarShown)
        {

            synchronized (this)
            {
                this.assistanceScheduled = false;
            }

            this.startAssistanceFlow(pLoginInfo);

        }
        else
        {

            // Try again later.

            final WeakReference<ExpertActivity> pThis = new WeakReference<>(this);

            BackgroundExecutor.executeDelayed(new DelayedStartTask(pThis, pLoginInfo, 1), 1000L);

        }

    }

    @Override
    public final boolean isTopBarDark()
    {
        return true;
    }

    /**
     * Builds the intent for one of two assistance activities and then asks for permissions,
     * handing the intent to a PermissionTask. Nothing happens while the activity is not in the
     * foreground. Missing session info falls back to customer or expert defaults depending on the
     * branch.
     */
    public final void startAssistance(AssistanceStarted assistance)
    {

        if (!this.isInForeground())
            return;

        // Resolve session info early.

        SessionInfo sessionInfo = assistance.sessionInfo;

        // Prepare activity.

        Intent activityIntent;

        // Expert acting as customer: names come from the peer, and the company comes from the
        // assistance's account info or, when there is none, from the stored default company.
        if (assistance.expertAsCustomer)
        {

            activityIntent = new Intent(this, ExpertAsCustomerAssistanceActivity.class);

            if (sessionInfo == null)
            {
                sessionInfo = SessionInfo.createCustomerDefaults();
            }

            activityIntent.putExtra("com.dorvano.client.useBackCamera", assistance.useBackCamera);

            String companyName = null;
            String companyCode = null;
            String firstName = null;
            String lastName = null;
            String operatorName = null;

            Peer peerInfo = assistance.peer;
            if (peerInfo != null)
            {
                operatorName = peerInfo.getOperator();
                firstName = peerInfo.getFirstName();
                lastName = peerInfo.getLastName();
            }

            Company storedCompany = PersistenceStore.getDefaultCompany();
            AccountInfo accountInfo = assistance.accountInfo;
            if (accountInfo != null)
            {
                companyName = accountInfo.companyName;
                companyCode = accountInfo.companyCode;

                String oldCompanyCode = storedCompany == null ? null : storedCompany.code;
                // Objects.equals treats two nulls as equal. Stored code "A" and incoming code "B"
                // save a new default company B, while the same code on both sides writes nothing.
                if (!Objects.equals(companyCode, oldCompanyCode))
                {
                    final Company company = new Company(companyCode);
                    company.id = accountInfo.companyId;
                    company.name = companyName;
                    company.logo = accountInfo.companyLogo;
                    PersistenceStore.saveDefaultCompany(company);
                }
            }
            else if (storedCompany != null)
            {
                companyName = storedCompany.name;
                companyCode = storedCompany.code;
            }

            // Only non-empty values become extras, so the launched activity sees missing keys
            // rather than empty strings.
            if (!TextUtils.isEmpty(operatorName))
            {
                activityIntent.putExtra("com.dorvano.client.operator", operatorName);
            }
            if (!TextUtils.isEmpty(firstName))
            {
                activityIntent.putExtra("com.dorvano.client.firstName", firstName);
            }
            if (!TextUtils.isEmpty(lastName))
            {
                activityIntent.putExtra("com.dorvano.client.lastName", lastName);
            }
            if (!TextUtils.isEmpty(companyCode))
            {
                activityIntent.putExtra("com.dorvano.client.companyCode", companyCode);
            }
            if (!TextUtils.isEmpty(companyName))
            {
                activityIntent.putExtra("com.dorvano.client.companyName", companyName);
            }

        }
        else
        {
            // Without a stored expert no assistance activity is launched; the online status is set
            // to false and the method returns.
            Expert expert = PersistenceStore.getDefaultExpert();
            if (expert == null)
            {
                Logger2.error(this, "Failed to start assistance: missing expert.");

                final NetworkManager networkManager = ExpertCoreManager.getInstance().getNetworkManager();

                Blocks.SimpleCompletion completion =
                        new Blocks.SimpleCompletion((Blocks.SimpleCompletionBlock) new ExpertActivityBlocks(28));

                ((ExpertNetworkManager) networkManager).setOnlineStatus(false, completion);
                return;
            }

            activityIntent = new Intent(this, ExpertAssistanceActivity.class);

            if (sessionInfo == null)
            {
                sessionInfo = SessionInfo.createExpertDefaults();
            }

            // Fill in the company data.

            final Company company = expert.company;
            String companyCode = company.code;
            String companyName = company.name;
            if (companyName == null)
            {
                // A null name becomes "" in the account info, and the isEmpty check below then
                // leaves the companyName extra out.
                companyName = "";
            }

            // Fill in the account info.

            final AccountInfo accountInfo = new AccountInfo();
            accountInfo.companyCode = companyCode;
            accountInfo.companyId = company.id;
            accountInfo.companyLogo = company.logo;
            accountInfo.companyName = companyName;

            // The assistance object is given account info built from the expert's company, so the
            // configuration extra carries it.
            assistance.accountInfo = accountInfo;

            ActionData actionData = new ActionData();
            actionData.assistanceId = assistance.assistanceId;
            actionData.sessionCode = assistance.sessionCode;
            actionData.sessionToken = assistance.sessionToken;

            Peer peerInfo = assistance.peer;
            if (peerInfo != null)
            {
                actionData.firstName = peerInfo.getFirstName();
                actionData.lastName = peerInfo.getLastName();
                actionData.operator = peerInfo.getOperator();
            }
            // The two booleans are written as strings: "true" or "false", and "host" or "lurker".
            actionData.active = assistance.active ? "true" : "false";
            actionData.role = assistance.host ? "host" : "lurker";
            actionData.title = assistance.title;
            actionData.subtitle = assistance.subtitle;
            actionData.payload = assistance.payload;

            String assistanceOperator = null;
            // If JSON encoding fails the string stays null, and the assistanceOperator extra is
            // left out of both intents.
            try {
                assistanceOperator = actionData.toJson().toString();
            } catch (JSONException ignored) {}

            if (!TextUtils.isEmpty(assistanceOperator)) {
                activityIntent.putExtra("com.dorvano.client.assistanceOperator", assistanceOperator);
                // The same JSON is also stored in this activity's own intent.
                getIntent().putExtra("com.dorvano.client.assistanceOperator", assistanceOperator);
            }
            if (!TextUtils.isEmpty(companyCode))
            {
                activityIntent.putExtra("com.dorvano.client.companyCode", companyCode);
            }
            if (!TextUtils.isEmpty(companyName))
            {
                activityIntent.putExtra("com.dorvano.client.companyName", companyName);
            }
            activityIntent.putExtra("com.dorvano.client.operator", expert.userName);
            if (!TextUtils.isEmpty(expert.firstName))
            {
                activityIntent.putExtra("com.dorvano.client.firstName", expert.firstName);
            }

            if (!TextUtils.isEmpty(expert.lastName))
            {
                activityIntent.putExtra("com.dorvano.client.lastName", expert.lastName);
            }

        }

        // Pass the main parameters on to the activity.

        activityIntent.putExtra("com.dorvano.client.configuration", assistance);
        activityIntent.setData(Uri.parse("https://webclient.example/"));

        activityIntent.putExtra("com.dorvano.client.videoWidth", sessionInfo.getVideoWidth());
        activityIntent.putExtra("com.dorvano.client.videoHeight", sessionInfo.getVideoHeight());
        activityIntent.putExtra("com.dorvano.client.videoBitrate", sessionInfo.getVideoBitrate());
        activityIntent.putExtra("com.dorvano.client.audioBitrate", sessionInfo.getAudioBitrate());
        activityIntent.putExtra("com.dorvano.client.googCPUOveruseDetectionEnabled", sessionInfo.isCpuOveruseDetectionEnabled());

        // The intent is handed to the permission callback instead of being launched directly.
        PermissionUtils.requestPermissions(this, new PermissionTask(this, activityIntent, 12));

    }

    /**
     * Returns null when the drawer is turned off by the feature flag. Otherwise it builds a header
     * with no logo on the drawer background color and five items, each wrapped by
     * createDrawerItem.
     */
    @Override
    public final MenuSection getDrawerFooterItems()
    {
        if (FeatureFlags.drawerDisabled)
        {
            return null;
        }
        else
        {

            final Integer backgroundColor = ResourceUtils.getColorValue(this, R.color.drawer_background);

            final DrawerHeader mDrawerHeader = new DrawerHeader(null, backgroundColor);

            ArrayList<MenuItem2> items = new ArrayList<>();
            items.add(this.createDrawerItem(getString(R.string.menu_button_options), getString(R.string.menu_button_options), new ActivityActionConsumer(12)));

            items.add(this.createDrawerItem(getString(R.string.general_help), getString(R.string.general_help), new ActivityActionConsumer(13)));
            items.add(this.createDrawerItem(getString(R.string.menu_button_about), getString(R.string.voice_command_menu_about), new ActivityActionConsumer(14)));
            items.add(this.createDrawerItem(getString(R.string.menu_button_privacy), getString(R.string.menu_button_privacy), new ActivityActionConsumer(15)));
            items.add(this.createDrawerItem(getString(R.string.menu_button_terms_and_conditions), getString(R.string.voice_command_menu_terms), new ActivityActionConsumer(16)));

            AppStartup.ensureInitialized();

            return new MenuSection(mDrawerHeader, items);
        }
    }

    /**
     * The footer is hidden while sidebarShown is false and shown while it is true.
     */
    public final void toggleSidebar()
    {
        this.setFooterHidden(this.sidebarShown ^ true);
    }

    @Override
    public final void onTextSubmitted(AgreementFragment fragment, String text)
    {
        // Append protocol.

        if (!text.contains("://"))
        {
            text = "http://" + text;
        }

        // Create web view fragment.

        final String targetUrl = text;
        final SecondaryContentItem mediaItem = new SecondaryContentItem(targetUrl);

        final WebViewFragment webViewFragment = WebViewFragment.newInstance(mediaItem, true, 0);

        // Display web view fragment.

        this.fragmentStack.pushFragment(webViewFragment);
    }

    /**
     * Returns null when the drawer is off; otherwise a header with the theme logo and its
     * background color, plus a single sign-out item.
     */
    @Override
    public final MenuSection getDrawerHeaderItems()
    {
        if (FeatureFlags.drawerDisabled)
        {
            return null;
        }
        else
        {
            final ThemeManager themeManager = ThemeManager.getInstance();
            final Drawable logoImage = themeManager.getLogo(this, false);
            final Integer logoBackground = themeManager.getLogoBackgroundColor(this, false);

            final DrawerHeader mDrawerHeader = new DrawerHeader(logoImage, logoBackground);

            ArrayList<MenuItem2> items = new ArrayList<>();
            items.add(this.createDrawerItem(getString(R.string.menu_button_operator_logout), getString(R.string.voice_command_menu_operator_sign_out), new ActivityActionConsumer(11)));
            return new MenuSection(mDrawerHeader, items);
        }
    }

    /**
     * Calls made before onCreate has found the bottom bar are dropped; otherwise the badge is
     * updated on the UI thread.
     */
    public final void updateBadgeCount(int number)
    {
        if (bottomNavigation != null)
        {
            runOnUiThread(new ActivityIntTask(this, number, 2));
        }
    }

    /**
     * Maps the operator list for the home tab, which applies it once it is ready, and shows the
     * list's size on the start tab badge when the bar and its item exist.
     */
    public final void updateOperatorList(List operatorList)
    {
        // On operators update.

        final ExpertHomeFragment2 tab = this.tabFragments().home2.get();

        final ArrayList users = OperatorMapper.toQueueUsers(operatorList);

        tab.runWhenReady(new DeferredExpertAction(tab, users, 7));

        // On operators update: badge

        if (this.bottomNavigation != null)
        {
            BottomNavigationItemView bottomNavigationMenuView = (BottomNavigationItemView) this.bottomNavigation.findViewById(R.id.start_tab_button);
            if (bottomNavigationMenuView != null)
            {
                TabBadges.setCount(bottomNavigationMenuView, operatorList.size());
            }
        }
    }

    /**
     * Request ASSISTANCE_REQUEST_CODE ends an assistance: the flag is cleared and permission
     * requests resume. For request 1001 with RESULT_OK, the picture and the "ChatChannelType" flag
     * come from IntentExtras: false sends the picture to the chat room fragment and true sends it
     * to the active fragment when that is a channel fragment. IntentExtras is cleared on every
     * path.
     */
    @Override
    public final void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ASSISTANCE_REQUEST_CODE)
        {
            // Register that the assistance activity is no longer displayed

            this.assistanceActive = false;

            // Log the end of the assistance

            Logger2.debug(this, "CustomerAssistanceActivity resultCode = " + resultCode);

            // Re-enable permission requests

            PermissionHelper.getInstance().resumeRequests();
        }

        if (requestCode == 1001 && resultCode == RESULT_OK)
        {
            final Bitmap picture = IntentExtras.get("bitmap", Bitmap.class);
            final Boolean ChatChannelType = IntentExtras.get("ChatChannelType", Boolean.class);
            // The extras are read first and cleared before any use, so they cannot leak into a
            // later result even when the picture is missing.
            IntentExtras.clear();

            if (picture != null && ChatChannelType != null)
            {
                if (!ChatChannelType)
                {
                    final ExpertChatRoomFragment chatRoomFragment = this.tabFragments().chatRoom.c();
                    if (chatRoomFragment != null)
                        chatRoomFragment.postImage(picture);
                }
                else
                {
                    final ExpertChatChannelFragment chatChannelFragment = Utilities.castOrNull(ExpertChatChannelFragment.class, this.getActiveFragment());
                    if (chatChannelFragment != null)
                        chatChannelFragment.processPicture(0, picture);
                }
            }
            return;
        }

        IntentExtras.clear();
    }

    /**
     * The top fragment is refreshed only when the orientation really changes, not on every
     * configuration change.
     */
    @Override
    public final void onConfigurationChanged(Configuration pConfig)
    {

        Logger2.debug(this, "onConfigurationChanged");

        super.onConfigurationChanged(pConfig);

        int pOrientation;
        if ((pOrientation = pConfig.orientation) != this.currentOrientation)
        {
            this.currentOrientation = pOrientation;
            this.fragmentStack.refreshTopFragment();
        }

    }

    /**
     * Registers with the core manager and the utility, syncs the sidebar and footer, runs or parks
     * the start task, builds the bottom bar and its badges, chooses the first tab, and asks for
     * the chat room status and the channel list. The final two lines fill the badges from state
     * the core manager already holds.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final ExpertCoreManager instance = ExpertCoreManager.getInstance();
        instance.addSessionCallbacks(this);
        instance.addObserver(this.appListenerLazy.get(this));

        // The sidebar state is set before toggleSidebar so the footer matches the current network
        // state.
        this.setSidebarShown(instance.hasNetworkIssues());

        DefaultUtility.getInstance().register(this);

        this.toggleSidebar();

        // Covers the case where the creating intent is itself the install intent.
        this.handleInstallIntent(this.getIntent());

        final ExpertActivityTask startTask = new ExpertActivityTask(this, 1);

        int schemaVersion = PersistenceStore.NONE;

        // Without a stored launch version, wait for the install intent before starting.

        if (PersistenceManager.getString("last_launch_app_version") == null)
        {
            Logger2.debug(this, "Waiting for the install intent.");

            PersistenceManager.applyUpdate(new PersistenceDispatcher(12));

            this.installIntentPending = true;

            synchronized (this)
            {
                this.pendingInstallAction = startTask;
            }

            BackgroundExecutor.dispatchDelayed(new ExpertActivityTask(this, 2), 5000L);

        }
        else
        {
            startTask.run();
        }

        // Create the bottom navigation bar.

        bottomNavigation = (BottomNavigationView) this.findViewById(R.id.navigation);

        ViewGroup bottomNavigationMenuViewStart = (BottomNavigationItemView) bottomNavigation.findViewById(R.id.start_tab_button);
        ViewGroup bottomNavigationMenuViewUsers = (BottomNavigationItemView) bottomNavigation.findViewById(R.id.users_tab_button);

        // Hidden badges are added to the start and users tab items up front.
        BadgeView startBadgeView = new BadgeView(AppContext.getContext());
        startBadgeView.hide();

        BadgeView usersBadgeView = new BadgeView(AppContext.getContext());
        usersBadgeView.hide();

        bottomNavigationMenuViewStart.addView(startBadgeView);
        bottomNavigationMenuViewUsers.addView(usersBadgeView);

        NavigationBarMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);

        menuView.setLabelVisibilityMode(1);
        menuView.updateMenuView();

        bottomNavigation.setOnNavigationItemSelectedListener(this.navigationListener);

        // A launch from a push notification opens the users tab and highlights it on the bar.
        if (this.getIntent().getBooleanExtra(PUSH_EXTRA_OPERATOR_KEY, false))
        {
            // Tapped notification render users tab

            selectTab(R.id.users_tab_button);
            bottomNavigation.setSelectedItemId(R.id.users_tab_button);

            AppDelegate.initialized = false;
        }
        else
        {
            this.selectTab(R.id.start_tab_button);
        }


        // On Create, subscribe for users update (initial state)

        final ExpertCoreManager appManager = ExpertCoreManager.getInstance();
        final Expert currentUser = appManager.getExpert();

        // The chat rooms status is requested only when there is a current expert with a non-empty
        // webToken; otherwise the reason is logged and no request is made.
        if (currentUser == null)
        {
            Logger2.error(this, "Failed to fetch chat rooms status: missing operator.");
        }
        else
        {
            final String storedStatusToken = currentUser.webToken;

            if (TextUtils.isEmpty(storedStatusToken))
            {
                Logger2.error(this, "Failed to fetch chat rooms status: missing webToken.");
            }
            else
            {
                NetworkManager chatManager = appManager.getNetworkManager();
                final String operator = currentUser.uniqueID;
                Blocks.Completion completion = new Blocks.Completion<>(new ExpertActivityCallback(this, 1), new ExpertActivityCallback(this, 2));
                ((ExpertNetworkManager) chatManager).getExecutor().execute(new CompanyCallback(operator, storedStatusToken, completion, 7),
                        new ResponseHandler(1, completion));
            }
        }

        final ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
        // Two callbacks are built for the channel list fetch; the completion is given both to the
        // fetch and to its SessionCallback.
        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new ActivityResultBlock(this, 1),
                new ExpertActivityCallback(this, 0));

        final Executor executor = coreManager.getExecutor();
        executor.execute(new ChannelListFetch(executor, completion, 1),
                new SessionCallback(completion, 1));


        this.updateOperatorList(ExpertCoreManager.getInstance().getPendingItems());
        this.updateBadgeCount(countUnread(ExpertCoreManager.getInstance().getChatChannels()));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu pMenu)
    {
        // The menu is kept so the white-screen methods can show or hide its other_actions item
        // later.
        this.optionsMenu = pMenu;
        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public final void onDestroy()
    {
        // The observer is removed through the same lazy that supplied it in onCreate.
        super.onDestroy();
        DefaultUtility.getInstance().unregister(this);
        ExpertCoreManager.getInstance().removeObserver(this.appListenerLazy.get(this));
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        Logger2.debug(this, "onNewIntent");
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls, such as the push handling in onResume and the
        // "updatedChats" list, see the newest intent.
        this.setIntent(intent);
        this.handleInstallIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem pItem)
    {
        // Drawer items are handled first; the toolbar home button then hides the keyboard and goes
        // back.
        if (handleDrawerOptionsItem(pItem))
            return true;

        switch (pItem.getItemId())
        {
            case android.R.id.home:
                this.hideKeyboard();
                this.handleBackPressed(false);
                break;

            default:
                return super.onOptionsItemSelected(pItem);
        }

        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are passed on to PermissionUtils, which also makes the requests in
        // onSessionStart and startAssistance.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        final Intent intent = this.getIntent();
        if (intent != null)
        {
            // A "title" extra marks a push. Its extras are removed before logging, so a later
            // onResume with the same intent does not handle it again.
            final String pushTitle = intent.getStringExtra("title");

            if (pushTitle != null)
            {
                final String pushMessage = intent.getStringExtra("body");
                final String pushUrl = intent.getStringExtra("url");

                // Consume the push extras so they are shown only once.
                intent.removeExtra("body");
                intent.removeExtra("title");
                intent.removeExtra("url");

                ExpertIncomingChatHandler.getInstance().markPushHandled();

                AppDelegate.getInstance().logNotificationReceived(pushTitle, pushMessage, pushUrl);
            }
        }

        // Forces the home session-code keyboard, when it is in the layout, to redraw and lay out
        // again on every resume.
        final ViewGroup homeOperatorSessionCodeKeyboard = (ViewGroup) findViewById(R.id.homeOperatorSessionCodeKeyboard);

        if (homeOperatorSessionCodeKeyboard != null)
        {
            homeOperatorSessionCodeKeyboard.refreshDrawableState();
            homeOperatorSessionCodeKeyboard.requestLayout();
        }

    }

    @Override
    public final void onSessionUpdate(AppLifecycleManager pManager, AssistanceStarted assistance)
    {
        // The update is passed to the UI thread together with the assistance.
        this.runOnUiThread(new AccessibilityUtils(this, assistance, 0));
    }

    @Override
    public final void onActiveFragmentChanged(Fragment fragment)
    {
        super.onActiveFragmentChanged(fragment);

        // The back button is shown on every fragment but the tab roots.
        final Fragment activeFragment = this.getActiveFragment();
        // The back button is hidden only when the active fragment is the home, chat rooms or
        // channels root, as given by the tab set's a() accessors.
        this.setBackButtonHidden((activeFragment == this.tabFragments().home2.a()
                || activeFragment == this.tabFragments().chatRooms.a()
                || activeFragment == this.tabFragments().channels.a()));
    }

    /**
     * Unless an assistance is shown or auto-end is suppressed, it marks a restart as pending,
     * resets the session, marks the expert disconnected and disconnects through the core manager.
     * resumeIfInterrupted later consumes the pending flag.
     */
    public final void onDisconnected()
    {
        if (!this.assistanceActive && !this.suppressAutoEnd)
        {
            this.pendingRestart = true;
            final ExpertCoreManager instance = ExpertCoreManager.getInstance();
            instance.resetSession();
            UserStatus.setExpertConnected(false);
            instance.disconnect(true, false, new Blocks.SimpleCompletion(new ExpertActivityCallback(this, 3)));
        }
    }

    @Override
    public final void onSessionConnect(AppLifecycleManager pManager, Agreement pSession, ResultBlock pResult, ServiceBlock pService)
    {
        // The session, result and service blocks are passed to a task on the UI thread.
        this.runOnUiThread(new DeferredAction(this, pSession, pResult, pService, 5));
    }

    @Override
    public final String getTagName()
    {
        return "ExpertActivity";
    }
}
