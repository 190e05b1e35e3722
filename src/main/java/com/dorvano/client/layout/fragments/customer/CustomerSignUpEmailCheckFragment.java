/*
 * Asks for the customer's email in a single text field with a send button. A Customer can be
 * supplied through setData either before or after the view exists. If the view is loaded, the
 * email is bound at once. Otherwise i0() binds it later through bindEmail, which copies the
 * customer's userName into the field. The send button's listener leads to submitEmail, which
 * passes the trimmed text to a QueueActions. The send, focus and composer inset states all resize
 * the root layout with the same adjuster kind. W() drops the binding so later calls do nothing.
 */
package com.dorvano.client.layout.fragments.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.databinding.EmailSignInBinding;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutInsetsAdjuster;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;
import utils.ViewUtils;

public class CustomerSignUpEmailCheckFragment extends IndicatorFragment
{
	/**
	 * Source for the email field's text (its userName). It may be null, and it outlives the view,
	 * so it can be bound whenever a new view appears.
	 */
	private Customer data;

	private EmailSignInBinding binding;

	@Override
	public final String getFragmentName()
	{
		return "CustomerSignUpEmailCheckFragment";
	}

	// The email field is refreshed right away only while the view is loaded.
	public final void setData(Customer data)
	{
		// Stored before the view check, so a value set while no view exists is still available to
		// i0() later.
		this.data = data;

		if (isViewLoaded())
		{
			EmailSignInBinding localBinding = this.binding;
			if (localBinding != null)
			{
				// Passing the fragment and the binding explicitly lets bindEmail stay static and
				// read only the stored data.
				bindEmail(this, localBinding);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = DataBindingUtil.inflate(inflater, R.layout.customer_sign_up_email_check_fragment, container, false);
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

		EmailSignInBinding localBinding = this.binding;
		if (localBinding != null)
		{
			WeakReference<CustomerSignUpEmailCheckFragment> fragment = new WeakReference<>(this);
			// This is the only click listener here. It holds a weak reference to the fragment.
			localBinding.sendButton.setOnClickListener(new ChatRoomClickListener(fragment, 18));
		}
	}

	@Override
	public final void applyTheme(View view)
	{
		super.applyTheme(view);

		Utilities.ifLet(this.binding, new LayoutStyler(view, 3), null);
	}

	@Override
	public final void applyComposerPadding()
	{
		EmailSignInBinding localBinding = this.binding;
		if (localBinding != null)
		{
			ConstraintLayout rootView = localBinding.rootLayout;
			// Margins of the root layout are updated by a MarginConsumer with kind 3. Without a
			// binding nothing happens.
			ViewUtils.updateLayoutParams(rootView, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, rootView, 3));
		}
	}

	@Override
	public final boolean onSendState(Insets insets)
	{
		EmailSignInBinding localBinding = this.binding;
		if (localBinding != null)
		{
			ConstraintLayout rootView = localBinding.rootLayout;
			// onSendState, onFocusState and onComposerState all apply adjuster kind 4 to the root
			// layout, so all three states give the same margins, and each returns true.
			ViewUtils.updateLayoutParams(rootView, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, rootView, insets, 4));
		}

		return true;
	}

	@Override
	public final void i0()
	{
		// The super call comes first; then the stored data is re-applied. This covers data given
		// through setData while the view was not loaded.
		super.i0();

		EmailSignInBinding localBinding = this.binding;
		if (localBinding != null)
		{
			bindEmail(this, localBinding);
		}
	}

	@Override
	public final boolean onFocusState(Insets insets)
	{
		EmailSignInBinding localBinding = this.binding;
		if (localBinding != null)
		{
			ConstraintLayout rootView = localBinding.rootLayout;
			ViewUtils.updateLayoutParams(rootView, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, rootView, insets, 4));
		}

		return true;
	}

	@Override
	public final boolean onComposerState(Insets insets)
	{
		EmailSignInBinding localBinding = this.binding;
		if (localBinding != null)
		{
			ConstraintLayout rootView = localBinding.rootLayout;
			ViewUtils.updateLayoutParams(rootView, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, rootView, insets, 4));
		}

		return true;
	}

	public static void submitEmail(CustomerSignUpEmailCheckFragment fragment, QueueActions action)
	{
		EmailSignInBinding localBinding = fragment.binding;
		if (localBinding != null)
		{
			action.onEmailEntered(localBinding.emailField.getText().toString().trim());
		}
	}

	public static void bindEmail(CustomerSignUpEmailCheckFragment fragment, EmailSignInBinding localBinding)
	{
		Customer data = fragment.data;

		// When no Customer has been set, null is passed to ViewUtils.setText in place of a
		// userName.
		ViewUtils.setText(localBinding.emailField, data == null ? null : data.userName);
	}
}
