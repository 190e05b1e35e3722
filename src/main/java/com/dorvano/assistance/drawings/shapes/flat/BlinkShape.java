/*
 * Pulses a colored shape by moving an alpha value between 0 and 1 and applying it to both the fill
 * and the stroke color. startBlinking resets alpha and calls scheduleFadeIn. scheduleFadeIn, like
 * fadeOutFromFull, hands a TimerStartTask to a background executor. That task builds and starts a
 * CountDownTimer from the period, a tick interval, a CallbackRouter wrapping a WeakActionBlock,
 * and a ProgressTickBlock that sets alpha from elapsed time. Timer callbacks reach the shape only
 * through weak references. stopBlinking clears the flag, cancels the timer and hides the shape.
 */
package com.dorvano.assistance.drawings.shapes.flat;

import android.os.CountDownTimer;

import app.dispatch.CallbackRouter;
import com.jackfelle.jfkit.utilities.Timers;
import app.util.ColorUtils;
import utils.BackgroundExecutor;

import java.lang.ref.WeakReference;

//! A blinking colored shape.
public final class BlinkShape extends ColoredShape
{
    /**
     * Length of one fade ramp in milliseconds. When it is 0, both fade methods run their
     * WeakActionBlock at once instead of starting a timer.
     */
    public long blinkPeriod = 500;
    private boolean blinking;
    /**
     * A 0..1 multiplier that the color getters turn into a 0–255 alpha.
     */
    private float alpha = 0.0f;
    /**
     * Kept so that cancelTimer, stopBlinking and finalize can cancel the running fade.
     */
    private CountDownTimer blinkTimer;
    public final static int DEFAULT_SIZE = 12;
    public final static int DEFAULT_LINE_WIDTH = 2;

    @Override
    public final void finalize() throws Throwable
    {
        cancelTimer();
        super.finalize();
    }

    public final void cancelTimer()
    {
        if (blinkTimer == null)
            return;

        blinkTimer.cancel();
        blinkTimer = null;
    }

    /**
     * Runs on the executor through TimerStartTask kind 0. The tick block of kind 0 makes alpha
     * rise with the time elapsed since startTime.
     */
    public static void startFadeIn(BlinkShape shape, long totalDuration, WeakReference shapeRef, WeakActionBlock startBlocked, long totalFadeIn, long startTime)
    {
        CountDownTimer timer = Timers.a(totalDuration, totalFadeIn, new CallbackRouter(shapeRef, 13, startBlocked), new ProgressTickBlock(shapeRef, startTime, totalDuration, 0));
        shape.blinkTimer = timer;
        shape.blinkTimer.start();
    }

    public static void startFadeOut(BlinkShape shape, long totalDuration, WeakReference weakBlinkShape2, WeakActionBlock step2Block, long totalFadeOut, long startTime)
    {
        CountDownTimer timer2 = Timers.a(totalDuration, totalFadeOut, new CallbackRouter(weakBlinkShape2, 14, step2Block), new ProgressTickBlock(weakBlinkShape2, startTime, totalDuration, 1));
        shape.blinkTimer = timer2;
        shape.blinkTimer.start();
    }

    /**
     * Sets full alpha even when the shape is not blinking, and only starts a fade-out ramp while
     * blinking.
     */
    public static void fadeOutFromFull(BlinkShape shape)
    {
        shape.setAlpha(1.0F);

        if (!shape.blinking)
            return;

        // The shape is held weakly, so pending timer callbacks do not keep it alive.
        WeakReference weakRef = new WeakReference<>(shape);
        WeakActionBlock step1Block = new WeakActionBlock(weakRef, 1);

        long totalFadeOut = shape.blinkPeriod;

        if (totalFadeOut == 0L) {
            step1Block.b();
            return;
        }

        // Tick interval of about 1/24 of a second.
        long totalFadeIn = Math.round(41.666668F);
        // Captured before the task is queued, so the ramp is measured from this moment and not
        // from when the executor runs the task.
        long startTime = System.currentTimeMillis();

        TimerStartTask step2Block = new TimerStartTask(shape, totalFadeOut, weakRef, step1Block, totalFadeIn, startTime, 1);
        BackgroundExecutor.execute(step2Block);
    }

    //! Schedule a blinking fade in event of the color.
    public final void scheduleFadeIn()
    {
        // Does nothing unless blinking, so no new fade starts after stopBlinking.
        if (!blinking)
            return;

        WeakReference weakRef = new WeakReference<>(this);

        WeakActionBlock startBlock = new WeakActionBlock(weakRef, 0);

        long totalFadeIn = blinkPeriod;

        if (totalFadeIn == 0L)
        {
            startBlock.b();
            return;
        }

        // Tick interval of about 1/24 of a second.
        long totalFadeOut = Math.round(41.666668F);
        long startTime = System.currentTimeMillis();

        TimerStartTask step2Block = new TimerStartTask(this, totalFadeIn, weakRef, startBlock, totalFadeOut, startTime, 0);
        BackgroundExecutor.execute(step2Block);
    }

    //! \name Properties
    //@{

    public final void setAlpha(float alpha)
    {
        // Float.compare treats identical values as equal, so setting the same alpha skips the
        // redraw.
        if (Float.compare(this.alpha, alpha) == 0) {
            return;
        }

        this.alpha = alpha;

        invalidate();
    }

    //@}

    //! Create a blink shape.
    /*!
     \param name The name of the shape.
     */
    public BlinkShape(String name) {
        super(name);

        // The default style is applied before the size is set to DEFAULT_SIZE.
        applyDefaultStyle();

        this.setSize(DEFAULT_SIZE);
    }

    public final void startBlinking()
    {
        if (blinking) {
            return;
        }

        // Alpha is set to 0 before the first fade-in, so the ramp starts from invisible.
        setAlpha(0.0F);

        blinking = true;

        scheduleFadeIn();
    }

    public final void stopBlinking()
    {
        if (!blinking) {
            return;
        }

        blinking = false;

        // The timer is cancelled first so that no further ticks ramp the alpha. Alpha is then set
        // to 0 to hide the shape.
        cancelTimer();
        setAlpha(0.0F);
    }

    //! Gets the fill color of the shape.
    /*!
     \return The fill color.
     */
    @Override
    public final Integer getFillColor()
    {
        Integer color = super.getFillColor();
        // Passes round(alpha × 255) as the alpha; for example 0.5 gives round(127.5) = 128.
        return ColorUtils.withAlpha(color, Math.round(alpha * (float) 255));
    }

    //! Gets the stroke color of the shape.
    /*!
     \return The stroke color.
     */
    @Override
    public final Integer getStrokeColor()
    {
        Integer color = super.getStrokeColor();
        return ColorUtils.withAlpha(color, Math.round(alpha * (float) 255));
    }

    //! Gets the type name of the shape.
    /*!
     \return The shape type name.
     */
    @Override
    public final String getTypeName()
    {
        return "FlatBlinkShape";
    }
}
