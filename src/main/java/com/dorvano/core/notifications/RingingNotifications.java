/*
 * Presents incoming and missed call notifications for customer and expert calls, and handles what
 * their taps and timers send back. An incoming call is posted under tag incoming_call with id 0.
 * It gets activity intents for tapping and answering, a broadcast intent for ignoring, and a
 * scheduled timeout alarm. The receiver then either cancels the call or, on timeout, turns the
 * call data carried in the alarm's extras into a missed-call notification. Each missed call takes
 * its own id from the shared missedCallId counter. The activity reads the call back out of the
 * launch intent through getCustomerCall or getExpertCall, which also clears a ringing
 * notification.
 */
package com.dorvano.core.notifications;

import app.dispatch.Logger2;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.FocusListener;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;


import utils.ResourceUtils;


import java.util.concurrent.TimeUnit;

import com.dorvano.core.voip.CallData;
import com.dorvano.core.voip.VoIPService;
import calls.ChatChannelBlock;
import calls.LoggingFailureBlock;

import intents.IntentExtractor;

public abstract class RingingNotifications {

    /**
     * Used as the request code for every receiver PendingIntent, so intents with the same action
     * match each other whatever their extras.
     */
    public static final int noFlags = 0;

    private final static String logTag = "RingingNotifications";

    /**
     * These actions decide how the receiver or the launched activity treats an intent.
     * getCallFromIntent accepts only actions that start with the shared prefix.
     */
    private final static String answerAction  = RingingNotificationKeys.actionPrefix + ".answer";
    private final static String defaultAction = RingingNotificationKeys.actionPrefix + ".default";
    private final static String rejectAction  = RingingNotificationKeys.actionPrefix + ".reject";
    private final static String timeoutAction = RingingNotificationKeys.actionPrefix + ".timeout";

    /**
     * Serves both as the notification's own timeout and as the delay of the timeout alarm, so both
     * fire 60 seconds after posting.
     */
    private final static long ringTimeoutMillis = TimeUnit.SECONDS.toMillis(60);

    /**
     * Starts at once, vibrates for 1000 ms, then pauses for 1000 ms. It is applied only below API
     * 26.
     */
    private final static long[] vibrationPattern = new long[]{0, 1000, 1000};

    /**
     * This is the same string as defaultAction, so a tap on a missed-call notification and a tap
     * on a ringing one reach the activity with the same action. The channelIdExtra value tells
     * them apart.
     */
    private final static String missedCallAction = RingingNotificationKeys.actionPrefix + ".default";

    /**
     * channelIdExtra carries the notification tag. The other two keys store a customer or an
     * expert call, and they are passed around as channelType.
     */
    private final static String channelIdExtra = RingingNotificationKeys.extraPrefix + ".channel_id";
    private final static String customerCallExtra = RingingNotificationKeys.extraPrefix + ".customer_call";
    private final static String expertCallExtra = RingingNotificationKeys.extraPrefix + ".expert_call";

    /**
     * Next id for a missed-call notification. It is incremented on each post so every missed call
     * stays a separate notification. It lives only in memory, which is why updateMissedCallId
     * exists.
     */
    private static int missedCallId = 1;

    // Continues the missed call ids after the highest one currently shown.
    public static void updateMissedCallId(NotificationManager notificationManager) {
        // Example: active missed_call notifications with ids 3 and 7 give missedCallId 8, and with
        // none shown it becomes 1. Notifications with other tags, such as the ringing one with id
        // 0, are skipped.
        int maxMissedCallId = 0;
        for (StatusBarNotification activeNotification : notificationManager.getActiveNotifications()) {
            if ("missed_call".equals(activeNotification.getTag())) {
                maxMissedCallId = Math.max(maxMissedCallId, activeNotification.getId());
            }
        }
        missedCallId = maxMissedCallId + 1;
    }

    public static String getRejectAction() {
        return rejectAction;
    }

    public static String getTimeoutAction() {
        return timeoutAction;
    }


    // API: receiving ring notification actions

