/*
 * Shows a welcome screen with a background logo, a background color and a message label, and tells
 * the listener when it is resumed. The logo and label views are found in onPrepareLayout and held
 * only through weak references, and onUpdateLayout styles the screen from the shared
 * LayoutResourcesFactory. The message can be set at any time: setMessage pushes it to the label at
 * once when the fragment is started, and onStart pushes it again so a value set while stopped
 * still appears.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.R;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public class WelcomeFragment extends Fragment {

    /**
     * Weak references let the views be collected with their hierarchy, so the getters can return
     * null.
     */
    @Nullable
    private WeakReference<ImageView> _backgroundLogoImageView;
    private String _message;
    @Nullable
    private WeakReference<TextView> _messageLabel;

    @Nullable
    protected ImageView getBackgroundLogoImageView() {
        return Utilities.unwrapObject(_backgroundLogoImageView);
    }

    protected void setBackgroundLogoImageView(@Nullable ImageView backgroundLogoImageView) {
        _backgroundLogoImageView = Utilities.weakWrapObject(backgroundLogoImageView);
    }

    @Nullable
    public String getMessage() {
        return _message;
    }

    public void setMessage(@Nullable String message) {
        // If the message value has not changed, return.
        if (Utilities.areObjectsEqual(_message, message)) {
            return;
        }

        // Set new message value.
        _message = message;

        // If the fragment has started synchronize the
        // message label.
        if (isFragmentStarted()) {
            synchronizeMessageLabel();
        }
    }

    @Nullable
    protected TextView getMessageLabel() {
        return Utilities.unwrapObject(_messageLabel);
    }

    protected void setMessageLabel(@Nullable TextView messageLabel) {
        _messageLabel = Utilities.weakWrapObject(messageLabel);
    }

    @Override
    protected void onPrepareLayout(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        // Find controls we'll need in onUpdateLayout.
        final ImageView backgroundLogoImageView = (ImageView) view.findViewById(R.id.background_logo);
        final TextView messageLabel = (TextView) view.findViewById(R.id.tv_progress_text);

        setBackgroundLogoImageView(backgroundLogoImageView);
        setMessageLabel(messageLabel);
    }

    @Override
    protected void onUpdateLayout(@NonNull View view) {
        super.onUpdateLayout(view);

        final Context context = view.getContext();

        // Apply background logo/color.
        final LayoutResourcesFactory currentResourcesFactory = LayoutResourcesFactory.getSharedInstance();

        // The logo and background color are fetched with the view's context each time the layout
        // is updated.
        Views.setImageDrawable(getBackgroundLogoImageView(), currentResourcesFactory.getBackgroundLogoDark(context));
        Views.setViewBackground(view, getBackgroundColor(currentResourcesFactory, context));
    }

    /**
     * Overrides must call through to this method and run on the main thread, since it writes to a
     * TextView.
     */
    @CallSuper
    @MainThread
    protected void synchronizeMessageLabel() {
        Views.setText(getMessageLabel(), getMessage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Supplies the layout whose background_logo and tv_progress_text views onPrepareLayout
        // looks up.
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notify listener we are presenting and are ready for focus.
        getListener().onWelcomeReady();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Synchronize message label, in case its value has
        // changed.
        synchronizeMessageLabel();
    }
}
