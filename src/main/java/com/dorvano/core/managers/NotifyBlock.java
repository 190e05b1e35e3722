/*
 * Carries an expert record to chat listeners in two steps, with the same shape as the channel
 * update block but the kinds reversed. The single-argument constructor makes kind 1, which runs
 * against an ExpertCoreManager and passes a kind 0 copy to that manager's notifyObservers; kind 0
 * calls onProfileUpdated on its ChatListener target.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ExpertRecord;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;

public final class NotifyBlock implements Observers.NotificationBlock, Executor.ExecutorBlock
{
  // Selects which of the merged block bodies runs.
  public final int kind;
  public final ExpertRecord payload;

  @Override
  public final void a_5(Object target)
  {
    switch(this.kind)
    {
      case 0:
      {
        ExpertRecord data = this.payload;
        ChatListener chatListener = (ChatListener)target;
        chatListener.onProfileUpdated(data);
        break;
      }

      default:
      {
        ExpertCoreManager expertCoreManager = (ExpertCoreManager)target;
        NotifyBlock notifyBlock = new NotifyBlock(expertCoreManager, this.payload);
        expertCoreManager.notifyObservers(notifyBlock);
        break;
      }
    }

  }

  /**
   * The manager argument only selects kind 0 and is not stored.
   */
  public NotifyBlock(ExpertCoreManager context, ExpertRecord data)
  {
    this.kind = 0;
    this.payload = data;
  }

  public NotifyBlock(ExpertRecord data)
  {
    this.kind = 1;
    this.payload = data;
  }
}
