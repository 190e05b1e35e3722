/*
 * Drives session teardown steps by caseId and reports each outcome through a
 * Blocks.SimpleCompletion. Cases 3 and 8 clear state on a core manager and call shutDown with a
 * new SessionCallback (id 4 or 10) wrapped in a SimpleCompletion, whose g method executes the
 * original completion with false. The failure method i forwards the Throwable unchanged for id 1
 * and wraps it as CHAT_CHANNEL_ERROR with a null message for every other id.
 */
package com.dorvano.core.managers;

import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.data.ChatMessage;
import com.dorvano.persistence.ChatChannelsStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Arrays;

public final class SessionCallback
		implements
		Executor.ExecutorBlock,
		Blocks.FailureBlock,
		Blocks.SimpleCompletionBlock,
		Blocks.SuccessBlock
{
	public final Blocks.SimpleCompletion completion;
	public final int caseId;

	public SessionCallback(Blocks.SimpleCompletion completion, int caseId)
	{
		this.caseId = caseId;
		this.completion = completion;
	}

	@Override
	public void a_5(Object input)
	{
		switch (caseId)
		{
			case 0:
				AppLifecycleManager.cleanUp(completion, (AppLifecycleManager) input);
				break;
			case 2:
				AppLifecycleManager.reset(completion, (AppLifecycleManager) input);
				break;
			case 3:
			{
				CustomerCoreManager customerCoreManager = (CustomerCoreManager) input;
				// The active company is cleared before shutDown starts; the caller's completion is
				// not called here but is carried in the id 4 callback.
				customerCoreManager.setActiveCompany(null);
				Blocks.SimpleCompletion completion = this.completion;
				Blocks.SimpleCompletionBlock _completion =
						new SessionCallback(completion, 4);
				Blocks.SimpleCompletion completion1 =
						new Blocks.SimpleCompletion(_completion);
				customerCoreManager.shutDown(completion1);
				break;
			}
			case 8:
			{
				ExpertCoreManager expertCoreManager = (ExpertCoreManager) input;
				// Follows the same sequence for an expert: clear the expert, then shut down with
				// an id 10 callback that carries the caller's completion.
				expertCoreManager.setExpert(null);
				Blocks.SimpleCompletion completion = this.completion;
				Blocks.SimpleCompletionBlock _completion =
						new SessionCallback(completion, 10);
				Blocks.SimpleCompletion completion1 =
						new Blocks.SimpleCompletion(_completion);
				expertCoreManager.shutDown(completion1);
				break;
			}
			case 9:
			{
				ExpertCoreManager expertCoreManager = (ExpertCoreManager) input;
				expertCoreManager.setCurrentChatChannel(null);
				// Clears only the current channel and completes at once, with no shutdown.
				completion.execute(false);
				break;
			}
			// Any other caseId expects a ChatMessage[]. The messages are saved into
			// ChatChannelsStore before completion is signalled, and a null array throws inside
			// Arrays.asList.
			default:
			{
				ChatMessage[] messages = (ChatMessage[]) input;
				ChatChannelsStore.insertMessages(Arrays.asList(messages));
				completion.execute(false);
				break;
			}
		}
	}

	@Override
	public void g(Throwable error, boolean block)
	{
		switch (caseId)
		{
			case 4:
				completion.execute(false);
				break;
			default:
				completion.execute(false);
				break;
		}
	}

	@Override
	public void i(Throwable error)
	{
		switch (caseId)
		{
			case 1:
				completion.executeWithError(error, false);
				break;
			case 5:
			{
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.build(ErrorCode.CHAT_CHANNEL_ERROR, null, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 6:
			{
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.build(ErrorCode.CHAT_CHANNEL_ERROR, null, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 7:
			{
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.build(ErrorCode.CHAT_CHANNEL_ERROR, null, error);
				completion.executeWithError(failure, false);
				break;
			}
			case 12:
			{
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.build(ErrorCode.CHAT_CHANNEL_ERROR, null, error);
				completion.executeWithError(failure, false);
				break;
			}
			default:
			{
				com.jackfelle.jfkit.data.Error failure =
						ErrorFactory.build(ErrorCode.CHAT_CHANNEL_ERROR, null, error);
				completion.executeWithError(failure, false);
				break;
			}
		}
	}
}
