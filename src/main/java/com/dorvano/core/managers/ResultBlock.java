/*
 * Groups follow-up callbacks for session, connection and chat-list events: kind picks the body in
 * a_5, payload holds the one value that body needs, and the target supplies the manager or
 * listener. Several kinds schedule further work instead of acting directly: kind 0 posts a
 * CompositeBlock through the background executor, kind 5 queues a WorkflowBlock on the customer
 * manager's executor, and the fallback branch notifies expert observers through an
 * ExpertCallbackRouter. The failure method i does not look at kind and treats payload as a hook
 * that holds an operation to finish.
 */
package com.dorvano.core.managers;

import app.chat.requests.NetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.runtime.TaskRunnable;
import agreements.Agreement;
import utils.BackgroundExecutor;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.Customer;
import com.dorvano.data.NamedValue;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.utilities.ConnectionMachine;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;

import android.net.Uri;
import java.util.List;

public final class ResultBlock implements Executor.ExecutorBlock, Blocks.SuccessBlock, Observers.NotificationBlock, Blocks.FailureBlock, Blocks.BlockWithObject
{
  // Selects which of the merged block bodies runs.
  public final int kind;
  public final Object payload;

  @Override
  public void a_5(Object target)
  {
    switch(this.kind)
    {
      case 0:
      {
        AssistanceStarted data = (AssistanceStarted)this.payload;
        AppLifecycleManager appLifecycleManagerTarget = (AppLifecycleManager)target;
        // The multimedia agreement is copied onto the event before scheduling, so the session
        // callback receives it filled in.
        data.multimediaAccepted = appLifecycleManagerTarget.multimediaAccepted;
        // CompositeBlock kind 2 later calls onSessionUpdate with this manager and the filled-in
        // event.
        CompositeBlock callConnectExpertTask = new CompositeBlock(appLifecycleManagerTarget, 2, data);
        TaskRunnable mainThreadTask = new TaskRunnable(appLifecycleManagerTarget, 27, callConnectExpertTask);
        BackgroundExecutor.execute(mainThreadTask);
        break;
      }

      case 1:
      {
        ChatChannelBlock block = (ChatChannelBlock)this.payload;
        Agreement terms = (Agreement)target;
        // The agreement target is passed unchanged to the stored channel block.
        block.a_5(terms);
        break;
      }

      case 2:
      {
        AppLifecycleManager manager = (AppLifecycleManager)this.payload;
        SessionCallbacks sessionCallbacks = (SessionCallbacks)target;
        sessionCallbacks.onSessionEnd(manager);
        break;
      }

      case 4:
      {
        MultiMessageUpdateTask multiMessageUpdateTask = (MultiMessageUpdateTask)this.payload;
        AppLifecycleManager appLifecycleManager = (AppLifecycleManager)target;
        NetworkManager networkManager = appLifecycleManager.getNetworkManager();
        ConnectionMachine.State connectionState = networkManager.getConnectionState();
        // The reverse of CompositeBlock kind 0: when the state is already DISCONNECTED the update
        // runs at once; otherwise the host is logged and signInUser is called with an ActionBlock
        // carrying the update, so the update then waits on that block.
        if(connectionState == ConnectionMachine.State.DISCONNECTED)
        {
          multiMessageUpdateTask.b();
        }
        else
        {
          LogTagSupplier logTag = appLifecycleManager.getLogTag();
          Uri serverUri = networkManager.getServerUri();
          String serverHost = serverUri.getHost();
          String message = "Disconnecting from the service. [server = '" + serverHost + "']";
          Logger2.log(logTag, message);
          ActionBlock actionBlock = new ActionBlock(13, logTag, serverHost, multiMessageUpdateTask);
          networkManager.signInUser(actionBlock);
        }
        break;
      }

      case 5:
      {
        Customer customer = (Customer)this.payload;
        CustomerCoreManager customerCoreManagerTarget = (CustomerCoreManager)target;
        Executor operationQueue = customerCoreManagerTarget.getExecutor();
        // The customer goes into a WorkflowBlock together with the target manager, which is queued
        // on that manager's own executor.
        WorkflowBlock workflowBlock = new WorkflowBlock(customerCoreManagerTarget, customer);
        operationQueue.e(workflowBlock, true);
        break;
      }

      case 6:
      {
        SessionAction customerClearCompanyTask = (SessionAction)this.payload;
        CustomerCoreManager customerCoreManagerTarget = (CustomerCoreManager)target;
        CustomerCoreManager.clearCompany(customerClearCompanyTask, customerCoreManagerTarget);
        break;
      }

      case 7:
      {
        Throwable error = (Throwable)this.payload;
        Blocks.Completion taskCompletion = (Blocks.Completion)target;
        // Turns the stored error into a failed completion on the target, with false as the flag.
        taskCompletion.executeWithError(error, false);
        break;
      }

      case 8:
      {
        List pendingItems = (List)this.payload;
        ExpertCoreManager expertCoreManagerTarget = (ExpertCoreManager)target;
        ExpertCoreManager.updatePendingItems(expertCoreManagerTarget, pendingItems);
        break;
      }

      case 9:
      {
        TranslationSettings translationSettings = (TranslationSettings)this.payload;
        ChatListener chatListener = (ChatListener)target;
        chatListener.onOperatorUpdated(translationSettings);
        break;
      }

      case 10:
      {
        NamedValue namedValue = (NamedValue)this.payload;
        ChatListener chatListener = (ChatListener)target;
        chatListener.onMemberUpdated(namedValue);
        break;
      }

      default:
      {
        // Any kind not listed above, such as 3 or anything above 10, lands here: payload must be a
        // ChatMessage and target an ExpertCoreManager.
        ChatMessage data = (ChatMessage)this.payload;
        ExpertCoreManager expertCoreManager = (ExpertCoreManager)target;
        ExpertCallbackRouter callbackRouterTask = new ExpertCallbackRouter(expertCoreManager, data);
        expertCoreManager.notifyObservers(callbackRouterTask);
        break;
      }
    }
  }

  @Override
  public void i(Throwable error)
  {
    Hook hook = (Hook)this.payload;
    // The error is not inspected; any failure just finishes the operation held in the hook.
    AsynchronousBlockOperation dispatcher = (AsynchronousBlockOperation)hook.get();
    AsynchronousBlockOperation.finishOperation(dispatcher);
  }

  /**
   * The manager argument is not stored; the two constructors differ only in parameter order.
   */
  public ResultBlock(ExpertCoreManager context, Object data, int kind)
  {
    this.kind = kind;
    this.payload = data;
  }

  public ResultBlock(int kind, Object data)
  {
    this.kind = kind;
    this.payload = data;
  }
}
