/*
 * Bundles many small callbacks into one final class, keyed by an integer action code that is fixed
 * at construction. a_5 casts its argument to the type its code expects. It then forwards the call
 * to an activity, fragment, view holder or listener, and usually skips the call when a fetched
 * listener is null. release uses the code to pick which InputManager delete call frees a native
 * handle, and build returns a fresh ThemeManager whatever the code. Since the code is final, one
 * instance always takes the same branch in each switch.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.application.AppGlobals;

import android.content.Intent;
import android.text.TextUtils;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogFragment;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogListener;
import com.dorvano.client.layout.ViewLifecycleListener;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.adapters.CompanySelectionViewHolder;
import com.dorvano.client.layout.adapters.QueueItemViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageContentViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomCallbacks;
import com.dorvano.client.layout.drawer.ItemViewHolder;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.DelayedRefreshTask;
import com.dorvano.data.Customer;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import callbacks.ItemCallback;
import rows.MessageRow;
import utils.NativeHandleReleaser;

public final class ActionCallback implements NativeHandleReleaser, Utilities.IfLetBlock, Lazy.Builder, Observers.NotificationBlock, Blocks.BlockWithObject {
    /**
     * Set once per instance and read by every switch below; a code paired with an argument of the
     * wrong type makes the cast in a_5 throw ClassCastException.
     */
    public final int action;

    public ActionCallback(int action) {
        this.action = action;
    }

    @Override
    public void a_5(Object obj) {
        // Codes 0, 1 and 9, and any code above 28, have no case of their own and fall to default,
        // which treats the argument as a CustomerHomeFragment.
        switch (action) {
            case 2:
                WebRtcMeetingActivity getActivity = (WebRtcMeetingActivity) obj;
                // The work for code 17 is posted through runOnUiThread rather than run directly on
                // the calling thread.
                getActivity.runOnUiThread(new WebRtcActionRunnable(getActivity, 17));
                break;

            case 3:
                ((ExpertAssistanceActivity) obj).sendPendingRequests();
                break;

            case 4:
                ((ExpertAssistanceActivity) obj).sendPendingRequests();
                break;

            case 5:
                ExpertAssistanceActivity getObj = (ExpertAssistanceActivity) obj;
                // As in code 2, the follow-up step, code 18 here, is posted to the UI thread.
                getObj.runOnUiThread(new ActivityActionRunnable(getObj, 18));
                break;

            case 6:
                ((AssistanceFragment) obj).refreshLayout();
                break;

            case 7:
                SpeechDialogFragment dialog = (SpeechDialogFragment) obj;
                SpeechDialogListener listener = dialog.getListener();
                // Nothing happens when the dialog has no listener attached.
                if (listener != null) SpeechDialogFragment.closeWithListener(dialog, listener);
                break;

            case 8:
                SpeechDialogListener listener2 = ((SpeechDialogFragment) obj).getListener();
                // Expects the dialog's listener to be a CallActivity, whose speech controller
                // playback is stopped.
                if (listener2 != null) ((CallActivity) listener2).speechController.stopPlayback();
                break;

            case 10:
                ((ViewLifecycleListener) obj).onHide();
                break;

            case 11:
                ((ViewLifecycleListener) obj).onShow();
                break;

            case 12:
                ((QueueItemViewHolder) obj).updateFocusDrawable();
                break;

            case 13:
                QueueItemViewHolder.notifyClicked((QueueItemViewHolder) obj);
                break;

            case 14:
                QueueItemViewHolder.showInfoDialog((QueueItemViewHolder) obj);
                break;

            case 15:
                CompanySelectionViewHolder.showInfoDialog((CompanySelectionViewHolder) obj);
                break;

            case 16:
                CompanySelectionViewHolder holder = (CompanySelectionViewHolder) obj;
                ItemCallback favoriteListener = holder.favoriteListener;
                // The favorite listener for code 16 and the select listener for code 17 both
                // receive the holder itself, and each is skipped when unset.
                if (favoriteListener != null) favoriteListener.accept(holder);
                break;

            case 17:
                CompanySelectionViewHolder holder2 = (CompanySelectionViewHolder) obj;
                ItemCallback selectListener = holder2.selectListener;
                if (selectListener != null) selectListener.accept(holder2);
                break;

            case 18:
                MessageContentViewHolder messageHolder = (MessageContentViewHolder) obj;
                MessageRow item = messageHolder.getItem();
                ChatRoomCallbacks chatListener = messageHolder.getListener();
                // Needs both the bound row and the listener; the message is passed with false as
                // the second argument.
                if (item != null && chatListener != null) chatListener.showMessageActions(item.message, false);
                break;

            case 19:
                MessageContentViewHolder messageHolder2 = (MessageContentViewHolder) obj;
                MessageRow item2 = messageHolder2.getItem();
                ChatRoomCallbacks listener3 = messageHolder2.getListener();
                // Scrolls only for a row whose quoteMessage is set, so messages without a quote do
                // nothing.
                if (item2 != null && item2.quoteMessage != null && listener3 != null) listener3.scrollToMessage(item2.quoteMessage);
                break;

            case 20:
                Blocks.Block block = ((ItemViewHolder) obj).block;
                // Runs the holder's block only when one is set.
                if (block != null) block.b();
                break;

            case 21:
                CustomerChatRoomFragment chatRoomFragment = (CustomerChatRoomFragment) obj;
                // The page limit is set back to 100 before the newest page is loaded.
                chatRoomFragment.setPageLimit(100);
                chatRoomFragment.loadMessages(null);
                break;

            case 22:
                CustomerHomeFragment getObj2 = (CustomerHomeFragment) obj;
                Customer acc = getObj2.getAccount();
                // A missing account gives null, and TextUtils.isEmpty treats null and empty alike,
                // so no share sheet opens without a formatted code.
                String add = acc != null ? AppGlobals.formatNumericID(acc.code) : null;
                if (!TextUtils.isEmpty(add)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    // The shared text is a format resource filled with the app name string and the
                    // formatted account code.
                    intent.putExtra("android.intent.extra.TEXT", getObj2.z().getString(R.string.home_code_sharing_text_format, getObj2.A(R.string.app_name), add));
                    intent.setType("text/plain");
                    // createChooser with a null title lets the user pick any app that accepts
                    // text/plain sends.
                    getObj2.startActivity(Intent.createChooser(intent, null));
                }
                break;
            
            case 23:
                // Codes 23 to 26 each fetch the fragment's QueueActions listener and call one
                // action on it, doing nothing when it is null.
                QueueActions action = ((CustomerHomeFragment) obj).getListener();
                if (action != null) action.onPrimaryActionSelected();
                break;

            case 24:
                QueueActions action2 = ((CustomerHomeFragment) obj).getListener();
                if (action2 != null) action2.onSecondaryActionSelected();
                break;

            case 25:
                // Passes the listener through Utilities.ifLet to a new code-27 ActionCallback,
                // whose case below calls onDefaultActionSelected.
                Utilities.ifLet(((CustomerHomeFragment) obj).getListener(), new ActionCallback(27), null);
                break;

            case 26:
                QueueActions action3 = ((CustomerHomeFragment) obj).getListener();
                if (action3 != null) {
                    // Passes null as the selected action.
                    action3.onActionSelected(null);
                }
                break;
    
            case 27:
                ((QueueActions) obj).onDefaultActionSelected();
                break;

            case 28:
                CustomerHomeFragment getObj3 = (CustomerHomeFragment) obj;
                // The refresh is wrapped in a DelayedRefreshTask and handed to runWhenReady
                // instead of running immediately.
                getObj3.runWhenReady(new DelayedRefreshTask(getObj3, 0));
                break;

            default:
                CustomerHomeFragment.postCompanyDetails((CustomerHomeFragment) obj);
                break;
        }
    }

    @Override
    public void release(long handle) {
        // Code 0 frees a trackable handle; every other code frees a model handle.
        switch (action) {
            case 0:
                InputManager.deleteTrackable(handle);
                break;

            default:
                InputManager.deleteModel(handle);
                break;
        }
    }

    @Override
    public Object build() {
        // Returns a new ThemeManager on every call, independent of the action code.
        return new ThemeManager();
    }

    // The overload alone selects the action; the arguments are not kept.
    public ActionCallback(ThemeManager themeManager) {
        // Code 10 makes a_5 call onHide on a ViewLifecycleListener.
        this.action = 10;
    }

    public ActionCallback(ThemeManager themeManager, boolean flag) {
        // Code 11 makes a_5 call onShow on a ViewLifecycleListener.
        this.action = 11;
    }
}
