package com.dorvano.client.layout.fragments.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.activities.OperatorLoginActivity;
import com.dorvano.network.utilities.URIs;

import java.util.function.Supplier;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class OperatorChatChannelsFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The server answers on its own threads: run the main looper until the screen reacts.
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = check.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    // From the operator's sign-in screen to the operator screen it opens.
    private static OperatorActivity signedIn() throws InterruptedException {
        OperatorLoginActivity login = Robolectric.buildActivity(OperatorLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.email_field)).setText("operator@demo.test");
        ((EditText) login.findViewById(R.id.password_field)).setText("operator");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent started = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertNotNull(started);
        return Robolectric.buildActivity(OperatorActivity.class, started).setup().get();
    }

    private static <F extends androidx.fragment.app.Fragment> F shown(OperatorActivity activity, Class<F> type) throws InterruptedException {
        return waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).map(type::cast).findFirst().orElse(null));
    }

    // Keys of the keypad and its start button carry no ids: the user finds them by their text.
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Lists show their rows once the screen is laid out.
    private static void layOut(OperatorActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View firstRowWith(OperatorActivity activity, View root, String text) throws InterruptedException {
        return waitFor(() -> {
            layOut(activity);
            return withText(root, text);
        });
    }

    @Test
    public void channelFromTheListShowsItsInfo() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Channel channel = state.addChannel("DEMO", "Field team", "Technicians on site", false, "expert@demo.test");
        channel.members.add("operator@demo.test");

        OperatorActivity activity = signedIn();
        activity.findViewById(R.id.operators_tab_button).performClick();
        OperatorChatChannelsFragment channels = shown(activity, OperatorChatChannelsFragment.class);
        assertNotNull(channels);
        View row = firstRowWith(activity, channels.getView(), "Field team");
        assertNotNull(row);
        ((View) row.getParent()).performClick();

        assertNotNull(shown(activity, OperatorChatChannelFragment.class));
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertNotNull(waitFor(() -> toolbar.getMenu().findItem(R.id.info_top_right_button)));
        toolbar.getMenu().performIdentifierAction(R.id.info_top_right_button, 0);
        OperatorChatChannelInfoFragment info = shown(activity, OperatorChatChannelInfoFragment.class);
        assertNotNull(info);
        assertEquals("Field team", ((TextView) info.getView().findViewById(R.id.et_search)).getText().toString());
        assertNotNull(firstRowWith(activity, info.getView(), "Eric Expert"));
    }

    @Test
    public void privateChannelIsCreatedWithTheSelectedOperators() throws Exception {
        OperatorActivity activity = signedIn();
        activity.findViewById(R.id.operators_tab_button).performClick();
        OperatorChatChannelsFragment channels = shown(activity, OperatorChatChannelsFragment.class);
        assertNotNull(channels);
        View create = firstRowWith(activity, channels.getView(), activity.getString(R.string.channel_create_button_title));
        assertNotNull(create);
        create.performClick();

        OperatorChatChannelOperatorSelectionFragment selection = shown(activity, OperatorChatChannelOperatorSelectionFragment.class);
        assertNotNull(selection);
        View expert = firstRowWith(activity, selection.getView(), "Eric Expert");
        assertNotNull(expert);
        ((ViewGroup) expert.getParent()).findViewById(R.id.check_box).performClick();
        selection.getView().findViewById(R.id.tvNext).performClick();

        OperatorChatChannelCreateFragment form = shown(activity, OperatorChatChannelCreateFragment.class);
        assertNotNull(form);
        ((EditText) form.getView().findViewById(R.id.et_my_channel)).setText("Night shift");
        form.getView().findViewById(R.id.tvCreate).performClick();

        assertNotNull(shown(activity, OperatorChatChannelFragment.class));
        ServerState.Channel created = AppServer.get().getState().channels.values().stream()
                .filter(c -> "Night shift".equals(c.name)).findFirst().orElse(null);
        assertNotNull(created);
        assertTrue(created.members.contains("expert@demo.test"));
    }
}
