/*
 * Carries four positional strings and a completion, and on execution starts the request chosen by
 * kind against the object passed in. Kind 0 queues an ExecutionTask that also carries whether the
 * service agreement is accepted. Kind 2 performs an authenticated GET for a chat photo. Kinds 3, 4
 * and the default delegate to ExpertNetworkManager's static getPhoto, getChannelPhoto and
 * getMessage. Every kind except kind 1 hands the stored completion to the request it starts, while
 * kind 1 calls it directly.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.data.Customer;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.HttpController;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Locale;

import app.dispatch.LogTagSupplier;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExecutionTask;
import app.chat.requests.ExpertNetworkManager;
import text.Strings2;

/**
 * The four strings are positional and their meaning depends on kind. Kind 1 stores them as
 * the signed-up customer's first name, last name, password and user name. Kind 2 uses the first
 * two as request params and the last two in the path.
 */
public final class ChatPhotoBlock implements Executor.ExecutorBlock, Blocks.SuccessBlock
{
    public final int kind;

    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final Blocks.Completion completion;

    public ChatPhotoBlock(String chatroom_id, String connector, String room_id, String channel_id, Blocks.Completion completion, int kind)
    {
        this.kind = kind;
        this.first = chatroom_id;
        this.second = connector;
        this.third = room_id;
        this.fourth = channel_id;
        this.completion = completion;
    }

    /**
     * value must be a CustomerCoreManager for kind 0, a Boolean for kind 1, a
     * CustomerNetworkManager for kind 2, and an ExpertNetworkManager for the rest. Otherwise the
     * cast throws.
     */
    @Override public final void a_5(Object value)
    {
        Blocks.Completion completion;
        String chatroom_id;

        switch (this.kind) {
            case 0:
                AppLifecycleManager lifecycleManager = (CustomerCoreManager)value;
                // The flag comes from a static call, not from the manager passed in.
                boolean agreementAccepted = CustomerCoreManager.isServiceAgreementAccepted();
                CustomerNetworkManager networkManager = (CustomerNetworkManager)lifecycleManager.getNetworkManager();
                chatroom_id = this.first;
                LogTagSupplier logTag = networkManager.getLogTag();
                completion = this.completion;
                ExecutionTask task = new ExecutionTask(
                        chatroom_id,
                        this.second,
                        this.third,
                        this.fourth,
                        agreementAccepted,
                        logTag,
                        completion
                );

                Executor executor = networkManager.getExecutor();
                // ResponseHandler kind 1 wraps the same completion that the task holds.
                ResponseHandler onCompletion = new ResponseHandler(1, completion);
                executor.execute(task, onCompletion);
                break;

            // Builds a new Customer each time from the four strings and the received Boolean (not yet
            // validated unless it is true), then
            // hands it to completion.c.
            case 1:
                Boolean isValid = (Boolean)value;
                Customer result = new Customer();
                result.firstName = this.first;
                result.lastName = this.second;
                result.password = this.third;
                result.userName = this.fourth;
                // A null value is not TRUE, so it also sets validating.
                result.validating = !Boolean.TRUE.equals(isValid);
                completion = this.completion;
                completion.executeWithResult(result);
                break;

            case 2:
                CustomerNetworkManager networker = (CustomerNetworkManager)value;
                HttpController targetFactory = (CustomerFrontEndController)networker.getHttpController();
                String chatroom_id_2 = this.first;
                String connector_2 = this.second;
                HTTPController.AuthInfo params = new HTTPController.AuthInfo(chatroom_id_2, connector_2);
                chatroom_id = this.third;
                String channel_id = this.fourth;
                Locale locale = Locale.US;
                // With third "r1" and fourth "c9" the endpoint is chatphoto/download/r1/c9.
                String endpoint = Strings2.concat("chatphoto/download/", chatroom_id, "/", channel_id);
                completion = this.completion;
                targetFactory.getWithParams(params, endpoint, completion);
                break;

            case 3:
                completion = this.completion;
                ExpertNetworkManager networker_2 = (ExpertNetworkManager)value;
                // The four strings are passed in order, followed by the completion, with the
                // manager as the last argument.
                ExpertNetworkManager.getPhoto(
                        this.first,
                        this.second,
                        this.third,
                        this.fourth,
                        completion,
                        networker_2
                );
                break;

            case 4:
                completion = this.completion;
                ExpertNetworkManager networker_3 = (ExpertNetworkManager) value;
                ExpertNetworkManager.getChannelPhoto(
                        this.first,
                        this.second,
                        this.third,
                        this.fourth,
                        completion,
                        networker_3
                );
                break;

            default:
                completion = this.completion;
                ExpertNetworkManager networker_4 = (ExpertNetworkManager) value;
                ExpertNetworkManager.getMessage(
                        this.first,
                        this.second,
                        this.third,
                        this.fourth,
                        completion,
                        networker_4
                );
                break;
        }
    }

}