    public static void onCallTimedOut(Context applicationContext, Intent intent) {

        // Remove the incoming call notification and its scheduled timeout.
        cancelIncomingCall(applicationContext);

        // Check if we have received an incoming expert call timeout.
        CallData expertCall = IntentExtractor.getParcelable(
                intent, expertCallExtra, CallData.class
        );

        // The expert key is checked first, and the customer key only when the expert key is
        // absent. With neither present, the timeout ends after a warning.
        if (expertCall != null) {
            Logger2.info(logTag, "Incoming expert call timed out.");
            notifyMissedExpertCall(expertCall, applicationContext);

        } else {
            // Check if we have received an incoming customer call timeout.
            LoggingFailureBlock customerCall = IntentExtractor.getParcelable(
                    intent, customerCallExtra, LoggingFailureBlock.class
            );

            if (customerCall != null) {
                Logger2.info(logTag, "Incoming customer call timed out.");

                FocusListener service = getRingingService();
                assert service != null;

                // When the result of Strings.e on the first and last name is empty, the caller
                // name falls back to displayName, and then to callId.
                String callerName = Strings.e(customerCall.firstName, customerCall.lastName);
                if (TextUtils.isEmpty(callerName)) {
                    callerName = customerCall.displayName;
                    if (TextUtils.isEmpty(callerName)) {
                        callerName = customerCall.callId;
                    }
                }

                String notificationText = applicationContext.getString(
                        R.string.ringing_notification_missed_customer_call_content_text, callerName
                );

                // customerCallExtra is passed as channelType, so a tap on the missed call carries
                // the call under the same key that getCustomerCall reads.
                showMissedCallNotification(customerCall, applicationContext, notificationText, customerCallExtra);

            } else {
                Logger2.warn(logTag, "Incoming call timed out: missing call data, missed call not notified.");
            }
        }
    }

    /**
     * A VoIP call that rang out: its ringing notification goes and a missed call is notified, as
     * onCallTimedOut does for the ringing notifications.
     */
    public static void cancel(CallData expertCall, VoIPService service) {
        // service serves as the Context for both steps.
        cancelIncomingCall(service);
        notifyMissedExpertCall(expertCall, service);
    }

    public static void cancelIncomingCall(Context applicationContext) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(applicationContext);

        // This tag and id must match the pair used when posting in showIncomingCallNotification,
        // or the ringing notification would stay.
        notificationManager.cancel("incoming_call", 0);

