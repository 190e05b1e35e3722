/*
 * For SMS failures, the dialog text comes from the error's domain and code, and a Uri under
 * "linkURI" in the error's user info adds a button that runs SwitchingBlock kind 8 with that link.
 * Link fetch failures show a bare error dialog.
 */
package com.dorvano.client.layout.fragments.expert;

import android.net.Uri;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;
import dialogs.DialogButton;
import dialogs.Dialogs;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Failure handler for ExpertCustomerInvitationFragment. Kind 0 covers sending the SMS invite and
 * any other kind covers fetching the invite link; both log and, while the fragment is added, show
 * an error dialog.
 */
public final class InviteFailureBlock implements Blocks.FailureBlock {

    public final ExpertCustomerInvitationFragment fragment;
    public final LogTagSupplier logTag;
    public final int kind;

    public InviteFailureBlock(final ExpertCustomerInvitationFragment fragment, final LogTagSupplier logTag, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.logTag = logTag;
    }

    @Override
    public final void i(final Throwable e) {
        switch (this.kind) {
            case 0: {
                Logger2.error(this.logTag, "Failed to send SMS message to invite customer.");
                // The user may have left the form before the reply came.
                if (!this.fragment.isAdded()) {
                    return;
                }
                // A Throwable that is not an Error gives no message and no link button.
                final Error error = Utilities.castOrNull(Error.class, e);

                final ExpertCustomerInvitationFragment fragment = this.fragment;
                final Uri linkUri;
                final String message;
                if (error != null) {
                    final Object provider =error.getDomain();
                    final int errorCode= error.getCode();
                    final Map<String, Object> errorUserInfo = error.getUserInfo();
                    // The link is used only when the user info exists and its "linkURI" value is a
                    // Uri; any other value becomes null.
                    if (errorUserInfo == null)
                        linkUri = null;
                    else
                        linkUri = Utilities.castOrNull(Uri.class, errorUserInfo.get("linkURI"));
                    // For domain "Nexmo", code -1 selects the free-SMS-exhausted text, 6 the
                    // wrong-number text and 9 the no-credit text; any other code, for example 4,
                    // gives the generic SMS error text followed by the number, as "<text> 4".
                    if (Objects.equals(provider, "Nexmo")) {
                        if (errorCode == -1) {
                            message = fragment.getString(R.string.operator_customer_invitation_sms_free_exausted);
                        } else {
                            switch (errorCode) {
                                case 6:message = fragment.getString(R.string.operator_customer_invitation_sms_wrong_phone_number);break;
                                case 9:message = fragment.getString(R.string.operator_customer_invitation_sms_no_credit);break;
                                default:message = String.format(Locale.getDefault(), "%s %d", fragment.getString(R.string.operator_customer_invitation_sms_nexmo_error), errorCode);break;
                            }
                        }
                    } else if (!Objects.equals(provider, "Server") || errorCode != 610) {
                        message = null;
                    } else {
                        message = fragment.getString(R.string.operator_customer_invitation_sms_license_exausted);
                    }
                } else {
                    linkUri = null;
                    message = null;
                }

                final DialogButton secondButton;
                // With a link, the plain button reads Cancel next to the copy-link button; without
                // one, the single button reads OK.
                if (linkUri == null) {
                    secondButton = null;
                } else {
                    final String copyTitle = fragment.getString(R.string.operator_customer_invitation_link_button_title);
                    secondButton = new DialogButton(copyTitle, new SwitchingBlock(fragment, 8, linkUri));
                }

                final int titleId = R.string.general_cancel;
                final int titleId2 = R.string.general_ok;
                final int titleResource = secondButton == null ? titleId2 : titleId;

                final String title = this.fragment.getString(titleResource);

                // The plain button has a null action block.
                final DialogButton firstButton = new DialogButton(title, null);

                final String title2 = this.fragment.getString(R.string.general_error);

                Dialogs.showDialog(title2, message, secondButton, firstButton, null, 0, Dialogs.DEFAULT_STYLE);
                return;
            }
            default: {
                Logger2.error(this.logTag, "Failed to fetch link to invite customer.");
                // The link fetch failure shows only the error title and an OK button, with no
                // message text.
                if (!this.fragment.isAdded()) {
                    return;
                }
                final ExpertCustomerInvitationFragment fragment2 = this.fragment;
                final DialogButton firstButton2 = new DialogButton(fragment2.getString(R.string.general_ok), null);
                final String title = fragment2.getString(R.string.general_error);
                Dialogs.showDialog(title, null, null, firstButton2, null, 0, Dialogs.DEFAULT_STYLE);
            }

        }
    }
}
