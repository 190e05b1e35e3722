package org.wonday.pdf;

import com.jackfelle.jfkit.data.Blocks;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorvano.client.R;
import com.dorvano.client.core.CustomerIncomingChatHandler;
import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.client.core.NotificationHandler;
import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.core.voip.CallData;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.ChatMessage2;
import com.dorvano.persistence.PersistenceStore;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

import app.dispatch.Logger2;

/**
 * Multi-purpose task: kind picks the branch of run(), target is the receiver and argument its
 * argument.
 */
public final class a_2 implements Runnable {
    private static final String CHAT_CHANNEL_ID = "chat_messages";

    public final Object target;
    public final int kind;
    public final Object argument;

    public a_2(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 24:
                ((location.LocationService) target).requestLocationUpdate((Blocks.Completion) argument);
                return;
            case 27:
                handlePushMessage((FirebaseMessagingService) target, (RemoteMessage) argument);
                return;
            default:
                throw new IllegalArgumentException(String.format(Locale.US, "Unknown task kind. [kind = '%d']", kind));
        }
    }

    /**
     * A push message either rings an expert call ("type" = "expert_call", the call in "call") or
     * carries a chat room message ("message", in the socket's format, for the company of
     * "companycode" and "companyname"). The chat message is shown as a notification and handed to
     * the incoming chat handler of the active mode, marked as pushed.
     */
    private static void handlePushMessage(FirebaseMessagingService service, RemoteMessage message) {
        Map<String, String> data = message.getData();
        if ("expert_call".equals(data.get("type"))) {
            CallData call = CallData.parse(data.get("call"));
            if (call == null) {
                Logger2.error(service, "Push message ignored: missing call data.");
                return;
            }
            VoIPService.handleIncomingExpertCall(call);
            return;
        }

        String companyCode = data.get("companycode");
        String json = data.get("message");
        boolean expertMode = PersistenceStore.isExpertModeActive();
        ChatRoomMessage chatMessage = null;
        if (companyCode != null && json != null) {
            try {
                // The message comes in the format of the chat socket of the active mode.
                JSONObject messageJson = new JSONObject(json);
                chatMessage = expertMode
                        ? ChatMessage2.parseExpertSocketMessage(companyCode, messageJson)
                        : ChatMessage2.parseSocketMessage(companyCode, messageJson);
            } catch (JSONException e) {
                chatMessage = null;
            }
        }
        if (chatMessage == null) {
            Logger2.error(service, "Push message ignored: missing chat message or company.");
            return;
        }
        Company company = new Company(companyCode);
        company.setName(data.get("companyname"));

        showNotification(service.getApplicationContext(), chatMessage, company);

        NotificationHandler handler = expertMode
                ? ExpertIncomingChatHandler.getInstance()
                : CustomerIncomingChatHandler.getInstance();
        handler.onMessageReceived(chatMessage, true, company);
    }

    private static void showNotification(Context context, ChatRoomMessage message, Company company) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHAT_CHANNEL_ID, context.getString(R.string.push_notification_chat_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHAT_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(company.getName() == null ? message.getSenderAvatar() : company.getName() + " - " + message.getSenderAvatar())
                .setContentText(message.getText())
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManagerCompat.from(context).notify("chat_message", message.getClientId().hashCode(), builder.build());
    }
}
