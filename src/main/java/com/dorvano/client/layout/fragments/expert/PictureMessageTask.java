package com.dorvano.client.layout.fragments.expert;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dorvano.client.layout.fragments.expert.adapters.ExpertMessageAdapter;
import com.dorvano.data.ChatMessage;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.persistence.ImagesStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;

import app.dispatch.Logger2;

import java.util.ArrayList;

/**
 * Saves the picture of a new message in the images store, then shows the message and stores it.
 * The full image is read back from the store on demand; the thumbnail comes from the hook.
 */
public final class PictureMessageTask implements Blocks.Block {
    private static final String DOMAIN = "chatO2O";

    public final ExpertChatChannelFragment fragment;
    public final Bitmap bitmap;
    public final String messageId;
    public final ChatMessage message;
    public final Hook hook;
    public final ExpertMessageAdapter adapter;
    public final int kind;

    public PictureMessageTask(ExpertChatChannelFragment fragment, Bitmap bitmap, String messageId, ChatMessage message, Hook hook, ExpertMessageAdapter adapter, int kind) {
        this.fragment = fragment;
        this.bitmap = bitmap;
        this.messageId = messageId;
        this.message = message;
        this.hook = hook;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void b() {
        final Activity activity = this.fragment.getActivity();
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        try {
            ImagesStore.saveImage(context, this.bitmap, this.messageId, DOMAIN);
        } catch (com.jackfelle.jfkit.data.Error error) {
            Logger2.logError(this.fragment, "Failed to save chat message image.");
            return;
        }
        final String key = this.messageId;
        final Hook thumbnail = this.hook;
        this.message.setImage(new Image(() -> {
            try {
                return ImagesStore.loadImage(context, key, DOMAIN);
            } catch (com.jackfelle.jfkit.data.Error error) {
                Logger2.logError(this.fragment, "Failed to load chat message image.");
                return null;
            }
        }, () -> (Bitmap) thumbnail.get()));
        activity.runOnUiThread(() -> {
            ArrayList messages = new ArrayList<>(this.adapter.getMessages());
            messages.add(this.message);
            this.adapter.setMessages(messages);
            ChatChannelsStore.saveMessageAsync(this.message, null);
        });
    }
}
