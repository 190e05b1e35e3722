package com.dorvano.core.managers;

import android.net.Uri;

import app.chat.requests.NetworkManager;
import connection.ConnectionInfo;
import api.ExecutorState;
import app.chat.requests.StringPersistTask;

import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.NamedValue;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * The customer side of AppLifecycleManager: CustomerCoreManager implements the hooks under the
 * names below, and the customer signs out by clearing the active company.
 */
public abstract class ActionHandler extends AppLifecycleManager {

    public abstract ExpertObserver createMessageHandler();

    public abstract Executor createDispatcher();

    public abstract NetworkManager createRequest(Uri url);

    public abstract ConnectionState createCallbackHandler();

    public abstract ConnectionInfo getConnection();

    public abstract void handleChatMessage(NetworkManager manager, ChatRoomMessage2 message, StringPersistTask task);

    public abstract void queueChatMessage(NetworkManager manager, NamedValue value, StringPersistTask task);

    public abstract void setConnectionState(NetworkManager manager, TranslationSettings state);

    public abstract void onCompanyChanged();

    public abstract void onShutdownRequested();

    public abstract void onAccountUpdated();

    public abstract void refreshCompany(Blocks.SimpleCompletion completion);

    public void onReceiveMessage(NetworkManager manager, AssistanceMessage message) {
        super.onAssistanceMessage(manager, message);
    }

    public void handleRequest(NetworkManager manager) {
        super.onNetworkManagerChanged(manager);
    }

    @Override
    public final ExpertObserver createActionCompletion() {
        return createMessageHandler();
    }

    @Override
    public final Executor createExecutor() {
        return createDispatcher();
    }

    @Override
    public final NetworkManager createNetworkManager(Uri uri) {
        return createRequest(uri);
    }

    @Override
    public final ConnectionState createConnectionState() {
        return createCallbackHandler();
    }

    @Override
    public final ExecutorState getExecutorState() {
        return getConnection();
    }

    @Override
    public String getManagerName() {
        return getTagName();
    }

    @Override
    public final void onChatRoomMessage(NetworkManager manager, ChatRoomMessage2 message, StringPersistTask task) {
        handleChatMessage(manager, message, task);
    }

    @Override
    public final void onNamedValue(NetworkManager manager, NamedValue value, StringPersistTask task) {
        queueChatMessage(manager, value, task);
    }

    @Override
    public final void onTranslationSettings(NetworkManager manager, TranslationSettings settings) {
        setConnectionState(manager, settings);
    }

    @Override
    public final void onAssistanceMessage(NetworkManager manager, AssistanceMessage message) {
        onReceiveMessage(manager, message);
    }

    @Override
    public final void onNetworkManagerChanged(NetworkManager manager) {
        handleRequest(manager);
    }

    @Override
    public final void onUserChanged() {
        onCompanyChanged();
    }

    @Override
    public final void onCallStarted() {
        onShutdownRequested();
    }

    @Override
    public final void onCallEnded() {
        onAccountUpdated();
    }

    @Override
    public final void sync(Blocks.SimpleCompletion completion) {
        refreshCompany(completion);
    }

    @Override
    protected final Executor.ExecutorBlock newSignOutBlock(Blocks.SimpleCompletion completion, boolean skipRequest, boolean assistanceEnabled) {
        return new ActionBlock(completion, getExecutor(), skipRequest, 1);
    }

    @Override
    protected final Executor.ExecutorBlock newResetSessionBlock() {
        return new ExpertCallbackRouter(12);
    }
}
