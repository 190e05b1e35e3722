/*
 * Runs one of two deferred steps, picked by which constructor built it. Mode 0 finishes a deep
 * link company fetch: it passes the timer to a DeferredAction on the background executor, logs,
 * saves the company as the default and then runs the callback. Mode 1 asks the expert network
 * manager to update one chat channel's operators and reports to the channel info fragment through
 * a TaskDispatcher or a ChannelFailureBlock. The generic fields change meaning by mode, as the two
 * constructors show.
 */
package com.dorvano.client.layout.activities;

import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.client.layout.fragments.expert.ChannelFailureBlock;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.adapters.CurrentUserRemovableAdapter;

import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChannelInvite;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.Company;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import api.ApiProvider;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.ExpertNetworkManager;
import utils.BackgroundExecutor;

public final class DeepLinkBlock implements Blocks.Block
{
	// region Members

	public final Object first;

	/**
	 * Log tag in mode 0, ChatChannel in mode 1.
	 */
	public final Object second;

	public final Object extra;

	/**
	 * Company code String in mode 0, ChannelInvite in mode 1.
	 */
	public final Object operators;

	/**
	 * Typed Parcelable so one field can hold the Company of mode 0 or the ChannelMember of mode 1.
	 */
	public final Parcelable data;

	/**
	 * Picks "updated" over "set" in the mode 0 log; in mode 1 it is the leaving flag given to
	 * TaskDispatcher.
	 */
	public final boolean isUpdate;

	public final int mode;

	// endregion Members

	// region Constructors

	public DeepLinkBlock(CountDownTimer timer, LogTagSupplier logTag, boolean isUpdate, String companyCode, Company data, Runnable extra)
	{
		this.mode = 0;

		this.first = timer;

		this.second = logTag;

		this.isUpdate = isUpdate;

		this.operators = companyCode;

		this.data = data;

		this.extra = extra;
	}

	public DeepLinkBlock(ExpertChatChannelInfoFragment listener, ChatChannel channel, ChannelInvite info, ChannelMember data, boolean isLeaving, CurrentUserRemovableAdapter action)
	{
		this.mode = 1;

		this.first = listener;

		this.second = channel;

		this.operators = info;

		this.data = data;

		this.isUpdate = isLeaving;

		this.extra = action;
	}

	// endregion Constructors

	// region Overrides

	@Override
    public final void b() {
        // Every mode other than 0 takes the channel path.
        switch (mode) {
            case 0:
                applyDeepLinkCompany();
                break;
            default:
                updateChannelOperators();
                break;
        }
    }

	// endregion Overrides

	// region Mutative Methods

	private void applyDeepLinkCompany()
	{
		CountDownTimer timer = (CountDownTimer) first;

		LogTagSupplier logTag = (LogTagSupplier) second;

		String companyCode = (String) operators;

		Company company = (Company) data;

		// extra must be non-null in mode 0, or callback.run() throws NullPointerException after
		// the company has already been saved.
		Runnable callback = (Runnable) extra;

		// Dispatch timer task.
		BackgroundExecutor.execute(new DeferredAction(1, timer));

		// Log company data.
		Logger2.info(logTag, String.format(Locale.US, "Default company %s from Deep Link. [companyCode = '%s']", isUpdate ? "updated" : "set", companyCode));

		// Store company info.
		PersistenceStore.saveDefaultCompany(company);

		// Run callback.
        callback.run();
	}

	private void updateChannelOperators()
	{
		ExpertChatChannelInfoFragment listener = (ExpertChatChannelInfoFragment) first;

		ChatChannel channel = (ChatChannel) second;

		ChannelInvite info = (ChannelInvite) operators;

		ChannelMember member = (ChannelMember) this.data;

		CurrentUserRemovableAdapter action = (CurrentUserRemovableAdapter) extra;

		// Prepare Expert Network Manager.
		ApiProvider manager = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();

		// The single invite is wrapped in a one-element list, the form CallbackTask receives.
		List list = Collections.singletonList(info);

		// Notify the fragment when the update completes.
		Blocks.Completion callback = new Blocks.Completion<>(new TaskDispatcher(listener, member, isUpdate, action, 2), new ChannelFailureBlock(listener, 0));

		ExpertNetworkManager networkManager = (ExpertNetworkManager) manager;

		String channelId = channel.getIdentifier();

		// TextUtils.isEmpty catches both a null and an empty identifier; the error goes to the
		// same callback, so the fragment hears of it through ChannelFailureBlock.
		if (TextUtils.isEmpty(channelId))
		{
			callback.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
		}
		else if (list.isEmpty())
		{
			callback.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing updates.", null), true);
		}
		else
		{
			LogTagSupplier logTag = networkManager.getLogTag();

			Logger2.info(logTag, "Updating chat channel operators. [channelID = '" + channelId + "']");

			// CallbackTask mode 13 gets the list, tag, callback and channel identifier and runs on
			// the network manager's executor.
			networkManager.getExecutor().execute(new CallbackTask(13, list, logTag, callback, channelId), new ResponseHandler(1, callback));
		}
	}

	// endregion Mutative Methods
}
