/*
 * A ShapeView that accepts only BlinkShape as its relative shape and makes itself blink for as
 * long as it is attached to a window. Attaching runs startAnimation, which sets alpha to 0 and
 * calls show. The show fade ends by calling hide, and the hide fade ends by calling show, so the
 * two alternate in a loop. Each step first checks isAttachedToWindow, so detaching ends the loop,
 * and onDetachedFromWindow also clears the animation and restores full alpha.
 */
package com.dorvano.client.dependencies.webrtc.views.shapes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dorvano.client.dependencies.webrtc.data.shapes.BlinkShape;
import com.dorvano.client.dependencies.webrtc.data.shapes.Shape;

public class BlinkShapeView extends ShapeView {

    /// MARK: Public - Accessors

    @Override
    public BlinkShape getAbsoluteShape() {

        // The superclass stores a general Shape, so any absolute shape that is not a BlinkShape,
        // or no shape at all, comes back as null here.
        Shape shape = super.getAbsoluteShape();

        if (shape instanceof BlinkShape) return (BlinkShape)shape;
        else                             return null;
    }

    @Override
    public BlinkShape getRelativeShape() {

        // Same narrowing as the absolute getter: a relative shape of another type reads as null.
        Shape shape = super.getRelativeShape();

        if (shape instanceof BlinkShape) return (BlinkShape)shape;
        else                            return null;
    }

    public void setRelativeShape(BlinkShape shape) {
        // Forwards to the superclass, which ignores absolute shapes and then recomputes the
        // absolute shape from the current bounds.
        super.setRelativeShape(shape);
    }

    @Override
    public void setRelativeShape(Shape shape) {

        // The cast picks the more specific BlinkShape overload, so this does not recurse; null
        // passes through to clear the shape, and a shape of any other type is ignored, leaving the
        // current one unchanged.
        if (shape == null || shape instanceof BlinkShape) {
            setRelativeShape((BlinkShape)shape);
        }
    }

    /// MARK: Private - Constants

    private static final long BLINK_ANIMATION_DURATION = 500;

    /// MARK: Lifecycle - Initialization

    public BlinkShapeView(Context context) {
        super(context);
    }

    public BlinkShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlinkShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlinkShapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /// MARK: Private - Animation

    private void hide() {

        // Each animation end starts the next step, so this check is what stops the loop once the
        // view leaves the window.
        if (!isAttachedToWindow()) {
            return;
        }

        float      fromAlpha = getAlpha();
        AlphaAnimation anim  = new AlphaAnimation(fromAlpha, 0.0f);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaves the view transparent at the end of the fade-out, then starts the fade-in,
                // which continues the cycle.
                setAlpha(0.0f);
                show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setDuration(BLINK_ANIMATION_DURATION);
        // Keeps the final transparent frame applied until the next animation replaces it.
        anim.setFillAfter(true);
        startAnimation(anim);
    }

    private void show() {

        if (!isAttachedToWindow()) {
            return;
        }

        float        fromAlpha = getAlpha();
        AlphaAnimation anim      = new AlphaAnimation(fromAlpha, 1.0f);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends fully opaque and hands over to the fade-out; with 500 ms each way, one full
                // blink lasts 1000 ms.
                setAlpha(1.0f);
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(BLINK_ANIMATION_DURATION);

        startAnimation(anim);
    }

    private void startAnimation() {

        if (!isAttachedToWindow()) {
            return;
        }

        // Clears any running animation and resets alpha before starting, so each attach begins
        // from a known state; alpha 0 makes the first show step a fade-in.
        stopAnimation();
        setAlpha(0.0f);
        show();
    }

    private void stopAnimation() {
        clearAnimation();
        setAlpha(1.0f);
    }

    /// MARK: Lifecycle - View

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Runs after super so that isAttachedToWindow is already true when startAnimation checks
        // it.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the running animation and leaves the view fully opaque while it is off screen.
        stopAnimation();
    }
}
