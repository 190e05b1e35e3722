/*
 * Declares the status screen binding: public final references to the bandwidth bar's binding, the
 * boxes, texts, progress views and footer rows, each assigned once in the constructor. It reserves
 * one observed-field slot in ViewDataBinding for a subclass to use.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jackfelle.jfkit.layout.ProgressView;

public abstract class StatusBindingBase extends ViewDataBinding {

    /**
     * A nested binding for an included bandwidth bar layout, typed as the base class so that a
     * BandwidthBinding or any other BandwidthBindingBase subclass fits.
     */
    public final BandwidthBindingBase bandwidthBinding;
    public final HorizontalScrollView scrollView;
    public final TextView titleText;
    public final LinearLayout secondBox;
    public final View divider;
    public final TextView valueText;
    public final ConstraintLayout statusContainer;
    public final TextView percentText;
    /**
     * ProgressView comes from the jfkit library, while progressBar is the platform ProgressBar;
     * the two are held separately.
     */
    public final ProgressView progressView;
    public final LinearLayout thirdBox;
    public final TextView labelText;
    public final LinearLayout firstBox;
    public final LinearLayout progressContainer;
    public final ProgressBar progressBar;
    public final LinearLayout footerEnd;
    public final LinearLayout progressRow;
    public final LinearLayout footerMiddle;
    public final ConstraintLayout footerContainer;
    public final LinearLayout footerStart;
    /**
     * Parameter order differs from field declaration order, and many positions share a type such
     * as LinearLayout, so a swapped argument would still compile; callers must follow the
     * parameter list.
     */
    public StatusBindingBase(DataBindingComponent bindingComponent, View root, BandwidthBindingBase bandwidthBinding
        , TextView titleText, ConstraintLayout statusContainer, LinearLayout firstBox, LinearLayout secondBox, LinearLayout thirdBox
        , View divider, TextView valueText, ProgressBar progressBar, LinearLayout progressRow, LinearLayout progressContainer
        , TextView percentText, ProgressView progressView, TextView labelText, ConstraintLayout footerContainer
        , LinearLayout footerStart, LinearLayout footerMiddle, LinearLayout footerEnd, HorizontalScrollView scrollView
        ) {
        // 1 reserves one observed-field slot in ViewDataBinding.
        super(bindingComponent, root, 1);
        this.bandwidthBinding = bandwidthBinding;
        this.titleText = titleText;
        this.statusContainer = statusContainer;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.divider = divider;
        this.valueText = valueText;
        this.progressBar = progressBar;
        this.progressRow = progressRow;
        this.progressContainer = progressContainer;
        this.percentText = percentText;
        this.progressView = progressView;
        this.labelText = labelText;
        this.footerContainer = footerContainer;
        this.footerStart = footerStart;
        this.footerMiddle = footerMiddle;
        this.footerEnd = footerEnd;
        this.scrollView = scrollView;
    }

	
}
