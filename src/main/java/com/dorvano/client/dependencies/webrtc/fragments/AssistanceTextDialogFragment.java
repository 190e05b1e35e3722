package com.dorvano.client.dependencies.webrtc.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows one message (the "message" argument) while the assistance waits for
 * something, e.g. a translation. It has no buttons; the screen that shows it dismisses it.
 */
public class AssistanceTextDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(inflater.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        Bundle args = getArguments();
        textView.setText(args == null ? null : args.getString("message"));
        return textView;
    }
}
