package com.dorvano.client.layout.activities;

import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.adapters.ExpertHistoryAdapter;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ValueWrapper;
import com.dorvano.data.Customer;
import com.dorvano.data.LocaleInfo;
import com.dorvano.data.SessionCode;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;

import app.chat.requests.CustomerNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ExpertActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    // The expert signs in through the credentials extras; the screen it opens is started as
    // Android would start it.
    static ExpertSignInActivity signIn;
    static Intent expertIntent;

    static ExpertActivity signInExpert() throws InterruptedException {
        Intent intent = new Intent().putExtra(ExpertSignInActivity.OPERATOR_USERNAME_EXTRA, "expert@demo.test")
                .putExtra(ExpertSignInActivity.OPERATOR_PSW_EXTRA, "expert");
        signIn = Robolectric.buildActivity(ExpertSignInActivity.class, intent).setup().get();
        expertIntent = waitFor(() -> shadowOf(signIn).getNextStartedActivity());
        assertNotNull(expertIntent);
        ExpertActivity activity = Robolectric.buildActivity(ExpertActivity.class, expertIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void signOutFromTheDrawerEndsTheSessionAndClosesSignIn() throws Exception {
        ExpertActivity activity = signInExpert();
        clickText(activity, activity.getString(R.string.menu_button_operator_logout));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        shadowOf(signIn).receiveResult(expertIntent, Activity.RESULT_OK, null);
        assertNotNull(waitFor(() -> signIn.isFinishing() ? Boolean.TRUE : null));
        // The server heard the sign-out: it holds the expert offline.
        ServerState.Account expert = AppServer.get().getState().findByUserName("expert@demo.test");
        assertNotNull(waitFor(() -> expert.signedIn ? null : Boolean.TRUE));
    }

    // While the expert is not loaded (as while the screen's sign-in at its start still runs), the
    // chat rooms tab sends no request and leaves the screen uncovered.
    @Test
    public void theChatRoomsTabWithNoExpertLoadedLeavesTheScreenUncovered() throws Exception {
        ExpertActivity activity = signInExpert();
        ExpertCoreManager.getInstance().setExpert(null);
        activity.findViewById(R.id.users_tab_button).performClick();
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatRoomsFragment ? Boolean.TRUE : null));
        View whiteScreen = activity.findViewById(R.id.white_screen_operator);
        assertNotNull(waitFor(() -> whiteScreen.getVisibility() == View.GONE ? true : null));
    }

    @Test
    public void tabsShowHomeChatsAndChannels() throws Exception {
        ExpertActivity activity = signInExpert();
        assertTrue(activity.fragmentStack.getTopFragment() instanceof ExpertHomeFragment2);
        activity.findViewById(R.id.users_tab_button).performClick();
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatRoomsFragment ? Boolean.TRUE : null));
        activity.findViewById(R.id.operators_tab_button).performClick();
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment ? Boolean.TRUE : null));
        activity.findViewById(R.id.start_tab_button).performClick();
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertHomeFragment2 ? Boolean.TRUE : null));
    }

    // The home shows the signed-in expert's own code as the app formats it (three groups of three),
    // once: without customers waiting, in the one code row at its foot.
    @Test
    public void theHomeShowsTheExpertsCodeFormatted() throws Exception {
        String id = AppServer.get().getState().findByUserName("expert@demo.test").id;
        ExpertActivity activity = signInExpert();
        String formatted = id.substring(0, 3) + "-" + id.substring(3, 6) + "-" + id.substring(6);
        View code = waitFor(() -> CustomerActivityTest.findText(activity.getWindow().getDecorView(), formatted));
        assertNotNull(code);
        assertTrue(code.isShown());
        assertEquals(1, shownTexts(activity.getWindow().getDecorView(), formatted));
    }

    static int shownTexts(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += shownTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }

    // The history lists the stored codes, newest first, with their customers' names.
    @Test
    public void homeMenuOpensTheHistoryOfSessionCodes() throws Exception {
        PersistenceManager.getSharedInstance().addRecentSessionCode(new SessionCode("123456789", new Date(), "Carla Customer"));
        PersistenceManager.getSharedInstance().addRecentSessionCode(new SessionCode("987654321", new Date(), "Ivo Customer"));
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.other_actions).performClick();
        chooseInSheet(activity.getString(R.string.operator_session_code_most_recent));
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertHomeHistoryFragment ? Boolean.TRUE : null));
        View decor = activity.getWindow().getDecorView();
        assertNotNull(waitFor(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 2400);
            return findText(decor, "Carla Customer");
        }));
        assertTrue(((View) findText(decor, "987-654-321").getParent()).getTop() < ((View) findText(decor, "123-456-789").getParent()).getTop());
    }

    // A history row recycled for a code without a customer's name shows no name, not the last row's.
    @Test
    public void aRecycledHistoryRowShowsOnlyItsOwnCustomersName() {
        LocaleInfo named = new LocaleInfo();
        named.setCode("123456789");
        named.setDisplayName("Carla Customer");
        LocaleInfo unnamed = new LocaleInfo();
        unnamed.setCode("987654321");
        unnamed.setDisplayName("987654321");
        ExpertHistoryAdapter adapter = new ExpertHistoryAdapter(new ArrayList<>(Arrays.asList(named, unnamed)), null);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);

        assertNotNull(findText(row.itemView, "987-654-321"));
        assertEquals(null, findText(row.itemView, "Carla Customer"));
    }

    // A history row recycled for a code that is not nine characters long shows nothing of the last
    // row, and a tap on it does not act on that row.
    @Test
    public void aRecycledHistoryRowForAShortCodeKeepsNothingOfTheLastRow() {
        LocaleInfo named = new LocaleInfo();
        named.setCode("123456789");
        named.setDisplayName("Carla Customer");
        LocaleInfo shortCode = new LocaleInfo();
        shortCode.setCode("12345");
        ExpertHistoryAdapter adapter = new ExpertHistoryAdapter(new ArrayList<>(Arrays.asList(named, shortCode)), null);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);

        assertEquals(null, findText(row.itemView, "123-456-789"));
        assertEquals(null, findText(row.itemView, "Carla Customer"));
        assertTrue(!row.itemView.findViewById(R.id.session_code).hasOnClickListeners());
    }

    @Test
    public void aQueuedCustomerIsTakenFromTheHomeListIntoTheCallScreen() throws Exception {
        // The expert has let the app use the camera, the microphone and headsets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        ExpertActivity activity = signInExpert();

        // The customer signs in as the customer app does and enters the DEMO queue.
        CustomerCoreManager customers = CustomerCoreManager.getInstance();
        Customer customer = new Customer();
        customer.userName = "customer@demo.test";
        customer.password = "customer";
        Object[] signedIn = new Object[1];
        Blocks.Completion<Object> done = new Blocks.Completion<>(r -> signedIn[0] = r, e -> signedIn[0] = e);
        customers.connect(new Blocks.SimpleCompletion(new ActionBlock(15, customers.getExecutor(), new ValueWrapper(customer), done), done::executeWithError));
        assertNotNull(waitFor(() -> signedIn[0]));
        assertTrue(signedIn[0] instanceof Customer);
        customers.startSession(null, null);
        ((CustomerNetworkManager) customers.getNetworkManager()).getSocketClient()
                .emitAssistanceEnterQueue("DEMO", null, null, new Blocks.Completion<>(r -> { }, e -> { }));

        // The expert's home lists the customer (by last name) once laid out; the row's connect
        // button takes the customer into a call.
        View decor = activity.getWindow().getDecorView();
        assertNotNull(waitFor(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 2400);
            return findText(decor, "Customer");
        }));
        decor.findViewById(R.id.connect_button).performClick();
        Intent call = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(call);
        assertEquals(ExpertAssistanceActivity.class.getName(), call.getComponent().getClassName());
        ServerState state = AppServer.get().getState();
        String customerId = state.findByUserName("customer@demo.test").id;
        ServerState.Assistance assistance = state.assistances.values().stream().filter(a -> a.customerId.equals(customerId)).findFirst().get();
        assertTrue(assistance.accepted);
        ExpertAssistanceActivity screen = Robolectric.buildActivity(ExpertAssistanceActivity.class, call).setup().get();
        assertEquals(assistance.id, screen.getAssistanceID());
    }

    // Action sheets are lists in an AlertDialog, shown once the dialog queue runs.
    static void chooseInSheet(String item) throws InterruptedException {
        ListView list = waitFor(() -> {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.getListView() != null ? dialog.getListView() : null;
        });
        assertNotNull(item, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No " + item);
    }

    // A company that asks those its staff assist to accept privacy options: the operator (on
    // another device) calls the expert, whose screen shows the options. Refusing them denies the
    // call; on the next call, ticking them all and agreeing answers it with each option's status.
    @Test
    public void aCompanysPrivacyOptionsAreShownAndAnswerTheCall() throws Exception {
        server.ServerState state = AppServer.get().getState();
        java.util.List<java.util.Map<String, Object>> options = state.companies.get("DEMO").privacyOptions;
        options.add(java.util.Map.of("id", "rec", "text", "The call may be recorded", "type", "media"));
        options.add(java.util.Map.of("id", "loc", "text", "Your location is shared"));
        ExpertActivity activity = signInExpert();
        String expertId = state.findByUserName("expert@demo.test").id;
        io.socket.client.Socket operator = io.socket.client.IO.socket(AppServer.start() + "/feopeio");
        operator.connect();
        operator.emit("logon", new org.json.JSONObject().put("username", "operator@demo.test").put("password", "operator"));
        assertNotNull(waitFor(() -> state.findByUserName("operator@demo.test").signedIn ? Boolean.TRUE : null));

        View screen = agreementOfCall(activity, operator, expertId);
        clickText(activity, activity.getString(R.string.general_disagree));
        assertNotNull(waitFor(() -> state.assistances.values().stream().anyMatch(a -> a.customerId.equals(expertId) && a.stopped) ? Boolean.TRUE : null));
        assertTrue(!(activity.fragmentStack.getTopFragment() instanceof CompanyAgreementFragment));

        agreementOfCall(activity, operator, expertId);
        // Each option is ticked with the check box beside its text.
        for (String option : new String[] {"The call may be recorded", "Your location is shared"}) {
            ViewGroup row = (ViewGroup) findText(screen, option).getParent();
            row.findViewById(R.id.checkbox).performClick();
        }
        clickText(activity, activity.getString(R.string.general_agree));
        Object answered = waitFor(() -> {
            for (server.ServerState.Assistance a : state.assistances.values()) {
                if (a.customerId.equals(expertId) && a.accepted) {
                    return a.privacyOptions;
                }
            }
            return null;
        });
        assertEquals("[{id=rec, status=accepted}, {id=loc, status=accepted}]", String.valueOf(answered));
        operator.disconnect();
        // The other tests of this class call without options.
        options.clear();
    }

    // The operator calls the expert; the expert's screen shows the company's options.
    static View agreementOfCall(ExpertActivity activity, io.socket.client.Socket operator, String expertId) throws Exception {
        operator.emit("acdstartsession", new org.json.JSONObject().put("username", expertId));
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof CompanyAgreementFragment ? Boolean.TRUE : null));
        View screen = activity.getWindow().getDecorView();
        assertNotNull(waitFor(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 2400);
            return findText(screen, "Your location is shared");
        }));
        return screen;
    }
}
