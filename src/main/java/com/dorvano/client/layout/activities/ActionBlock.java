/*
 * Packs two untyped values, a boolean and a mode number into one immutable block whose two
 * callbacks both switch on the mode: a_5 runs an action against a target, and onEvent fills an
 * outgoing socket JSON payload in place. The mode fixes what mPrimary and mSecondary hold and what
 * type the target must be, so every construction must pair a mode with matching values or the
 * casts throw ClassCastException. Sign out, guest sign up and guest login go through customer or
 * network managers and report back through completions, and mode 10 queues a mode 9 block on an
 * executor.
 */
package com.dorvano.client.layout.activities;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bridge.ActivityUpdate;
import app.bridge.FlagOption;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.deeplinks.DeepLinkRunnable;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ValueWrapper;
import com.dorvano.core.managers.ManagerResultBlock;
import com.dorvano.core.managers.ChatChannelActionBlock;
import com.dorvano.core.managers.StartAssistanceBlock;
import com.dorvano.data.BandwidthAnswer;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.Customer;
import com.dorvano.data.PcScreenBandwidth;
import com.dorvano.data.SessionInfo;
import com.dorvano.data.VideoEnabledBandwidth;
import com.dorvano.network.socket.ExpertSocketEmitter;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import agreements.Agreement;
import agreements.AgreementEntry;
import agreements.FeatureEntry;
import requests.CompletionForwarder;
import app.chat.requests.CustomerNetworkManager;
import requests.FailureForwarder;
import app.chat.requests.NetworkManager;
import requests.SuccessForwarder;
import utils.HashUtils;
import utils.JsonUtils;

/**
 * One instance can be handed to any of the four interfaces it implements; a_5 and onEvent read the
 * same fields, so which callback is meaningful depends only on mMode.
 */
