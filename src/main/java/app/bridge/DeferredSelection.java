/*
 * A Runnable that forwards a key-state notification for an id and session pair to the dispatcher
 * behind the adapter's source. No listener is involved. Kind 0 reports keys loaded, 1 keys
 * restored, and any other value keys removed.
 */
package app.bridge;

import android.util.Pair;

import androidx.annotation.NonNull;

import app.dialog.EventDispatcher;
import p4.SessionRef;

public final class DeferredSelection implements Runnable {

	@NonNull public final Pair<Integer, SessionRef> target;

	@NonNull public final ChannelAdapter host;

	public final int kind;

	public DeferredSelection(
			@NonNull ChannelAdapter host,
			@NonNull Pair<Integer, SessionRef> target,
			int kind) {
		this.kind = kind;
		this.host = host;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				// The dispatcher is read from the host each time run executes.
				EventDispatcher eventDispatcher = (EventDispatcher) host.source.dispatcher;
				Pair<Integer, SessionRef> arg = target;
				int reportId = arg.first;
				SessionRef pp = arg.second;

				eventDispatcher.onKeysLoaded(reportId, pp);
				break;
			case 1:
				eventDispatcher = (EventDispatcher) host.source.dispatcher;
				arg = target;
				reportId = arg.first;
				pp = arg.second;

				eventDispatcher.onKeysRestored(reportId, pp);
				break;
			// Kinds 2, 5 or -1 all fall through to the removal notification.
			default:
				eventDispatcher = (EventDispatcher) host.source.dispatcher;
				arg = target;
				reportId = arg.first;
				pp = arg.second;

				eventDispatcher.onKeysRemoved(reportId, pp);
				break;
		}
	}
}
