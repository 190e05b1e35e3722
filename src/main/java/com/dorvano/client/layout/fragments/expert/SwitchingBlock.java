/*
 * Each kind expects its own types in first and second and casts to them, so a caller must pass the
 * right pair or get a ClassCastException. The cases cover sending chat text and pictures, resizing
 * a shared bitmap slot, deleting a temporary file, and joining a channel over the network. Others
 * clear an operation slot and hook, report a room failure on the main thread, and share an
 * invitation link.
 */
package com.dorvano.client.layout.fragments.expert;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import app.chat.requests.ExpertNetworkManager;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ChatChannelActionBlock;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;

import java.io.File;
import java.util.Locale;

// Runs one of several actions, chosen by kind, on the two given objects.
public final class SwitchingBlock implements Blocks.Block {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Kind sits between the two objects in the parameter list.
     */
    public SwitchingBlock(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                ChatInputAction action = (ChatInputAction)this.first;
                String text = (String)this.second;
                ExpertChatChannelFragment.getInputField(action.fragment).getText().toString().replace("\n", "");
                // Kind 0 empties the input field and then sends the text passed as second, not
                // what the field held.
                ExpertChatChannelFragment.getInputField(action.fragment).setText("");
                action.fragment.sendTextMessage(text);
                break;
            }
            case 1: {
                Bitmap[] pictures = (Bitmap[])this.first;
                LogTagSupplier logTag = (LogTagSupplier)this.second;

                try {
                    // Kind 1: when a returns a different bitmap, the old one is recycled and the
                    // slot is replaced, so everyone sharing the array sees the new bitmap; if a
                    // returns the same object, nothing changes.
                    Bitmap resized = Images.a(pictures[0], new Geometry.Size(2000.0F, 2000.0F), false);
                    Bitmap original = pictures[0];
                    if (resized != original) {
                        original.recycle();
                        pictures[0] = resized;
                    }
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the slot keeps the original bitmap and the failure is
                    // only logged.
                    Logger2.error(logTag, "Failed to resize picture.");
                }
                break;
            }
            case 2: {
                ExpertChatChannelFragment fragment = (ExpertChatChannelFragment)this.first;
                Bitmap picture = (Bitmap)this.second;
                Logger2.info(fragment, "Calling garbage collector.");
                // Kind 2 asks for garbage collection before sending the picture.
                System.gc();
                fragment.sendPicture(picture);
                break;
            }
            case 3: {
                File file = (File)this.first;
                LogTagSupplier logTag = (LogTagSupplier)this.second;
                // Kind 3 logs a warning rather than failing when the file cannot be deleted.
                if (!file.delete()) {
                    Logger2.warning(logTag, "Failed to delete temporary image.");
                }
                break;
            }
            case 4: {
                ExpertChatChannelFragment fragment = (ExpertChatChannelFragment)this.first;
                Bitmap[] pictures = (Bitmap[])this.second;
                Bitmap picture = pictures[0];
                // Kind 4 sends only when the shared slot holds a bitmap.
                if (picture != null) {
                    fragment.sendPicture(picture);
                }
                break;
            }
            case 5: {
                ExpertChatChannelJoinFragment fragment = (ExpertChatChannelJoinFragment)this.first;
                ChatChannel channel = (ChatChannel)this.second;
                ExpertNetworkManager networkManager = (ExpertNetworkManager)ExpertCoreManager.getInstance().getNetworkManager();
                Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new ActionBlock(6, fragment), new ChannelSearchCallback(fragment, 2));
                String channelID = channel.getIdentifier();
                // A null or empty id fails the completion with MISSING_DATA right away, and no
                // request is made.
                if (TextUtils.isEmpty(channelID)) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                } else {
                    LogTagSupplier logTag = networkManager.getLogTag();
                    Locale locale = Locale.US;
                    Logger2.info(logTag, "Joining chat channel. [channelID = '" + channelID + "']");
                    // The join runs as ChatChannelActionBlock kind 12 on the network manager's
                    // executor, with the same completion also given to the SessionCallback.
                    networkManager.getExecutor().execute(new ChatChannelActionBlock(channelID, logTag, completion, 12), new SessionCallback(completion, 1));
                }
                break;
            }
            case 6: {
                Operation[] operations = (Operation[])this.first;
                Hook hook = (Hook)this.second;
                // Kind 6 clears both references to the finished operation;
                // ExpertChannelPictureFragment uses it as a completion.
                operations[0] = null;
                hook.set(null);
                break;
            }
            case 7: {
                ExpertChatRoomsFragment fragment = (ExpertChatRoomsFragment)this.first;
                ExpertActivity activity = (ExpertActivity)this.second;
                // Kind 7 hands the failure work to runOnMainThread instead of running it on the
                // current thread.
                fragment.runOnMainThread(new RoomFailureRunnable(fragment, activity));
                break;
            }
            // Any other kind shares the Uri through the invitation fragment.
            default:
                ((ExpertCustomerInvitationFragment)this.first).shareLink((Uri)this.second);
        }

    }
}
