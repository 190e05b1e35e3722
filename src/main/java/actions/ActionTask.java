package actions;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.customer.PasswordRecoveryFragment;
import com.jackfelle.jfkit.utilities.Utilities;

/**
 * A customer screen step posted after other work; kind picks the screen. 20: the password recovery
 * request went through, the customer is told and taken back. 21: the web home (re)loads its page.
 */
public final class ActionTask implements Runnable {
    public final int kind;
    public final Object target;

    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 20: {
                final PasswordRecoveryFragment fragment = (PasswordRecoveryFragment) this.target;
                // The screen is touched on the main thread; a detached fragment is left alone.
                new Handler(Looper.getMainLooper()).post(() -> {
                    final FragmentActivity activity = fragment.getActivity();
                    if (activity == null)
                        return;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.password_recovery_sent_title);
                    builder.setMessage(R.string.password_recovery_sent_text);
                    builder.setPositiveButton(R.string.general_ok, null);
                    builder.create().show();
                    activity.onBackPressed();
                });
                break;
            }
            default: {
                final CustomerWebHomeFragment fragment = (CustomerWebHomeFragment) this.target;
                Utilities.ifLet(fragment, new CustomerActionBlock(19), null);
                break;
            }
        }
    }
}
