/*
 * Serves as a small multi-purpose builder, with the mode set at construction choosing what each
 * callback does. build returns a new customer invitation fragment whatever the mode. j builds an
 * object tied to the given activity: a fragment registry with the expert activity as its listener
 * (mode 1), an event observer (mode 2), or a manager observer for a sign-in activity (other
 * modes). i logs a failed image download, reporting channel images for mode 4 and chat room images
 * for every other mode.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.expert.ExpertCustomerInvitationFragment;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Optional;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import app.dispatch.Logger2;
import app.chat.expert.ExpertFragments;
import app.chat.expert.FragmentRegistry;

public final class ActivityComponentFactory implements Optional.Builder, ParameterizedLazy.Builder,
        Blocks.FailureBlock
{
    public final int mode;

    public ActivityComponentFactory(final int mode)
    {
        this.mode = mode;
    }

    @Override
    public Object build()
    {
        return new ExpertCustomerInvitationFragment();
    }

    @Override
    public Object j(Object activity)
    {
        switch(mode)
        {
            // The new registry reports back to the activity, so the argument must be an
            // ExpertActivity in this mode.
            case 1:
                int NONE = ExpertActivity.RESULT_NONE;
                FragmentRegistry registry = new ExpertFragments();
                registry.setListener((ExpertActivity)activity);

                return registry;
            case 2:
                return new ActivityEventObserver((ExpertActivity)activity);
            // Every mode other than 1 and 2 expects an ExpertSignInActivity; any other activity
            // throws ClassCastException.
            default:
                return new ManagerObserver((ExpertSignInActivity)activity);
        }
    }

    @Override
    public void i(Throwable throwable)
    {
        switch(mode)
        {
            default:
                Logger2.logError("ImageEditorActivity", "Failed to download chat room image.");
                break;
            case 4:
                Logger2.logError("ImageEditorActivity", "Failed to download chat channel image.");
                break;
        }
    }
}
