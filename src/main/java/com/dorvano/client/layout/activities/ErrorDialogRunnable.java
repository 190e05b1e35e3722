/*
 * Runs one of eight actions chosen by type, mostly around sign-in failures, with owner, throwable
 * and error cast per case. Types 0 and 1 map an error code to a login failure message and show a
 * dialog, while types 2 and 3 pass a failed customer sign-in to CustomerActivity. Type 4 applies
 * the company theme and schedules a delayed task, and type 5 enters a company queue. Type 6 and
 * the default start a PermissionTask through an ActivityObserver. The three-argument constructor
 * always builds type 3, while the four-argument one leaves each field's meaning to the type.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.network.errors.ErrorCode;
import dialogs.DialogButton;
import dialogs.Dialogs;

import com.dorvano.client.R;
import com.dorvano.client.application.AppSkinManager;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.fragments.customer.DeferredRunnable;
import com.dorvano.data.Customer;
import com.dorvano.data.CompanyInfo;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.TimeInterval;

/**
 * Runnable that performs one of several error and session actions, selected by its type.
 */
public final class ErrorDialogRunnable implements Runnable {

    /**
     * Despite the names, the three Object fields hold whatever each case casts them to; for
     * example, error holds a Customer in type 2, while type 3 keeps the Customer in throwable.
     */
    public final Object error;
    public final Object owner;
    public final Object throwable;
    /**
     * Selects the branch in run; 0 to 6 have their own cases, and any other value runs the default
     * PermissionTask branch.
     */
    public final int type;

    /**
     * Builds type 3, the customer login error path, storing the Error in error and the Customer in
     * throwable.
     */
    public ErrorDialogRunnable(CustomerActivity owner, com.jackfelle.jfkit.data.Error div, Customer throwable) {
        type = 3;
        this.owner = owner;
        error = div;
        this.throwable = throwable;
    }

