package com.dorvano.client.layout.fragments.expert;

import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.findText;
import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.signInExpert;
import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.network.utilities.URIs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ExpertChannelsFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    private static View top(ExpertActivity activity) {
        return activity.fragmentStack.getTopFragment().getView();
    }

    @Test
    public void aPrivateChannelIsCreatedWithTheChosenOperatorAndOpens() throws Exception {
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View create = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), activity.getString(R.string.channel_section_private_title)) : null);
        assertNotNull(create);
        findText(top(activity), "Create").performClick();

        // The company's other operators are listed; the expert picks one, then names the channel.
        View operator = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertSelectionFragment
                ? findText(top(activity), "Olga Operator") : null);
        assertNotNull(operator);
        operator.performClick();
        top(activity).findViewById(R.id.tvNext).performClick();
        EditText name = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelCreateFragment
                ? (EditText) top(activity).findViewById(R.id.et_my_channel) : null);
        assertNotNull(name);
        name.setText("Night shift");
        top(activity).findViewById(R.id.tvCreate).performClick();

        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment ? Boolean.TRUE : null));
        ServerState.Channel channel = null;
        for (ServerState.Channel c : AppServer.get().getState().channels.values()) {
            if ("Night shift".equals(c.name)) {
                channel = c;
            }
        }
        assertNotNull(channel);
        assertTrue(channel.members.contains("expert@demo.test"));
        assertTrue(channel.members.contains("operator@demo.test"));
    }

    @Test
    public void aCompanyChannelIsFoundAndJoined() throws Exception {
        ServerState.Channel channel = AppServer.get().getState().addChannel("DEMO", "Morning desk", null, true, "operator@demo.test");
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View join = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), activity.getString(R.string.channel_join_button_title)) : null);
        assertNotNull(join);
        join.performClick();

        // The company's public channels are searched; the expert picks one and confirms.
        View row = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelJoinFragment
                ? findText(top(activity), "Morning desk") : null);
        assertNotNull(row);
        row.performClick();
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        dialog.findViewById(android.R.id.button1).performClick();

        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment ? Boolean.TRUE : null));
        assertTrue(channel.members.contains("expert@demo.test"));
    }

    @Test
    public void aJoinedChannelOpensAndItsInfoListsTheMembers() throws Exception {
        ServerState.Channel channel = AppServer.get().getState().addChannel("DEMO", "Night desk", null, false, "operator@demo.test");
        channel.members.add("expert@demo.test");
        ExpertActivity activity = signInExpert();
        activity.findViewById(R.id.operators_tab_button).performClick();
        View row = waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(top(activity), "Night desk") : null);
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment ? Boolean.TRUE : null));

        // The info button of the channel's bar fetches the channel and lists its members.
        shadowOf(activity).clickMenuItem(R.id.info_top_right_button);
        assertNotNull(waitFor(() -> activity.fragmentStack.getTopFragment() instanceof ExpertChatChannelInfoFragment
                ? findText(top(activity), "Olga") : null));
    }
}
