package databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import widgets.HeaderBinding;

/**
 * The views of the incoming call screen (layout voip_call).
 */
public final class CallBinding {
    private final ConstraintLayout root;
    public final ImageButton acceptButton;
    public final TextView acceptLabel;
    public final ImageView callImage;
    public final LinearLayout contentLayout;
    public final TextView companyNameLabel;
    public final RelativeLayout callerDataLayout;
    public final TextView callerDataHeaderLabel;
    public final TextView callerNameLabel;
    public final ImageButton rejectButton;
    public final TextView rejectLabel;
    public final HeaderBinding header;

    public CallBinding(ConstraintLayout root, ImageButton acceptButton, TextView acceptLabel, ImageView callImage,
            LinearLayout contentLayout, TextView companyNameLabel, RelativeLayout callerDataLayout,
            TextView callerDataHeaderLabel, TextView callerNameLabel, ImageButton rejectButton, TextView rejectLabel,
            HeaderBinding header) {
        this.root = root;
        this.acceptButton = acceptButton;
        this.acceptLabel = acceptLabel;
        this.callImage = callImage;
        this.contentLayout = contentLayout;
        this.companyNameLabel = companyNameLabel;
        this.callerDataLayout = callerDataLayout;
        this.callerDataHeaderLabel = callerDataHeaderLabel;
        this.callerNameLabel = callerNameLabel;
        this.rejectButton = rejectButton;
        this.rejectLabel = rejectLabel;
        this.header = header;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
