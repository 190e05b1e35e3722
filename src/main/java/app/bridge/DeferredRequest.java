/*
 * A Runnable that forwards a deferred load notification to the event dispatcher reached through
 * the adapter's source. The pair gives the int id and session, and the action and listener are
 * passed through unchanged. Kind 0 reports a started load; any other kind reports a completed one.
 * Arguments go out in the order id, session, action, listener.
 */
package app.bridge;

import android.util.Pair;

import androidx.annotation.NonNull;

import app.dialog.EventDispatcher;
import p4.ActionSource;
import p4.ResultListener;
import p4.SessionRef;

public final class DeferredRequest implements Runnable {

	@NonNull public final Pair<Integer, SessionRef> target;

	@NonNull public final ActionSource action;

	@NonNull public final ResultListener listener;

	@NonNull public final ChannelAdapter host;

	public final int kind;

	public DeferredRequest(
			@NonNull ChannelAdapter host,
			@NonNull Pair<Integer, SessionRef> target,
			@NonNull ActionSource action,
			@NonNull ResultListener listener, int kind) {
		this.kind = kind;
		this.host = host;
		this.target = target;
		this.action = action;
		this.listener = listener;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				// The dispatcher is looked up from the host at run time, so whatever the adapter's
				// source holds then is used.
				EventDispatcher eventDispatcher = (EventDispatcher) host.source.dispatcher;
				Pair<Integer, SessionRef> arg = target;
				int cruId = arg.first;
				SessionRef htmlFile = arg.second;
				ActionSource action = this.action;
				ResultListener listener = this.listener;

				eventDispatcher.onLoadStarted(cruId, htmlFile, action, listener);
				break;
			// Any kind other than 0 is treated as a completed load, for example 1 or -1.
			default:
				eventDispatcher = (EventDispatcher) host.source.dispatcher;
				arg = target;
				cruId = arg.first;
				htmlFile = arg.second;
				action = this.action;
				listener = this.listener;

				eventDispatcher.onLoadCompleted(cruId, htmlFile, action, listener);
				break;
		}
	}
}
