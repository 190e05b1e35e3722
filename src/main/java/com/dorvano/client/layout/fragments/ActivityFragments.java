/*
 * Holds the fragments an activity can show, each in an Optional built from a builder. Fragments
 * made through newOptional are handed to the delegate's onPrepareFragment right after they are
 * built, so the delegate can configure each one. Fragments made with Optional.newInstance directly
 * skip that step. The delegate is held weakly and may be gone, in which case building still
 * succeeds and no preparation happens.
 */
package com.dorvano.client.layout.fragments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.layout.fragments.common.AboutFragment;
import com.dorvano.client.layout.fragments.common.HelpFragment;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.WelcomeFragment;
import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Optional;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public class ActivityFragments extends AppObject {
    /**
     * Held weakly so this holder does not keep its delegate alive; getDelegate returns null once
     * the delegate has been collected or was never set.
     */
    private WeakReference<Delegate> _delegate;

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public Delegate getDelegate() {
        return Utilities.unwrapObject(_delegate);
    }

    public void setDelegate(@Nullable Delegate value) {
        _delegate = Utilities.weakWrapObject(value);
    }

    // Fragments.

    public final Optional<AboutFragment> about = newOptional(() -> AboutFragment.newInstance(AppFlavor.get().getAboutURI().toString()));

    /**
     * Built with Optional.newInstance directly, so the delegate is not told when this dialog is
     * created.
     */
    public final Optional<ChatPictureDialogFragment> chatPictureDialog = Optional.newInstance(ChatPictureDialogFragment::new);

    public final Optional<HelpFragment> help = newOptional(() -> HelpFragment.newInstance(AppGlobals.getHelpURL()));

    /**
     * SettingsFragment is no Fragment of this package, so it is built with Optional.newInstance
     * and the delegate never sees it.
     */
    public final Optional<SettingsFragment> settings = Optional.newInstance(SettingsFragment::new);

    public final Optional<WelcomeFragment> welcome = newOptional(WelcomeFragment::new);

    // Constructors.

    public ActivityFragments() {
        super(false);
    }

    // Fragment management.

    protected void prepareFragment(@NonNull Fragment fragment) {
        // A missing delegate is not an error: the fragment simply stays unprepared.
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onPrepareFragment(this, fragment);
        }
    }

    /**
     * Wraps the builder so that every fragment it builds passes through prepareFragment before
     * being returned to the Optional.
     */
    protected <T extends Fragment> Optional<T> newOptional(@NonNull Optional.Builder<T> builder) {
        // The wrapped builder keeps only a weak reference back to this holder; if the holder has
        // been collected, the fragment is returned without preparation.
        WeakReference<ActivityFragments> weakThis = new WeakReference<>(this);

        return Optional.newInstance(() -> {
            T fragment = builder.build();

            ActivityFragments that = weakThis.get();
            if (that != null) {
                that.prepareFragment(fragment);
            }

            return fragment;
        });
    }

    // Child types.

    /**
     * @noinspection unused
     */
    public interface Delegate {
        void onPrepareFragment(@NonNull ActivityFragments sender, @NonNull Fragment fragment);
    }
}
