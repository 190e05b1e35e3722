package com.dorvano.roots;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import content.ContentBinder;

/**
 * Holds a screen's inflated root view and adds it, filling it, to the container it is bound to.
 */
public class RootViewHolder implements ContentBinder {
    private final View root;

    public RootViewHolder(View root) {
        this.root = root;
    }

    public final View getRoot() {
        return root;
    }

    @Override
    public void bind(ViewGroup container, LayoutInflater inflater) {
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
