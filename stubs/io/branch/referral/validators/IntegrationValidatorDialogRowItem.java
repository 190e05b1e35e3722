/*
 * Stand-in for io.branch.referral.validators.IntegrationValidatorDialogRowItem (the Branch deep
 * linking SDK, which no registry serves). Only what the app's code calls: the row view and the
 * static field c that the app's dialog listener reads.
 */
package io.branch.referral.validators;

import android.content.Context;
import android.widget.LinearLayout;

/** One row of Branch's integration validator dialog. */
public class IntegrationValidatorDialogRowItem extends LinearLayout {
    public static int c;

    public IntegrationValidatorDialogRowItem(Context context) {
        super(context);
    }
}