public final class ActionBlock implements BaseObserver.ExecutionBlock, Executor.ExecutorBlock, JsonEventCallback,
        Blocks.SuccessBlock {

    // region Members

    public final Object mPrimary;

    /**
     * Second payload; depending on mode a String, a completion, an Executor, a LogTagSupplier or a
     * Customer, read only after a cast in the matching branch.
     */
    public final Object mSecondary;

    /**
     * Boolean option forwarded per mode: the skip-disconnect switch of mode 1, the value inside
     * the sign out FlagOption, or the marketing, public or arcoresupported payload field.
     */
    public final boolean mFlag;

    /**
     * a_5 handles 0, 1, 2, 8, 9 and 10 and sends a sign out for every other value; onEvent handles
     * 3, 4 and 5 and writes the agreement payload for every other value.
     */
    public final int mMode;

    // endregion Members

    // region Constructors

    public ActionBlock(@NonNull final ChatMessage2 primary,
                       @NonNull final String secondary,
                       final boolean flag) {
        // This constructor always sets mode 2, the branch that tells the customer manager's
        // observers about the stored message.
        this.mMode = 2;
        this.mPrimary = primary;
        this.mSecondary = secondary;
        this.mFlag = flag;
    }

    /**
     * The three four-argument constructors store the same four fields and differ only in parameter
     * order, so the position of the boolean decides which overload a call binds to; none checks
     * the mode against the values.
     */
    public ActionBlock(@NonNull final Object secondary,
                       @NonNull final Object primary,
                       final boolean flag,
                       final int mode) {
        this.mMode = mode;
        this.mSecondary = secondary;
        this.mPrimary = primary;
        this.mFlag = flag;
    }

    public ActionBlock(@NonNull final Object secondary,
                       final boolean flag,
                       @NonNull final Object primary,
                       final int mode) {
        this.mMode = mode;
        this.mSecondary = secondary;
        this.mFlag = flag;
        this.mPrimary = primary;
    }

    public ActionBlock(final boolean flag,
                       @NonNull final Object secondary,
                       @NonNull final Object primary,
                       final int mode) {
        this.mMode = mode;
        this.mFlag = flag;
        this.mSecondary = secondary;
        this.mPrimary = primary;
    }

    // endregion Constructors

    // region Overrides

    @Override
    public void a_5(@NonNull Object target) {
        switch (mMode) {
            // Target must be a CustomerActivity; the ActivityUpdate is posted with runOnUiThread
            // so its view work runs on the main thread whichever thread calls a_5.
            case 0:
                ((CustomerActivity) target).runOnUiThread(new ActivityUpdate((CustomerActivity) target, (String) mSecondary, mFlag, (DeepLinkRunnable) mPrimary));
                break;
            // Sign out of the active company: the target is the CustomerCoreManager, mSecondary
            // the caller's completion and mPrimary the executor.
            case 1:
            {
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) mSecondary;
                Executor executor = (Executor) mPrimary;
                CustomerCoreManager manager = (CustomerCoreManager) target;
                LogTagSupplier logTag = manager.getLogTag();
                ValueWrapper customer = manager.getActiveCompany();
                // With no active company the completion gets false and no network call is made.
                if (customer == null) {
                    Logger2.info(logTag, "No customer to sign out.");
                    completion.execute(false);
                } else {
                    String identifier = ValueWrapper.unwrap(customer).code;
                    // Both the failure block and the deferred task receive the company code, the
                    // log tag and the caller's completion.
                    ChatChannelActionBlock failureBlock = new ChatChannelActionBlock(identifier, logTag, completion, 0);
                    // The task is either started at once or passed as the success block of the
                    // network manager's disconnect call, with failureBlock as its failure block.
                    DeferredTask signOutTask = new DeferredTask(logTag, identifier, executor, completion, failureBlock, 10);

                    // Skip the disconnection step when the flag is set.
                    if (mFlag) {
                        signOutTask.b();
                    } else {
                        ((CustomerNetworkManager) manager.getNetworkManager()).disconnect(false, new Blocks.SimpleCompletion(signOutTask, failureBlock));
                    }
                }
                break;
            }
            case 2:
                // Delegates with mode 0 and the same target, so all the work happens in
                // StartAssistanceBlock.
                new StartAssistanceBlock((ChatMessage2) mPrimary, (String) mSecondary, mFlag, 0).a_5(target);
                break;
            case 8:
            {
                LogTagSupplier logTag = (LogTagSupplier) mSecondary;
                Blocks.Completion completion = (Blocks.Completion) mPrimary;
                // Target must be the CustomerNetworkManager, whose socket client sends the guest
                // sign up.
                SocketEmitter socket = ((CustomerNetworkManager) target).getSocketClient();
                // Both halves forward to the caller's completion through CompletionForwarder with
                // the same log tag, told apart only by the mode argument 1 or 2.
                Blocks.Completion forwardingCompletion = new Blocks.Completion<>(new CompletionForwarder(logTag, completion, 1),
                        new CompletionForwarder(logTag, completion, 2));

                // Random secret sent with the guest sign up request.
                String secret = new BigInteger(130, new SecureRandom()).toString(32);
                // 130 random bits written in base 32 give at most 26 digits, since 32^26 equals
                // 2^130; the same secret goes to the request block and to ManagerResultBlock, and
                // the reply is typed String.class.
                socket.sendOperation(SocketCommand.CUSTOMER_GUEST_SIGN_UP, new AuthRequestBlock(mFlag, secret, 2), String.class, null,
                        new Blocks.Completion<>(new ManagerResultBlock(secret, forwardingCompletion, 2),
                        new ResponseHandler(1, forwardingCompletion)));
                break;
            }
            // Target is the CustomerNetworkManager; mSecondary must be the Customer and mPrimary a
            // Completion of Customer, as loginGuest expects.
            case 9:
                ((CustomerNetworkManager) target).loginGuest((Customer) mSecondary, mFlag, (Blocks.Completion<Customer>) mPrimary);
                break;
            // Here the target is a Customer rather than a manager, and the branch only queues
            // work.
            case 10:
            {
                Executor executor = (Executor) mSecondary;
                Blocks.Completion completion = (Blocks.Completion) mPrimary;
                Customer customer = (Customer) target;
                // The queued block comes from the (Object, boolean, Object, int) constructor, so
                // the customer lands in mSecondary and the completion in mPrimary, exactly where
                // case 9 reads them; the ResponseHandler gets the same completion.
                executor.execute(new ActionBlock(customer, mFlag, completion, 9), new ResponseHandler(1, completion));
                break;
            }
            // Every mode not listed above sends SIGN_OUT; the target must be a NetworkManager, and
            // the request carries mFlag in a FlagOption with mode 11.
            default:
            {
                LogTagSupplier logTag = (LogTagSupplier) mSecondary;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) mPrimary;
                SocketEmitter socket = ((NetworkManager) target).getSocketClient();
                // Same forwarding pattern as mode 8, with SuccessForwarder and FailureForwarder
                // both wrapping the caller's completion.
                Blocks.SimpleCompletion forwardingCompletion = new Blocks.SimpleCompletion(new SuccessForwarder(logTag, completion, 0),
                        new FailureForwarder(logTag, completion, 0));
                socket.sendRequestSimple(SocketCommand.SIGN_OUT, new FlagOption(mFlag, 11), forwardingCompletion);
                break;
            }
        }
    }

    /**
     * Writes fields into the JSON object handed over by the socket layer; identifier is read only
     * by mode 4, and a JSONException from any put propagates to the caller.
     */
    @Override
    public void onEvent(@Nullable final String identifier,
                        @NonNull final JSONObject json)
            throws JSONException {
        switch (mMode) {
            // Country and language come from the device default locale, so en_US yields country
            // "US" and language "en"; mSecondary is the company code and mPrimary a code string
            // sent both hashed and as it is.
            case 3:
                // Prepare user info.
                Locale locale = Locale.getDefault();
                json.put("country", locale.getCountry());
                json.put("language", locale.getLanguage());

                // Append app info.
                AppContext.getInstance();
                json.put("appid", "com.dorvano.client");

                // Include marketing flag.
                json.put("marketing", mFlag);

                // Append company code.
                json.put("companycode", (String) mSecondary);

                // Append hashid.
                json.put("hashid", HashUtils.hash((String) mPrimary));

                // Append smscode.
                json.put("smscode", (String) mPrimary);
                break;
            // If identifier is null, put removes msgid instead of writing a value, so the payload
            // then has no msgid key.
            case 4:
                // Append message identifier.
                json.put("msgid", identifier);

                // Append display name.
                json.put("name", (String) mSecondary);

                // Append channel operators.
                json.put("operators", ExpertSocketEmitter.toJsonUsers((ArrayList) mPrimary));

                // Append public flag.
                json.put("public", mFlag);
                break;
            case 5:
                // mPrimary must be a non-null SessionInfo; its bandwidth answer and both nested
                // entries are optional.
                SessionInfo info = (SessionInfo) mPrimary;

                // Append AR support flag and user name.
                json.put("arcoresupported", mFlag);
                json.put("username", (String) mSecondary);

                // Prepare json.
                JSONObject parameters = new JSONObject();

                // Attach bandwidth if available.
                BandwidthAnswer answer = info.getAnswer();
                JSONObject bandwidthInfo = null;
                // putOpt skips null values, so a missing answer, pcscreen or videoEnabled entry
                // leaves that key out rather than writing JSON null.
                if (answer != null) {
                    JSONObject answerJson = new JSONObject();
                    PcScreenBandwidth pcScreen = answer.getPcScreen();
                    JSONObject pcScreenJson;
                    if (pcScreen == null) {
                        pcScreenJson = null;
                    } else {
                        pcScreenJson = new JSONObject();
                        pcScreenJson.put("max", pcScreen.getWidth());
                        pcScreenJson.put("min", pcScreen.getHeight());
                    }
                    answerJson.putOpt("pcscreen", pcScreenJson);
                    VideoEnabledBandwidth videoEnabled = answer.getVideoEnabled();
                    JSONObject videoJson = null;
                    if (videoEnabled != null) {
                        videoJson = new JSONObject();
                        videoJson.put("max", videoEnabled.getWidth());
                        videoJson.put("min", videoEnabled.getHeight());
                    }
                    answerJson.putOpt("videoEnabled", videoJson);
                    bandwidthInfo = answerJson;
                }
                parameters.putOpt("answer", bandwidthInfo);

                // Append extra information.
                parameters.put("audioBitRate", info.getAudioBitRate());
                parameters.put("googCpuOveruseDetection", info.getGoogCpuOveruseDetection());
                parameters.put("height", info.getHeight());
                // level also goes through putOpt and is left out when null; every other parameter
                // is written with put.
                parameters.putOpt("level", info.getLevel());
                parameters.put("max", info.getMax());
                parameters.put("min", info.getMin());
                parameters.put("startBitRate", info.getStartBitRate());
                parameters.put("videoBitRate", info.getVideoBitRate());
                parameters.put("width", info.getWidth());

                // Attach parameters.
                json.put("videoParm", parameters);

                break;
            default:
                // mPrimary may be null here, in which case array stays null and putOpt leaves
                // privacy_options out of the payload.
                Agreement agreement = (Agreement) mPrimary;

                // Append AR support flag and operator name.
                json.putOpt("arcoresupported", mFlag);
                json.putOpt("operatorName", (String) mSecondary);

                // Collect the selected privacy options with their status.
                JSONArray array = null;
                if (agreement != null) {
                    array = new JSONArray();
                    Iterator<AgreementEntry> iterator = agreement.items.iterator();
                    while (iterator.hasNext()) {
                        AgreementEntry entry = iterator.next();
                        // Entries that are no FeatureEntry are skipped and add no status.
                        FeatureEntry selection = Utilities.castOrNull(FeatureEntry.class, entry);
                        JSONObject option;
                        if (selection == null) {
                            option = null;
                        } else {
                            option = new JSONObject();
                            JsonUtils.put(option, "id", selection.id);
                        }
                        if (option == null) {
                            continue;
                        }
                        // Status is looked up with the original entry, not the cast one; for
                        // example three entries of which two are FeatureEntry give an array of two
                        // objects, each with id and status.
                        JsonUtils.put(option, "status", agreement.getStatus(entry));
                        array.put(option);
                    }
                }
                json.putOpt("privacy_options", array);
                break;
        }
    }

    // endregion Overrides
}
