/*
 * Lets ItemTouchHelper run horizontal swipes on CustomerIdentityHolder rows without moving or
 * removing them. Each draw passes the offset to the row and updates a running velocity estimate.
 * Selecting a row starts its swipe and resets the estimate, and a release ends the swipe with a
 * fling direction chosen from that velocity. The state fields describe one swipe at a time,
 * belonging to the holder in activeHolder.
 */
package com.dorvano.client.layout.adapters;

import android.os.SystemClock;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class SwipeTouchCallback extends ItemTouchHelper.Callback {

    /**
     * A release more than 100 ms after the last sample counts as a stop, so velocity is treated as
     * 0.
     */
    private static final long SWIPE_TIMEOUT_MS = 100;

    /**
     * Fling threshold in dp per second; at density 3 a fling needs at least 360 px/s.
     */
    private static final float VELOCITY_THRESHOLD_DP = 120f;

    private float lastOffset;

    private long lastTime;

    private CustomerIdentityHolder activeHolder;

    /**
     * Pixels per second; each new sample is averaged with the previous value, so older samples
     * fade by half each time.
     */
    private float velocity;


    public void f(final RecyclerView.ViewHolder viewHolder,
                  final float dX) {
        if (viewHolder instanceof CustomerIdentityHolder) {
            final CustomerIdentityHolder holder = (CustomerIdentityHolder) viewHolder;
            final long currentTime = SystemClock.uptimeMillis();
            final long elapsedTime = currentTime - lastTime;
            // Draws within the same millisecond are skipped for sampling to avoid dividing by
            // zero, but the row still moves.
            if (elapsedTime > 0) {
                // After g resets lastTime to 0, the first draw only records a starting point. From
                // 0 to 30 px in 20 ms gives 1500 px/s, averaged with 0 to 750; then 30 to 50 px in
                // 20 ms gives 1000, and the average becomes 875.
                if (lastTime > 0) {
                    final float currentVelocity = 1000f * (dX - lastOffset) / elapsedTime;
                    /* Averages the new sample with the previous velocity. */
                    velocity = (velocity + currentVelocity) / 2f;
                }
                lastTime = currentTime;
                lastOffset = dX;
            }
            holder.moveSwipe(dX);
        }
    }

    public void g(final RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof CustomerIdentityHolder) {
            final CustomerIdentityHolder holder = (CustomerIdentityHolder) viewHolder;
            activeHolder = holder;
            lastTime = 0;
            lastOffset = 0;
            velocity = 0;
            holder.beginSwipe();
        } else {
            // A null holder, as on release, or any other kind of holder ends the swipe under way,
            // if there is one.
            final CustomerIdentityHolder active = activeHolder;
            if (active != null) {
                activeHolder = null;
                final float density = active.itemView.getResources().getDisplayMetrics().density;
                final long idleTime = SystemClock.uptimeMillis() - lastTime;
                final float currentVelocity = idleTime > SWIPE_TIMEOUT_MS ? 0f : velocity;
                final float threshold = density * VELOCITY_THRESHOLD_DP;
                // 0 = no fling, 4 = left, 8 = right
                final int endAction = Math.abs(currentVelocity) < threshold
                        ? 0
                        : (currentVelocity < 0 ? 4 : 8);
                // With a threshold of 360, a velocity of -500 px/s gives 4 and one of 200 px/s
                // gives 0.
                active.endSwipe(endAction);
            }
        }
    }

    // Rows swipe sideways and don't move; each row draws its own swipe, so f and g take the
    // helper's drag and selection events.

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // No drag directions; swipes both left and right.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                          final RecyclerView.ViewHolder target) {
        // Rows are never reordered.
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                            final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // super is not called, so the helper's default translation of the item view is not applied
        // and the row moves only through moveSwipe.
        f(viewHolder, dX);
    }

    @Override
    public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // super runs first, so the helper's own selection handling is done before the swipe starts
        // or ends.
        g(viewHolder);
    }
}
