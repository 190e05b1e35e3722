package com.dorvano.client.layout.fragments.operator;

import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.layOut;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.shown;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.signedIn;
import static com.dorvano.client.MainLooperWait.waitFor;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.network.utilities.URIs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class OperatorChatChannelsFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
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
