/*
 * Collects four deferred actions behind Blocks.Block.b(): persisting a server host with its
 * expiration date, queueing a task built from a network manager, updating a chat message status,
 * and queueing a CompanyCallback. Each constructor fixes kind and fills the four untyped fields,
 * whose names do not describe what every kind stores in them. The mapping of fields to values for
 * a given kind therefore has to be read from that kind's constructor.
 */
package com.dorvano.core.managers;

import androidx.camera.extensions.d_2;
import app.chat.requests.NetworkManager;
import app.chat.requests.StringPersistTask;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import text.Strings2;
import utils.DateFormatter;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.data.NamedValue;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.ChatActionBlock;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Date;

public final class ServiceBlock implements Blocks.Block
{
  // Selects which of the merged block bodies runs.
  public final int kind;
  public final Object hook;
  public final Object service;
  public final Object serverInfo;
  public final Object credentials;

  @Override
  public final void b()
  {
    switch(this.kind)
    {
      case 0:
      {
        Hook serverHost = (Hook)this.hook;
        Hook expirationDate = (Hook)this.service;
        LogTagSupplier logTag = (LogTagSupplier)this.serverInfo;
        String identitySdkHost = (String)this.credentials;
        // Runs only when the serverHost hook is empty; any value already there skips this step.
        // With no expiration date, a MISSING_DATA error is put into the serverHost hook instead of
        // saving anything.
        if(serverHost.get() == null)
        {
          Date expiration = (Date)expirationDate.get();
          if(expiration == null)
          {
            serverHost.set(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expiration date.", null));
          }
          else
          {
            String message = Strings2.concat("Saving server host. [serverHost = '", identitySdkHost, "'; expirationDate = '", DateFormatter.format(expiration, false), "']");
            Logger2.log(logTag, message);
            int storeMode = PersistenceStore.NONE;
            // The host and the formatted expiration are written as two separate updates, the host
            // first; the expiration is formatted once for the log line and again here.
            PersistenceManager.applyUpdate(new ChatActionBlock(identitySdkHost, 3));
            String formattedExpiration = DateFormatter.format(expiration, false);
            PersistenceManager.applyUpdate(new ChatActionBlock(formattedExpiration, 2));
          }
        }
        break;
      }

      case 1:
      {
        Executor executor = (Executor)this.hook;
        NetworkManager networkManager = (NetworkManager)this.service;
        String sessionId = (String)this.credentials;
        LogTagSupplier logTag = (LogTagSupplier)this.serverInfo;
        d_2 task = new d_2(16, networkManager, sessionId, logTag);
        // This task is queued with null as the second argument to execute, unlike kind 3, which
        // passes a ResponseHandler.
        executor.execute(task, null);
        break;
      }

      case 2:
      {
        CustomerCoreManager customerCoreManager = (CustomerCoreManager)this.service;
        NamedValue chatListener = (NamedValue)this.serverInfo;
        StringPersistTask chatSdkEndAssistanceMessageIdPersistTask = (StringPersistTask)this.credentials;
        Hook outputHook = (Hook)this.hook;
        // The outcome of the status update goes to outputHook through a CustomerActivityTask, and
        // 1 is passed to updateChatMessageStatus as given.
        CustomerActivityTask customerActivityTask = new CustomerActivityTask(outputHook, 7);
        customerCoreManager.updateChatMessageStatus(chatListener, 1, chatSdkEndAssistanceMessageIdPersistTask, customerActivityTask);
        break;
      }

      default:
      {
        // Kind 3 lands here: credentials holds the value given as crmIdentifier and becomes
        // CompanyCallback's first argument, service holds the code, and a ResponseHandler built on
        // the same completion is queued with the callback.
        Executor operationQueue = (Executor)this.hook;
        String serverHost = (String)this.credentials;
        String code = (String)this.service;
        Blocks.Completion completion = (Blocks.Completion)this.serverInfo;
        CompanyCallback companyAttributesRequestCompletion = new CompanyCallback(serverHost, code, completion, 0);
        ResponseHandler responseHandler = new ResponseHandler(1, completion);
        operationQueue.execute(companyAttributesRequestCompletion, responseHandler);
        break;
      }
    }
  }

  /**
   * Fixes kind 0; the two hooks go into hook and service, and the host string goes into
   * credentials.
   */
  public ServiceBlock(Hook serverHost, Hook expirationDate, LogTagSupplier logTag, String identitySdkHost)
  {
    this.kind = 0;
    this.hook = serverHost;
    this.service = expirationDate;
    this.serverInfo = logTag;
    this.credentials = identitySdkHost;
  }

  /**
   * sessionId goes into credentials and logTag into serverInfo, which is where kind 1 reads them.
   */
  public ServiceBlock(Executor executor, NetworkManager networkManager, String sessionId, LogTagSupplier logTag)
  {
    this.kind = 1;
    this.hook = executor;
    this.service = networkManager;
    this.credentials = sessionId;
    this.serverInfo = logTag;
  }

  /**
   * Here the output hook sits in the hook field and the manager in service.
   */
  public ServiceBlock(CustomerCoreManager customerCoreManager, NamedValue chatListener, StringPersistTask chatSdkEndAssistanceMessageIdPersistTask, Hook outputHook)
  {
    this.kind = 2;
    this.service = customerCoreManager;
    this.serverInfo = chatListener;
    this.credentials = chatSdkEndAssistanceMessageIdPersistTask;
    this.hook = outputHook;
  }

  /**
   * The identifier goes into credentials and the code into service, which is where the default
   * branch reads them.
   */
  public ServiceBlock(Executor operationQueue, String crmIdentifier, String code, Blocks.Completion completion)
  {
    this.kind = 3;
    this.hook = operationQueue;
    this.credentials = crmIdentifier;
    this.service = code;
    this.serverInfo = completion;
  }
}
