/*
 * Delivers a chat room customer update to listeners in two steps. A kind 0 block, built from the
 * update alone, runs against an ExpertCoreManager and passes a kind 1 copy to that manager's
 * notifyObservers. The kind 1 copy hands the same payload to onChannelChanged on its ChatListener
 * target.
 */
package com.dorvano.core.managers;

import com.dorvano.data.ChatRoomCustomerUpdate;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;

public final class DataDispatchBlock implements Executor.ExecutorBlock, Observers.NotificationBlock
{
  // Selects which of the merged block bodies runs.
  public final int kind;
  public final ChatRoomCustomerUpdate payload;

  @Override
  public final void a_5(Object target)
  {
    switch(this.kind)
    {
      case 0:
      {
        ExpertCoreManager expertCoreManager = (ExpertCoreManager)target;
        DataDispatchBlock dataDispatchBlock = new DataDispatchBlock(expertCoreManager, this.payload);
        expertCoreManager.notifyObservers(dataDispatchBlock);
        break;
      }

      default:
      {
        ChatRoomCustomerUpdate chatRoomCustomerUpdate = this.payload;
        ChatListener chatListener = (ChatListener)target;
        chatListener.onChannelChanged(chatRoomCustomerUpdate);
        break;
      }
    }
  }

  public DataDispatchBlock(ChatRoomCustomerUpdate data)
  {
    this.kind = 0;
    this.payload = data;
  }

  /**
   * The manager argument only selects kind 1 and is not stored.
   */
  public DataDispatchBlock(ExpertCoreManager context, ChatRoomCustomerUpdate data)
  {
    this.kind = 1;
    this.payload = data;
  }
}
