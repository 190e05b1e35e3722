/*
 * Groups four callbacks behind two untyped fields, whose meaning depends on which callback is
 * used: channel-creation success, timer finish, image loading and room failure. Each method casts
 * first and second to what it expects. An instance must therefore only be handed to the interface
 * its constructor arguments were chosen for. A mismatch shows up as a ClassCastException when that
 * method runs.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.persistence.ImageStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ExpertSessionCallback implements Blocks.SuccessBlock, Image.ImageLoader, Blocks.FailureBlock, Timers.OnFinishBlock {
    /**
     * Per method, this holds the create fragment, a WeakReference to the invitation fragment, a
     * Context, or the rooms fragment.
     */
    public final Object first;
    /**
     * Paired with first, this holds the selected-member HashMap, an EditText, a string key for the
     * image, or the ExpertActivity.
     */
    public final Object second;

    public ExpertSessionCallback(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.SuccessBlock
    public void a_5(Object obj) {
        ExpertChatChannelCreateFragment assistanceNotifyBlock = (ExpertChatChannelCreateFragment) this.first;
        HashMap hashMap = (HashMap) this.second;
        com.dorvano.data.ChatChannel2 result = (com.dorvano.data.ChatChannel2) obj;
        com.dorvano.data.ChatChannel channel = result.getChannel();
        Map tmp = result.getMembers();
        // Keep only the entries that are not already members.
        for (String key : (Set<String>) (tmp == null ? new HashMap<>() : tmp).keySet()) {
            hashMap.remove(key);
        }
        // Only the map's values go into the set, so equal values collapse to one member.
        channel.setMembers(new HashSet(hashMap.values()));
        ExpertActivity expertActivity = Utilities.castOrNull(ExpertActivity.class, assistanceNotifyBlock.p());
        FragmentStackController fragmentStackController = expertActivity != null ? expertActivity.fragmentStack : null;
        if (fragmentStackController != null) {
            fragmentStackController.popTopFragment();
        }
        // The activity is looked up again before each stack step instead of reusing the first
        // lookup. Any step where p() does not yield an ExpertActivity is skipped on its own.
        ExpertActivity expertActivity2 = Utilities.castOrNull(ExpertActivity.class, assistanceNotifyBlock.p());
        FragmentStackController fragmentStackController2 = expertActivity2 != null ? expertActivity2.fragmentStack : null;
        if (fragmentStackController2 != null) {
            fragmentStackController2.popTopFragment();
        }
        ExpertChatChannelFragment channelFragment = ExpertChatChannelFragment.newInstance(channel);
        ExpertActivity expertActivity3 = Utilities.castOrNull(ExpertActivity.class, assistanceNotifyBlock.p());
        FragmentStackController fragmentStackController3 = expertActivity3 != null ? expertActivity3.fragmentStack : null;
        if (fragmentStackController3 != null) {
            fragmentStackController3.pushFragment(channelFragment);
        }
    }

    @Override // com.jackfelle.jfkit.utilities.Timers.OnFinishBlock
    public void g(CountDownTimer countDownTimer) {
        Reference reference = (WeakReference) this.first;
        View field = (EditText) this.second;
        ExpertCustomerInvitationFragment fragment = (ExpertCustomerInvitationFragment) reference.get();
        if (fragment == null) {
            return;
        }
        Context context = fragment.p();
        if (context != null) {
            InputMethodManager manager = Utilities.castOrNull(InputMethodManager.class,
                    context.getSystemService("input_method"));
            if (manager != null) {
                // The flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                manager.hideSoftInputFromWindow(field.getRootView().getWindowToken(), 2);
            }
        }
        fragment.cancelFocusTimer();
    }

    @Override // com.jackfelle.jfkit.data.Image.ImageLoader
    public Bitmap h() {
        // Loads the bitmap for the stored string from the stored context, passing the fixed
        // "chatO2O" argument to ImageStore.
        return ImageStore.loadBitmap((Context) this.first, (String) this.second, "chatO2O");
    }

    @Override // com.jackfelle.jfkit.data.Blocks.FailureBlock
    public void i(Throwable th) {
        ExpertChatRoomsFragment fragment = (ExpertChatRoomsFragment) this.first;
        ExpertActivity activity = (ExpertActivity) this.second;
        // Handling is deferred to RoomFailureRunnable on the main thread, which receives the
        // fragment, the throwable and the activity.
        fragment.runOnMainThread(new RoomFailureRunnable(fragment, th, activity));
    }
}
