package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers a broadcast receiver with the export flags (Context.RECEIVER_EXPORTED or
 * RECEIVER_NOT_EXPORTED) that API 33 and later require; older systems take no flags.
 */
public final class ReceiverCompat {
  private ReceiverCompat() {
  }

  public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
    if (Build.VERSION.SDK_INT >= 33) {
      return context.registerReceiver(receiver, filter, flags);
    }
    return context.registerReceiver(receiver, filter);
  }
}
