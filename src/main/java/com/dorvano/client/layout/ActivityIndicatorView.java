/*
 * Inflates a layout holding a progress bar and a text view into this RelativeLayout and keeps the
 * text view in step with the text property. A null text hides the label and any other string shows
 * it. The view is made clickable, so it takes the taps that land on it.
 */
package com.dorvano.client.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvano.client.R;

import java.util.Objects;

/**
 * A view for indicating activity and presenting a message.
 */
public class ActivityIndicatorView extends RelativeLayout {

    //
    // Components

    private final View rootView;
    private final ProgressBar progressBar;
    private final TextView textView;

    private String text = null;

    //
    // Construction

    public ActivityIndicatorView(Context context, AttributeSet attributes) {
        super(context, attributes);

        View rootView = View.inflate(context, R.layout.activity_indicator_view, this);

        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.rootView = rootView;
        this.textView = this.rootView.findViewById(R.id.text_view);

        setClickable(true);

        // Synchronize the text view with the current text.
        final String text = getText();
        final TextView textView = getTextView();
        if (text == null) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    //
    // Accessors

    public String getText() {
        return text;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String newText) {
        // Objects.equals treats two nulls as equal, so repeating the current value, null included,
        // skips the view update.
        if (Objects.equals(this.text, newText)) {
            return;
        }
        this.text = newText;

        final String text = getText();
        final TextView textView = getTextView();
        if (text == null) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
