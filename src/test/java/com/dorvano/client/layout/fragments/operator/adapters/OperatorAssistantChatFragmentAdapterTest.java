package com.dorvano.client.layout.fragments.operator.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.dorvano.data.ChatO2OMessage;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OperatorAssistantChatFragmentAdapterTest {

    private static ChatO2OMessage message(String identifier, Date date) {
        ChatO2OMessage message = new ChatO2OMessage();
        message.setIdentifier(identifier);
        message.setDate(date);
        message.setType(ChatO2OMessage.Type.TEXT);
        message.setText("text " + identifier);
        return message;
    }

    @Test
    public void rowsFollowTheNewMessagesWhenSomeAreRemovedAndOneArrives() {
        OperatorAssistantChatFragmentAdapter adapter = new OperatorAssistantChatFragmentAdapter();
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.MARCH, 4, 12, 0, 0);
        long day = noon.getTimeInMillis();
        ChatO2OMessage a = message("a", new Date(day));
        ChatO2OMessage b = message("b", new Date(day + 1000));
        ChatO2OMessage c = message("c", new Date(day + 2000));
        ChatO2OMessage d = message("d", new Date(day + 3000));
        adapter.setMessages(Arrays.asList(a, b, c));
        ShadowLooper.idleMainLooper();

        // a and b are gone from the room while d comes in.
        adapter.setMessages(Arrays.asList(c, d));
        ShadowLooper.idleMainLooper();

        List<Object> rows = adapter.getRecyclerData();
        assertEquals(3, rows.size());
        assertTrue(rows.get(0) instanceof String);
        assertEquals(Arrays.asList(c, d), rows.subList(1, 3));
    }

    @Test
    public void tapOnARowThatLeftTheListIsIgnored() {
        OperatorAssistantChatFragmentAdapter adapter = new OperatorAssistantChatFragmentAdapter();
        adapter.setMessages(Arrays.asList(message("a", new Date())));
        ShadowLooper.idleMainLooper();
        OperatorAssistantChatFragmentAdapter.Holder holder = (OperatorAssistantChatFragmentAdapter.Holder)
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                        OperatorAssistantChatFragmentAdapter.TextHolder.RECEIVED_TYPE);
        adapter.onBindViewHolder(holder, 1);

        // The holder is in no list, so it has no adapter position.
        holder.getMessageView().performClick();

        assertEquals(2, adapter.getRecyclerData().size());
    }
}
