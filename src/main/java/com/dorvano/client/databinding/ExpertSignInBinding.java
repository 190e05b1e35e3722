/*
 * Binds the expert sign-in screen: an email field, a button, a page title and an activity
 * indicator. setEmail and setPresenter store their values and set bits 1 and 2 of dirtyFlags, and
 * invalidateAll sets bit 4. executeBindings consumes those bits to write the email into the field
 * and, on a full pass, to wire the click listener and the two-way text watcher. A button click
 * reaches onClick, which checks the email and either shows an error dialog or starts sign-in
 * through ExpertCoreManager.
 */
package com.dorvano.client.databinding;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import bindingadapters.TextAttrChanged;
import bindingadapters.TextAttrHolder;

import com.dorvano.client.R;
import com.dorvano.client.generated.callback.ClickCallback;
import com.dorvano.client.generated.callback.ViewClickListener;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.SignInPresenter;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.client.layout.activities.SignInCompletion;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.jackfelle.jfkit.data.Blocks;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class ExpertSignInBinding
extends ActivityIndicatorEditBinding
implements ClickCallback {
    private long dirtyFlags;
    private InverseBindingListener textInverseBindingListener;
    private final View.OnClickListener clickListener;
    private final RelativeLayout rootLayout;
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts bindingComponent = null;
    /**
     * Only pageTitle and the indicator are listed by id. Slots 1 and 2, the field and the button,
     * are not listed here, and the constructor clears their tags after mapping.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.pageTitle, 3);
        viewsWithIds.put(R.id.activity_indicator_view, 4);
    }

    public ExpertSignInBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 5, bindingComponent, viewsWithIds));
    }

    private ExpertSignInBinding(View root, Object[] bindings) {
        super(null, root, (ActivityIndicatorView)bindings[4], (Button)bindings[2], (EditText)bindings[1], (TextView)bindings[3]);
        // The inverse listener is created before invalidateAll, so the first full pass finds it
        // non-null and installs a text watcher.
        this.textInverseBindingListener = new TextInverseListener(this);
        this.dirtyFlags = -1;
        this.button.setTag(null);
        this.emailField.setTag(null);
        this.rootLayout = (RelativeLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // The listener is built with this binding and source id 1, and it becomes the button's
        // click listener on the first full pass in executeBindings.
        this.clickListener = new ViewClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public final void onClick(View view, int sourceId) {
        String email = this.mTitle;
        SignInPresenter signInPresenter = this.mPresenter;
        // With no presenter set, a click does nothing.
        if (signInPresenter == null) return;
        // The presenter must be an ExpertSignInActivity. Any other SignInPresenter makes this cast
        // throw.
        ExpertSignInActivity expertSignInActivity = (ExpertSignInActivity)signInPresenter;
        // A null or empty email both show the missing-data dialog. Its OK button has no listener,
        // so tapping it only dismisses the dialog.
        if (TextUtils.isEmpty(email)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(expertSignInActivity);
            builder.setTitle(R.string.error_general_description);
            builder.setMessage(R.string.error_general_failure_reason_missing_data);
            builder.setPositiveButton(R.string.general_ok, null);
            builder.create().show();
            return;
        }
        // The completion is built from the activity and 1, and signIn is called only after the
        // email check passes.
        ExpertCoreManager.getInstance().signIn(email, new Blocks.SimpleCompletion(new SignInCompletion(expertSignInActivity, 1)));
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String email = this.mTitle;
        // Bits 1 (email set) and 4 (full invalidation) both require rewriting the text. Bit 2
        // alone, from setPresenter, changes no view, because the presenter is read only in
        // onClick. Example: after setEmail, flags is 1 and 1 & 5 = 1, so only the text is written.
        // After construction, flags is 4, so the listener and watcher are set and the text is
        // written from the current mTitle.
        long emailFlags = flags & 5;
        if ((flags & 4) != 0) {
            this.button.setOnClickListener(this.clickListener);
            EditText editText = this.emailField;
            InverseBindingListener listener = this.textInverseBindingListener;
            TextAttrChanged textAttrChanged;
            if (listener == null) {
                textAttrChanged = null;
            } else {
                textAttrChanged = new TextAttrChanged(listener);
            }
            int attrValue = TextAttrHolder.value;
            // Swap the text watcher stored in the view's tag for the new one.
            Object previousTag = editText.getTag(R.id.textWatcher);
            editText.setTag(R.id.textWatcher, textAttrChanged);
            TextWatcher previousWatcher = (TextWatcher)previousTag;
            // Removing the old watcher before adding the new one keeps a single watcher on the
            // field, rather than stacking one per full pass.
            if (previousWatcher != null) {
                editText.removeTextChangedListener(previousWatcher);
            }
            if (textAttrChanged != null) {
                editText.addTextChangedListener(textAttrChanged);
            }
        }
        if (emailFlags != 0) {
            // TextViewBindingAdapter.setText returns early when the text is unchanged, so the
            // watcher installed above is not triggered by rewriting identical text.
            TextViewBindingAdapter.setText(this.emailField, email);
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
            this.dirtyFlags = 4;
        }
        this.requestRebind();
    }

    public final void setEmail(String email) {
        this.mTitle = email;
        synchronized (this) {
            // Bit 1 makes the next executeBindings push mTitle into the email field.
            this.dirtyFlags |= 1;
        }
        this.notifyChange();
        this.requestRebind();
    }

    @Override
    public final void setPresenter(SignInPresenter signInPresenter) {
        this.mPresenter = signInPresenter;
        synchronized (this) {
            // Bit 2 is recorded so hasPendingBindings reports a pending pass, though
            // executeBindings writes nothing for it.
            this.dirtyFlags |= 2;
        }
        this.notifyChange();
        this.requestRebind();
    }

}
