package badges;

import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.layout.helpers.BadgeView;

/**
 * Shows a count on the badge that a bottom navigation tab holds.
 */
public final class TabBadges {
    private TabBadges() {
    }

    /**
     * A count of zero or less hides the badge. A tab without a badge is left as it is.
     */
    public static void setCount(ViewGroup tabView, int count) {
        if (tabView == null) {
            return;
        }
        for (int i = 0; i < tabView.getChildCount(); i++) {
            View child = tabView.getChildAt(i);
            if (child instanceof BadgeView) {
                BadgeView badge = (BadgeView) child;
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                    badge.show();
                } else {
                    badge.hide();
                }
            }
        }
    }
}
