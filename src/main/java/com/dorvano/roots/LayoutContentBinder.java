package com.dorvano.roots;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import content.ContentBinder;

/**
 * A screen's content given as a layout resource: inflated into the container it is bound to.
 */
public class LayoutContentBinder implements ContentBinder {
    private final int layoutRes;

    public LayoutContentBinder(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public void bind(ViewGroup container, LayoutInflater inflater) {
        inflater.inflate(layoutRes, container, true);
    }
}
