/*
 * Runs the operator's main screen. A bottom navigation bar swaps the single root fragment held by
 * the FragmentStackController, and a navigation drawer offers sign-out and settings screens. The
 * activity reacts to OperatorCoreManager events through a nested observer, updating tab badges,
 * queued customers, chat typing state and a network warning banner. It starts the audio/video
 * assistance activity, either from a session code the operator enters or when the core manager
 * asks for it, and records a history item when that call returns. It signs out when the app goes
 * to the background and signs back in on return to the foreground. onCreate must register the
 * layout delegate and observer before onCreateInternal builds the layout, and removeAllListeners
 * undoes those registrations on destroy.
 */
package com.dorvano.client.layout.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppPermissions;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.application.AppSkin;
import com.dorvano.client.application.WearML;
import com.dorvano.client.core.OperatorIncomingChatMessageHandler;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.OperatorAsCustomerAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.activities.OperatorAssistanceActivity;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.OnActyChatMessagesListener;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.drawer.DrawerElement;
import com.dorvano.client.layout.drawer.DrawerExpandableAdapter;
import com.dorvano.client.layout.drawer.DrawerHeader;
import com.dorvano.client.layout.drawer.DrawerItem;
import com.dorvano.client.layout.fragments.ActivityFragments;
import com.dorvano.client.layout.fragments.ChatO2OPictureFragment;
import com.dorvano.client.layout.fragments.ChatPictureDialogFragment;
import com.dorvano.client.layout.fragments.OperatorActivityFragments;
import com.dorvano.client.layout.fragments.common.AboutFragment;
import com.dorvano.client.layout.fragments.common.HelpFragment;
import com.dorvano.client.layout.fragments.common.PrivacyAndTermsFragment;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceCompanyPrivacyFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatChannelFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatChannelsFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatRoomFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragment;
import com.dorvano.client.layout.fragments.operator.OperatorCustomerInvitationFragment;
import com.dorvano.client.layout.fragments.operator.OperatorHomeFragment;
import com.dorvano.client.layout.fragments.operator.OperatorHomeHistoryFragment;
import com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragment;
import com.dorvano.client.layout.helpers.BadgeView;
import com.dorvano.client.layout.helpers.BottomNavigationViewHelper;
import badges.TabBadges;
import com.dorvano.core.managers.CoreManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.data.Assistance;
import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.Bandwidth;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageType;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.HistoryItem;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.Peer;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.SessionCode;
import com.dorvano.data.WaitingMessage;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.data.old.OldCompany;
import com.dorvano.data.old.OldCustomer;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.Handlers;
import com.dorvano.utilities.JSON;
import com.dorvano.utilities.Views;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Optional;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener or delegate for fragments, the background monitor, the skin factory, the
 * privacy fragment, the picture dialog, the core manager layout and the chat rooms list. Many of
 * the fragment callbacks below have empty bodies, so those events have no effect in this activity.
 */
public class OperatorActivity extends BaseActivity implements OnActyFragmentsListener, OnActyChatMessagesListener, ActivityFragments.Delegate, BackgroundStateMonitor.Observer, LayoutResourcesFactory.Observer, CustomerAssistanceCompanyPrivacyFragment.Delegate, ChatPictureDialogFragment.ChatPictureContainer, CoreManager.LayoutDelegate<OperatorCoreManager>, OperatorChatRoomsFragment.OnListFragmentInteractionListener {

    /**
     * Constants
	 */
    public static final int DRAWER_GROUP_0 = 0;
    /**
     * Keys into childActions. Group 0 holds the sign-out item and group 1 the settings items. Both
     * drawer builders expand list positions 0 and 1, which match these keys because SparseArray
     * keeps its keys in ascending order.
     */
    public static final int DRAWER_GROUP_1 = 1;
    /**
     * Request code for a web file chooser. Its result is parsed by
     * WebChromeClient.FileChooserParams.parseResult and handed to uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 500;
    /**
     * Pending file-chooser callback. onActivityResult delivers one value to it and then sets it to
     * null, so a callback never receives two results.
     */
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Local variables
     */
    private ChatO2OPictureFragment mChatO2OPictureFragment = null;
    /**
     * These fragments are created on first use by their getters and reused afterwards, so each
     * screen keeps one instance for the life of the activity.
     */
    private CustomerAssistanceCompanyPrivacyFragment mCompanyPrivacyFragment = null;
    private OperatorHomeFragment mHomeOperatorFragment = null;
    private PrivacyAndTermsFragment mPrivacyFragment = null;
    private SettingsFragment mSettingsFragment = null;
    private PrivacyAndTermsFragment mTermsFragment = null;
    private OperatorChatRoomsFragment mUserFragment = null;
    private OperatorChatChannelsFragment mChannelsFragment = null;

    /**
     * True from a first launch until readIntent sees the install intent or the five-second timeout
     * fires. While it is true, hideWhiteScreen leaves the white screen visible.
     */
    private boolean mWaitingForInstallIntent = false;
    /**
     * Guarded by synchronized(this). readIntent and the delayed handler each take and clear it
     * under the lock, so whichever runs first executes the completion and the other finds null.
     */
    private Runnable mWaitingForInstallIntentCompletion = null;

    /**
     * Banner under the action bar that holds the network-issue text.
     * updateNetworkReachabilityWarningVisibility shows or hides it.
     */
    private View mActionBarMessageContainer = null;
    private TextView mActionBarMessageLabel = null;

    /**
     * The drawer lock mode, the action bar title and the up indicator are all derived from this
     * fragment whenever it changes.
     */
    private Fragment mCurrentActiveFragment = null;

    /**
     * mainActions holds the two drawer header rows. childActions maps the DRAWER_GROUP keys to
     * item lists. setupDrawerItems clears and refills both.
     */
    protected List<DrawerElement> mainActions = new ArrayList<>();
    protected SparseArray<List<DrawerItem>> childActions = new SparseArray<>();

    /**
     * True from just before the call activity starts until its result arrives. While set,
     * backgrounding does not sign out and foregrounding does not reconnect.
     */
    private boolean mAVSessionActive = false;

    /**
     * Also stops onApplicationDidEnterBackground from signing out, so an image fetch is not cut
     * off by the disconnect.
     */
    private boolean _fetchingChatImage = false;

    /**
     * Mirrors the core manager's reconnecting state. It controls the warning banner and the
     * polling in signInAfterNetworkIssuesAreSolved.
     */
    private boolean _havingNetworkIssues = false;

    /**
     * Starts as undefined, so the first real orientation counts as a change in
     * onConfigurationChanged.
     */
    private int mLastOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Set when a background transition signed the operator out. It is consumed by the next
     * foreground transition, which signs back in.
     */
    private boolean mShouldReconnectOnApplicationWillEnterForeground = false;

    /**
     * Holds a factory, so the invitation fragment is only built when get() is first called.
     */
    private final Optional<OperatorCustomerInvitationFragment> _customerInvitationFragment = Optional.newInstance(OperatorCustomerInvitationFragment::newInstance);

    /**
     * Sender name from the latest WRITING chat room message. It is forwarded to the chat room
     * fragment through setChatPeer.
     */
    protected String chatPeer = null;
    private boolean chatPeerWriting = false;
    private Timer chatPeerWritingTimer = null;
    private boolean chatUserWriting = false;
    /**
     * Throttle for outgoing writing notifications. It turns false once a notification is sent. It
     * turns true again when chatUserWritingTimer fires or when a message is sent.
     */
    protected boolean chatUserWritingNotificationEnabled = true;
    Timer chatUserWritingTimer = null;
    /**
     * Both timers multiply this by 1000, so a value of 10 gives a 10000 ms delay.
     */
    private final long CHAT_WRITING_TIME_INTERVAL = 10; // in seconds

    private BottomNavigationView mNavigation;

    /**
     * Unread count from fetchChatRoomsStatus, shown as the users tab badge.
     */
    private int numMsgs = 0;
    private OperatorHomeKeyboardFragment mHomeOperatorSessionCodeFragment = null;
    private OperatorHomeHistoryFragment mHomeOperatorRecentSessionCodesFragment = null;
    private OperatorChatRoomFragment mUserChatFragment = null;
    /**
     * Set by showWhiteScreen and cleared by hideWhiteScreen. The deferred hide checks it again, so
     * a show that happens in between wins.
     */
    private boolean mShouldShowWhiteScreen = false;
    /**
     * Last WaitingMessage received. handleMessagesWaiting reads its chat id and count for the
     * users tab.
     */
    private WaitingMessage waitingMessage = null;
    /**
     * Captured in onCreateOptionsMenu. It stays null until the menu exists, and
     * setRecentSessionButtonHidden does nothing until then.
     */
    private Menu mOptionsMenu = null;

    //Protected Constants
    protected static final int REQUEST_CODE_CALL_ACTIVITY = 100;
    /**
     * Boolean extra. When true, onCreate opens the users tab instead of the start tab.
     */
    protected static final String PUSH_EXTRA_OPERATOR = "push_extra_operator";

    /**
     * displayView always returns true, so the bottom bar accepts every selection as the checked
     * item.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> displayView(item.getItemId());

    /**
     * Built on first access with this activity as its parameter, and its delegate is set to that
     * activity before it is returned.
     */
    private final ParameterizedLazy<OperatorActivityFragments, OperatorActivity> _fragments = ParameterizedLazy.newInstance(activity -> {
        OperatorActivityFragments fragments = new OperatorActivityFragments();
        fragments.setDelegate(activity);
        return fragments;
    });

    /**
     * The same observer instance is returned on every call, which lets removeAllListeners remove
     * exactly the object that onCreate added.
     */
    private final ParameterizedLazy<OperatorCoreManagerObserver, OperatorActivity> _operatorCoreManagerObserver = ParameterizedLazy.newInstance(OperatorCoreManagerObserver::new);

    private Optional<OperatorCustomerInvitationFragment> getCustomerInvitationFragment() {
        return _customerInvitationFragment;
    }

    protected OperatorActivityFragments getFragments() {
        return _fragments.get(this);
    }

    public OperatorCoreManagerObserver getOperatorCoreManagerObserver() {
        return _operatorCoreManagerObserver.get(this);
    }

    public int getNumMsgs() {
        return numMsgs;
    }

    public void setNumMsgs(int numMsgs) {
        this.numMsgs = numMsgs;
    }

    private String getChatPeer() {
        return chatPeer;
    }

    /**
     * Equal values return early, so repeated writing notifications from the same sender do not
     * touch the fragment. getUserChatFragment(null) reuses the cached chat room fragment, or
     * creates one from a null item if none exists yet.
     */
    protected void setChatPeer(String peer) {

        if (Utilities.areObjectsEqual(chatPeer, peer)) {
            return;
        }

        chatPeer = peer;

        final OperatorChatRoomFragment chatFragment = getUserChatFragment(null);

        if (chatFragment != null) {

            chatFragment.setPeer(peer);
        }
    }

    private boolean isChatPeerWriting() {
        return chatPeerWriting;
    }

    /**
     * Passes the flag to the chat room fragment obtained by getUserChatFragment(null).
     */
    protected void setPeerWritingLabelHidden(boolean hidden) {

        final CustomerChatFragment chatFragment = getUserChatFragment(null);

        if (chatFragment != null) {
            chatFragment.setPeerWritingLabelHidden(!hidden);
        }

    }

