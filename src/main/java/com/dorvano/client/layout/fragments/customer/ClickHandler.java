/*
 * Dispatches a click by switchingOn. Mode 0 sends an assistance rating through the network
 * executor and closes the feedback screen. Any other mode opens a non-cancelable alert with a link
 * view and an OK button. obj1 and obj2 hold different types in each mode, so building a handler
 * with the wrong pair fails with ClassCastException when it is clicked.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;


import com.dorvano.client.application.NoOpClickListener;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.network.socket.FeedbackSendBlock;
import com.dorvano.data.AssistanceFeedback;

import io.branch.referral.validators.IntegrationValidatorDialogRowItem;


import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ClickHandler implements View.OnClickListener {
    // 0: feedback button of AssistanceFeedbackFragment; otherwise: link dialog of IntegrationValidatorDialogRowItem
    public final int switchingOn;
    /**
     * In mode 0 this is a WeakReference to AssistanceFeedbackFragment; in other modes it is an
     * IntegrationValidatorDialogRowItem.
     */
    public final Object obj1;
    /**
     * In mode 0 this is an AssistanceFeedback, or null to skip sending; in other modes it is the
     * Context for the dialog.
     */
    public final Object obj2;

    public ClickHandler(final Object obj1, final int switchingOn, final Object obj2) {
        this.switchingOn = switchingOn;

        this.obj1 = obj1;
        this.obj2 = obj2;
    }

    @Override
    public final void onClick(final View view) {
        switch (switchingOn) {
            case 0: {
                final Reference<AssistanceFeedbackFragment> ref = (WeakReference<AssistanceFeedbackFragment>) obj1;
                final AssistanceFeedback rating = (AssistanceFeedback) obj2;
                final AssistanceFeedbackFragment me = ref.get();
                // The fragment has been collected, so no rating is sent and the screen is not
                // closed.
                if (me == null) {
                    return;
                }

                // Send feedback
                if (rating != null) {
                    // The send is queued on the network manager's executor, and closing follows
                    // without waiting for it.
                    CustomerCoreManager.getInstance().getNetworkManager().getExecutor()
                            .execute(new FeedbackSendBlock(rating), null);
                }

                // Return
                final QueueActions listener = me.getListener();
                // With no listener the rating may still be sent, but the screen stays open.
                if (listener != null) {
                    listener.closeAssistanceFeedback();
                }
                break;
            }
            default: {
                final IntegrationValidatorDialogRowItem me = (IntegrationValidatorDialogRowItem) this.obj1;
                final Context context = (Context) this.obj2;

                final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage("null" + "\n");

                final TextView hyperlinkTextView = new TextView(context);
                hyperlinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                hyperlinkTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                hyperlinkTextView.setText(Html.fromHtml("<a href=" + "null" + "</a>"));
                alert.setView(hyperlinkTextView);

                // The dialog can be dismissed only through its OK button.
                alert.setCancelable(false);
                alert.setPositiveButton("OK", new NoOpClickListener(1));
                alert.create().show();
                break;
            }
        }
    }
}
