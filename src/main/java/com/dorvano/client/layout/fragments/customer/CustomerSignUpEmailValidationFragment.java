/*
 * Shows the email-validation screen: a title formatted with the app name, plus a tappable label
 * and a validate button, each with its own click listener. When the send, focus or composer inset
 * state arrives, the container's left, right and bottom padding is set to the base content padding
 * plus the matching inset. The current padding is kept if it is already larger.
 * applyComposerPadding instead resets all four sides to the base value, which is the only place
 * here where padding can shrink. W() clears the binding, and every handler checks for it.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.databinding.BaseValidateBinding;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;
import utils.ViewUtils;

public class CustomerSignUpEmailValidationFragment extends IndicatorFragment
{
	private BaseValidateBinding binding;

	@Override
	public final String getFragmentName()
	{
		return "CustomerSignUpEmailValidationFragment";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = DataBindingUtil.inflate(inflater, R.layout.customer_sign_up_email_validation_fragment, container, false);
		return binding.getRoot();
	}

	@Override
	public final void W()
	{
		binding = null;

		super.W();
	}

	@Override
	public final void onContentViewCreated(View view, Bundle savedInstanceState)
	{
		super.onContentViewCreated(view, savedInstanceState);

		BaseValidateBinding localBinding = this.binding;
		if (localBinding != null)
		{
			WeakReference<CustomerSignUpEmailValidationFragment> fragment = new WeakReference<>(this);

			// The validate_email_text resource is used as a format string. The app_name string is
			// substituted into it under the device's default locale.
			String message = String.format(Locale.getDefault(), getString(R.string.validate_email_text), getString(R.string.app_name));
			ViewUtils.setText(localBinding.titleLabelView, message);

			// Both listeners share one weak reference and differ only by the integer passed with
			// it.
			localBinding.titleLabel.setOnClickListener(new ChatRoomClickListener(fragment, 19));
			localBinding.validateButton.setOnClickListener(new ChatRoomClickListener(fragment, 20));
		}
	}

	@Override
	public final void applyTheme(View view)
	{
		super.applyTheme(view);

		Utilities.ifLet(this.binding, new LayoutStyler(view, 4), null);
	}

	@Override
	public final boolean onSendState(Insets insets)
	{
		BaseValidateBinding localBinding = this.binding;
		if (localBinding != null)
		{
			View containerLayout = localBinding.containerLayout;

			// getContentPadding supplies the base padding for the container's context. The inset
			// for each side is added on top of it.
			int padding = getContentPadding(containerLayout.getContext());

			int bottomInset = insets.bottom;
			int endInset = insets.right;
			int startInset = insets.left;

			int bottomPadding = containerLayout.getPaddingBottom();
			int endPadding = containerLayout.getPaddingRight();
			int startPadding = containerLayout.getPaddingLeft();

			// Each side takes the larger of its current padding and base plus inset, so this path
			// only ever grows padding. Example: base 16, bottom inset 48, current bottom 16 gives
			// 64. A later call with inset 0 gives max(64, 16), which is still 64.
			int resolvedBottom = Math.max(bottomPadding, padding + bottomInset);
			int resolvedStart = Math.max(startPadding, padding + startInset);
			int resolvedEnd = Math.max(endPadding, padding + endInset);

			// Top padding is left as it is. Left and right are set directly, whatever the layout
			// direction.
			containerLayout.setPadding(resolvedStart, containerLayout.getPaddingTop(), resolvedEnd, resolvedBottom);
		}

		return true;
	}

	@Override
	public final void applyComposerPadding()
	{
		BaseValidateBinding localBinding = this.binding;
		if (localBinding != null)
		{
			View container = localBinding.containerLayout;
			Context context = container.getContext();

			int padding = getContentPadding(context);

			// Sets all four sides to the same base value, undoing any growth from the inset
			// handlers.
			container.setPadding(padding, padding, padding, padding);
		}
	}

	/**
	 * Repeats the onSendState calculation: each of left, right and bottom becomes max(current,
	 * base + inset), top is untouched, and true is returned.
	 */
	@Override
	public final boolean onFocusState(Insets insets)
	{
		BaseValidateBinding localBinding = this.binding;
		if (localBinding != null)
		{
			View containerLayout = localBinding.containerLayout;

			int padding = getContentPadding(containerLayout.getContext());

			int bottomInset = insets.bottom;
			int endInset = insets.right;
			int startInset = insets.left;

			int bottomPadding = containerLayout.getPaddingBottom();
			int endPadding = containerLayout.getPaddingRight();
			int startPadding = containerLayout.getPaddingLeft();

			int resolvedBottom = Math.max(bottomPadding, padding + bottomInset);
			int resolvedStart = Math.max(startPadding, padding + startInset);
			int resolvedEnd = Math.max(endPadding, padding + endInset);

			containerLayout.setPadding(resolvedStart, containerLayout.getPaddingTop(), resolvedEnd, resolvedBottom);
		}

		return true;
	}

	/**
	 * Same calculation again, so send, focus and composer insets all pad the container the same
	 * way.
	 */
	@Override
	public final boolean onComposerState(Insets insets)
	{
		BaseValidateBinding localBinding = this.binding;
		if (localBinding != null)
		{
			View containerLayout = localBinding.containerLayout;

			int padding = getContentPadding(containerLayout.getContext());

			int bottomInset = insets.bottom;
			int endInset = insets.right;
			int startInset = insets.left;

			int bottomPadding = containerLayout.getPaddingBottom();
			int endPadding = containerLayout.getPaddingRight();
			int startPadding = containerLayout.getPaddingLeft();

			int resolvedBottom = Math.max(bottomPadding, padding + bottomInset);
			int resolvedStart = Math.max(startPadding, padding + startInset);
			int resolvedEnd = Math.max(endPadding, padding + endInset);

			containerLayout.setPadding(resolvedStart, containerLayout.getPaddingTop(), resolvedEnd, resolvedBottom);
		}

		return true;
	}
}
