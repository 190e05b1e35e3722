/*
 * Handles a tap in a choice dialog, with the mode set at construction deciding how the payload and
 * host are cast. Mode 0 treats the payload as a Customer and asks the CustomerActivity host to
 * connect to it. Any other mode treats the payload as a ChatMessage on an ExpertActivity. There,
 * choice 0 shows the channel picture fragment, either as a dialog over a foreground CallActivity
 * or on the host's fragment stack, and any other choice opens the image editor for the message.
 * The payload and host must match the mode, or the casts throw ClassCastException on click.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.fragments.expert.ExpertChannelPictureFragment;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.Customer;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Selects the branch in onClick: 0 is the customer path, and every other value is the expert
     * message path.
     */
    public final int mode;
    public final BaseDrawerActivity host;
    public final Object payload;

    public ActionDialogClickListener(final BaseDrawerActivity host, final Object payload, final int mode)
    {
        this.mode = mode;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int type)
    {
        switch(mode)
        {
            default:
                int NONE = ExpertActivity.RESULT_NONE;
                final ChatMessage message = (ChatMessage)payload;
                final ExpertActivity activity = (ExpertActivity)host;
                // type is the clicked position or button value from the dialog; only 0 shows the
                // channel picture, and every other value opens the image editor.
                if (type == 0)
                {
                    final ExpertChannelPictureFragment fragment = activity.tabFragments().channelPicture.get();
                    fragment.setChannel(message);

                    // During a call the fragment is shown as a dialog over the call screen.
                    final Activity calls = AppDelegate.getInstance().getForegroundActivity();
                    if (calls instanceof CallActivity)
                    {
                        CallActivity call = (CallActivity)calls;
                        fragment.setShowsDialog(true);
                        FragmentManager manager = call.getSupportFragmentManager();
                        fragment.setShowsDialog(true);
                        fragment.show(manager, "dialog");
                    }
                    else
                    {
                        fragment.setShowsDialog(false);
                        FragmentStackController controller = activity.fragmentStack;
                        // Popping back to an existing entry keeps the stack from holding the same
                        // fragment twice; otherwise the fragment is pushed on top.
                        if (controller.containsFragment(fragment))
                        {
                            controller.popUntil(fragment, false);
                        }
                        else
                        {
                            controller.pushFragment(fragment);
                        }
                    }
                }
                else
                {
                    ImageEditorActivity.launchFromMessage(activity, message);
                }
                break;
            // Mode 0 expects a Customer payload and a CustomerActivity host.
            case 0:
                NONE = CustomerActivity.NONE;
                final Customer customer = (Customer)payload;
                ((CustomerActivity)host).connectCustomer(customer);
                break;
        }
    }
}