        // We need to inform the OS to remove any scheduled timeout intents.
        Object object = Utilities.castOrNull(AlarmManager.class, applicationContext.getSystemService(Context.ALARM_SERVICE));
        if (object != null) {
            AlarmManager alarmManager = (AlarmManager) object;
            // PendingIntent matching ignores extras. A fresh intent with the timeout action and
            // request code 0 therefore matches the one scheduled with call data, and its alarm is
            // removed.
            alarmManager.cancel(createReceiverIntent(applicationContext, timeoutAction, null, null));
        }
    }


    // Intent extraction

    public static ChatChannelBlock getCallFromIntent(Intent intent, Context applicationContext, String expectedExtra, Class clazz) {
        if (intent != null) {
            String action = intent.getAction();
            // An intent whose action lacks the module prefix, such as a plain app launch, returns
            // null without touching any notification.
            if (action != null && action.startsWith(RingingNotificationKeys.actionPrefix)) {

                // Before we return the call, we must clear the incoming call notification.
                String incomingCallChannelId = intent.getStringExtra(channelIdExtra);
                // Only a tap on a ringing notification clears it. A missed-call tap carries
                // missed_call and leaves any current ringing alone.
                if (incomingCallChannelId != null && incomingCallChannelId.equals("incoming_call")) {
                    cancelIncomingCall(applicationContext);
                }

                // The call is read under expectedExtra, so a call stored under the other key gives
                // null.
                return (ChatChannelBlock) IntentExtractor.getParcelable(intent, expectedExtra, clazz);
            }
        }
        return null;
    }

    public static LoggingFailureBlock getCustomerCall(Intent intent, CustomerActivity customerActivity) {
        return (LoggingFailureBlock) getCallFromIntent(intent, customerActivity, customerCallExtra, LoggingFailureBlock.class);
    }

    public static CallData getExpertCall(Intent intent, CustomerActivity customerActivity) {
        return (CallData) getCallFromIntent(intent, customerActivity, expertCallExtra, CallData.class);
    }


    // Incoming notifications

    public static FocusListener getRingingService() {
        return AppContext.getApp().getFocusListener();
    }

    /**
     * Returns false only when the notification permission is missing. Otherwise the call is posted
     * and true is returned, even if no alarm service was found.
     */
    public static boolean showIncomingCallNotification(ChatChannelBlock channel, Context applicationContext, String notificationText, String channelType) {
        // First, make sure no other incoming call is currently being presented.
        cancelIncomingCall(applicationContext);

        // Return if we can't post notifications to the phone.
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Logger2.notice(logTag, "Incoming call handling aborted: permission not granted.");
            return false;
        }

        FocusListener ringingService = getRingingService();

        assert ringingService != null;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "incoming_call");

        builder.setAutoCancel(true);
        builder.setColor(ThemeManager.getInstance().getAccentColor(AppContext.getContext(), false));
        builder.setContentText(notificationText);
        builder.setContentTitle(
                applicationContext.getString(R.string.ringing_notification_incoming_call_content_title,
                        ((AppDelegate) AppContext.getApp()).getString(R.string.app_name))
        );
        // Priority 1 is the high level, which versions without channels use to decide how
        // prominently to show the call.
        builder.setPriority(1);
        builder.setSmallIcon(R.drawable.notification_icon);

        long when = ringTimeoutMillis;
        // The system removes the notification after 60 seconds even if the alarm below arrives
        // late or is never set.
        builder.setTimeoutAfter(when);

        // From API 26 on, sound and vibration come from the incoming_call channel settings rather
        // than from the builder.
        if (android.os.Build.VERSION.SDK_INT < 26) {

            Uri sound = ResourceUtils.getRawResourceUri(applicationContext, R.raw.incoming_call);
            if (sound != null) {
                builder.setSound(sound, AudioManager.STREAM_RING);
            }

            long[] vibrationPattern = RingingNotifications.vibrationPattern;
            builder.setVibrate(vibrationPattern);
        }

        PendingIntent pendingIntent;

        // The default and answer intents differ only by action, so a tap on the body and a press
        // on Answer both open the app but can be told apart. A missing launch intent just leaves
        // that part out.
        pendingIntent = createActivityIntent(
                applicationContext, "incoming_call", defaultAction, channelType, channel
        );

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        pendingIntent = createActivityIntent(
                applicationContext, "incoming_call", answerAction, channelType, channel
        );

        if (pendingIntent != null) {
            String actionTitle = applicationContext.getString(R.string.ringing_notification_incoming_call_action_answer);
            builder.addAction(R.drawable.notification_icon, actionTitle, pendingIntent);
        }

        // The ignore action is a broadcast to the receiver with no call data, since rejecting only
        // needs to cancel.
        pendingIntent = createReceiverIntent(applicationContext, rejectAction, null, null);

        String actionTitle = applicationContext.getString(R.string.ringing_notification_incoming_call_action_ignore);
        builder.addAction(R.drawable.notification_icon, actionTitle, pendingIntent);

        // Deliver the notification.
        Notification notification = builder.build();
        // The insistent flag repeats the sound until the notification is cancelled or opened.
        notification.flags |= Notification.FLAG_INSISTENT;
        NotificationManagerCompat.from(applicationContext).notify("incoming_call", 0, notification);

        // Schedule a timeout for the presented notification.
        Object systemObject = Utilities.castOrNull(AlarmManager.class, applicationContext.getSystemService(Context.ALARM_SERVICE));
        if (systemObject != null) {
            AlarmManager alarmManager = (AlarmManager) systemObject;
            // This intent carries the call under channelType so that onCallTimedOut can build the
            // missed-call notification from it.
            PendingIntent timeoutIntent = createReceiverIntent(applicationContext, timeoutAction, channelType, channel);
            // Elapsed realtime keeps counting during sleep and ignores wall clock changes. For
            // example, if elapsedRealtime is 500000, the alarm fires at 560000.
            long triggerAtMillis = SystemClock.elapsedRealtime() + ringTimeoutMillis;

            // From API 31, exact alarms need special access. Without it an inexact alarm is set,
            // so the timeout broadcast may arrive late while the notification still times itself
            // out.
            if (android.os.Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, timeoutIntent);

            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, timeoutIntent);
            }
        }

        return true;
    }

    public static void notifyIncomingCustomerCall(LoggingFailureBlock customerCall, Context applicationContext) {
        FocusListener service = getRingingService();

        assert service != null;

        String callerName = Strings.e(customerCall.firstName, customerCall.lastName);
        if (TextUtils.isEmpty(callerName)) {
            callerName = customerCall.displayName;
            // This is the same fallback as in onCallTimedOut, except that emptiness is checked
            // with null and isEmpty here.
            if (callerName == null || callerName.isEmpty()) {
                callerName = customerCall.callId;
            }
        }

        String notificationText = applicationContext.getString(
                R.string.ringing_notification_incoming_customer_call_content_text, callerName
        );

        showIncomingCallNotification(customerCall, applicationContext, notificationText, customerCallExtra);
    }

    public static void notifyIncomingExpertCall(CallData expertCall, Context applicationContext) {
        FocusListener service = getRingingService();

        assert service != null;

        // The expert text takes the call's display name and expert email as format arguments.
        String notificationText = applicationContext.getString(
                R.string.ringing_notification_incoming_expert_call_content_text,
                expertCall.getDisplayName(), expertCall.expertEmail
        );

        showIncomingCallNotification(expertCall, applicationContext, notificationText, expertCallExtra);
    }


    // Missed call notifications

    public static boolean showMissedCallNotification(ChatChannelBlock channel, Context applicationContext, String notificationText, String channelType) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(applicationContext);

        // Stop if we know that posting a notification won't work.

        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission nothing is posted, missedCallId does not advance, and false
            // is returned.
            return false;
        }

        FocusListener service = getRingingService();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "missed_call");
        builder.setAutoCancel(true);

        assert service != null;

        builder.setColor(ThemeManager.getInstance().getAccentColor(AppContext.getContext(), false));
        builder.setContentText(notificationText);

        builder.setContentTitle(
                applicationContext.getString(
                        R.string.ringing_notification_missed_call_content_title,
                        ((AppDelegate) AppContext.getApp()).getString(R.string.app_name)
                )
        );

        // Default priority plus silent means a missed call appears without sound or vibration.
        builder.setPriority(0);
        builder.setSilent(true);
        builder.setSmallIcon(R.drawable.notification_icon);

        // A tap opens the app with missed_call as the channel id, so getCallFromIntent returns the
        // call but leaves any ringing notification alone.
        PendingIntent contentIntent = createActivityIntent(applicationContext, "missed_call", missedCallAction, channelType, channel);

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        Notification notification = builder.build();
        String tag = "missed_call";
        // Post-increment gives this notification the current id and leaves id + 1 for the next
        // one.
        int id = missedCallId++;
        notificationManager.notify(tag, id, notification);
        return true;
    }

    public static void notifyMissedExpertCall(CallData expertCall, Context applicationContext) {
        FocusListener service = getRingingService();

        assert service != null;

        String notificationText = applicationContext.getString(
                R.string.ringing_notification_missed_expert_call_content_text,
                expertCall.getDisplayName(), expertCall.expertEmail
        );

        showMissedCallNotification(expertCall, applicationContext, notificationText, expertCallExtra);
    }

    public static PendingIntent createReceiverIntent(Context applicationContext, String action, String channelType, Parcelable channel) {
        // An explicit intent aimed at the receiver class inside this app.
        Intent localIntent = new Intent(applicationContext, RingingNotifications$Receiver.class);
        localIntent.setAction(action);
        // Extras are added only when both key and call are given, as for the timeout alarm. The
        // reject intent and the cancel lookup pass nulls.
        if (channelType != null && channel != null) {
            localIntent.putExtra(channelType, channel);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent with these, so a
        // newly scheduled alarm carries the latest call.
        return PendingIntent.getBroadcast(applicationContext, noFlags, localIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createActivityIntent(Context applicationContext, String channelId, String action, String channelType, Parcelable channel) {

        // Load the package launch intent.
        String packageName = applicationContext.getApplicationContext().getPackageName();
        // This is null when the package has no launcher activity, and callers then skip the
        // content or answer action.
        Intent intent = applicationContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return null;
        }

        // Complete the intent data.
        intent.setAction(action);
        intent.putExtra(channelIdExtra, channelId);
        intent.putExtra(channelType, channel);

        // Convert the raw intent to a pending intent reference.
        int requestCode = Long.hashCode(System.currentTimeMillis());
        int flags;

        flags = PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getActivity(applicationContext, requestCode, intent, flags);
    }
}
