/*
 * Routes a click on a view to an object held only through a weak reference, so a registered
 * listener does not keep a fragment or row holder alive. The int action picks both the type the
 * referent must have and the work done on it: codes 0 to 2 expect a ChatRoomFragment, 3 an
 * AgreementRowHolder, 4 to 6 an AgreementFragment, and 7 upward a SettingsFragment, whose
 * onViewCreated registers codes 7 to 13. The constructor checks nothing, so each caller must pair
 * an action code with a reference of the matching type.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.View;

import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class FragmentClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Raw type so one field can serve every action; each case reads it back as the type its code
     * expects, and a referent of another type fails with a ClassCastException where it is read
     * into a typed local.
     */
    public final WeakReference reference;

    public FragmentClickListener(final WeakReference reference, final int action) {
        this.action = action;
        this.reference = reference;
    }

    @Override
    public void onClick(final View src) {
        // The action code selects the target object and the block run on it.
        switch ( this.action ) {
            case 0: {
                final WeakReference<ChatRoomFragment> caption = this.reference;
                final ChatRoomFragment fragment = caption.get();
                // When the fragment has already been collected, the click has no effect.
                if (fragment != null) fragment.swapQuoteKey(null);
                break;
            }

            case 1: {
                final WeakReference<ChatRoomFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new DispatchBlock(2), null);
                break;
            }

            case 2: {
                final WeakReference<ChatRoomFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new CustomerPermissionBlock(src), null);
                break;
            }

            case 3: {
                final WeakReference<AgreementRowHolder> caption = this.reference;
                final AgreementRowHolder holder = Utilities.unwrapObject(caption);
                // The clicked view goes along with the holder, so the static handler acts on the
                // exact view that was tapped.
                if (holder != null) AgreementRowHolder.toggleChecked(src, holder);
                break;
            }

            case 4: {
                final WeakReference<AgreementFragment> caption = this.reference;
                final AgreementFragment fragment = Utilities.unwrapObject(caption);
                if (fragment != null) AgreementFragment.handleAgreeClick(src, fragment);
                break;
            }

            case 5: {
                final WeakReference<AgreementFragment> caption = this.reference;
                final AgreementFragment fragment = Utilities.unwrapObject(caption);
                if (fragment != null) AgreementFragment.handleDisagreeClick(src, fragment);
                break;
            }

            case 6: {
                final WeakReference<AgreementFragment> caption = this.reference;
                final AgreementFragment fragment = Utilities.unwrapObject(caption);
                if (fragment != null) AgreementFragment.handleScrollUpClick(src, fragment);
                break;
            }

            case 7: {
                // Codes 7 to 12 come from SettingsFragment's radio buttons: 7 parentButton, 8
                // optionSix, 9 teacherButton, 10 studentButton, 11 optionFour, 12 optionFive; each
                // passes a different block number to a DispatchBlock.
                final WeakReference<SettingsFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new DispatchBlock(6), null);
                break;
            }

            case 8: {
                final WeakReference<SettingsFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new DispatchBlock(9), null);
                break;
            }

            case 9: {
                final WeakReference<SettingsFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new DispatchBlock(5), null);
                break;
            }

            case 10: {
                final WeakReference<SettingsFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new DispatchBlock(8), null);
                break;
            }

            case 11: {
                final WeakReference<SettingsFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new DispatchBlock(7), null);
                break;
            }

            case 12: {
                final WeakReference<SettingsFragment> caption = this.reference;
                Utilities.ifLet(caption.get(), new DispatchBlock(4), null);
                break;
            }

            // Reached by code 13, which SettingsFragment sets on nextButton, and also by any code
            // not listed above, so an unknown code submits the settings form instead of being
            // ignored.
            default: {
                final WeakReference<SettingsFragment> caption = this.reference;
                final SettingsFragment fragment = caption.get();
                if (fragment != null) SettingsFragment.submitSettings(src, fragment);
            }
        }
    }
}
