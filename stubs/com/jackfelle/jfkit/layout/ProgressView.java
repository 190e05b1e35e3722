// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinning progress indicator with a text under it, on a content background. */
public class ProgressView extends FrameLayout
{
	private final LinearLayout contentView;
	private final TextView textView;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.contentView = new LinearLayout(context);
		this.contentView.setOrientation(LinearLayout.VERTICAL);
		this.contentView.setGravity(Gravity.CENTER);
		this.contentView.addView(new ProgressBar(context));
		this.textView = new TextView(context);
		this.textView.setGravity(Gravity.CENTER);
		this.contentView.addView(this.textView);
		addView(this.contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public CharSequence getText() {
		return this.textView.getText();
	}

	public void setText(CharSequence text) {
		this.textView.setText(text);
	}

	public void setTextFont(Typeface font) {
		this.textView.setTypeface(font);
	}

	public void setContentBackground(int color) {
		this.contentView.setBackgroundColor(color);
	}
}