    /**
     * The label is updated only when the writing state actually changes. A false value also clears
     * the peer name, so the next WRITING message sets it again through setChatPeer.
     */
    protected void setChatPeerWriting(boolean chatWriting) {

        if (chatPeerWriting != chatWriting) {

            chatPeerWriting = chatWriting;

            setPeerWritingLabelHidden(chatPeerWriting);
        }

        if (!chatWriting) {
            setChatPeer(null);
        }

        // The timer is swapped on the main operation queue, so chatPeerWritingTimer is always
        // cancelled and replaced from one thread. A false call only cancels the timer; a true call
        // also schedules a new one for CHAT_WRITING_TIME_INTERVAL seconds.
        OperationQueue.getMainQueue().addOperation(() -> {

            if (chatPeerWritingTimer != null) {

                chatPeerWritingTimer.cancel();
                chatPeerWritingTimer = null;
            }

            if (chatWriting) {

                chatPeerWritingTimer = new Timer();
                chatPeerWritingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, CHAT_WRITING_TIME_INTERVAL * 1000);
            }

        });
    }

    /**
     * Acts only on a change of state, and only the switch to writing can send anything. For
     * example, typing starts at t=0 and a notification is sent while the throttle drops. Typing
     * stops, then starts again at t=4, but the throttle is still down and nothing is sent. At t=10
     * the timer raises the throttle, and the next start sends again.
     */
    protected void setChatUserWriting(boolean chatWriting, String customerCode) {
        if (chatUserWriting == chatWriting) {
            return;
        }
        chatUserWriting = chatWriting;

        if (chatUserWriting) {
            OperationQueue.getMainQueue().addOperation(() -> {
                if (chatUserWritingNotificationEnabled) {
                    OperatorCoreManager.getSharedInstance().getNetworkInterface().sendChatRoomWritingMessageNotification(
                            customerCode,
                            new Blocks.SimpleCompletion(
                                    () -> Logger.logDebug(getLogTag(), "Chat room writing message notification sent."),
                                    e -> Logger.logWarning(getLogTag(), "Failed to send chat room writing message notification.", e)
                            )
                    );
                    // Closes the window until the timer below fires or onChatSendMessage reopens
                    // it.
                    chatUserWritingNotificationEnabled = false;

                    // Cancels any earlier timer, so only the latest window's timer re-enables
                    // notifications.
                    if (chatUserWritingTimer != null) {
                        chatUserWritingTimer.cancel();
                    }

                    // The TimerTask runs on the Timer's own thread and only sets the flag back to
                    // true.
                    chatUserWritingTimer = new Timer();
                    chatUserWritingTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            chatUserWritingNotificationEnabled = true;
                        }
                    }, CHAT_WRITING_TIME_INTERVAL * 1000);
                }
            });
        }

    }

    protected boolean isAVSessionActive() {
        return mAVSessionActive;
    }

    /**
     * Set just before startActivityForResult and cleared when REQUEST_CODE_CALL_ACTIVITY returns
     * in onActivityResult.
     */
    protected void setAVSessionActive(boolean active) {
        mAVSessionActive = active;
    }

    /**
     * Getters and Setters
     */
    public boolean isFetchingChatImage() {
        return _fetchingChatImage;
    }

    public void setFetchingChatImage(boolean isFetching) {
        _fetchingChatImage = isFetching;
    }

    public boolean isHavingNetworkIssues() {
        return _havingNetworkIssues;
    }

    /**
     * Ignores repeated values. Any real change clears the home fragment's queued customers. The
     * banner update is posted to the UI thread because the observer calls this method directly,
     * without switching threads first.
     */
    protected void setHavingNetworkIssues(boolean active) {
        if (_havingNetworkIssues == active) {
            return;
        }

        _havingNetworkIssues = active;

        getHomeOperatorFragment().setQueuedCustomers(null);

        runOnUiThread(this::updateNetworkReachabilityWarningVisibility);
    }

    protected int getLastOrientation() {
        return mLastOrientation;
    }

    protected void setLastOrientation(int lastOrientation) {
        mLastOrientation = lastOrientation;
    }

    public Fragment getCurrentActiveFragment() {
        return mCurrentActiveFragment;
    }

    /**
     * After the fragment is stored, the drawer lock and the action bar are derived again from it,
     * so they always match the visible screen.
     */
    public void setCurrentActiveFragment(Fragment currentActiveFragment) {
        mCurrentActiveFragment = currentActiveFragment;

        Logger.logDebug(getLogTag(), "current active fragment = " + currentActiveFragment);

        updateDrawer();
        updateActionBar();
    }

    /**
     * Fragment Getters (lazy initializations)
     */
    private ChatO2OPictureFragment getChatO2OPictureFragment() {

        // Created once and reused, so every O2O picture is shown in the same fragment instance.
        if (mChatO2OPictureFragment == null) {
            mChatO2OPictureFragment = new ChatO2OPictureFragment();
        }

        return mChatO2OPictureFragment;
    }

    private CustomerAssistanceCompanyPrivacyFragment getCompanyPrivacyFragment() {

        // The delegate is set only at creation. From then on, agree and disagree taps always reach
        // this activity.
        if (mCompanyPrivacyFragment == null) {
            mCompanyPrivacyFragment = new CustomerAssistanceCompanyPrivacyFragment();
            mCompanyPrivacyFragment.setDelegate(this);
        }

        return mCompanyPrivacyFragment;
    }

    /**
     * Checks if current active fragment is the main fragment of the activity, ignoring fragments
     * that get pushed into the stack of fragments to be displayed.
     *
     * @return True if the active fragment is the main activity fragment, false otherwise.
     */
    protected boolean isDisplayingHomeFragment() {

        // Compares by identity against the three tab root fragments. Calling their getters here
        // may create those fragments if they do not exist yet.
        final Fragment activeFragment = getCurrentActiveFragment();

        if (activeFragment == getHomeOperatorFragment()) {
            return true;
        }

        if (activeFragment == getUserFragment()) {
            return true;
        }

        return activeFragment == getOperatorsFrament();
    }

    /**
     * setHavingNetworkIssues and updateQueuedCustomers both call this before the tab may be shown,
     * so queued customers are stored on the fragment even while it is not displayed.
     */
    protected OperatorHomeFragment getHomeOperatorFragment() {

        if (mHomeOperatorFragment == null) {
            mHomeOperatorFragment = OperatorHomeFragment.newInstance();
        }

        return mHomeOperatorFragment;
    }

    /**
     * Root fragment of the users tab, reused across tab switches.
     */
    protected OperatorChatRoomsFragment getUserFragment() {

        if (mUserFragment == null)
            mUserFragment = OperatorChatRoomsFragment.newInstance();

        return mUserFragment;
    }

    /**
     * Root fragment of the operators tab. It is obtained through the fragment class's getInstance
     * rather than newInstance.
     */
    protected OperatorChatChannelsFragment getOperatorsFrament() {
        if (mChannelsFragment == null)
            mChannelsFragment = OperatorChatChannelsFragment.getInstance();

        return mChannelsFragment;
    }

    /**
     * The fragment receives the text of the raw privacy resource, read on first use only.
     */
    private PrivacyAndTermsFragment getPrivacyFragment() {

        if (mPrivacyFragment == null) {
            mPrivacyFragment = PrivacyAndTermsFragment.newInstance(AppResources.getRawString(this, R.raw.privacy),
                    R.string.menu_button_privacy);
        }

        return mPrivacyFragment;
    }

    protected SettingsFragment getSettingsFragment() {

        if (mSettingsFragment == null) {
            mSettingsFragment = new SettingsFragment();
        }

        return mSettingsFragment;
    }

    /**
     * Same pattern as the privacy fragment, using the raw license resource and the terms title.
     */
    private PrivacyAndTermsFragment getTermsFragment() {

        if (mTermsFragment == null) {
            mTermsFragment = PrivacyAndTermsFragment.newInstance(AppResources.getRawString(this, R.raw.license),
                    R.string.menu_button_terms_and_conditions);
        }

        return mTermsFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Calls super first, then forwards to AppPermissions so the callbacks passed to its
        // request helpers receive the grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Pass result to AppPermissions helper.
        AppPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * After returning from an External Activity, process the results of the action performed
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // A returning call activity always clears the AV flag. A history entry is added only for
        // RESULT_OK with a non-null intent.
        if (requestCode == REQUEST_CODE_CALL_ACTIVITY) {

            // Connection ended, the AV session is not active anymore
            setAVSessionActive(false);

            Logger.logDebug(getLogTag(), "CustomerAssistanceActivity resultCode = " + resultCode);

            if (resultCode == RESULT_OK && returnIntent != null) {

                Assistance assistance = null;
                // Same key that startAssistance fills in operator mode. If parsing fails,
                // assistance stays null and the user name comes from the persisted customer
                // instead.
                String assistanceStr = returnIntent.getStringExtra("com.dorvano.client.assistanceOperator");
                if (assistanceStr != null) {

                    try {
                        assistance = new Assistance(new JSONObject(assistanceStr));
                    }
                    catch (JSONException e) {
                        Logger.logError(getLogTag(), "Failed to deserialize assistance on activity result.", e);
                    }
                }

                String companyName = returnIntent.getStringExtra("com.dorvano.client.companyName");

                String operatorName = returnIntent.getStringExtra("com.dorvano.client.operator");
                String firstName = returnIntent.getStringExtra("com.dorvano.client.firstName");
                String lastName = returnIntent.getStringExtra("com.dorvano.client.lastName");
                // Builds a display name from the trimmed names. For example, " Ann " with a null
                // last name gives "Ann", and "Ann" with "Lee" gives "Ann Lee". When both are
                // blank, the operator extra is kept as the name.
                String operatorFirstName = (firstName != null) ? firstName.trim() : null;
                String operatorLastName = (lastName != null) ? lastName.trim() : null;
                if (((operatorFirstName != null) && !operatorFirstName.equals("")) || ((operatorLastName != null) && !operatorLastName.equals(""))) {
                    StringBuilder nameBuilder = new StringBuilder();
                    boolean firstNameSet = (operatorFirstName != null) && !operatorFirstName.equals("");
                    boolean lastNameSet = (operatorLastName != null) && !operatorLastName.equals("");
                    if (firstNameSet) {
                        nameBuilder.append(operatorFirstName);
                        if (lastNameSet) {
                            nameBuilder.append(" ");
                        }
                    }
                    if (lastNameSet) {
                        nameBuilder.append(operatorLastName);
                    }
                    String nameString = nameBuilder.toString();
                    if (!nameString.equals("")) {
                        operatorName = nameString;
                    }
                }

                String userName = null;

                // Without an assistance record, the persisted customer's full name is used,
                // falling back to its user name when the full name is empty. With a record, its
                // userID is used.
                if (assistance == null) {

                    final OldCustomer customer = PersistenceManager.getSharedInstance().loadCurrentCustomer();
                    userName = (customer == null) ? null : customer.getFullName();
                    if ((userName == null) || userName.equals("")) {
                        userName = (customer == null) ? null : customer.getUserName();
                    }
                }
                else {
                    userName = assistance.userID;
                }

                // The history date is the moment the result is processed, not the time the call
                // started.
                HistoryItem historyItem = new HistoryItem();
                historyItem.companyName = companyName;
                historyItem.date = new Date();
                historyItem.operatorName = operatorName;
                historyItem.userName = userName;

                // Add item to history
                PersistenceManager.getSharedInstance().addHistoryItem(historyItem);
            }
        } else if (requestCode == REQUEST_SELECT_FILE) {
            // Delivers the chooser result once and drops the callback so it cannot receive a
            // second value.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, returnIntent));
                uploadMessage = null;
            }
        }

        // Results for request code 1001 are read from IntentExtras. isO2O
        // selects a one-to-one channel fragment; otherwise the picture goes to the chat room
        // fragment.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The bitmap and channel type come from the static IntentExtras holder rather than the
            // result intent. IntentExtras is cleared in both branches, so a stale bitmap is never
            // picked up by a later result.
            Bitmap bitmap = IntentExtras.get(ImageEditorActivity.BITMAP_KEY, Bitmap.class);
            Boolean isO2O = IntentExtras.get(ImageEditorActivity.CHAT_CHANNEL_TYPE_KEY, Boolean.class);
            IntentExtras.clear();
            if (bitmap != null && isO2O != null) {
                // A false isO2O sends the picture to the chat room fragment. A true value sends it
                // only if the active fragment is a channel fragment; otherwise the picture is
                // dropped.
                if (!isO2O) {
                    getUserChatFragment(null).sendPicture(bitmap, 0);
                } else {
                    Fragment currentFragment = getCurrentActiveFragment();
                    OperatorChatChannelFragment fragment = Utilities.filterByType(currentFragment, OperatorChatChannelFragment.class);
                    if (fragment != null) {
                        fragment.sendPicture(bitmap, 0);
                    }
                }
            }
        } else {
            IntentExtras.clear();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Logger.logDebug(getLogTag(), "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);

        // The toggle is null until setupNavigationDrawer has run, hence the check.
        if (getDrawerToggle() != null) {
            getDrawerToggle().onConfigurationChanged(newConfig);
        }

        FragmentStackController fragmentStackController = getFragmentStackController();

        final int newOrientation = newConfig.orientation;

        // Other configuration changes, such as keyboard or locale, do not refresh the top
        // fragment. Only a real orientation change does.
        if (newOrientation != getLastOrientation()) {

            setLastOrientation(newOrientation);

            if (fragmentStackController != null) {

                fragmentStackController.refreshTopFragment();
            }
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // The drawer is built right after inflation, so that onCreateDrawer can find the drawer
        // views in the new layout.
        super.setContentView(layoutResId);

        onCreateDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity becomes the layout delegate and an observer before the layout is built, so
        // that core manager events arriving during setup reach it.
        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();

        operatorCoreManager.setLayoutDelegate(this);
        operatorCoreManager.addObserver(getOperatorCoreManagerObserver());

        // The flag starts false, so a non-reconnecting manager causes an early return and nothing
        // happens. A reconnecting one shows the banner right away.
        setHavingNetworkIssues(operatorCoreManager.isReconnecting());

        // Inflates the layout, which must happen before R.id.navigation can be found below.
        onCreateInternal();

        //Bottom navigation
        mNavigation = findViewById(R.id.navigation);

        // Badge support is installed before any badge count is set by the fetches further down.
        BottomNavigationViewHelper.initializeBadges(mNavigation);

        BottomNavigationViewHelper.disableShiftMode(mNavigation);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        Intent intent = getIntent();
        // When launched from the operator push, the users tab is shown and selected, and the
        // AppDelegate flag is cleared so the chat fragment is not presented a second time.
        boolean showUsers = intent.getBooleanExtra(PUSH_EXTRA_OPERATOR, false);
        if (showUsers) {
            displayView(R.id.users_tab_button);
            mNavigation.setSelectedItemId(R.id.users_tab_button);
            AppDelegate.shouldPresentChatOperatorFragmentAsSoonAsPossible = false;
        } else {
            displayView(R.id.start_tab_button);
        }

        // Initial data for the three badges: chat room status for the users tab, chat channels for
        // the operators tab, and queued customers for the start tab.
        fetchChatRoomsStatus();

        updateChatChannels();

        updateQueuedCustomers();

        updateOperatorsTabBadge();

        // Translation languages are fetched only when the operator and its web token are present.
        // Otherwise onCreate simply ends here.
        final Expert operator = operatorCoreManager.getOperator();
        if (operator == null) {
            return;
        }

        final String webToken = operator.webToken;
        if (webToken == null) {
            return;
        }

        final String logTag = getLogTag();

        Logger.logInfo(logTag, "Fetching chat translation languages.");

        operatorCoreManager.getNetworkInterface().fetchChatTranslationLanguages(operator.userName, webToken, new Blocks.Completion<>(

                languages -> {
                    Logger.logInfo(logTag, "Chat translation languages fetched.");
                    // The array is wrapped as a fixed-size list before it is stored on
                    // AppDelegate.
                    AppDelegate.getInstance().setLanguages(Arrays.asList(languages));
                },

                e -> Logger.logError(logTag, "Failed to fetch chat translation languages.", e)
        ));

    }

    private void onCreateInternal() {

        final BackgroundStateMonitor backgroundStateMonitor = BackgroundStateMonitor.getSharedInstance();
        // Removed again in removeAllListeners. Without that removal the shared monitor would keep
        // calling back into a destroyed activity.
        backgroundStateMonitor.addObserver(this);

        final LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();
        layoutResourcesFactory.addObserver(this);

        // Set the content view.
        setContentView(R.layout.activity_operator);

        // Must follow setContentView, because the stack controller needs the inflated fragment
        // container.
        setUpFragmentStackController();

        // Get UI references.
        mActionBarMessageContainer = findViewById(R.id.action_bar_message_container);

        mActionBarMessageLabel = findViewById(R.id.action_bar_message_label);

        // The network-issue text has a placeholder that is filled with the app name.
        mActionBarMessageLabel.setText(String.format(getResources().getString(R.string.network_connection_issues), getResources().getString(R.string.app_name)));

        setupToolbar();

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
        }

        // Builds the drawer and its toggle. updateDrawer must come after this, because it
        // dereferences the toggle.
        updateLayout();

        updateDrawer();

        updateNetworkReachabilityWarningVisibility();

        // Read the intent.
        readIntent(getIntent());

        // Handle the waiting for install intent.
        final Runnable runnable = () -> {

            // The completion only logs and clears the waiting flag. It runs either on timeout or
            // when the install intent arrives first.
            if (mWaitingForInstallIntent) {

                Logger.logDebug(this, "The install intent has not been received in time.");

                mWaitingForInstallIntent = false;
            }
        };

        final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        // With no stored last-launch value, this is a first launch: the value is stored and the
        // activity waits up to 5000 ms for the install intent. Later launches run the runnable at
        // once, so the flag never stays set.
        if (persistenceManager.getLastLaunchAppVersion() == null) {

            Logger.logDebug(getLogTag(), "Waiting for the install intent.");

            persistenceManager.setLastLaunchAppVersion("5.6.0 (281)");

            mWaitingForInstallIntent = true;

            synchronized (this) {

                mWaitingForInstallIntentCompletion = runnable;
            }

            // Takes the completion under the same lock readIntent uses. If the install intent
            // already consumed it, completion is null and nothing runs.
            Handlers.postOnMainHandler(() -> {

                Runnable completion = null;

                synchronized (OperatorActivity.this) {

                    completion = mWaitingForInstallIntentCompletion;
                    mWaitingForInstallIntentCompletion = null;
                }

                if (completion != null) {
                    completion.run();
                }

            }, 5000);
        }
        else {
            runnable.run();
        }
    }

    protected boolean onNavigationDrawerChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Closes the drawer before checking anything, so even an out-of-range tap closes it.
        getDrawerLayout().closeDrawer(getDrawerList());

        if (groupPosition >= childActions.size()) {
            return false;
        }

        // The group position is mapped to a key through keyAt, because the SparseArray keys are
        // not positions. Positions out of range return false without running anything.
        final int key = childActions.keyAt(groupPosition);
        final List<DrawerItem> drawerItems = childActions.get(key);

        if (childPosition >= drawerItems.size()) {
            return false;
        }

        final DrawerItem action = drawerItems.get(childPosition);
        action.getAction().run();

        return true;
    }

    /**
     * Rebuilds the drawer items and creates a fresh adapter and toggle. It runs from updateLayout,
     * both at creation and on every skin change. The drawer layout and list are looked up only
     * when not already set, and the method returns silently if the layout lacks them.
     */
    public void setupNavigationDrawer() {

        // get all actions
        setupDrawerItems();

        DrawerLayout drawerLayout = getDrawerLayout();

        if (drawerLayout == null) {

            drawerLayout = findViewById(R.id.drawer_layout);

            if (drawerLayout == null) {
                return;
            }

            setDrawerLayout(drawerLayout);
        }

        ExpandableListView drawerList = getDrawerList();

        if (drawerList == null) {

            drawerList = findViewById(R.id.left_drawer);

            if (drawerList == null) {
                return;
            }

            drawerList.setGroupIndicator(null);
            drawerList.setOnChildClickListener(this::onNavigationDrawerChildClick);

            setDrawerList(drawerList);
        }

        // create a list of list of actions
        final int groups = childActions.size();

        // Two parallel arrays keyed like childActions. One holds titles, the other voice commands,
        // in the same order as the items.
        SparseArray<List<String>> actions = new SparseArray<>(groups);

        SparseArray<List<String>> voiceCommands = new SparseArray<>(groups);

        for (int i = 0; i < groups; i++) {

            final int key = childActions.keyAt(i);

            final List<DrawerItem> child = childActions.get(key);

            final int children = child.size();

            List<String> childActionsList = new ArrayList<>(children);

            List<String> voiceCommandList = new ArrayList<>(children);

            for (DrawerItem action : child) {
                childActionsList.add(action.getTitle());
                voiceCommandList.add(action.getVoiceCommand());
            }

            actions.put(key, childActionsList);

            voiceCommands.put(key, voiceCommandList);
        }

        DrawerExpandableAdapter expandableAdapter = new DrawerExpandableAdapter(this, mainActions, actions, voiceCommands);

        drawerList.setAdapter(expandableAdapter);

        // expand all the Groups
        drawerList.expandGroup(0);
        drawerList.expandGroup(1);

        // Both drawer callbacks invalidate the menu and refresh the up button's spoken
        // description, passing the new open state.
        setDrawerToggle(new ActionBarDrawerToggle(this, getDrawerLayout(), R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

                updateUpButtonContentDescription(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

                updateUpButtonContentDescription(true);
            }

        });

        getDrawerLayout().addDrawerListener(getDrawerToggle());
    }

    protected void onCreateDrawer() {

        // get all actions
        setupDrawerItems();

        setDrawerLayout(findViewById(R.id.drawer_layout));

        setDrawerList(findViewById(R.id.left_drawer));

        // create a list of list of actions
        final int groups = childActions.size();

        SparseArray<List<String>> actions = new SparseArray<>(groups);

        SparseArray<List<String>> voiceCommands = new SparseArray<>(groups);

        for (int i = 0; i < groups; i++) {

            final int key = childActions.keyAt(i);

            final List<DrawerItem> child = childActions.get(key);

            final int children = child.size();

            List<String> childActionsList = new ArrayList<>(children);

            List<String> voiceCommandList = new ArrayList<>(children);

            for (DrawerItem action : child) {
                childActionsList.add(action.getTitle());
                voiceCommandList.add(action.getVoiceCommand());
            }

            actions.put(key, childActionsList);

            voiceCommands.put(key, voiceCommandList);
        }

        DrawerExpandableAdapter expandableAdapter = new DrawerExpandableAdapter(this, mainActions, actions, voiceCommands);

        getDrawerList().setAdapter(expandableAdapter);

        // expand all the Groups
        getDrawerList().expandGroup(0);
        getDrawerList().expandGroup(1);
        getDrawerList().setGroupIndicator(null);

        getDrawerList().setOnChildClickListener(this::onNavigationDrawerChildClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are removed only after super.onDestroy has run.
        removeAllListeners();
    }

    protected void removeAllListeners() {

        // Mirrors the registrations made in onCreate and onCreateInternal. The drawer listener is
        // removed only if a drawer layout was found.
        final BackgroundStateMonitor backgroundStateMonitor = BackgroundStateMonitor.getSharedInstance();
        backgroundStateMonitor.removeObserver(this);

        final LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();
        layoutResourcesFactory.removeObserver(this);

        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        operatorCoreManager.removeObserver(getOperatorCoreManagerObserver());

        if (getDrawerLayout() != null) {

            getDrawerLayout().removeDrawerListener(getDrawerToggle());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug(getLogTag(), "onNewIntent");
        super.onNewIntent(intent);

        // setIntent makes onResume and handleMessagesWaiting see the new intent's extras rather
        // than the launch intent's.
        setIntent(intent);
        readIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Logger.logDebug(getLogTag(), "onPostCreate");
        super.onPostCreate(savedInstanceState);
        if (getDrawerToggle() != null) {
            getDrawerToggle().syncState();
        }
    }

    private void extractPushNotificationFromIntentOnResume(Intent intent) {
        // A push is recognised only by a non-null title extra. The extras are removed before
        // handling, so a later resume with the same intent does not handle the push again.
        String title = intent.getStringExtra("title");
        if (title == null) {
            return;
        }
        String body = intent.getStringExtra("body");
        String url = intent.getStringExtra("url");

        // Remove extras
        intent.removeExtra("body");
        intent.removeExtra("title");
        intent.removeExtra("url");

        // Notify handler that the system is handling a push notification
        OperatorIncomingChatMessageHandler.getSharedInstance().setHandlingPushNotification(true);

        AppDelegate appDelegate = AppDelegate.getInstance();
        appDelegate.handlePushNotification(title, body, url);
    }

    /**
     * Always returns true. The push extraction is the only work done here.
     */
    private boolean readIntentOnResume() {
        Intent intent = getIntent();
        if (intent != null) {
            extractPushNotificationFromIntentOnResume(intent);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        readIntentOnResume();

        // set keyboard layout
        ViewGroup parentView = findViewById(R.id.homeOperatorSessionCodeKeyboard);

        // The session-code keyboard view only exists when that fragment is shown, so a missing
        // view is skipped.
        if (parentView != null) {
            parentView.refreshDrawableState();
            parentView.requestLayout();
        }

        // Called on each resume so the title and up indicator reflect the current fragment and
        // connection flags.
        updateActionBar();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDebug(getLogTag(), "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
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
        // Only a true installIntent extra ends the wait. The completion is taken under the lock,
        // so it runs at most once even if the timeout fires at the same time.
        if (intent.getBooleanExtra("installIntent", false)) {
            Logger.logDebug(getLogTag(), "Received the install intent.");
            mWaitingForInstallIntent = false;
            Runnable completion;
            synchronized (this) {
                completion = mWaitingForInstallIntentCompletion;
                mWaitingForInstallIntentCompletion = null;
            }
            if (completion != null) {
                completion.run();
            }
        }
    }

    protected void updateActionBar() {

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        final Fragment fragment = getCurrentActiveFragment();

        // Despite its name, this is true whenever the operator is not in the connecting state. Up
        // and home are disabled only during connection.
        final boolean isOperatorConnected = !AppGlobals.isOperatorConnecting();

        actionBar.setDisplayHomeAsUpEnabled(isOperatorConnected);
        actionBar.setHomeButtonEnabled(isOperatorConnected);

        final LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

        int backgroundColor = 0;

        boolean shouldUseBackgroundColor = false;

        // If the colour lookup throws, shouldUseBackgroundColor stays false and the toolbar
        // background is cleared to null instead of being set to 0.
        try {

            backgroundColor = layoutResourcesFactory.getTopBarBackgroundColor(this);
            shouldUseBackgroundColor = true;
        }

        catch (NullPointerException | Resources.NotFoundException e) {

            Logger.logError(getLogTag(), "Failed to get action bar color.", e);
        }

        actionBar.setTitle(null);

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        // A fragment whose arguments carry a non-empty customer name shows that name as the title.
        // Every other fragment shows the logo.
        if (fragment != null && fragment.getArguments() != null && !TextUtils.isEmpty(fragment.getArguments().getString(CustomerChatFragment.CUSTOMER_NAME))) {

            String customerName = fragment.getArguments().getString(CustomerChatFragment.CUSTOMER_NAME);

            setActionBarTitleCustom(customerName);
        }
        else {

            setActionBarLogo(toolbar, layoutResourcesFactory, false);
        }

        actionBar.setDisplayUseLogoEnabled(false);

        Views.setViewBackground(toolbar, shouldUseBackgroundColor ? new ColorDrawable(backgroundColor) : null);

        final FragmentStackController fragmentStackController = getFragmentStackController();

        // A stack deeper than one shows the back icon, otherwise the menu icon. For example, home
        // alone gives the menu icon, and home with settings pushed gives the back icon.
        if (fragmentStackController != null && fragmentStackController.getStack().size() > 1) {
            actionBar.setHomeAsUpIndicator(layoutResourcesFactory.getNavigationBackIcon(this));
        }
        else {
            actionBar.setHomeAsUpIndicator(layoutResourcesFactory.getNavigationMenuIcon(this));
        }

        updateUpButtonContentDescription();
    }

    protected void updateDrawer() {

        final DrawerLayout drawerLayout = getDrawerLayout();

        // Nothing happens until the drawer layout has been found, so early calls from
        // setCurrentActiveFragment are harmless.
        if (drawerLayout == null) {
            return;
        }

        final boolean displayingHomeFragment = isDisplayingHomeFragment();

        // The drawer can be opened only on the three tab roots. On pushed screens it stays locked
        // closed and the toggle shows no drawer indicator.
        drawerLayout.setDrawerLockMode(displayingHomeFragment ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        getDrawerToggle().setDrawerIndicatorEnabled(displayingHomeFragment);

        supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }

    @Override
    public void sendOperatorStartAssistance(final SessionCode assistanceSessionCode) {

        String code = assistanceSessionCode.getCode();

        // A session code without a code string is ignored, and no request is sent.
        if (code == null) {
            return;
        }

        // The network callbacks hold only a weak reference, so a pending request does not keep a
        // finished activity alive.
        final WeakReference<OperatorActivity> reference = new WeakReference<>(this);

        final OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();

        operatorCoreManager.getNetworkInterface().startAssistance(code, Bandwidth.newHighBandwidth(), new Blocks.Completion<>(

                config -> {

                    // The code is saved as a recent session even if the activity is gone by the
                    // time the success callback runs.
                    final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();
                    persistenceManager.addRecentSessionCode(assistanceSessionCode);

                    final OperatorActivity activity = reference.get();

                    if (activity != null) {
                        activity.runOnUiThread(() -> activity.startAssistance(config));
                    }
                },

                e -> {

                    final OperatorActivity activity = reference.get();

                    if (activity == null) {
                        return;
                    }

                    // A dialog is shown only when the failure is an Error whose cause is also an
                    // Error. Any other failure is dropped silently.
                    com.jackfelle.jfkit.data.Error error = Utilities.filterByType(e, com.jackfelle.jfkit.data.Error.class);

                    if (error == null) {
                        return;
                    }

                    final com.jackfelle.jfkit.data.Error cause = Utilities.filterByType(error.getCause(), com.jackfelle.jfkit.data.Error.class);

                    if (cause == null) {
                        return;
                    }

                    activity.runOnUiThread(() -> {

                        String message = null;

                        final ErrorCode code1 = ErrorCode.get(cause.getCode());

                        if (code1 != null) {

                            // The message is chosen by the ordinal of the ErrorCode found for the
                            // cause code, not by the constant itself, so the order of ErrorCode's
                            // constants decides which text appears. Unlisted ordinals show the
                            // dialog with a null message.
                            switch (code1.ordinal()) {

                                case 1:
                                    message = activity.getString(R.string.error_acd_start_session_failure_reason_denied);
                                    break;

                                case 3:
                                    message = activity.getString(R.string.error_acd_start_session_failure_reason_user_banned);
                                    break;

                                case 4:
                                    message = activity.getString(R.string.error_acd_start_session_failure_reason_user_busy);
                                    break;

                                case 8:
                                    message = activity.getString(R.string.error_acd_start_session_failure_reason_no_user);
                                    break;

                                case 9:
                                    message = activity.getString(R.string.error_acd_start_session_failure_reason_nolicense);
                                    break;

                                default:
                                    break;
                            }
                        }

                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.error_acd_start_session_description);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.general_ok, null);

                        builder.create().show();
                    });
                }
        ));
    }

    public void startAssistance(AssistanceConfiguration configuration) {

        // Only a resumed activity starts a call, so requests arriving while paused are dropped
        // here.
        if (!isActivityResumed()) {
            return;
        }

        Bandwidth bandwidth = configuration.bandwidth;

        Intent intent;

        // Customer mode opens the customer-side call screen with the peer's and company's names.
        // Operator mode opens the operator call screen with the persisted operator's data and an
        // assistance JSON.
        if (configuration.isCustomerModeEnabled) {

            intent = new Intent(this, OperatorAsCustomerAssistanceActivity.class);

            // Customer mode defaults to medium bandwidth when the configuration gives none, while
            // operator mode defaults to low.
            bandwidth = (bandwidth != null) ? bandwidth : Bandwidth.newMediumBandwidth();

            intent.putExtra("com.dorvano.client.useBackCamera", configuration.shouldStartUsingBackCamera);

            // names can be left empty
            String username = null, firstname = null, lastname = null;

            Peer peer = configuration.peer;
            if (peer != null) {

                username = peer.getUserName();
                firstname = peer.getFirstName();
                lastname = peer.getLastName();
            }

            String companycode = null, companyname = null;

            PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

            OldCompany defaultCompany = OldCompany.optOldCompanyFromCompany(persistenceManager.getDefaultCompany());

            final AssistanceConfiguration.Company c1 = configuration.company;

            // A company in the configuration wins. If its code differs from the persisted default
            // company, it is stored as the new default. For example, persisted code A and
            // configured code B store B, while two equal codes store nothing.
            if (c1 != null) {

                companycode = c1.code;
                companyname = c1.name;

                // assistance company code does not match persisted company
                if (!Utilities.areObjectsEqual(companycode, defaultCompany == null ? null : defaultCompany.getCode())) {

                    OldCompany company = new OldCompany();
                    company.setChatAllowed(c1.isChatAllowed);
                    company.setCode(companycode);
                    company.setName(companyname);
                    company.setQueueAllowed(c1.isQueueAllowed);

                    //persist company delivered by AssistanceConfiguration
                    persistenceManager.setDefaultCompany(OldCompany.newCompanyFromOldCompany(company));
                }
            }

            else if (defaultCompany != null) {

                companycode = defaultCompany.getCode();
                companyname = defaultCompany.getName();
            }

            // Only non-empty values become extras, so the call activity sees absent extras rather
            // than empty strings.
            if (!Strings.isNullOrEmptyString(username)) {
                intent.putExtra("com.dorvano.client.operator", username);
            }

            if (!Strings.isNullOrEmptyString(firstname)) {
                intent.putExtra("com.dorvano.client.firstName", firstname);
            }

            if (!Strings.isNullOrEmptyString(lastname)) {
                intent.putExtra("com.dorvano.client.lastName", lastname);
            }

            if (!Strings.isNullOrEmptyString(companycode)) {
                intent.putExtra("com.dorvano.client.companyCode", companycode);
            }

            if (!Strings.isNullOrEmptyString(companyname)) {
                intent.putExtra("com.dorvano.client.companyName", companyname);
            }
        }

        else {

            OldOperator operator = PersistenceManager.getSharedInstance().loadCurrentOperator();

            // Without a persisted operator, the assistance is stopped through the network
            // interface, with an empty completion, and no call activity starts.
            if (operator == null) {

                Logger.logError(getLogTag(), "Failed to start assistance: missing expert.");

                OperatorCoreManager.getSharedInstance().getNetworkInterface().stopAssistance(false, new Blocks.SimpleCompletion((s, e) -> {
                }));

                return;
            }

            intent = new Intent(this, OperatorAssistanceActivity.class);

            bandwidth = (bandwidth != null) ? bandwidth : Bandwidth.newLowBandwidth();

            // The operator's own company is copied into the configuration, replacing any company
            // that came from the server.
            OldCompany company = operator.getCompany();

            String code = company.getCode();

            String name = company.getName();

            AssistanceConfiguration.Company c = new AssistanceConfiguration.Company();
            c.code = code;
            c.isChatAllowed = company.isChatAllowed();
            c.isQueueAllowed = company.isQueueAllowed();
            c.name = name;

            configuration.company = c;

            // Builds the assistance record that is serialized into the call intent.
            // onActivityResult later reads the same key back from the returned intent to find the
            // user's name.
            Assistance assistance = new Assistance();
            assistance.appVersion = configuration.appVersion;
            assistance.deviceModel = configuration.deviceModel;
            assistance.drawColor = configuration.drawingColor;

            Peer p = configuration.peer;
            if (p != null) {
                assistance.firstName = p.getFirstName();
                assistance.lastName = p.getLastName();
                assistance.userID = p.getUserName();
            }

            // Meeting state travels as strings: "true" or "false", and "host" or "lurker".
            assistance.meeting = configuration.isMeetingActive ? "true" : "false";
            assistance.meetingRole = configuration.isMeetingHost ? "host" : "lurker";
            assistance.operatingSystemType = configuration.operatingSystemType;
            assistance.operatingSystemVersion = configuration.operatingSystemVersion;
            assistance.uniqueID = configuration.uniqueID;

            String assistanceJSON = null;
            // If serialization fails, the JSON stays null and the extra is simply omitted.
            try {

                assistanceJSON = assistance.getInfo().toString();
            }

            catch (JSONException exception) {
            }

            if (!Strings.isNullOrEmptyString(assistanceJSON)) {
                intent.putExtra("com.dorvano.client.assistanceOperator", assistanceJSON);
                getIntent().putExtra("com.dorvano.client.assistanceOperator", assistanceJSON);
            }

            if (!Strings.isNullOrEmptyString(code)) {
                intent.putExtra("com.dorvano.client.companyCode", code);
            }

            if (!Strings.isNullOrEmptyString(name)) {
                intent.putExtra("com.dorvano.client.companyName", name);
            }

            // The operator's unique ID is always sent, while the first and last names are sent
            // only when non-empty.
            intent.putExtra("com.dorvano.client.operator", operator.getUniqueID());

            if (!Strings.isNullOrEmptyString(operator.getFirstName())) {
                intent.putExtra("com.dorvano.client.firstName", operator.getFirstName());
            }

            if (!Strings.isNullOrEmptyString(operator.getLastName())) {
                intent.putExtra("com.dorvano.client.lastName", operator.getLastName());
            }
        }

        intent.putExtra("com.dorvano.client.configuration", configuration);

        intent.setData(Uri.parse("https://webclient.example/"));

        // video width
        intent.putExtra("com.dorvano.client.videoWidth", bandwidth.getWidth());

        // video height
        intent.putExtra("com.dorvano.client.videoHeight", bandwidth.getHeight());

        // video bitrate
        intent.putExtra("com.dorvano.client.videoBitrate", bandwidth.getVideoBitRate());

        // audio bitrate
        intent.putExtra("com.dorvano.client.audioBitrate", bandwidth.getAudioBitRate());

        intent.putExtra("com.dorvano.client.googCPUOveruseDetectionEnabled", bandwidth.isCPUMonitoringEnabled());

        // Fixed call settings that do not depend on the configuration: video is on at 15 fps with
        // VP8, and audio uses OPUS with processing left on.
        intent.putExtra("com.dorvano.client.loopback", false);
        intent.putExtra("com.dorvano.client.videoCall", true);
        intent.putExtra("com.dorvano.client.videoFPS", 15);
        intent.putExtra("com.dorvano.client.videoCodec", "VP8");

        intent.putExtra("com.dorvano.client.hwCodecEnabled", true);

        intent.putExtra("com.dorvano.client.captureToTextureEnabled", false);
        intent.putExtra("com.dorvano.client.noAudioProcessingEnabled", false);
        intent.putExtra("com.dorvano.client.aecDumpEnabled", false);
        intent.putExtra("com.dorvano.client.openSLESEnabled", false);

        intent.putExtra("com.dorvano.client.audioCodec", "OPUS");

        intent.putExtra("com.dorvano.client.displayHUD", false);

        intent.putExtra("com.dorvano.client.tracing", false);

        intent.putExtra("com.dorvano.client.cmdLine", false);
        intent.putExtra("com.dorvano.client.runtime", 0);

        final List<String> permissions = Arrays.asList(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );

        final Intent assistanceIntent = intent;

        // The callback receives a map from permission to grant result. The call starts only if
        // every listed permission except WRITE_EXTERNAL_STORAGE was granted.
        AppPermissions.requestPermissionsIfNotGrantedYet(this, null, permissions, map -> {

            // every permission but WRITE_EXTERNAL_STORAGE is required
            for (String permission : permissions) {

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    continue;
                }

                // A permission missing from the map counts as denied. One denial returns without
                // starting the call or touching the AV flag.
                final Boolean granted = Utilities.replaceIfNull(map.get(permission), false);

                if (!granted) {
                    return;
                }
            }

            runOnUiThread(() -> {

                /// default pop-up toast
                Toast.makeText(OperatorActivity.this, R.string.connection_in_progress, Toast.LENGTH_LONG).show();
            });

            // Mark the AV session as active
            setAVSessionActive(true);

            // The result returns under REQUEST_CODE_CALL_ACTIVITY, which clears the AV flag and
            // records history.
            startActivityForResult(assistanceIntent, REQUEST_CODE_CALL_ACTIVITY);
        });
    }

    public void imageClicked(final OldChatMessage chatMessage) {

        // The dialog is attached to whichever activity is in the foreground, for example the call
        // screen during assistance, and falls back to this activity.
        Activity activity = AppDelegate.getInstance().getForegroundActivity();

        if (activity == null) {
            activity = this;
        }

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        builder.setTitle(R.string.chat_dialog_edit_image_title);

        final CharSequence[] items = new CharSequence[]{

                getString(R.string.chat_dialog_image_open),

                getString(R.string.chat_dialog_image_edit_and_send)
        };

        // Choice 0 opens the picture for viewing. Any other choice opens the image editor with the
        // message.
        builder.setItems(items, (dialog, which) -> {

            if (which == 0) {
                presentChatPictureFragmentForMessage(chatMessage);
            }

            else {
                presentChatPictureEditFragmentForMessage(chatMessage);
            }
        });

        builder.create().show();
    }

    /**
     * Same choice dialog for one-to-one channel messages. It routes to the O2O picture fragment
     * and the editor overloads.
     */
    public void imageClicked(final ChatO2OMessage chatMessage) {
        Activity activity = AppDelegate.getInstance().getForegroundActivity();

        if (activity == null) {
            activity = this;
        }

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        builder.setTitle(R.string.chat_dialog_edit_image_title);

        final CharSequence[] items = new CharSequence[]{
                getString(R.string.chat_dialog_image_open),
                getString(R.string.chat_dialog_image_edit_and_send)
        };

        builder.setItems(items, (dialog, which) -> {

            if (which == 0) {
                presentChatPictureFragmentForMessage(chatMessage);
            }

            else {
                presentChatPictureEditFragmentForMessage(chatMessage);
            }
        });

        builder.create().show();
    }

    /**
     * Present Chat Picture Fragment for Message
     */
    private void presentChatPictureEditFragmentForMessage(OldChatMessage chatMessage) {
        ImageEditorActivity.updatePicture(this, chatMessage);
    }

    private void presentChatPictureEditFragmentForMessage(ChatO2OMessage chatMessage) {
        ImageEditorActivity.updatePicture(this, chatMessage);
    }

    private void presentChatPictureFragmentForMessage(OldChatMessage chatMessage) {

        // The picture dialog fragment comes from the shared lazy fragments holder, so the same
        // instance serves every chat room picture.
        ChatPictureDialogFragment fragment = getFragments().chatPictureDialog.get();

        fragment.setMessage(chatMessage);

        Activity activity = AppDelegate.getInstance().getForegroundActivity();

        // During a call, the picture is shown as a dialog over the call activity. Otherwise it is
        // embedded in this activity's fragment stack.
        if (activity instanceof AssistanceActivity) {

            fragment.setShowsDialog(true);

            FragmentManager fragmentManager = ((AssistanceActivity) activity).getSupportFragmentManager();

            fragment.setShowsDialog(true);
            fragment.show(fragmentManager, "dialog");
        }

        else {

            fragment.setShowsDialog(false);

            FragmentStackController fragmentStackController = getFragmentStackController();

            // If the fragment is already in the stack, the stack is popped back to it instead of
            // pushing a duplicate entry.
            if (fragmentStackController.containsFragment(fragment)) {

                fragmentStackController.popUntil(fragment, false);
            }

            else {
                fragmentStackController.pushFragment(fragment);
            }

        }
    }


    private void presentChatPictureFragmentForMessage(ChatO2OMessage chatMessage) {

        // Uses the single lazily created O2O picture fragment. The fields are updated before it is
        // shown or re-shown.
        ChatO2OPictureFragment fragment = getChatO2OPictureFragment();

        fragment.setMessage(chatMessage);

        Activity activity = AppDelegate.getInstance().getForegroundActivity();

        if (activity instanceof AssistanceActivity) {

            fragment.setShowsDialog(true);

            FragmentManager fragmentManager = ((AssistanceActivity) activity).getSupportFragmentManager();

            fragment.setShowsDialog(true);
            fragment.show(fragmentManager, "dialog");
        }
        else {

            fragment.setShowsDialog(false);

            FragmentStackController fragmentStackController = getFragmentStackController();

            if (fragmentStackController.containsFragment(fragment)) {

                fragmentStackController.popUntil(fragment, false);
            }

            else {
                fragmentStackController.pushFragment(fragment);
            }
        }
    }

    public void presentCompanyPrivacyFragment(PrivacyInfo privacyInfo, final Blocks.SuccessBlock<PrivacyInfo> acceptBlock, final Blocks.Block denyBlock) {

        CustomerAssistanceCompanyPrivacyFragment fragment = getCompanyPrivacyFragment();

        // The info and both blocks are replaced on every call, so the latest request's callbacks
        // apply even if the fragment is already shown.
        fragment.setPrivacyInfo(privacyInfo);

        fragment.setAcceptBlock(acceptBlock);

        fragment.setDenyBlock(denyBlock);

        FragmentStackController fragmentStackController = getFragmentStackController();

        // If absent, the fragment is pushed. If present but not on top, the stack is popped back
        // to it. If already on top, only the updated fields take effect.
        if (!fragmentStackController.containsFragment(fragment)) {

            fragmentStackController.pushFragment(fragment);

            return;
        }

        Fragment topFragment = fragmentStackController.getTopFragment();

        if (topFragment != fragment) {

            fragmentStackController.popUntil(fragment, false);
        }
    }

    /**
     * Tap on Android Back Button
     */
    @Override
    public void onBackPressed() {

        FragmentStackController fragmentStackController = getFragmentStackController();

        // With fewer than two fragments, back finishes the activity with RESULT_OK. Otherwise it
        // pops the stack.
        if (fragmentStackController == null || fragmentStackController.getFragments().length < 2) {

            setResult(RESULT_OK);

            finish();

            return;
        }

        // While connecting or reconnecting, back always pops, even on the privacy screen.
        if (AppGlobals.isOperatorReconnecting() || AppGlobals.isOperatorConnecting()) {
            fragmentStackController.popTopFragment();
            return;
        }

        CustomerAssistanceCompanyPrivacyFragment companyPrivacyFragment = getCompanyPrivacyFragment();

        final Fragment topFragment = fragmentStackController.getTopFragment();

        // On the privacy screen, back is routed to onDisagreeButtonTapped instead of popping the
        // fragment.
        if (topFragment == companyPrivacyFragment) {

            onDisagreeButtonTapped(companyPrivacyFragment);
        }

        else {
            fragmentStackController.popTopFragment();
        }
    }

    private void sendDisconnect() {
        // Defaults to keeping push notifications enabled.
        sendDisconnect(true);
    }

    private void sendDisconnect (boolean shouldKeepPushNotificationsEnabled) {
        signOut(shouldKeepPushNotificationsEnabled);
    }

    /**
     * Helper method to set Action Bar title
     */
    public void setActionBarTitleCustom(String titleCustom) {

        // Hides the logo image and shows the text label, with the back icon as the up indicator.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(LayoutResourcesFactory.getSharedInstance().getLogo(this));

            Toolbar toolbar = findViewById(R.id.my_toolbar);
            ImageView actionBarLogo = toolbar.findViewById(R.id.actionbar_logo);
            actionBarLogo.setVisibility(View.GONE);

            // Customer Name or Home title
            TextView textView = toolbar.findViewById(R.id.actionbar_text);
            textView.setText(titleCustom != null ? titleCustom : "");
            textView.setVisibility(View.VISIBLE);

            actionBar.setHomeAsUpIndicator(LayoutResourcesFactory.getSharedInstance().getNavigationBackIcon(this));
        }
    }

    private void setActionBarLogo(Toolbar toolbar, LayoutResourcesFactory layoutResourcesFactory, boolean isConnected) {

        // Inverse of the title methods: the logo is shown and the text label is hidden.
        ImageView actionBarLogo = toolbar.findViewById(R.id.actionbar_logo);
        actionBarLogo.setImageDrawable(layoutResourcesFactory.getLogo(this, isConnected));
        actionBarLogo.setVisibility(View.VISIBLE);

        // Customer Name or Home title
        TextView textView = toolbar.findViewById(R.id.actionbar_text);
        textView.setVisibility(View.GONE);
    }

    /**
     * Callbacks from Fragments
     */
    @Override
    public void onSettingsSave(final String serverHost, final boolean isPrivacyAllowed) {

        final SettingsFragment fragment = getSettingsFragment();

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        // save to preferences
        persistenceManager.setPrivacyAllowed(isPrivacyAllowed);

        String existingServerHost = persistenceManager.getCustomServerHost();

        if (existingServerHost == null) {
            existingServerHost = "";
        }

        int index = existingServerHost.indexOf("://");

        if (index > -1) {
            existingServerHost = existingServerHost.substring(index + 3);
        }

        // the server host has been actually changed
        if (!serverHost.equals(existingServerHost)) {

            fragment.setIndicatorHidden(false);

            final Expert currentExpert = OperatorCoreManager.getSharedInstance().getOperator();

            // A new host is validated by the core manager. On success, the default company and
            // skin are cleared, the start tab is shown, and the expert captured before the change
            // signs in again. On failure, a dialog appears. The third block hides the progress
            // indicator again.
            OperatorCoreManager.getSharedInstance().changeServerHost(serverHost, new Blocks.SimpleCompletion(

                    () -> runOnUiThread(() -> {

                        PersistenceManager persistenceManager1 = PersistenceManager.getSharedInstance();

                        persistenceManager1.setDefaultCompany(null);

                        AppSkin.removeSkin(null);

                        displayView(R.id.start_tab_button);
                        mNavigation.setSelectedItemId(R.id.start_tab_button);

                        signIn(currentExpert);
                    }),

                    e -> runOnUiThread(() -> {

                        AlertDialog.Builder builder = new AlertDialog.Builder(OperatorActivity.this);
                        builder.setTitle(R.string.general_error);
                        builder.setMessage(R.string.error_network_server_host_failure_reason_not_validated);
                        builder.setPositiveButton(R.string.general_ok, null);

                        builder.create().show();

                    }),

                    () -> runOnUiThread(() -> fragment.setIndicatorHidden(true))
            ));
        }

        else {

            // An unchanged host simply closes the settings screen.
            FragmentStackController fragmentStackController = getFragmentStackController();

            fragmentStackController.popTopFragment();
        }
    }

    @Override
    public void onSettingsSave() {
        SettingsFragment fragment = getSettingsFragment();
        // The settings screen keeps the host as an https page URI and the privacy flag as its
        // tertiary switch.
        Uri pageUri = fragment.getPageUri();
        String serverHost = (pageUri != null ? pageUri.getHost() : null);
        onSettingsSave(serverHost != null ? serverHost : "", fragment.isTertiaryEnabled());
    }

    /**
     * The account, GPS, email, home, login, registration, company and validation callbacks below
     * have empty bodies, so those fragment events do nothing in this activity.
     */
    @Override
    public void onAccountAddUser() {
    }

    @Override
    public void onAccountDeleteUser(OldCustomer user) {
    }

    @Override
    public void onAccountGetList() {
    }

    @Override
    public void onAccountUserSelected(OldCustomer user) {
    }

    @Override
    public void onGetGPS() {
    }

    @Override
    public void onCheckEmail(String email) {
    }

    @Override
    public void onChatSendMessage(OldChatMessage chatMessage) {

        // Sending a message reopens the throttle, so the next typing after a send notifies the
        // customer at once.
        runOnUiThread(() -> chatUserWritingNotificationEnabled = true);
    }

    @Override
    public void onChatWritingChanged(CustomerChatFragment fragment, boolean chatWriting) {
        // The chat fragment's receiver code is used as the notification target. An empty code
        // means no notification.
        String senderCode = fragment.getReceiver();
        if (!Strings.isNullOrEmptyString(senderCode)) {
            runOnUiThread(() -> setChatUserWriting(chatWriting, senderCode));
        }
    }

    @Override
    public void onChatRoomTranslationSettingsUpdated(OperatorCoreManager sender, ChatRoomTranslationSettings settings) {
    }

    @Override
    public void onConnectionEnd(int vote) {
    }

    @Override
    public void onHistoryGetList() {
    }

    @Override
    public void onHomeAccounts() {
    }

    @Override
    public void onHomeChat() {
    }

    @Override
    public void onHomeChat(String companyCode, String companyName) {
    }

    @Override
    public void onHomeCompany() {
    }

    @Override
    public void onHomeQueue() {
    }

    @Override
    public void onHomeQueue(String companyCode, String companyName) {
    }

    @Override
    public void onLogin(String email, String password) {

    }

    @Override
    public void onLoginRecoverPassword() {
    }

    @Override
    public void onPasswordRecovery(String email) {
    }

    @Override
    public void onPrivacyAccept(PrivacyInfo privacyInfo) {
    }

    @Override
    public void onRegisterEmail() {
    }

    @Override
    public void onRegisterGoogle() {
    }

    @Override
    public void onRegisterSMSCode(String smsCode) {

    }

    @Override
    public void onRegistration(String firstName, String lastName) {
    }

    @Override
    public void onSelectCompanyGetList(String searchString) {
    }

    @Override
    public void onSelectCompanyInvite() {
    }

    @Override
    public void onSelectCompanySelected(Company company) {
    }

    @Override
    public void onValidate() {
    }

    @Override
    public void onValidateCheckEmail() {
    }

    /**
     * Back and the home button route here when the privacy fragment is on top. The body is empty.
     */
    @Override
    public void onDisagreeButtonTapped(CustomerAssistanceCompanyPrivacyFragment fragment) {
    }

    @Override
    public void onAgreeButtonTapped(CustomerAssistanceCompanyPrivacyFragment fragment) {
    }

    @Override
    public void onWelcomeReady() {
    }

    @Override
    public void openURLString(CustomerAssistanceCompanyPrivacyFragment fragment, String urlString) {
    }

    @Override
    public void sendCheckSessionId(SessionCode sessionId) {
    }

    @Override
    public void onPrepareFragment(final ActivityFragments activityFragments, final com.dorvano.client.layout.fragments.Fragment fragment) {
    }

    /**
     * Setup the menu items for this app on Drawer Bar.
     */
    protected void setupDrawerItems() {

        // Both collections are cleared first, because this runs on each drawer build. Without
        // clearing, every skin change would duplicate the items.
        mainActions.clear();

        childActions.clear();

        final LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

        int backgroundColor = 0;

        try {
            backgroundColor = layoutResourcesFactory.getTopBarBackgroundColor(this);
        }

        catch (NullPointerException | Resources.NotFoundException e) {

            Logger.logError(getLogTag(), "Failed to get drawer bar color.", e);
        }

        // The first header uses the logo and top bar colour. A failed colour lookup leaves the
        // colour at 0.
        mainActions.add(new DrawerHeader(layoutResourcesFactory.getLogo(this), backgroundColor));

        Resources res = getResources();

        if (res != null) {

            try {
                // The second header, with no logo, uses the operator drawer background colour, or
                // 0 if the resource is missing.
                backgroundColor = ResourcesCompat.getColor(res, R.color.drawer_background_operator, null);
            }

            catch (Resources.NotFoundException e) {

                Logger.logError(getLogTag(), "Failed to get drawer background color.", e);

                backgroundColor = 0;
            }

        }

        mainActions.add(new DrawerHeader(null, backgroundColor));

        // Sign out item
        List<DrawerItem> signoutList = new ArrayList<>(6);
        // The sign-out item only finishes with RESULT_OK. It makes no sign-out request itself.
        signoutList.add(new DrawerItem(getString(R.string.menu_button_operator_logout),
                getString(R.string.voice_command_menu_operator_sign_out),
                () -> {
                    setResult(RESULT_OK);
                    finish();
                }));
        childActions.put(DRAWER_GROUP_0, signoutList);



        // Settings related items
        List<DrawerItem> settingList = new ArrayList<>(6);

        // SETTINGS
        settingList.add(new DrawerItem(getString(R.string.menu_button_options),
                getString(R.string.menu_button_options),
                this::onActionSettings));

        // HELP
        settingList.add(new DrawerItem(getString(R.string.general_help),
                getString(R.string.general_help),
                this::onActionHelp));

        // ABOUT
        settingList.add(new DrawerItem(getString(R.string.menu_button_about),
                getString(R.string.voice_command_menu_about),
                this::onActionAbout));

        // PRIVACY
        settingList.add(new DrawerItem(getString(R.string.menu_button_privacy),
                getString(R.string.menu_button_privacy),
                this::onActionPrivacy));

        // TERMS AND CONDITIONS
        settingList.add(new DrawerItem(getString(R.string.menu_button_terms_and_conditions),
                getString(R.string.voice_command_menu_terms),
                this::onActionTerms));

        childActions.put(DRAWER_GROUP_1, settingList);
    }

    /**
     * Prepares the options menu only once the drawer layout is available
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        DrawerLayout drawerLayout = getDrawerLayout();

        // Returning false before the drawer exists keeps the options menu hidden during early
        // setup.
        if (drawerLayout == null) {
            return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle item selection of the options menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer's visibility is read before the toggle handles the item. If the toggle
        // consumes the tap while the drawer was closed, the drawer is opened explicitly.
        final boolean wasDrawerVisible = getDrawerLayout().isDrawerVisible(Gravity.START);

        if (getDrawerToggle().onOptionsItemSelected(item)) {
            if (!wasDrawerVisible) {
                getDrawerLayout().openDrawer(Gravity.START);
            }
            return true;
        }

        // The home button behaves like back and also hides the soft keyboard.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

            AppDelegate.hideKeyboard(this);

            return true;
        }

        if (getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            case android.R.id.home:
                AppDelegate.hideKeyboard(this);

                final FragmentStackController fragmentStackController = getFragmentStackController();

                Fragment fragment = fragmentStackController.getTopFragment();

                if (fragment == getCompanyPrivacyFragment()) {
                    onDisagreeButtonTapped((CustomerAssistanceCompanyPrivacyFragment) fragment);
                }
                else {
                    fragmentStackController.popTopFragment();
                }

                return true;

            // Add-account calls onAccountAddUser, which has an empty body. The favourite items
            // return false so they are not consumed here.
            case R.id.action_add_account:
                onAccountAddUser();
                return true;

            case R.id.action_favourite_off:
            case R.id.action_favourite_on:
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onActionSettings() {
        final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();
        SettingsFragment fragment = getSettingsFragment();
        fragment.setTertiaryEnabled(persistenceManager.isPrivacyAllowed());
        String serverHost = persistenceManager.getCustomServerHost();
        fragment.setPageUri(TextUtils.isEmpty(serverHost) ? null
                : Uri.parse(serverHost.contains("://") ? serverHost : "https://" + serverHost));

        final FragmentStackController fragmentStackController = getFragmentStackController();
        
        fragmentStackController.pushFragment(fragment);
        
        fragmentStackController.refreshTopFragment();
    }

    private void onActionAbout() {
        final AboutFragment fragment = getFragments().about.get();
        
        final FragmentStackController fragmentStackController = getFragmentStackController();
        
        // About is pushed only if it is not already in the stack, and the top is refreshed either
        // way.
        if (!fragmentStackController.containsFragment(fragment)) {
            fragmentStackController.pushFragment(fragment);
        }
        
        fragmentStackController.refreshTopFragment();
    }

    private void onActionTerms() {

        final FragmentStackController fragmentStackController = getFragmentStackController();

        PrivacyAndTermsFragment fragment = getTermsFragment();

        // Terms is pushed on every selection, unlike About and Help, which check the stack first.
        fragmentStackController.pushFragment(fragment);

        fragmentStackController.refreshTopFragment();
    }

    private void onActionHelp() {
        final HelpFragment fragment = getFragments().help.get();

        final FragmentStackController fragmentStackController = getFragmentStackController();

        if (!fragmentStackController.containsFragment(fragment)) {
            fragmentStackController.pushFragment(fragment);
        }

        fragmentStackController.refreshTopFragment();
    }

    private void onActionPrivacy() {

        final FragmentStackController fragmentStackController = getFragmentStackController();

        PrivacyAndTermsFragment fragment = getPrivacyFragment();

        // Privacy is also pushed on every selection and then refreshed.
        fragmentStackController.pushFragment(fragment);

        fragmentStackController.refreshTopFragment();
    }

    private void updateNetworkReachabilityWarningVisibility() {
        boolean shouldBeVisible = isHavingNetworkIssues();

        if (mActionBarMessageContainer != null) {
            // The banner follows isHavingNetworkIssues. Calls made before the banner view exists
            // are skipped.
            mActionBarMessageContainer.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onApplicationDidChangeState(BackgroundStateMonitor sender, BackgroundStateMonitor.BackgroundState newState, BackgroundStateMonitor.BackgroundState oldState) {

    }

    @Override
    public void onApplicationDidEnterBackground(BackgroundStateMonitor sender) {
        // The operator is signed out on backgrounding, keeping push notifications enabled, unless
        // a call or an image fetch is in progress. The flag makes the next foreground transition
        // sign in again.
        if (!isAVSessionActive() && !isFetchingChatImage()) {
            mShouldReconnectOnApplicationWillEnterForeground = true;

            sendDisconnect(true);

        }
    }

    @Override
    public void onApplicationDidEnterForeground(BackgroundStateMonitor sender) {

        // Reconnects only after a sign-out caused by backgrounding, with no call active and no
        // connection already under way. The flag is cleared first, so this runs once.
        if (!isAVSessionActive() && mShouldReconnectOnApplicationWillEnterForeground && !AppGlobals.isOperatorConnecting()) {
            mShouldReconnectOnApplicationWillEnterForeground = false;

            AppGlobals.setOperatorReconnecting(true);

            final OldOperator currentOperator = PersistenceManager.getSharedInstance().loadCurrentOperator();

            // The persisted operator is converted to an Expert. signIn finishes the activity when
            // it receives null.
            signIn(OldOperator.newExpertFromOldOperator(currentOperator));
        }
    }

    @Override
    public void onAppSkinAppliedChanged(LayoutResourcesFactory layoutResourcesFactory, boolean isSkinApplied) {

        // Skin changes can arrive off the UI thread, so the rebuild is posted there.
        runOnUiThread(this::updateLayout);
    }

    @Override
    public void onAppSkinChanged(LayoutResourcesFactory layoutResourcesFactory) {

        runOnUiThread(this::updateLayout);
    }

    protected void updateLayout() {

        // The drawer is rebuilt first so that updateActionBar and the later updateDrawer calls
        // find the new toggle.
        setupNavigationDrawer();

        updateActionBar();

        updateStatusBar();
    }

    private static OldChatMessage responseChatMessage(OldChatMessage message, boolean succeeded, Object result, Throwable error) {

        Context c = AppRoot.getSharedContext();

        // A failed send is logged and yields null. A null result also yields null.
        if (!succeeded) {

            Logger.logError(c, "Failed to send chat message.", error);

            return null;
        }

        if (result == null) {
            return null;
        }

        OldChatMessage responseMessage = null;

        if (result instanceof JSONObject) {

            JSONObject jsonObject = (JSONObject) result;

            // A JSON response must carry a non-empty chatmsgid. Without one, the send is treated
            // as having no response message.
            String id = JSON.optString(jsonObject, "chatmsgid");

            if (Strings.isNullOrEmptyString(id)) {
                return null;
            }

            byte[] data;

            if (message.getDataType() == OldChatMessage.Type.IMAGE) {

                final String thumbnail = JSON.optString(jsonObject, "thumbnail");

                if (Strings.isNullOrEmptyString(thumbnail)) {
                    return null;
                }

                // Image messages take their data from the decoded base64 thumbnail in the response
                // instead of the local bytes.
                data = Base64.decode(thumbnail, Base64.DEFAULT);

                // Renames the locally stored image from the message's unique ID to the server ID.
                // Failures one to five each log and sleep 1000 ms, and the sixth failure gives up.
                // That is at most six attempts and five seconds of blocking on the calling thread.
                // Giving up still returns the message.
                int i = 0;

                // rename the stored image to the server id, retrying a few times on failure
                for (; ; ) {

                    try {

                        ImagesStore.moveImage(AppRoot.getSharedContext(), message.getUniqueID(), "chat", id, "chat");

                    }

                    catch (com.jackfelle.jfkit.data.Error e) {

                        String message1 = String.format(Locale.US, "Failed to rename chat message stored image due to error '%s'.", e);

                        Logger.logError(AppRoot.getSharedContext(), message1);

                        int j = i++;

                        if (j >= 5) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        }

                        catch (InterruptedException e1) {

                            String message2 = String.format(Locale.US, "Interrupted thread while waiting before attempting to move chat message image again due to error '%s'.", e1);

                            Logger.logWarning(AppRoot.getSharedContext(), message2);
                        }

                        continue;
                    }

                    break;
                }
            }

            else {
                data = message.getData();
            }

            OldChatMessageTranslation translation;
            try {
                // The translation is optional. A malformed one is logged and treated as absent, so
                // the message is still returned.
                if (jsonObject.has("translation")){
                    translation = OldChatMessageTranslation.fromJson(JSON.getJSONObject(jsonObject, "translation"));
                } else {
                    translation = null;
                }
            } catch (JSONException e) {
                Logger.logError(OperatorActivity.class, "onAck Failed to parse chat translation JSON.", e);
                translation = null;
            }
            
            // Keeps every field of the sent message except the ID, the data and the state, which
            // becomes SERVER.
            responseMessage = new OldChatMessage(id, message.getDataType(), data, message.getRecipient(), message.getSender(), message.getDate(), message.getCompanyCode(), message.getUserCode(), OldChatMessage.State.SERVER);
            responseMessage.setTranslation(translation);
            
        }

        else if (result instanceof OldChatMessage) {
            responseMessage = (OldChatMessage) result;
        }

        if (responseMessage == null) {
            return null;
        }

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        // The local copy is swapped for the server copy only when operator mode is not active. In
        // operator mode the store is left untouched.
        if (!persistenceManager.isOperatorModeActive()) {
            ChatRoomsStore.removeMessage(message);
            ChatRoomsStore.insertMessage(responseMessage);
        }

        return responseMessage;
    }

    @Override
    public OldChatMessage responseSendChatMessage(OldChatMessage message, boolean succeeded, Object result, Throwable error) {
        return responseChatMessage(message, succeeded, result, error);
    }

    @Override
    public void presentPictureFragmentForMessage(CustomerChatFragment fragment, OldChatMessage message) {

        imageClicked(message);
    }

    @Override
    public void presentPictureFragmentForMessage(OperatorChatChannelFragment fragment, ChatO2OMessage message) {

        imageClicked(message);
    }

    public void copyTextToClipboard(String content) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {

            // The label and the text are the same string.
            ClipData clip = ClipData.newPlainText(content, content);

            clipboard.setPrimaryClip(clip);

            Toast toast = Toast.makeText(this, "Copied to the clipboard.", Toast.LENGTH_SHORT);

            toast.show();
        }
    }

    @Override
    public ChatPictureDialogFragment getChatPictureFragment() {
        return getFragments().chatPictureDialog.get();
    }

    private void updateUpButtonContentDescription() {

        final DrawerLayout drawerLayout = getDrawerLayout();

        if (drawerLayout != null) {
            // Without a drawer layout, the description is left unchanged.
            updateUpButtonContentDescription(drawerLayout.isDrawerOpen(Gravity.START));
        }
    }

    private void updateUpButtonContentDescription(boolean isDrawerOpen) {

        // Applies only when the smart-glasses voice flag is set. On the tab roots, the description
        // names the drawer action opposite to its current state; elsewhere it is "back".
        if (!AppGlobals.SMARTGLASSES_WEARML_READY) {
            return;
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        final boolean isDisplayingHomeFragment = isDisplayingHomeFragment();

        int resId;

        if (isDisplayingHomeFragment) {
            resId = isDrawerOpen ? R.string.drawer_close : R.string.drawer_open;
        }

        else {
            resId = R.string.general_back;
        }

        String contentDescription = getString(resId);

        String description = WearML.prepareVoiceCommand(contentDescription);

        actionBar.setHomeActionContentDescription(description);
    }

    // Bottom nav bar
    private void updateChatChannels() {
        // The operators badge is updated only after a successful refresh. A failure is just
        // logged.
        final OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        operatorCoreManager.updateChatChannels(new Blocks.SimpleCompletion(

                this::updateOperatorsTabBadge,

                e -> Logger.logError(getLogTag(), "Failed to update chat channels.", e)
        ));
    }

    public void updateOperatorsTabBadge() {
        // Uses the core manager's current channel list, so calling this before channels are loaded
        // shows no badge.
        int count = getCountUnreadedMessages(OperatorCoreManager.getSharedInstance().getChatChannels());
        updateOperatorsTabBadge(count);
    }

    public void updateOperatorsTabBadge(int badgeCount) {
        if (mNavigation != null) {
            // Existing BadgeView children are removed first, so badges never stack. A count of 0
            // leaves none, and a count of 3 adds one badge reading "3".
            runOnUiThread(() -> {
                BottomNavigationItemView itemView = mNavigation.findViewById(R.id.operators_tab_button);
                for (int i = 0; i < itemView.getChildCount(); i++) {
                    View view = itemView.getChildAt(i);
                    if (view instanceof BadgeView) {
                        itemView.removeView(view);
                    }
                }
                if (badgeCount > 0) {
                    BadgeView badgeView = new BadgeView(OperatorActivity.this);
                    badgeView.setText(String.valueOf(badgeCount));
                    badgeView.refreshDrawableState();
                    badgeView.setBadgePosition(2);
                    badgeView.setBadgeMargin(105, 15);
                    badgeView.show();

                    itemView.addView(badgeView);
                }
            });
        }
    }

    private OperatorHomeKeyboardFragment getHomeOperatorSessionCodeFragment() {

        if (mHomeOperatorSessionCodeFragment == null) {

            mHomeOperatorSessionCodeFragment = OperatorHomeKeyboardFragment.newInstance();
        }

        return mHomeOperatorSessionCodeFragment;
    }

    private OperatorHomeHistoryFragment getHomeOperatorRecentSessionCodesFragment() {

        if (mHomeOperatorRecentSessionCodesFragment == null) {

            mHomeOperatorRecentSessionCodesFragment = OperatorHomeHistoryFragment.newInstance();
        }

        return mHomeOperatorRecentSessionCodesFragment;
    }

    public OperatorChatRoomFragment getUserChatFragment(OperatorClientsItem item) {

        // A null item returns the cached fragment when there is one. A non-null item always
        // creates a new fragment and replaces the cache, so later typing and message updates go to
        // the room opened last.
        if (item == null && mUserChatFragment != null)
            return mUserChatFragment;

        mUserChatFragment = OperatorChatRoomFragment.newInstance(item);
        return mUserChatFragment;
    }

    private boolean displayView(int viewId) {
        FragmentStackController fragmentStackController = getFragmentStackController();
        // Each tab replaces the whole stack with its single root fragment, dropping any pushed
        // screens. The users tab does not hide the white screen. An unknown ID leaves the stack
        // unchanged.
        switch (viewId) {
            case R.id.start_tab_button:
                hideWhiteScreen();
                fragmentStackController.setFragments(new com.dorvano.client.layout.fragments.Fragment[]{getHomeOperatorFragment()});
                break;
            case R.id.users_tab_button:
                fragmentStackController.setFragments(new com.dorvano.client.layout.fragments.Fragment[]{getUserFragment()});
                break;
            case R.id.operators_tab_button:
                hideWhiteScreen();
                fragmentStackController.setFragments(new com.dorvano.client.layout.fragments.Fragment[]{getOperatorsFrament()});
                break;
        }

        return true;
    }

    /**
     * Relays core manager events to the owning activity through execute. Most events are posted to
     * the UI thread. Reconnect changes call setHavingNetworkIssues directly, because it posts its
     * own UI work.
     */
    private static class OperatorCoreManagerObserver extends OperatorCoreManager.BaseObserver<OperatorActivity> {

        public OperatorCoreManagerObserver(OperatorActivity owner) {
            super(owner);
        }

        @Override
        public void onChatChannelsChanged(final OperatorCoreManager sender, final List<ChatChannel> newList, final List<ChatChannel> oldList) {
            execute(activity -> activity.runOnUiThread(() -> activity.updateOperatorsTabBadge(activity.getCountUnreadedMessages(newList))));
        }

        @Override
        public void onChatChannelUpdated(OperatorCoreManager sender, ChatChannel chatChannel) {
            // The sender's full channel list is recounted, because a single updated channel does
            // not give the total.
            execute(activity -> activity.runOnUiThread(() -> activity.updateOperatorsTabBadge(activity.getCountUnreadedMessages(sender.getChatChannels()))));
        }

        @Override
        public void onChatRoomMessageReceived(final OperatorCoreManager sender, final ChatRoomMessage message, final String companyName, final boolean shouldHandleAsNotification) {
            execute(activity -> activity.runOnUiThread(() -> activity.handleChatRoomMessageReceived(message, companyName, shouldHandleAsNotification)));
        }

        @Override
        public void onChatRoomMessagesWaiting(final OperatorCoreManager sender, final WaitingMessage message) {
            execute(activity -> activity.runOnUiThread(() -> activity.handleMessagesWaiting(message)));
        }

        @Override
        public void onQueuedCustomersUpdated(OperatorCoreManager sender, final List<QueuedCustomer> newList, List<QueuedCustomer> oldList) {
            execute(activity -> activity.runOnUiThread(() -> activity.updateQueuedCustomers(newList)));
        }

        @Override
        public void onReconnectingChanged(OperatorCoreManager sender, final boolean isReconnecting) {
            execute(activity -> activity.setHavingNetworkIssues(isReconnecting));
        }
    }

    public void presentCustomerInvitationScreen() {
        final OperatorCustomerInvitationFragment customerInvitationFragment = getCustomerInvitationFragment().get();
        // Pushes the invitation fragment each time. The Optional returns the same instance after
        // the first call.
        getFragmentStackController().pushFragment(customerInvitationFragment);
    }

    public void presentHomeOperatorSessionCodeFragment() {
        OperatorHomeKeyboardFragment fragment = getHomeOperatorSessionCodeFragment();
        getFragmentStackController().pushFragment(fragment);
    }

    public void presentHomeOperatorRecentSessionCodesFragment() {
        OperatorHomeHistoryFragment fragment = getHomeOperatorRecentSessionCodesFragment();
        getFragmentStackController().pushFragment(fragment);
    }

    public void presentUserChatFragment(OperatorClientsItem item) {
        // The storage permission is requested first. The chat room is pushed once the request
        // completes; the granted value is not read.
        AppPermissions.requestPermissionIfNotGrantedYet(this, null, Manifest.permission.READ_EXTERNAL_STORAGE, granted -> runOnUiThread(() -> {
            OperatorChatRoomFragment fragment = getUserChatFragment(item);
            getFragmentStackController().pushFragment(fragment);
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();

        updateActionBar();
    }

    @Override
    public void onListFragmentInteraction(OperatorClientsItem item) {
        // Blocks only the case where the persisted operator's customer numeric ID equals the
        // item's client numeric ID. For example, 42 against 42 shows the alert, while 42 against 7
        // opens the chat. A missing operator or a null ID opens the chat.
        OldOperator operator = PersistenceManager.getSharedInstance().loadCurrentOperator();

        // the operator cannot browse the chat of its own customer account
        boolean canBrowseAsSameUser = false;
        if (operator != null) {
            String numericID = operator.getCustomerNumericID();
            if (numericID == null || !numericID.equals(item.getClientNumericID())) {
                canBrowseAsSameUser = true;
            }
        } else {
            canBrowseAsSameUser = true;
        }

        if (canBrowseAsSameUser) {
            presentUserChatFragment(item);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.cannot_browse_chat_alert_title);
            builder.setMessage(R.string.cannot_browse_chat_alert_message);
            builder.setPositiveButton(R.string.general_ok, (dialog, which) -> {
            });
            builder.create().show();
        }
    }

    public void setRecentSessionButtonHidden(boolean hidden) {
        if (mOptionsMenu == null) {
            return;
        }

        // Toggles the other_actions item. It has no effect before the menu is created.
        MenuItem item = mOptionsMenu.findItem(R.id.other_actions);

        if (item != null) {
            item.setVisible(!hidden);
        }
    }

    public void hideWhiteScreen() {
        // The flag is cleared right away, and the posted block checks it again together with the
        // install wait. A showWhiteScreen call in between, or a pending install intent, keeps the
        // screen up.
        mShouldShowWhiteScreen = false;
        runOnUiThread(() -> {
            if (!mShouldShowWhiteScreen && !mWaitingForInstallIntent) {
                mNavigation.setVisibility(View.VISIBLE);
                setRecentSessionButtonHidden(false);
                View whiteScreen = findViewById(R.id.white_screen_operator);
                if (whiteScreen != null) {
                    whiteScreen.setVisibility(View.GONE);
                    updateStatusBar();
                }
            }
        }, 1000);
    }

    public void showWhiteScreen(boolean loading) {
        ViewGroup whiteScreen = findViewById(R.id.white_screen_operator);

        // Depends on the layout's structure: the first child must be a ViewGroup whose second
        // child is the TextView.
        ViewGroup v1 = ((ViewGroup) whiteScreen.getChildAt(0));
        TextView textView = (TextView) v1.getChildAt(1);

        // Loading shows a light translucent screen with "please wait". Otherwise a dark screen
        // shows the server-wait text.
        if(loading){
            whiteScreen.setBackgroundColor(getResources().getColor(R.color.ActyWhiteAlfa40));
            v1.setBackgroundColor(getResources().getColor(R.color.ActyWhiteAlfa40));
            textView.setTextColor(getResources().getColor(R.color.ActyBlackOperator));
            textView.setText(R.string.general_please_wait);
        } else {
            whiteScreen.setBackgroundColor(getResources().getColor(R.color.ActyBlackOperator));
            v1.setBackgroundColor(getResources().getColor(R.color.ActyBlackOperator));
            textView.setTextColor(getResources().getColor(R.color.ActyWhiteAlfa40));
            textView.setText(R.string.general_please_wait_server);
        }
        // Raising the flag here cancels any hide that is still pending. The bottom bar and
        // recent-session button are hidden while the screen is shown.
        mShouldShowWhiteScreen = true;
        mNavigation.setVisibility(View.GONE);
        setRecentSessionButtonHidden(true);
        whiteScreen.setVisibility(View.VISIBLE);
        updateStatusBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so setRecentSessionButtonHidden can reach its items later.
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    protected void fetchChatRoomsStatus() {

        final OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();

        final Expert expert = operatorCoreManager.getOperator();

        // Both the operator and a non-empty web token are needed. Either missing is logged and
        // nothing is fetched.
        if (expert == null) {

            Logger.logError(getLogTag(), "Failed to fetch chat rooms status: missing operator.");

            return;
        }

        final String webToken = expert.webToken;

        if (Strings.isNullOrEmptyString(webToken)) {

            Logger.logError(getLogTag(), "Failed to fetch chat rooms status: missing webToken.");

            return;
        }

        operatorCoreManager.getNetworkInterface().fetchChatRoomsStatus(expert.userName, webToken, new Blocks.Completion<>(

                chatRoomsStatus -> {
                    runOnUiThread(() -> {
                        // The count is stored first and then read back for the users tab badge, on
                        // the UI thread.
                        setNumMsgs(chatRoomsStatus.getNumMsgs());
                        BottomNavigationItemView itemView = mNavigation.findViewById(R.id.users_tab_button);
                        TabBadges.setCount(itemView, getNumMsgs());
                    });
                },

                e -> Logger.logError(getLogTag(), "Failed to fetch chat rooms status.", e)
        ));

    }

    private int getCountUnreadedMessages(List<ChatChannel> chatChannels) {
        int unreadMessageCount = 0;
        // A null list counts as 0. Otherwise each channel's unread count is summed.
        if (chatChannels != null) {
            for (ChatChannel channel : chatChannels) {
                unreadMessageCount += channel.getUnreadMessagesCount();
            }
        }
        return unreadMessageCount;
    }

    public void setActionBarTitleWithoutIconCustom(String titleCustom) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Same as setActionBarTitleCustom except that logo display is turned off and no logo
            // is set.
            actionBar.setDisplayUseLogoEnabled(false);

            Toolbar toolbar = findViewById(R.id.my_toolbar);

            ImageView actionBarLogo = toolbar.findViewById(R.id.actionbar_logo);
            actionBarLogo.setVisibility(View.GONE);

            // Customer Name or Home title
            TextView textView = toolbar.findViewById(R.id.actionbar_text);
            textView.setText(titleCustom != null ? titleCustom : "");
            textView.setVisibility(View.VISIBLE);

            actionBar.setHomeAsUpIndicator(LayoutResourcesFactory.getSharedInstance().getNavigationBackIcon(this));
        }
    }

    private void updateQueuedCustomers() {
        OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        // Uses the core manager's current queue, read once at creation.
        List<QueuedCustomer> queuedCustomers = operatorCoreManager.getQueuedCustomers();

        updateQueuedCustomers(queuedCustomers);
    }

    private void updateQueuedCustomers(List<QueuedCustomer> queuedCustomers) {
        // The fragment gets the list before the navigation check, so the data is kept even when
        // called before the bottom bar exists.
        getHomeOperatorFragment().setQueuedCustomers(queuedCustomers);

        if (mNavigation == null) {
            return;
        }

        BottomNavigationItemView itemView = mNavigation.findViewById(R.id.start_tab_button);

        if (itemView != null) {
            // The start tab badge is the number of queued customers.
            TabBadges.setCount(itemView, queuedCustomers.size());
        }
    }

    private void signIn(final Expert currentOperator) {

        // With no operator there is nothing to sign in. Reconnecting is cleared and the activity
        // finishes with RESULT_OK.
        if (currentOperator == null) {

            AppGlobals.setOperatorReconnecting(false);

            setResult(RESULT_OK);
            finish();

            return;
        }

        // The connecting flag disables up and home in updateActionBar until onSignedIn or
        // onFailedToSignIn clears it.
        AppGlobals.setOperatorConnecting(true);

        final OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();

        operatorCoreManager.signIn(currentOperator, new Blocks.Completion<>(

                this::onSignedIn,

                error -> onFailedToSignIn(error, currentOperator)
        ));
    }

    private void onSignedIn(Expert operator) {

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        // The signed-in operator is persisted before the flags change, so a later foreground
        // reconnect loads this copy.
        persistenceManager.saveCurrentOperator(OldOperator.newOldOperatorFromExpert(operator));

        AppGlobals.setOperatorConnected(true);
        AppGlobals.setOperatorConnecting(false);
        AppGlobals.setOperatorReconnecting(false);

        runOnUiThread(this::updateActionBar);
    }

    /**
     * Ensures at most one retry loop runs after socket failures. It is read and written through
     * synchronized accessors.
     */
    private boolean _waitingToRetrySignInAfterNetworkIssuesAreSolved;

    private synchronized boolean isWaitingToRetrySignInAfterNetworkIssuesAreSolved() {
        return _waitingToRetrySignInAfterNetworkIssuesAreSolved;
    }

    private synchronized void setWaitingToRetrySignInAfterNetworkIssuesAreSolved(boolean waitingToRetrySignInAfterNetworkIssuesAreSolved) {
        _waitingToRetrySignInAfterNetworkIssuesAreSolved = waitingToRetrySignInAfterNetworkIssuesAreSolved;
    }

    private void signInAfterNetworkIssuesAreSolved(final Expert expert) {
        // While network issues persist, this re-posts itself every 1000 ms through a weak
        // reference. Once they clear, the waiting flag is reset and signIn runs.
        if (isHavingNetworkIssues()) {
            WeakReference<OperatorActivity> reference = new WeakReference<>(this);
            Handlers.runOnMainHandler(() -> {
                OperatorActivity activity = reference.get();
                if (activity != null) {
                    activity.signInAfterNetworkIssuesAreSolved(expert);
                }
            }, 1000);
            return;
        }
        setWaitingToRetrySignInAfterNetworkIssuesAreSolved(false);
        signIn(expert);
    }

    private void onFailedToSignIn(Throwable error, final Expert expert) {

        // All three connection flags are cleared before the error is examined, so the UI leaves
        // the connecting state even when no dialog appears.
        AppGlobals.setOperatorConnected(false);
        AppGlobals.setOperatorConnecting(false);
        AppGlobals.setOperatorReconnecting(false);

        com.jackfelle.jfkit.data.Error jfError = Utilities.filterByType(error, com.jackfelle.jfkit.data.Error.class);
        if (jfError == null) {
            return;
        }

        com.jackfelle.jfkit.data.Error cause = Utilities.filterByType(jfError.getCause(), com.jackfelle.jfkit.data.Error.class);
        if (cause == null) {
            return;
        }

        // A socket-open failure one level down starts the retry loop after 1000 ms, unless one is
        // already waiting. No dialog is shown in that case.
        if (cause.getCode() == ErrorCode.SOCKET_OPEN_FAILED.getValue()) {
            Handlers.runOnMainHandler(() -> {
                if (!isWaitingToRetrySignInAfterNetworkIssuesAreSolved()) {
                    setWaitingToRetrySignInAfterNetworkIssuesAreSolved(true);
                    signInAfterNetworkIssuesAreSolved(expert);
                }
            }, 1000);
            return;
        }

        // The reason code is read three levels down: error, then cause, then its cause, then that
        // cause's cause. A missing level returns without a dialog.
        cause = Utilities.filterByType(cause.getCause(), com.jackfelle.jfkit.data.Error.class);
        if (cause == null) {
            return;
        }

        jfError = Utilities.filterByType(cause.getCause(), com.jackfelle.jfkit.data.Error.class);
        if (jfError == null) {
            return;
        }

        int code = jfError.getCode();

        runOnUiThread(() -> {

            String reason = null;

            if (error instanceof com.jackfelle.jfkit.data.Error) {

                ErrorCode value = ErrorCode.get(code);

                if (value != null) {

                    switch (value) {

                        case WAITING_VALIDATION:
                            reason = getString(R.string.error_login_operator_failure_reason_waiting_validation);
                            break;

                        case INVALID_LICENSE:
                            reason = getString(R.string.error_login_operator_failure_reason_no_license);
                            break;

                        case LICENSE_EXPIRED:
                            reason = getString(R.string.error_login_operator_failure_reason_license_expired);
                            break;

                        case ALREADY_SIGNED_IN:
                            reason = getString(R.string.error_login_operator_failure_reason_already_logged);
                            break;

                        case WRONG_PASSWORD:
                            reason = getString(R.string.error_login_operator_failure_reason_wrong_password);
                            break;

                        case WRONG_DEVICE_LICENSE:
                            reason = getString(R.string.error_login_operator_failure_reason_wrong_pc_license);
                            break;

                        default:
                            break;
                    }
                }
            }

            // OK finishes the activity with RESULT_OK. A code without a listed reason shows the
            // dialog with a null reason.
            Dialogs.Button button = new Dialogs.Button(getString(R.string.general_ok), () -> {
                setResult(RESULT_OK);
                finish();
            });

            DialogManager.presentAlert(getString(R.string.error_login_operator_description), reason, null, button, null, Dialogs.TIMEOUT_DISABLED, DialogManager.DEFAULT_ERROR_PRIORITY);
        });
    }

    private void handleChatRoomMessageReceived(ChatRoomMessage chatRoomMessage, String companyName, boolean handlePushNotification) {

        // WRITING messages only update the peer name and typing state. They are not stored or
        // shown as chat messages.
        if (chatRoomMessage.getType() == MessageType.WRITING) {
            setChatPeer(chatRoomMessage.getSenderName());
            setChatPeerWriting(true);
            return;
        }

        OldChatMessage chatMessage = OldChatMessage.newOldChatMessageFromChatRoomMessage(chatRoomMessage, false);

        if (chatMessage == null) {
            return;
        }

        // A real message ends the peer's typing state, which also clears the peer name.
        setChatPeerWriting(false);

        OldCompany company = new OldCompany();
        // The company code is the first element of the sender pair, and the company name comes
        // from the event.
        company.setCode(chatRoomMessage.getSender().first);
        company.setName(companyName);

        OperatorIncomingChatMessageHandler handler = OperatorIncomingChatMessageHandler.getSharedInstance();
        handler.handleIncomingChatMessage(chatMessage, true, company);

        // getUserChatFragment(null) may create an empty fragment when none was opened. The message
        // is then added to it.
        final OperatorChatRoomFragment chatFragment = getUserChatFragment(null);

        if (chatFragment != null) {

            chatFragment.addMessage(chatMessage);
        }
    }

    private void handleMessagesWaiting(final WaitingMessage message) {
        waitingMessage = message;
        // Updated chat IDs are collected in the activity intent under "updatedChats". Each new ID
        // is appended, so the same chat can appear more than once.
        ArrayList<String> keys = getIntent().getStringArrayListExtra("updatedChats");
        if (keys == null) keys = new ArrayList<>();

        if (waitingMessage != null && waitingMessage.getUpdatedChat() != null && !TextUtils.isEmpty(waitingMessage.getUpdatedChat().getId())) {
            keys.add(waitingMessage.getUpdatedChat().getId());
            getIntent().removeExtra("updatedChats");
            getIntent().putStringArrayListExtra("updatedChats", keys);
        }
        WaitingMessage.UpdatedChat updatedChat = message.getUpdatedChat();
        BottomNavigationItemView itemView = mNavigation.findViewById(R.id.users_tab_button);
        // The users tab badge shows the waiting message's count, replacing any count from
        // fetchChatRoomsStatus.
        TabBadges.setCount(itemView, waitingMessage.getNumMsgs());
        if (updatedChat != null) {
            if (getUserFragment() != null) {
                getUserFragment().refreshListViewAfterWaitingMessage(updatedChat);
            }
        }

    }

    @Override
    public void onPresentAssistancePrivacyInfo(OperatorCoreManager sender, final PrivacyInfo privacyInfo, final Blocks.SuccessBlock<PrivacyInfo> acceptBlock, final Blocks.Block denyBlock) {
        // The core manager may call from another thread, so presentation is posted to the UI
        // thread.
        runOnUiThread(() -> presentCompanyPrivacyFragment(privacyInfo, acceptBlock, denyBlock));
    }

    @Override
    public void onPresentAssistanceScreen(OperatorCoreManager sender, final AssistanceConfiguration configuration) {
        // startAssistance still checks that the activity is resumed once this runs.
        runOnUiThread(() -> startAssistance(configuration));
    }

    @Override
    public void onPresentWelcomeScreen(OperatorCoreManager sender) {

        // Reaching the welcome screen finishes this activity with RESULT_OK.
        runOnUiThread(() -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    private void signOut(boolean shouldKeepPushNotificationsEnabled) {
        final OperatorCoreManager operatorCoreManager = OperatorCoreManager.getSharedInstance();
        // The connected flag is cleared before the request, so the UI treats the operator as
        // offline even if the sign-out then fails. A failure is only logged.
        AppGlobals.setOperatorConnected(false);
        operatorCoreManager.signOut(shouldKeepPushNotificationsEnabled, new Blocks.SimpleCompletion(

                error ->  {
                    Logger.logWarning(getLogTag(), "Failed to sign out properly.", error);
                }
        ));
    }

}
