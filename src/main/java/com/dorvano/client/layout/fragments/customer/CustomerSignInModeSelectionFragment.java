/*
 * Shows the customer's choice of sign-in method as two buttons, Google and email, each wired to a
 * ChatRoomClickListener. onCreateView inflates a data-bound layout and stores its binding.
 * onContentViewCreated attaches the listeners. applyTheme, applyComposerPadding, onSendState and
 * onComposerState restyle the root layout or adjust its margins through helper objects. W() clears
 * the binding, and after that the margin handlers do nothing.
 */
package com.dorvano.client.layout.fragments.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.databinding.LoginOptionsBinding;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutInsetsAdjuster;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;
import utils.ViewUtils;

public class CustomerSignInModeSelectionFragment extends IndicatorFragment
{
	/**
	 * Set in onCreateView and set to null in W(). The margin and inset handlers copy it to a local
	 * and skip their work when it is null.
	 */
	private LoginOptionsBinding binding;

	@Override
	public final String getFragmentName()
	{
		return "CustomerSignInModeSelectionFragment";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = DataBindingUtil.inflate(inflater, R.layout.customer_sign_in_mode_selection_fragment, container, false);
		return binding.getRoot();
	}

	@Override
	public final void W()
	{
		// Clearing the field before super.W() means any later padding or inset call sees null and
		// leaves the layout alone.
		binding = null;

		super.W();
	}

	@Override
	public final void onContentViewCreated(View view, Bundle savedInstanceState)
	{
		super.onContentViewCreated(view, savedInstanceState);

		LoginOptionsBinding localBinding = this.binding;
		// Both listeners share this one weak reference, so the listeners alone do not keep the
		// fragment reachable. They differ only by the integer passed alongside it.
		WeakReference<CustomerSignInModeSelectionFragment> fragment = new WeakReference<>(this);
		localBinding.googleButton.setOnClickListener(new ChatRoomClickListener(fragment, 16));
		localBinding.emailButton.setOnClickListener(new ChatRoomClickListener(fragment, 17));
	}

	@Override
	public final void applyTheme(View view)
	{
		super.applyTheme(view);

		Utilities.ifLet(this.binding, new LayoutStyler(view, 2), null);
	}

	@Override
	public final void applyComposerPadding()
	{
		LoginOptionsBinding localBinding = this.binding;
		if (localBinding != null)
		{
			ConstraintLayout rootView = localBinding.rootLayout;
			// The root layout's MarginLayoutParams are handed to a MarginConsumer built with kind
			// 2. Nothing changes when the binding is gone.
			ViewUtils.updateLayoutParams(rootView, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, rootView, 2));
		}
	}

	@Override
	public final boolean onSendState(Insets insets)
	{
		LoginOptionsBinding localBinding = this.binding;
		if (localBinding != null)
		{
			ConstraintLayout rootView = localBinding.rootLayout;
			// onSendState and onComposerState build the same adjuster, kind 3, from the given
			// insets, so both states produce the same margins. Both return true even when there is
			// no binding.
			ViewUtils.updateLayoutParams(rootView, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, rootView, insets, 3));
		}

		return true;
	}

	@Override
	public final boolean onComposerState(Insets insets)
	{
		LoginOptionsBinding localBinding = this.binding;
		if (localBinding != null)
		{
			ConstraintLayout rootView = localBinding.rootLayout;
			ViewUtils.updateLayoutParams(rootView, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, rootView, insets, 3));
		}

		return true;
	}
}
