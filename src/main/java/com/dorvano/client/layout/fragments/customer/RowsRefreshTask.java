package com.dorvano.client.layout.fragments.customer;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;

import java.util.function.Consumer;

/**
 * Ties one corner view of activity_base to the two edges beside it, so the corner always has the
 * width of its side edge and the height of its top or bottom edge. Corner 1 is top-left, 2
 * top-right, 3 bottom-left and any other bottom-right.
 */
public final class RowsRefreshTask implements Consumer<View> {
    public final int corner;

    public RowsRefreshTask(int corner) {
        this.corner = corner;
    }

    @Override
    public void accept(View view) {
        if (!(view.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        boolean left = corner == 1 || corner == 3;
        boolean top = corner == 1 || corner == 2;
        int sideEdge = left ? R.id.left_edge : R.id.right_edge;
        int rowEdge = top ? R.id.top_edge : R.id.bottom_edge;
        params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        if (left) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = sideEdge;
        } else {
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.startToStart = sideEdge;
        }
        if (top) {
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = rowEdge;
        } else {
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = rowEdge;
        }
        view.setLayoutParams(params);
    }
}
