/*
 * Holds four untyped slots whose meaning depends on kind, and runs one step of session, queue or
 * channel setup when executed. Kind 0 records on the lifecycle manager whether the agreement has
 * any multimedia feature left unaccepted, then requests expert assistance. Kind 1 wraps that step
 * in a kind 0 block and schedules it on an executor. Kind 2 forwards to
 * SessionCallbacks.onSessionConnect, and kind 3 enters a company queue through a NetworkTask. Any
 * other kind creates a chat channel. Callers must fill each slot with the type that its branch
 * casts to.
 */
package com.dorvano.core.managers;

import android.text.TextUtils;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.dependencies.webrtc.activities.SessionSuccessBlock;
import com.dorvano.client.layout.fragments.customer.ResultLogBlock;
import com.dorvano.data.ChatChannel;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import agreements.Agreement;
import agreements.AgreementEntry;
import agreements.FeatureEntry;
import agreements.FeatureType;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.NetworkManager;
import tasks.NetworkTask;

public final class ChatChannelBlock
        implements Executor.ExecutorBlock,
                Blocks.BlockWithOptionalObject,
                Observers.NotificationBlock
{
    public final int kind;
    /**
     * value, secondary, holder and extra have no fixed type, and each branch of a_5 casts them
     * differently.
     */
    public final Object value;
    public final Object secondary;

    public final Object holder;
    public final Object extra;

    /**
     * The arguments fill the slots in the order value, holder, secondary, extra, not in field
     * order. For example, kind 1 reads value as an Executor, holder as a NetworkManager, secondary
     * as a log tag String and extra as a LogTagSupplier.
     */
    public ChatChannelBlock(Object object, Object maybePhoto, Object chatroom_id, Object room_id, int kind)
    {
        this.kind = kind;
        this.value = object;
        this.holder = maybePhoto;
        this.secondary = chatroom_id;
        this.extra = room_id;
    }

    public ChatChannelBlock(AppLifecycleManager lifecycleManager, Agreement agreement, ChatChannelBlock sessionBlock, ServiceBlock notifyListener)
    {
        this.kind = 2;
        this.holder = lifecycleManager;
        this.value = agreement;
        this.secondary = sessionBlock;
        this.extra = notifyListener;
    }

    /**
     * The String stored in secondary is passed to NetworkTask after the four query fields.
     */
    public ChatChannelBlock(ExpertQuery query, String logTag, Executor executor, Blocks.Completion completion)
    {
        this.kind = 3;
        this.value = query;
        this.secondary = logTag;
        this.holder = executor;
        this.extra = completion;
    }

    @Override
    public final void a_5(Object value)
    {
        Blocks.Completion completion;
        String userType_2;

        switch (this.kind) {
            case 0:
                Agreement agreement = (Agreement)this.value;
                NetworkManager callback = (NetworkManager)this.holder;
                String logTag = (String)this.secondary;
                LogTagSupplier reporting = (LogTagSupplier)this.extra;
                AppLifecycleManager manager = (AppLifecycleManager) value;
                // Cleared when a multimedia entry of the agreement is not accepted.
                boolean flag = true;
                // A null agreement keeps the flag true. So does an agreement with no multimedia
                // FeatureEntry. Items that are not a FeatureEntry become null through castOrNull
                // and are skipped.
                if (agreement != null) {
                    Iterator<AgreementEntry> it = agreement.items.iterator();
                    while (it.hasNext()) {
                        FeatureEntry video = Utilities.castOrNull(FeatureEntry.class, it.next());
                        if (video != null && video.type == FeatureType.MULTIMEDIA && !agreement.isAccepted(video)) {
                            flag = false;
                            // One unaccepted multimedia entry is enough to clear the flag, so the
                            // loop stops there.
                            break;
                        }
                    }
                }
                manager.multimediaAccepted = flag;

                // Failure goes to LoggingFailureBlock kind 0 with no completion, so it only logs
                // "Failed to accept the assistance."
                Blocks.SimpleCompletion onCompletion = new Blocks.SimpleCompletion(
                        new ResultLogBlock(reporting, logTag, 3),
                        new LoggingFailureBlock(reporting, 0)
                );
                callback.requestExpertAssistance(logTag, agreement, AppContext.getInstance().getConfiguration(), onCompletion);
                break;

            case 1:
                Executor value_2 = (Executor) this.value;
                NetworkManager networker = (NetworkManager)this.holder;
                String logTag_2 = (String)this.secondary;
                LogTagSupplier reporting_2 = (LogTagSupplier)this.extra;
                Agreement v = (Agreement) value;
                // The kind 0 block gets the Agreement received here and the three slots of this
                // block, in the slot order its branch reads.
                ChatChannelBlock blk = new ChatChannelBlock(v, networker, logTag_2, reporting_2, 0);
                // The kind 0 step runs on the executor with a null completion argument.
                value_2.execute(blk, null);
                break;

            case 2:
                AppLifecycleManager lifecycleManager_2 = (AppLifecycleManager)this.holder;
                Agreement agreement_2 = (Agreement)this.value;
                ChatChannelBlock blk_2 = (ChatChannelBlock)this.secondary;
                ServiceBlock notifyListener_2 = (ServiceBlock)this.extra;
                SessionCallbacks callback_2 = (SessionCallbacks) value;
                // The stored ChatChannelBlock is wrapped in a ResultBlock of kind 1 before it
                // reaches onSessionConnect.
                callback_2.onSessionConnect(lifecycleManager_2, agreement_2, new ResultBlock(1, blk_2), notifyListener_2);
                break;

            case 3:
                ExpertQuery value_3 = (ExpertQuery) this.value;
                userType_2 = (String)this.secondary;
                Executor v_3 = (Executor)this.holder;
                completion = (Blocks.Completion)this.extra;
                CustomerCoreManager coreManager = (CustomerCoreManager)value;
                // The filter description appears in the info log and is also given to both the
                // success and failure handlers.
                String description = value_3.buildFilter();
                LogTagSupplier reporting_3 = coreManager.getLogTag();
                Locale locale = Locale.US;
                Logger2.logInfo(reporting_3, "Entering company queue. [" + description + "]");
                NetworkManager expertNetwork = (CustomerNetworkManager)coreManager.getNetworkManager();
                String company = value_3.getCompanyCode();
                String group = value_3.getGroupId();
                String email = value_3.getExpertEmail();
                String customCode = value_3.getExternalId();
                SessionSuccessBlock customerSessionCallback =
                        new SessionSuccessBlock(reporting_3, description, v_3, value_3, completion, 2);
                FailureLogBlock customerErrorCallback =
                        new FailureLogBlock(description, reporting_3, completion, 0);

                // The same completion pair goes into the NetworkTask and, through ResponseHandler
                // kind 1, to the executor call.
                Blocks.Completion onCompletion_2 = new Blocks.Completion<>(
                        customerSessionCallback,
                        customerErrorCallback
                );
                Executor executor = expertNetwork.getExecutor();
                NetworkTask requestTask = new NetworkTask(
                        company,
                        group,
                        email,
                        customCode,
                        userType_2,
                        onCompletion_2
                );
                ResponseHandler onCompletion_3 = new ResponseHandler(1, onCompletion_2);
                executor.execute(requestTask, onCompletion_3);
                break;

            default:
                ChatChannel chatChannel = (ChatChannel) this.value;
                ArrayList items = (ArrayList) this.holder;
                Executor executor_2 = (Executor) this.secondary;
                completion = (Blocks.Completion)this.extra;
                // value must be an ExpertCoreManager whose network manager is an
                // ExpertNetworkManager.
                ExpertNetworkManager networker_2 = (ExpertNetworkManager)((ExpertCoreManager) value).getNetworkManager();
                // Success goes to CompositeBlock kind 10 with the stored executor. Failure goes to
                // RoomEntryBlock, whose i wraps any error as CHAT_CHANNEL_ERROR.
                Blocks.Completion onCompletion_4 = new Blocks.Completion<>(
                        new CompositeBlock(executor_2, 10, completion),
                        new RoomEntryBlock(4, completion)
                );

                String name = chatChannel.getName();
                // A null or empty name reports MISSING_DATA through onCompletion_4 and queues no
                // task.
                if (TextUtils.isEmpty(name)) {
                    com.jackfelle.jfkit.data.Error error = ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing name.", null);
                    onCompletion_4.executeWithError(error, true);
                } else {
                    boolean isPublic = chatChannel.isPublic();
                    Locale locale_2 = Locale.US;
                    // For name "Team" on a private channel this reads name = 'Team'; isPublic =
                    // 'false'.
                    String userArg = "name = '" + name + "'; isPublic = '" + isPublic + "'";
                    LogTagSupplier reporting_4 = networker_2.getLogTag();
                    Logger2.logInfo(reporting_4, "Creating chat channel. [" + userArg + "]");
                    NetworkTask task_3 = new NetworkTask(
                            name,
                            chatChannel,
                            items,
                            reporting_4,
                            userArg,
                            onCompletion_4
                    );
                    Executor executor_create = networker_2.getExecutor();
                    ResponseHandler onCompletion_5 = new ResponseHandler(1, onCompletion_4);
                    executor_create.execute(task_3, onCompletion_5);
                }
                break;
        }
    }

}
