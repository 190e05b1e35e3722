/*
 * Handles keyboard editor actions for several fragments through one listener class. The kind value
 * chosen at construction decides how target is cast and which IME action counts. Kinds 0, 1 and 2
 * expect a WeakReference and react only to IME_ACTION_SEARCH. Any other kind expects the fragment
 * itself and reacts to IME_ACTION_DONE. The return value is true only when the expected action
 * arrived, marking the action as consumed for the TextView. Any other action returns false.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorvano.client.layout.fragments.expert.ExpertChatChannelCreateFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class EditorActionHandler implements TextView.OnEditorActionListener
{
	/**
	 * Must match the type of target given to the constructor. A mismatched pair throws
	 * ClassCastException when an editor action arrives.
	 */
	public final int kind;
	public final Object target;

	public EditorActionHandler(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
	{
		// Stays false unless the branch for this kind sees its expected action.
		boolean[] consumed = {false};

		switch (kind)
		{
			case 0:
				@SuppressWarnings("unchecked")
				WeakReference<CustomerCompanySelectionFragment> weakOwner = (WeakReference<CustomerCompanySelectionFragment>) target;

				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					CustomerCompanySelectionFragment owner = weakOwner.get();
					if (owner != null)
					{
						// The search text is taken from the TextView that fired the action.
						CustomerCompanySelectionFragment.updateFilter(textView, owner);
					}

					// Set even when the fragment has been collected, so the search action is still
					// reported as consumed.
					consumed[0] = true;
				}
				break;
			case 1:
				@SuppressWarnings("unchecked")
				WeakReference<ExpertSelectionFragment> f = (WeakReference<ExpertSelectionFragment>) target;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// The block with code 21 runs only if the weak reference still yields a
					// fragment.
					Utilities.ifLet(f.get(), new CustomerActionBlock(21), null);

					consumed[0] = true;
				}

				break;
			case 2:
				@SuppressWarnings("unchecked")
				WeakReference<ExpertChatChannelJoinFragment> joinFragment = (WeakReference<ExpertChatChannelJoinFragment>) target;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					Utilities.ifLet(joinFragment.get(), new CustomerActionBlock(27), null);

					consumed[0] = true;
				}

				break;
			default:
				// Reached for any kind other than 0, 1 or 2. Here target is a direct reference,
				// not a WeakReference, so it keeps the fragment reachable.
				ExpertChatChannelCreateFragment fragment = (ExpertChatChannelCreateFragment) target;

				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					fragment.onEditorDone();

					consumed[0] = true;
				}
		}

		return consumed[0];
	}
}
