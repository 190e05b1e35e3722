/*
 * Applies a chat channel change to the ExpertCoreManager it is run against, choosing by kind
 * between removing the channel and making it the current one.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class RemovalBlock implements Executor.ExecutorBlock
{
  // Selects which of the merged block bodies runs.
  public final int kind;
  public final ChatChannel data;
  public final Blocks.SimpleCompletion completion;

  @Override
  public final void a_5(Object target)
  {
    switch(this.kind)
    {
      case 0:
      {
        Blocks.SimpleCompletion completion = this.completion;
        ExpertCoreManager expertCoreManager = (ExpertCoreManager)target;
        // Removal is delegated together with the completion, so removeChatChannel decides when and
        // how the completion runs.
        ExpertCoreManager.removeChatChannel(this.data, completion, expertCoreManager);
        break;
      }

      default:
      {
        ChatChannel data = this.data;
        ExpertCoreManager expertCoreManager = (ExpertCoreManager)target;
        // Any kind other than 0 sets the channel as current and then completes with false; because
        // the completion runs after the set, it already sees the new current channel.
        expertCoreManager.setCurrentChatChannel(data);
        Blocks.SimpleCompletion completion = this.completion;
        completion.execute(false);
        break;
      }
    }
  }

  /**
   * kind is stored as given; only 0 picks the removal branch.
   */
  public RemovalBlock(ChatChannel chatChannel, Blocks.SimpleCompletion completion, int kind)
  {
    this.kind = kind;
    this.data = chatChannel;
    this.completion = completion;
  }
}
