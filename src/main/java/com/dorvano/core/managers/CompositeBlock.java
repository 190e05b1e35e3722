/*
 * Bundles many small callbacks into one class: the int kind picks which body runs, and the two
 * untyped slots first and second hold the values that body casts back to its expected types. Most
 * kinds run through a_5, where the target passed by the caller is cast per kind to a manager,
 * listener, map, response body or view binding. Apart from onEvent, which has its own switch, the
 * other interface methods read the slots without looking at kind. Some kinds build further blocks
 * of this same class, so one call can fan out: kind 5 creates a kind 7 block for observers, and
 * kind 10 queues a kind 11 block on an executor. All fields are final, and a kind paired with the
 * wrong values fails with a ClassCastException at the first cast.
 */
package com.dorvano.core.managers;

import android.content.Intent;

import androidx.camera.extensions.d_2;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.NetworkManager;

import databinding.ActivityLayoutBinding;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import androidx.core.graphics.Insets;
import okhttp3.ResponseBody;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.tasks.ConnectionEvent;
import app.tasks.SourceListener;
import utils.FileUtils;
import utils.JsonUtils;
import utils.ViewUtils;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.layout.fragments.customer.ResultLogBlock;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannel2;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.Language;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.TranslationSettings;
import com.dorvano.network.socket.BaseSocketController;
import com.dorvano.network.socket.ExpertSocketEmitter;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.NamedEntry;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketListener;
import com.dorvano.network.socket.SocketManager;
import com.dorvano.network.socket.SocketMessageBlock;
import com.dorvano.network.utilities.ConnectionManager;
import com.dorvano.network.utilities.ConnectionMachine;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.persistence.StorageUpdate;
import com.dorvano.roots.ViewInsetBlock;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import android.net.Uri;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompositeBlock implements Executor.ExecutorBlock, Observers.NotificationBlock, Blocks.SuccessBlock, Blocks.BlockWithObject, Utilities.IfLetGetBlock, JsonEventCallback, Utilities.IfLetBlock, Blocks.BlockWithBoolean, StorageUpdate, SourceListener
{
  // Selects which of the merged block bodies runs.
  public final int kind;
  /**
   * What first and second hold depends on kind; for example kind 6 holds a company and its
   * completion, and kind 13 holds a boolean block and a map key.
   */
  public final Object first;
  public final Object second;

  @Override
  public void a_5(Object target)
  {
    switch(this.kind)
    {
      case 0:
      {
        MultiMessageUpdateTask multiMessageUpdateTask = (MultiMessageUpdateTask)this.first;
        CustomerTask customerTask = (CustomerTask)this.second;
        AppLifecycleManager appLifecycleManager = (AppLifecycleManager)target;
        NetworkManager networkManager = appLifecycleManager.getNetworkManager();
        ConnectionMachine.State connectionState = networkManager.getConnectionState();
        // When already connected, the pending update runs at once; otherwise the host is logged
        // and connect is started with a completion that carries the update inside an ActionBlock,
        // paired with a task built from the customer task.
        if(connectionState == ConnectionMachine.State.CONNECTED)
        {
          multiMessageUpdateTask.b();
        }
        else
        {
          LogTagSupplier logTag = appLifecycleManager.getLogTag();
          Uri serverUri = networkManager.getServerUri();
          String serverHost = serverUri.getHost();
          String message = "Connecting to the service. [server = '" + serverHost + "']";
          Logger2.log(logTag, message);
          ActionBlock connectedBlock = new ActionBlock(12, logTag, serverHost, multiMessageUpdateTask);
          d_2 callbackTask = new d_2(19, serverHost, logTag, customerTask);
          Blocks.SimpleCompletion serverSignInCompletion = new Blocks.SimpleCompletion(connectedBlock, callbackTask);
          networkManager.connect(serverSignInCompletion);
        }
        break;
      }

      case 1:
      {
        LogTagSupplier logTag = (LogTagSupplier)this.first;
        CustomerActivityTask customerActivityTask = (CustomerActivityTask)this.second;
        AppLifecycleManager appLifecycleManager = (AppLifecycleManager)target;
        NetworkManager networkManager = appLifecycleManager.getNetworkManager();
        Uri serverUri = networkManager.getServerUri();
        String serverHost = serverUri.getHost();
        // The host is read before signOut is called, so both the success and failure loggers
        // report the host that was active when sign-out began.
        String message = "Disconnecting from previous server host. [serverHost = '" + serverHost + "']";
        Logger2.log(logTag, message);
        ResultLogBlock successBlock = new ResultLogBlock(logTag, serverHost, 6);
        com.dorvano.client.layout.fragments.customer.FailureLogBlock failureBlock = new com.dorvano.client.layout.fragments.customer.FailureLogBlock(logTag, serverHost, 3);
        Blocks.SimpleCompletion welcomeMessageCompletion = new Blocks.SimpleCompletion(successBlock, failureBlock, customerActivityTask);
        appLifecycleManager.signOut(welcomeMessageCompletion);
        break;
      }

      case 2:
      {
        // Reached from ResultBlock kind 0, which posts a block of this kind through a
        // TaskRunnable; it forwards the manager and the started event to onSessionUpdate.
        AppLifecycleManager appLifecycleManager = (AppLifecycleManager)this.first;
        AssistanceStarted data = (AssistanceStarted)this.second;
        SessionCallbacks sessionCallbacks = (SessionCallbacks)target;
        sessionCallbacks.onSessionUpdate(appLifecycleManager, data);
        break;
      }

      case 3:
      {
        // Only second is read; first is ignored for this kind.
        ChatChannel chatChannelProfile = (ChatChannel)this.second;
        ManagerListener managerListener = (ManagerListener)target;
        managerListener.onResult(chatChannelProfile);
        break;
      }

      case 4:
      {
        CustomerCoreManager customerCoreManager = (CustomerCoreManager)this.first;
        CustomerNetworkManager customerNetworkManager = (CustomerNetworkManager)this.second;
        CustomerCoreManager customerCoreManagerTarget = (CustomerCoreManager)target;
        // An idle task is queued on the target manager's executor before the company is fetched;
        // the fetch completion combines a clear-company action, a failure logger and a TaskBlock
        // built from the manager and network manager held in this block's slots, which need not be
        // the target manager.
        Executor operationQueue = customerCoreManagerTarget.getExecutor();
        QueueIdleTask operationQueueIdle = new QueueIdleTask(operationQueue, 3);
        operationQueue.execute(operationQueueIdle, null);
        LogTagSupplier logTag = customerCoreManagerTarget.getLogTag();
        SessionAction customerClearCompanyTask = new SessionAction(1, logTag);
        LoggingFailureBlock loggingFailureBlock = new LoggingFailureBlock(logTag, 2);
        TaskBlock taskBlock = new TaskBlock(customerCoreManager, 14, customerNetworkManager);
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(customerClearCompanyTask, loggingFailureBlock, taskBlock);
        customerCoreManagerTarget.fetchCompany(false, true, completion);
        break;
      }

      case 5:
      {
        TranslationSettings settings = (TranslationSettings)this.first;
        TranslationSettings otherSettings = (TranslationSettings)this.second;
        CustomerCoreManager customerCoreManagerTarget = (CustomerCoreManager)target;
        // The three-argument constructor fixes kind 7, keeps settings as second and does not store
        // otherSettings; case 7 then calls onStateChanged with settings on whatever target it is
        // given by notifyObservers.
        CompositeBlock compositeBlock = new CompositeBlock(customerCoreManagerTarget, settings, otherSettings);
        customerCoreManagerTarget.notifyObservers(compositeBlock);
        break;
      }

      case 6:
      {
        Customer activeCompany = (Customer)this.first;
        Blocks.Completion completion = (Blocks.Completion)this.second;
        CustomerCoreManager customerCoreManagerTarget = (CustomerCoreManager)target;
        // The company is stored and loading is cleared before the completion runs, so code in the
        // completion already sees the new active company and a manager that is no longer loading.
        ValueWrapper activeCompanyWrapper = new ValueWrapper(activeCompany);
        customerCoreManagerTarget.setActiveCompany(activeCompanyWrapper);
        customerCoreManagerTarget.setLoading(false);
        completion.executeWithResult(activeCompany);
        break;
      }

      case 7:
      {
        // Only second is read; first is ignored for this kind.
        TranslationSettings data = (TranslationSettings)this.second;
        ManagerListener managerListener = (ManagerListener)target;
        managerListener.onStateChanged(data);
        break;
      }

      case 8:
      {
        ChatChannel[] chatChannels = (ChatChannel[])this.first;
        Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion)this.second;
        ExpertCoreManager expertCoreManagerTarget = (ExpertCoreManager)target;
        ExpertCoreManager.replaceChatChannels(chatChannels, completion, expertCoreManagerTarget);
        break;
      }

      case 9:
      {
        Expert expert = (Expert)this.first;
        Blocks.Completion completion = (Blocks.Completion)this.second;
        ExpertCoreManager expertCoreManagerTarget = (ExpertCoreManager)target;
        // Same order as kind 6: the expert is set and loading is cleared before the completion
        // gets the expert.
        expertCoreManagerTarget.setExpert(expert);
        expertCoreManagerTarget.setLoading(false);
        completion.executeWithResult(expert);
        break;
      }

      case 10:
      {
        Executor operationQueue = (Executor)this.first;
        Blocks.Completion completion = (Blocks.Completion)this.second;
        ChatChannel2 chatChannel = (ChatChannel2)target;
        // The channel that arrived as target becomes first of a kind 11 block, and case 11 casts
        // the target the executor later supplies to ExpertCoreManager; the ResponseHandler built
        // on the same completion is passed to execute as the second argument.
        CompositeBlock compositeBlock = new CompositeBlock(chatChannel, 11, completion);
        ResponseHandler responseHandler = new ResponseHandler(1, completion);
        operationQueue.execute(compositeBlock, responseHandler);
        break;
      }

      case 11:
      {
        ChatChannel2 chatChannel = (ChatChannel2)this.first;
        Blocks.Completion completion = (Blocks.Completion)this.second;
        ExpertCoreManager expertCoreManagerTarget = (ExpertCoreManager)target;
        ExpertCoreManager.addChatChannel(chatChannel, completion, expertCoreManagerTarget);
        break;
      }

      case 12:
      {
        ExpertCoreManager expertCoreManager = (ExpertCoreManager)this.first;
        ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager)this.second;
        ExpertCoreManager expertCoreManagerTarget = (ExpertCoreManager)target;
        LogTagSupplier logTag = expertCoreManagerTarget.getLogTag();
        // Same shape as kind 4, for experts: the channel sync completion combines a clear action,
        // a failure logger and a TaskBlock built from the manager and network manager held in this
        // block's slots.
        SessionAction expertClearProfileChannelsTask = new SessionAction(2, logTag);
        LoggingFailureBlock loggingFailureBlock = new LoggingFailureBlock(logTag, 4);
        TaskBlock taskBlock = new TaskBlock(expertCoreManager, 16, expertNetworkManager);
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(expertClearProfileChannelsTask, loggingFailureBlock, taskBlock);
        expertCoreManagerTarget.syncChatChannels(false, true, completion);
        break;
      }

      case 13:
      {
        Blocks.BlockWithBoolean blockWithBoolean = (Blocks.BlockWithBoolean)this.first;
        String key = (String)this.second;
        Map map = (Map)target;
        // A missing key reads as false, so the block is called once with a non-null value; for
        // example a map holding only camera=true, queried with the key mic, gives false.
        Boolean boolean_ = (Boolean)map.get(key);
        Boolean valueBoolean = Boolean.FALSE;
        if(boolean_ == null)
        {
          boolean_ = valueBoolean;
        }
        blockWithBoolean.f(boolean_);
        break;
      }

      case 14:
      {
        List<String> permissions = (List<String>)this.first;
        Blocks.BlockWithBoolean blockWithBoolean = (Blocks.BlockWithBoolean)this.second;
        Map map = (Map)target;
        // Every listed permission except WRITE_EXTERNAL_STORAGE must map to TRUE; a missing or
        // FALSE entry logs a warning, reports false and stops checking. For example [CAMERA,
        // WRITE_EXTERNAL_STORAGE] with the map {CAMERA: true} reports true, and an empty list also
        // reports true.
        for(String permission: permissions)
        {
          if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE"))
          {
            continue;
          }
          Boolean value = (Boolean)map.get(permission);
          Boolean valueBoolean = Boolean.FALSE;
          if(value == null)
          {
            value = valueBoolean;
          }
          if(!value)
          {
            Logger2.warning("Permissions", "Assistance permissions denied.");
            blockWithBoolean.f(false);
            // return instead of break leaves the method, so the granted message is not logged and
            // the block is not called a second time.
            return;
          }
        }
        Logger2.info("Permissions", "Assistance permissions granted.");
        blockWithBoolean.f(true);
        break;
      }

      case 15:
      {
        HashMap map = (HashMap)this.first;
        String key = (String)this.second;
        Object headerBlock = target;
        // A key already in the map has its value replaced by the new target.
        map.put(key, headerBlock);
        break;
      }

      case 16:
      {
        File outputFile = (File)this.first;
        Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion)this.second;
        ResponseBody response = (ResponseBody)target;
        InputStream inputStream = response.byteStream();
        // The body is streamed into the file through an 8192-byte copy buffer; on success the
        // completion runs with false, and on failure it gets a FILE_WRITE_ERROR error, also with
        // false.
        byte[] buffer = new byte[8192];
        boolean condition = FileUtils.copy(inputStream, outputFile, buffer, null);
        if(condition)
        {
          completion.execute(false);
        }
        else
        {
          completion.executeWithError(ErrorFactory.create(ErrorCode.FILE_WRITE_ERROR, "Failed to write to the output file.", null), false);
        }
        break;
      }

      case 22:
      {
        ConnectionMachine.Engine.Transition preTransition = (ConnectionMachine.Engine.Transition)this.first;
        Blocks.SimpleCompletionBlock postTransition = (Blocks.SimpleCompletionBlock) this.second;
        ConnectionManager connectionManager = (ConnectionManager)target;
        ConnectionManager.handleTransition(preTransition, postTransition, connectionManager);
        break;
      }

      case 23:
      {
        JSONArray languagesArray = (JSONArray)this.first;
        LanguageTag language = (LanguageTag)this.second;
        String detectedText = (String)target;
        // Appends one object per call; putOpt skips null values, so a null country or text simply
        // leaves that key out. If a JSONException is thrown, it is logged and the object built so
        // far is still appended.
        JSONObject languageObject = new JSONObject();
        try
        {
          languageObject.putOpt("country", language.country);
          languageObject.putOpt("language", language.language);
          languageObject.putOpt("text", detectedText);
        }
        catch(JSONException e)
        {
          String failureMessage = "Failed to create JSON object. [language = '" + language + "'; translation = '" + detectedText + "]";
          Logger2.error("ChatChannelsStore", failureMessage);
        }
        languagesArray.put(languageObject);
        break;
      }

      case 26:
      {
        Insets insets = (Insets)this.second;
        ActivityLayoutBinding binding = (ActivityLayoutBinding)target;
        // Each positive inset is applied to its own edge view: bottom to bottomEdge, left to
        // leftEdge, right to rightEdge and top to topEdge. A zero inset leaves that view
        // untouched; for example left 0, top 24, right 0, bottom 48 updates only topEdge and
        // bottomEdge.
        int appBarUpdate = insets.bottom;
        if(appBarUpdate > 0)
        {
          ViewInsetBlock appBarBlock = new ViewInsetBlock(appBarUpdate, 3);
          ViewUtils.update(binding.bottomEdge, appBarBlock);
        }
        int bodyUpdate = insets.left;
        if(bodyUpdate > 0)
        {
          ViewInsetBlock bodyBlock = new ViewInsetBlock(bodyUpdate, 2);
          ViewUtils.update(binding.leftEdge, bodyBlock);
        }
        int leftUpdate = insets.right;
        if(leftUpdate > 0)
        {
          ViewInsetBlock leftBlock = new ViewInsetBlock(leftUpdate, 0);
          ViewUtils.update(binding.rightEdge, leftBlock);
        }
        int rightUpdate = insets.top;
        if(rightUpdate > 0)
        {
          ViewInsetBlock rightBlock = new ViewInsetBlock(rightUpdate, 1);
          ViewUtils.update(binding.topEdge, rightBlock);
        }
        break;
      }

      default:
      {
        // Every kind not listed above lands here: first must be a success block, which gets the
        // target, and second a block run after it. There is no try/finally, so an exception from
        // the success block skips the second block.
        Blocks.BlockWithObject successBlock = (Blocks.SuccessBlock)this.first;
        Blocks.Block finallyBlock = (Blocks.Block)this.second;
        successBlock.a_5(target);
        finallyBlock.b();
      }
    }

  }

  @Override
  public Object a(Object object)
  {
    // Builds a chat room message for an incoming socket event; the listener must be a
    // BaseSocketController, and the name of its controller entry is used as the channel id. With
    // no entry, or an entry with no name, the result is null; otherwise the parsed message and a
    // SocketMessageBlock built from the event, listener and manager go to Utilities.j, and its
    // result is cast to ChatRoomMessage2.
    SocketManager socketManager = (SocketManager)this.first;
    JSONObject eventObject = (JSONObject)this.second;
    SocketListener socketListener = (SocketListener)object;
    BaseSocketController socketController = (BaseSocketController)socketListener;
    NamedEntry expertProfile = socketController.getController();
    ChatRoomMessage2 chatRoomMessage = null;
    String channelId;
    if(expertProfile != null)
    {
      channelId = expertProfile.getName();
    }
    else
    {
      channelId = null;
    }
    if(channelId != null)
    {
      ChatMessage2 candidate = ChatMessage2.parseExpertSocketMessage(channelId, eventObject);
      SocketMessageBlock socketMessageBlock = new SocketMessageBlock(eventObject, socketListener, socketManager);
      chatRoomMessage = (ChatRoomMessage2)Utilities.j(candidate, socketMessageBlock);
    }
    return chatRoomMessage;
  }

  public Object c(Object[] array)
  {
    // Returns array[0] when castOrNull gives a non-null value for the class in second, and
    // otherwise the default in first; only index 0 is examined. For example, with String.class and
    // the default "none", ["a", 1] gives "a", [1, "a"] gives "none", and a null or empty array
    // gives "none".
    Serializable object = (Serializable)this.first;
    Class leftValueClass = (Class)this.second;
    if(array != null && array.length != 0)
    {
      Object rightValue = array[0];
      Object leftValueWrapper = Utilities.castOrNull(leftValueClass, rightValue);
      if(leftValueWrapper != null)
      {
        return leftValueWrapper;
      }
    }
    return object;
  }

  @Override
  public boolean applyTo(PreferenceStore store)
  {
    Customer customer = (Customer)this.first;
    // Returns whatever setDefaultCustomer reports; second supplies its string argument.
    return PersistenceStore.setDefaultCustomer(customer, (String)this.second, store);
  }

  @Override
  public void f(boolean result)
  {
    // Keeps a running AND in the shared one-element array, so once any call passes false,
    // results[0] stays false; for example true, false, true leaves false. After each update, f is
    // called on the operation the hook holds, if it holds one; with an empty hook nothing further
    // happens.
    boolean[] results = (boolean[])this.first;
    Hook externalHook = (Hook)this.second;
    boolean combined = result & results[0];
    results[0] = combined;
    Operation dispatcher = (AsynchronousBlockOperation)externalHook.get();
    if(dispatcher != null)
    {
      dispatcher.f();
    }
  }

  @Override
  public void onEvent(String token, JSONObject parameters) throws JSONException
  {
    // Fills the outgoing event parameters in place; a JSONException from put propagates to the
    // caller.
    switch(this.kind)
    {
      case 18:
      {
        TranslationSettings translationSettings = (TranslationSettings)this.first;
        String targetChannelId = (String)this.second;
        // Each language is optional: a null company or customer language leaves out both of its
        // keys, while numeriqid and voice_detection are written in every case.
        Language company = translationSettings.companyLanguage;
        if(company != null)
        {
          String languageName = company.language.toString();
          JsonUtils.putString(parameters, "company_lang", languageName);
          String languageCode = company.bcp47;
          JsonUtils.putString(parameters, "company_bcp47", languageCode);
        }
        Language customer = translationSettings.customerLanguage;
        if(customer != null)
        {
          String languageName = customer.language.toString();
          JsonUtils.putString(parameters, "customer_lang", languageName);
          String languageCode = customer.bcp47;
          JsonUtils.putString(parameters, "customer_bcp47", languageCode);
        }
        parameters.put("numeriqid", targetChannelId);
        boolean voiceDetection = translationSettings.voiceDetection;
        parameters.put("voice_detection", voiceDetection);
        break;
      }

      case 19:
      {
        String channelId = (String)this.first;
        List validOperators = (List)this.second;
        // The token is passed to putMessageId before the channel id and the operator list are
        // added.
        SocketEmitter.putMessageId(token, parameters);
        parameters.put("channelid", channelId);
        parameters.put("operators", ExpertSocketEmitter.toJsonUsers(validOperators));
        break;
      }

      default:
      {
        // Any kind other than 18 or 19 reports a message status: the event token is sent as msgid,
        // first is the chat message id, and second is the status whose value is sent.
        String chatMessageId = (String)this.first;
        MessageStatus messageStatus = (MessageStatus)this.second;
        parameters.put("msgid", token);
        parameters.put("chatmsgid", chatMessageId);
        parameters.put("status", messageStatus.value);
        break;
      }
    }

  }

  @Override
  public void onSourceReady(ConnectionEvent event)
  {
    // The event is not read; the stored intent is handed to the object in first.
    com.google.firebase.messaging.g_2 messageReceivingService = (com.google.firebase.messaging.g_2)this.first;
    Intent intent = (Intent)this.second;
    messageReceivingService.a(intent);
  }

  /**
   * Kind 20: the first of the values that is an instance of the class held in `second`, or the
   * default held in `first` when there is none.
   */
  public final Object findFirstOr(Object[] values)
  {
    if (values != null)
    {
      for (Object value : values)
      {
        // Null entries never match, because isInstance returns false for null; for example [null,
        // 3, "x"] with String.class gives "x".
        if (((Class)this.second).isInstance(value))
          return value;
      }
    }
    return this.first;
  }

  /**
   * The general constructor; note that kind sits between the two slot values in the argument list.
   */
  public CompositeBlock(Object first, int kind, Object second)
  {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  /**
   * Fixes kind 7 and keeps state as second; the settings argument is not stored, and case 7 reads
   * only second.
   */
  public CompositeBlock(CustomerCoreManager customerCoreManager, TranslationSettings state, TranslationSettings settings)
  {
    this.kind = 7;
    this.first = customerCoreManager;
    this.second = state;
  }
}
