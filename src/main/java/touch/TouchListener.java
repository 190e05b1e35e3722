package touch;

import android.view.MotionEvent;
import android.view.View;

import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;

import java.lang.ref.WeakReference;

/**
 * Touch listener shared by several views; kind picks the owner held in target.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touching a spinner takes the focus away from the text fields; the touch itself goes on
        // to the spinner.
        ExpertCustomerInvitationFragment fragment = (ExpertCustomerInvitationFragment) ((WeakReference) this.target).get();
        if (fragment != null) {
            fragment.clearFocus();
        }
        return false;
    }
}
