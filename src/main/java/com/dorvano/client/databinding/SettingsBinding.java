/*
 * Binds the settings form: a server host field, three radio groups each holding two buttons, a
 * save button and an activity indicator, all passed in one call to RoleSelectionBinding. The
 * public constructor maps the tree into 22 slots. Since no variables are bound, executeBindings
 * only clears the flag that invalidateAll sets to 1, and hasPendingBindings reports whether it is
 * still set.
 */
package com.dorvano.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.layout.ActivityIndicatorView;

public final class SettingsBinding
extends RoleSelectionBinding {
    private long dirtyFlags;
    private final FrameLayout rootLayout4;
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts bindingComponent = null;
    /**
     * Slot 0 is the root FrameLayout, and these ids fill slots 1 to 21. A new view needs the next
     * free slot here, and the count passed to mapBindings in the public constructor must stay
     * above every slot listed.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(com.dorvano.client.R.id.container, 1);
        viewsWithIds.put(com.dorvano.client.R.id.background_logo, 2);
        viewsWithIds.put(com.dorvano.client.R.id.title_label, 3);
        viewsWithIds.put(com.dorvano.client.R.id.fields, 4);
        viewsWithIds.put(com.dorvano.client.R.id.server_host_label, 5);
        viewsWithIds.put(com.dorvano.client.R.id.server_host_field, 6);
        viewsWithIds.put(com.dorvano.client.R.id.privacy_label, 7);
        viewsWithIds.put(com.dorvano.client.R.id.privacy_buttons, 8);
        viewsWithIds.put(com.dorvano.client.R.id.privacy_allowed_button, 9);
        viewsWithIds.put(com.dorvano.client.R.id.privacy_denied_button, 10);
        viewsWithIds.put(com.dorvano.client.R.id.arcore_label, 11);
        viewsWithIds.put(com.dorvano.client.R.id.arcore_buttons, 12);
        viewsWithIds.put(com.dorvano.client.R.id.arcore_enabled_button, 13);
        viewsWithIds.put(com.dorvano.client.R.id.arcore_disabled_button, 14);
        viewsWithIds.put(com.dorvano.client.R.id.seethrough_mode_label, 15);
        viewsWithIds.put(com.dorvano.client.R.id.seethrough_mode_buttons, 16);
        viewsWithIds.put(com.dorvano.client.R.id.seethrough_mode_enabled_button, 17);
        viewsWithIds.put(com.dorvano.client.R.id.seethrough_mode_disabled_button, 18);
        viewsWithIds.put(com.dorvano.client.R.id.space, 19);
        viewsWithIds.put(com.dorvano.client.R.id.save_button, 20);
        viewsWithIds.put(com.dorvano.client.R.id.activity_indicator_view, 21);
    }

    public SettingsBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 22, bindingComponent, viewsWithIds));
    }

    private SettingsBinding(View root, Object[] bindings) {
        // The superclass takes views in its own order, not by slot. For example, the arcore group
        // (slot 12) comes second, and its disabled button (slot 14) is passed before its enabled
        // one (slot 13). Two RadioButton slots swapped here would still cast without error but
        // bind the wrong view.
        super(null, root, (ActivityIndicatorView)bindings[21], (RadioGroup)bindings[12], (RadioButton)bindings[14], (RadioButton)bindings[13], (TextView)bindings[11], (ImageView)bindings[2], (ConstraintLayout)bindings[1], (LinearLayout)bindings[4], (RadioButton)bindings[9], (RadioGroup)bindings[8], (RadioButton)bindings[10], (TextView)bindings[7], (Button)bindings[20], (RadioGroup)bindings[16], (RadioButton)bindings[18], (RadioButton)bindings[17], (TextView)bindings[15], (EditText)bindings[6], (TextView)bindings[5], (Space)bindings[19], (TextView)bindings[3]);
        // The -1 is replaced straight away by invalidateAll, which sets 1 and requests the first
        // rebind.
        this.dirtyFlags = -1;
        this.rootLayout4 = (FrameLayout)bindings[0];
        this.rootLayout4.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) return false;
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        this.requestRebind();
    }
}
