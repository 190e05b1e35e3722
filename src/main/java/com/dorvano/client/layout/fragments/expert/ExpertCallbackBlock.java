/*
 * Acts as both the success and the failure callback for the expert selection fragment, and every
 * branch posts its work to that fragment's main thread. On success, kind 0 reads the result as a
 * member array and shows the operators, while other kinds read it as a join result and post an
 * ExpertFragmentErrorRunnable with code 1.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.data.ChannelJoinResult;
import com.dorvano.data.ChannelMember;
import com.jackfelle.jfkit.data.Blocks;

public final class ExpertCallbackBlock implements Blocks.SuccessBlock, Blocks.FailureBlock {

	public final int kind;
	public final ExpertSelectionFragment owner;

	public ExpertCallbackBlock(ExpertSelectionFragment expertSelectionFragment, int i) {
		this.kind = i;
		this.owner = expertSelectionFragment;
	}

	@Override
	public void a_5(Object obj) {
		switch (kind) {
			case 0:
				ChannelMember[] channelMemberArr = (ChannelMember[]) obj;
				ExpertSelectionFragment expertSelectionFragment = this.owner;
				expertSelectionFragment.runOnMainThread(new DeferredExpertAction(expertSelectionFragment, channelMemberArr, 0));
				break;
			default:
				ChannelJoinResult channelJoinResult = (ChannelJoinResult) obj;
				ExpertSelectionFragment expertSelectionFragment2 = this.owner;
				expertSelectionFragment2.runOnMainThread(new ExpertFragmentErrorRunnable(expertSelectionFragment2, 1));
				break;
		}
	}

	@Override
	public void i(Throwable th) {
		switch (kind) {
			// Only kind 1 passes the Throwable on to the error runnable; every other kind drops it
			// and posts code 0 instead.
			case 1:
				ExpertSelectionFragment expertSelectionFragment2 = this.owner;
				expertSelectionFragment2.runOnMainThread(new ExpertFragmentErrorRunnable(expertSelectionFragment2, th));
				break;
			default:
				ExpertSelectionFragment expertSelectionFragment = this.owner;
				expertSelectionFragment.runOnMainThread(new ExpertFragmentErrorRunnable(expertSelectionFragment, 0));
				break;
		}
	}
}
