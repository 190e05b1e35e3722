package com.dorvano.roots;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import content.ContentBinder;

import java.util.List;

/**
 * Content made of views built in code: each fills the container, the later ones on top.
 */
public class SubviewsLayout implements ContentBinder {
    private final List<View> subviews;

    public SubviewsLayout(List<View> subviews) {
        this.subviews = subviews;
    }

    @Override
    public void bind(ViewGroup container, LayoutInflater inflater) {
        for (View view : this.subviews) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
