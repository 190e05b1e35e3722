/*
 * Base fragment that keeps an activity indicator in step with a hidden flag, follows the app theme
 * and passes window insets to overridable hooks. Q caches the host activity as QueueActions or
 * SignInPresenter when it implements them, and X drops both references again. S registers with
 * ThemeManager and V unregisters. When the content view is created, the fragment finds the
 * indicator, shows the bottom navigation and installs an insets listener. g0 then marks this
 * fragment as the drawer's active one and applies the stored indicator state.
 */
package app.chat.expert;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.SignInPresenter;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.ViewLifecycleListener;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.roots.ActivityRoot;
import com.jackfelle.jfkit.utilities.Utilities;

import helpers.ChatInputHandler;
import utils.ResourceUtils;
import utils.ViewUtils;

import java.lang.ref.WeakReference;

public class IndicatorFragment extends ActivityRoot implements ViewLifecycleListener {
    /**
     * Null until onContentViewCreated looks it up by id.
     */
    private ActivityIndicatorView activityIndicator = null;
    /**
     * Starts true, so the indicator stays hidden until a caller changes the flag.
     */
    private boolean indicatorHidden = true;
    private QueueActions listener;
    private SignInPresenter signInListener = null;

    /**
     * Reads the fragment_content_padding dimension and rounds it to a whole number, so 12.5
     * becomes 13; a missing dimension gives 0.
     */
    public static int getContentPadding(Context context) {
        Float num = ResourceUtils.getDimension(context, R.dimen.fragment_content_padding);
        if (num == null) {
            return 0;
        }
        return Math.round(num.floatValue());
    }

    @Override
    public void Q(Context context) {
        super.Q(context);
        FragmentActivity activity = p();
        // The two checks are separate, so an activity implementing both interfaces can fill both
        // fields. A SignInPresenter is only taken from an ExpertSignInActivity, and the cast
        // assumes that activity implements it.
        if (activity instanceof QueueActions) {
            this.listener = (QueueActions) activity;
        }
        if (activity instanceof ExpertSignInActivity) {
            this.signInListener = (SignInPresenter) activity;
        }
    }

    @Override
    public void S(Bundle bundle) {
        // This registration pairs with the unregister in V; a subclass that overrides either
        // method must call super to keep the two balanced.
        super.S(bundle);
        ThemeManager.getInstance().register(this);
    }

    @Override
    public void V() {
        ThemeManager.getInstance().unregister(this);
        super.V();
    }

    @Override
    public void X() {
        // Cleared here so the fragment keeps no reference to the activity after X.
        this.listener = null;
        this.signInListener = null;
        super.X();
    }

    @Override
    public final void onShow() {
        // The refresh goes through runTask rather than running inline; mode 0 here and mode 1 in
        // onHide lead to the same refresh.
        runTask(new ShowIndicatorTask(this, 0));
    }

    @Override
    public void onContentViewCreated(View view, Bundle bundle) {
        super.onContentViewCreated(view, bundle);
        this.activityIndicator = (ActivityIndicatorView) view.findViewById(R.id.activity_indicator_view);
        setNavigationVisible(true);
        // The theme is applied to each new view on resume, and again whenever it changes.
        setNeedsUpdate(true);
        // Each insets pass first resets the padding, then offers the keyboard, system-bar and
        // cutout insets to the hooks in that order. The hooks' return values are ignored, and the
        // insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            applyComposerPadding();
            onComposerState(windowInsets.getInsets(WindowInsetsCompat.Type.ime()));
            onSendState(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()));
            onFocusState(windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()));
            return windowInsets;
        });
    }

    @Override
    public void onUpdate(View view) {
        super.onUpdate(view);
        applyTheme(view);
    }

    /**
     * Gives the view the colors and images of the current theme.
     */
    public void applyTheme(View view) {
    }

    /**
     * Puts the view's padding back to its plain content padding, before the insets are applied.
     */
    public void applyComposerPadding() {
    }

    /**
     * Keyboard insets; true when the fragment has made room for them.
     */
    public boolean onComposerState(Insets insets) {
        return false;
    }

    /**
     * Status and navigation bar insets.
     */
    public boolean onSendState(Insets insets) {
        return false;
    }

    /**
     * Display cutout insets.
     */
    public boolean onFocusState(Insets insets) {
        return false;
    }

    @Override
    public void configure(Context context, ChatInputHandler chatInputHandler) {
        super.configure(context, chatInputHandler);
        new WeakReference<>(this);
        context.getString(R.string.general_back);
    }

    @Override
    public void g0() {
        super.g0();
        BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) Utilities.castOrNull(BaseDrawerActivity.class, p());
        if (baseDrawerActivity != null) {
            baseDrawerActivity.setActiveFragment(this);
        }
        // Reapplies the stored flag each time g0 runs, which covers changes made while N() was
        // false: hidden passes 8 (gone) and shown passes 0 (visible).
        ViewUtils.setVisibility(this.activityIndicator, this.indicatorHidden ? 8 : 0);
    }

    public final ActivityIndicatorView getActivityIndicator() {
        return this.activityIndicator;
    }

    public final QueueActions getListener() {
        return this.listener;
    }

    @Override
    public final void onHide() {
        runTask(new ShowIndicatorTask(this, 1));
    }

    public final SignInPresenter getSignInListener() {
        return this.signInListener;
    }

    public final boolean isIndicatorHidden() {
        return this.indicatorHidden;
    }

    /**
     * Whether the screen takes the user's actions; while it does not, its activity indicator
     * shows. Callers turn it off before their work and on again once it is done.
     */
    public final void setIndicatorVisible(boolean enabled) {
        setIndicatorHidden(enabled);
    }

    public final boolean isIndicatorVisible() {
        return this.indicatorHidden;
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it stores the new value and updates the
     * view only if N() is true, leaving g0 to apply it later.
     */
    public final void setIndicatorHidden(boolean z) {
        if (this.indicatorHidden != z) {
            this.indicatorHidden = z;
            if (N()) {
                ViewUtils.setVisibility(this.activityIndicator, this.indicatorHidden ? 8 : 0);
            }
        }
    }

    public void setNavigationVisible(boolean z) {
        Activity activity = p();
        if (activity != null) {
            // Looks up the activity's navigation view by id; with no activity attached, nothing
            // changes.
            ViewUtils.setVisibility(activity.findViewById(R.id.navigation), z ? 0 : 8);
        }
    }
}
