/*
 * Groups one-line wrappers around Android and java.time calls that exist only on newer platform
 * releases; each method makes exactly one call or field write and adds no checks of its own.
 */
package app.dispatch;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

public abstract class PlatformHelper {
  /**
   * The second NotificationChannel argument is the name users see. Missed calls get default
   * importance, while incoming calls get high importance, which lets their notifications pop up
   * over the screen.
   */
  public static NotificationChannel missedCallChannel(String channel) {
      return new NotificationChannel("missed_call", channel, NotificationManager.IMPORTANCE_DEFAULT);
  }

  public static NotificationChannel incomingCallChannel(String channel) {
      return new NotificationChannel("incoming_call", channel, NotificationManager.IMPORTANCE_HIGH);
  }

  /**
   * Uses the same channel ID as createAvailabilityChannel, so it finds that channel once it has
   * been created; before then the manager returns null.
   */
  public static NotificationChannel getAvailabilityChannel(NotificationManager mgr) {
      return mgr.getNotificationChannel("com.google.android.gms.availability");
  }

  public static NotificationChannel createAvailabilityChannel(String channel) {
      return new NotificationChannel("com.google.android.gms.availability", channel, NotificationManager.IMPORTANCE_HIGH);
  }

  public static ColorSpace srgbColorSpace() {
      return ColorSpace.get(ColorSpace.Named.SRGB);
  }

  /**
   * ISO_LOCAL_DATE keeps only year, month and day, dropping the time of day.
   */
  public static String formatIsoDate(LocalDateTime date) {
      return date.format(DateTimeFormatter.ISO_LOCAL_DATE);
  }

  public static OffsetDateTime toUtcDateTime(Instant instant) {
      return instant.atOffset(ZoneOffset.UTC);
  }

  /**
   * RECEIVER_EXPORTED lets broadcasts from other apps reach rcv.
   */
  public static void registerReceiverExported(Activity activity, BroadcastReceiver rcv, IntentFilter filter) {
      activity.registerReceiver(rcv, filter, Context.RECEIVER_EXPORTED);
  }

  public static void deleteRingingChannel(NotificationManager mgr) {
      mgr.deleteNotificationChannel("ringing");
  }

  public static void setColorMode(Configuration configuration, final int colorMode) {
      configuration.colorMode = colorMode;
  }

  public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace cs) {
      options.inPreferredColorSpace = cs;
  }

  /**
   * Returns when the process exits or after one minute, whichever comes first; the process is not
   * stopped.
   */
  public static void waitForOneMinute(Process process) throws InterruptedException {
      process.waitFor(1L, TimeUnit.MINUTES);
  }
}