    /**
     * General form for every other type; the three objects are stored in the order owner,
     * throwable, error.
     */
    public ErrorDialogRunnable(int type, Object owner, Object throwable, Object error) {
        this.type = type;
        this.owner = owner;
        this.throwable = throwable;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                ExpertActivity activity = (ExpertActivity) owner;
                Throwable throwable = (Throwable) this.throwable;
                com.jackfelle.jfkit.data.Error error = (com.jackfelle.jfkit.data.Error) this.error;
                int number = ExpertActivity.RESULT_NONE;
                String message = null;
                // A message is looked up only when throwable is a jfkit Error, and the code is
                // then read from the error field. For any other throwable, or for a code outside
                // the six listed, null is passed to Dialogs.show as the message.
                if (throwable instanceof com.jackfelle.jfkit.data.Error) {
                    ErrorCode reason = ErrorCode.get(error.getCode());
                    if (reason != null) {
                        switch (reason) {
                            case ALREADY_SIGNED_IN:
                                message = activity.getString(R.string.error_login_operator_failure_reason_already_logged);
                                break;
                            case LICENSE_EXPIRED:
                                message = activity.getString(R.string.error_login_operator_failure_reason_license_expired);
                                break;
                            case INVALID_LICENSE:
                                message = activity.getString(R.string.error_login_operator_failure_reason_no_license);
                                break;
                            case WAITING_VALIDATION:
                                message = activity.getString(R.string.error_login_operator_failure_reason_waiting_validation);
                                break;
                            case WRONG_DEVICE_LICENSE:
                                message = activity.getString(R.string.error_login_operator_failure_reason_wrong_pc_license);
                                break;
                            case WRONG_PASSWORD:
                                message = activity.getString(R.string.error_login_operator_failure_reason_wrong_password);
                                break;
                            default:
                                break;
                        }
                    }
                }
                DialogButton button = new DialogButton(activity.getString(R.string.general_ok),
                        new ExpertFinishBlock(activity, 0));
                Dialogs.show(activity.getString(R.string.error_login_operator_description), message, null,
                        button, null, 0, Dialogs.DEFAULT);
                break;
            }
            case 1: {
                ExpertSignInActivity activity2 = (ExpertSignInActivity) owner;
                Throwable throwable2 = (Throwable) this.throwable;
                com.jackfelle.jfkit.data.Error error2 = (com.jackfelle.jfkit.data.Error) this.error;
                String tag = ExpertSignInActivity.TAG;
                // When the sign-in activity is not in the foreground, no dialog is shown and the
                // failure goes unreported.
                if (activity2.isInForeground()) {
                    String message = null;
                    if (throwable2 instanceof com.jackfelle.jfkit.data.Error) {
                        ErrorCode reason = ErrorCode.get(error2.getCode());
                        if (reason != null) {
                            switch (reason) {
                                case ALREADY_SIGNED_IN:
                                    message = activity2.getString(R.string.error_login_operator_failure_reason_already_logged);
                                    break;
                                case LICENSE_EXPIRED:
                                    message = activity2.getString(R.string.error_login_operator_failure_reason_license_expired);
                                    break;
                                case INVALID_LICENSE:
                                    message = activity2.getString(R.string.error_login_operator_failure_reason_no_license);
                                    break;
                                case WAITING_VALIDATION:
                                    message = activity2.getString(R.string.error_login_operator_failure_reason_waiting_validation);
                                    break;
                                case WRONG_DEVICE_LICENSE:
                                    message = activity2.getString(R.string.error_login_operator_failure_reason_wrong_pc_license);
                                    break;
                                case WRONG_PASSWORD:
                                    message = activity2.getString(R.string.error_login_operator_failure_reason_wrong_password);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Unlike type 0, this uses a plain AlertDialog whose OK button has no
                    // listener, so the sign-in activity stays open after the dialog is dismissed.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity2);
                    builder.setTitle(R.string.error_login_operator_description);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.general_ok, null);
                    builder.create().show();
                }
                break;
            }
            case 2: {
                CustomerActivity activity3 = (CustomerActivity) owner;
                Throwable throwable3 = (Throwable) this.throwable;
                // Here the Customer is taken from error and the failure from throwable, the
                // reverse of the layout type 3 uses.
                CustomerActivity.onSignInFailed(activity3, (Customer) error, throwable3);
                break;
            }
            case 3: {
                CustomerActivity activity4 = (CustomerActivity) owner;
                Customer customer = (Customer) throwable;
                com.jackfelle.jfkit.data.Error error3 = (com.jackfelle.jfkit.data.Error) error;
                CustomerActivity.handleLoginError(activity4, error3, customer);
                break;
            }
            case 4: {
                CustomerActivity activity5 = (CustomerActivity) owner;
                TimeInterval interval = (TimeInterval) throwable;
                Blocks.Block block = (Blocks.Block) error;
                int number = CustomerActivity.NONE;
                ThemeManager themeManager = ThemeManager.getInstance();
                String companyCode = AppSkinManager.getCompanyCode();
                // A non-null skin company code turns the company theme on, and a null code passes
                // false; refresh runs right after the theme is applied.
                boolean isCompanyMode = companyCode != null;
                themeManager.applyCompanyTheme(isCompanyMode);
                themeManager.refresh();
                // CustomerActivityTask type 22 is scheduled after the interval converted to
                // milliseconds, while the block, if not null, is invoked right away on this
                // thread.
                activity5.runDelayed(new CustomerActivityTask(activity5, 22), interval.toMilliseconds());
                if (block != null) {
                    block.b();
                }
                break;
            }
            case 5: {
                CustomerActivity activity6 = (CustomerActivity) owner;
                QueueOwner queueOwner = (QueueOwner) throwable;
                CompanyInfo entry = (CompanyInfo) error;
                CustomerActivity.onEnteredCompanyQueue(activity6, queueOwner, entry);
                break;
            }
            case 6: {
                // owner must be an ActivityObserver or this cast throws; PermissionTask type 9 and
                // ActivityCallbackBlock type 5 share the same DeferredRunnable and are passed to v
                // together.
                BaseObserver adapter = (ActivityObserver) owner;
                Customer customer2 = (Customer) throwable;
                DeferredRunnable runnable = (DeferredRunnable) error;
                PermissionTask login = new PermissionTask(customer2, runnable, 9);
                ActivityCallbackBlock callback = new ActivityCallbackBlock(5, runnable);
                adapter.v(login, callback);
                break;
            }
            default: {
                // Same flow as type 6, but with PermissionTask type 8 and ActivityCallbackBlock
                // type 4; reached for any type other than 0 to 6.
                BaseObserver adapter2 = (ActivityObserver) owner;
                Customer customer3 = (Customer) throwable;
                DeferredRunnable runnable2 = (DeferredRunnable) error;
                PermissionTask login2 = new PermissionTask(customer3, runnable2, 8);
                ActivityCallbackBlock callback2 = new ActivityCallbackBlock(4, runnable2);
                adapter2.v(login2, callback2);
                break;
            }
        }
    }
}
