/*
 * Displays one waiting user of the assistance queue with an elapsed-time label and connect and
 * kick controls. The adapter calls bind with the user, setPaused for the connect icon and
 * setRetryCount for the number in voice labels, while ChildRefreshRunnable calls updateTimer on
 * visible rows. The user is held only weakly, so once it is gone clicks do nothing and the timer
 * shows a placeholder. Clicks go through the adapter's host: connect passes the user's code and
 * name to the host's listener, and kick queues a chat action for the user's code.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.LocaleInfo;
import com.dorvano.persistence.ChatActionBlock;
import com.jackfelle.jfkit.utilities.Utilities;

import api.ApiProvider;

import app.chat.requests.ExpertNetworkManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import voice.TextFormatter;

import queue.QueueUser;

import utils.FeatureFlags;

/**
 * ViewHolder that represents a user in the queue of assistance requests.
 * The adapter uses setPaused, bind and updateTimer to populate the row.
 */
public final class QueueRowHolder
		extends RecyclerView.ViewHolder
		implements View.OnClickListener
{
	// Reference
	final QueuedCustomersAdapter adapter;
	// Content views
	private final TextView timerLabel, userLabel;
	/**
	 * Any of these three may be missing from the layout; a click listener is attached only to the
	 * ones found.
	 */
	private ImageButton kickButton, connectButton;
	private RelativeLayout kickContainer;
	// Binding
	private WeakReference<QueueUser> userRef;
	/**
	 * Starts at 0, so the first voice labels end in 1.
	 */
	private int retryCount;
	private boolean paused;

	public QueueRowHolder(QueuedCustomersAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		ImageButton connectButton = (ImageButton) view.findViewById(R.id.connect_button);
		if (connectButton != null) {
			connectButton.setOnClickListener(this);
			this.connectButton = connectButton;
		}
		ImageButton kickButton = (ImageButton) view.findViewById(R.id.kick_button);
		if (kickButton != null) {
			kickButton.setOnClickListener(this);
			this.kickButton = kickButton;
		}
		RelativeLayout kickContainer = (RelativeLayout) view.findViewById(R.id.kick_button_container);
		if (kickContainer != null) {
			kickContainer.setOnClickListener(this);
			this.kickContainer = kickContainer;
		}
		this.timerLabel = ((TextView) view.findViewById(R.id.timer_label));
		this.userLabel = ((TextView) view.findViewById(R.id.user_label));
		// Binding
		this.connectButton.setImageResource(paused ? R.drawable.paused_button : R.drawable.connect_button);
		updateVoiceLabels();
	}

	//#region Callbacks

	@Override
	public final void onClick(View view) {
		ListMarker host = adapter.getHost();
		if (host != null) {
			Reference<QueueUser> reference = userRef;
			QueueUser queueUser = reference == null ? null : reference.get();
			if (queueUser != null) {
				// Clicks are matched by view identity, so a view missing from the layout never
				// matches and is ignored.
				if (view == connectButton) {
					QueueActions queueActions = ((ExpertHomeFragment2) host).getListener();
					if (queueActions != null) {
						LocaleInfo localeInfo = new LocaleInfo();
						localeInfo.setCode(queueUser.getCode());
						localeInfo.setDisplayName(queueUser.getName());
						queueActions.selectLocale(localeInfo);
					}
				} else if (view == kickButton || view == kickContainer) {
					ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
					String code = queueUser.getCode();
					((ExpertNetworkManager) apiProvider).getExecutor().execute(new ChatActionBlock(code, 11), null);
				}
			}
		}
	}

	//#endregion

	/**
	 * Update the number that follows the voice command labels.
	 */
	public final void setRetryCount(int retryCount) {
		// An unchanged count returns early, so the voice labels are not rebuilt.
		if (this.retryCount == retryCount) {
			return;
		}
		this.retryCount = retryCount;
		updateVoiceLabels();
	}

	//#region Binding

	/**
	 * Apply a new style if the customer can not currently be assisted.
	 */
	public final void setPaused(boolean paused) {
		// Unlike setRetryCount, this makes no change check, so the icon is set on every call.
		this.paused = paused;
		connectButton.setImageResource(paused ? R.drawable.paused_button : R.drawable.connect_button);
	}

	public final void bind(QueueUser queueUser) {
		// Rebinding replaces the weak reference; a null user blanks the name and makes updateTimer
		// show the placeholder.
		userRef = Utilities.weakWrapObject(queueUser);
		userLabel.setText(queueUser == null ? "" : queueUser.getName());
		updateTimer();
	}

	/**
	 * Update the content of the timer label while taking the current length of this queue element into account.
	 */
	public final void updateTimer() {
		Reference<QueueUser> reference = userRef;
		QueueUser queueUser = reference == null ? null : reference.get();
		Date startedAt;
		String formattedDate = "--:--:--";
		// Note: queueUser could also be null already
		if (queueUser != null && (startedAt = queueUser.getStartedAt()) != null) {
			Object[] objArr = new Object[3];
			long timeLength = System.currentTimeMillis() - startedAt.getTime();
			// Example: 3,725,000 ms gives 1 hour with 125,000 ms left, which is 2 minutes and 5
			// seconds, shown as 01:02:05. Hours have no upper limit, so 100 hours shows as
			// 100:00:00.
			long hours = timeLength / 3600000, minutes = (timeLength % 3600000) / 60000, seconds = ((timeLength % 3600000) % 60000) / 1000;
			Locale locale = Locale.getDefault();
			objArr[0] = hours;
			objArr[1] = minutes;
			objArr[2] = seconds;
			formattedDate = String.format(locale, "%02d:%02d:%02d", objArr);
		}
		timerLabel.setText(formattedDate);
	}

	//#endregion

	/**
	 * Update strings that are used by the voice interaction stack.
	 */
	public final void updateVoiceLabels() {
		if (FeatureFlags.VOICE_COMMANDS_ENABLED) {
			Context context = itemView.getContext();
			if (context != null) {
				// The spoken suffix counts from one: retryCount 2 gives labels ending in 3.
				int index = retryCount + 1;
				Locale locale = Locale.getDefault();
				TextFormatter.resetLabel(kickContainer);
				TextFormatter.setLabel(connectButton, String.format(locale, "%s %d", context.getString(R.string.voice_command_assistance_start), index), ButtonSide.RIGHT);
				TextFormatter.setLabel(kickButton, String.format(locale, "%s %d", context.getString(R.string.voice_command_assistance_kick), index), ButtonSide.LEFT);
			}
		}
	}
}
