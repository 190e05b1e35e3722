/*
 * A Runnable that posts one deferred notification to the event dispatcher reached through the
 * adapter's source. The pair supplies an int id (first) and a session reference (second), and the
 * listener is passed through unchanged. kind picks the dispatcher method: 0 reports a downstream
 * change, and any other value reports an upstream discard.
 */
package app.bridge;

import android.util.Pair;

import androidx.annotation.NonNull;

import app.dialog.EventDispatcher;
import p4.ResultListener;
import p4.SessionRef;

public final class DeferredCallback implements Runnable {

	@NonNull public final Pair<Integer, SessionRef> target;

	@NonNull public final ChannelAdapter host;

	@NonNull public final ResultListener listener;

	public final int kind;

	public DeferredCallback(
			@NonNull ChannelAdapter host,
			@NonNull Pair<Integer, SessionRef> target,
			@NonNull ResultListener listener, int kind) {
		this.kind = kind;
		this.host = host;
		this.target = target;
		this.listener = listener;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				// The dispatcher is read from the host when run executes, not captured at
				// construction.
				EventDispatcher eventDispatcher = (EventDispatcher) host.source.dispatcher;
				Pair<Integer, SessionRef> arg = target;
				int vMid = arg.first;
				SessionRef htmlFile = arg.second;
				ResultListener listener = this.listener;

				eventDispatcher.onDownstreamChanged(vMid, htmlFile, listener);
				break;
			// Any kind other than 0, not only 1, lands here.
			default:
				eventDispatcher = (EventDispatcher) host.source.dispatcher;
				arg = target;
				int cruId = arg.first;
				htmlFile = arg.second;
				listener = this.listener;

				eventDispatcher.onUpstreamDiscarded(cruId, htmlFile, listener);
				break;
		}
	}
}
