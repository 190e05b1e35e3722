/*
 * Builds a drawer-based activity screen with a top bar, primary and secondary action buttons, a
 * footer alert, a loading indicator and a side menu, all inflated from one data-binding layout.
 * Setters store their value in a field and push it to the views only while the binding exists;
 * setupLayout replays every stored field once the binding is inflated, so values set earlier are
 * not lost. getLayoutBuilder must run before setupLayout, because each view step is skipped while
 * the binding is null. Theme and persistence observers are held from onStart to onStop, and dialog
 * registration from onResume to onPause. Inset callbacks widen the top bar padding and the
 * drawer's inset state until resetInsets restores the base values.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.DrawerBaseBinding;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.ViewLifecycleListener;
import com.dorvano.client.layout.drawer.DrawerAdapter;
import com.dorvano.client.layout.drawer.MenuSection;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.BarColorProvider;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.RootViewHolder;
import com.jackfelle.jfkit.utilities.Utilities;

import appbar.DrawerItem;
import viewbinding.ChatSettingsViews;
import dialogs.Dialogs;
import androidx.core.graphics.Insets;
import startup.AppStartup;
import app.dispatch.Logger2;
import content.ContentBinder;
import support.TextTransforms;
import utils.FeatureFlags;
import utils.ResourceUtils;
import utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Abstract base activity for activities with navigation drawers.
 */
public abstract class BaseDrawerActivity extends BaseActivity {
	public static final int DEFAULT_STATE = 0;

	/**
	 * Supplies the back-stack size that updateNavigationTitle uses to choose between the back
	 * label and the drawer label.
	 */
	public final FragmentStackController fragmentStack = new FragmentStackController(getSupportFragmentManager());
	/**
	 * Remembered so that setupLayout can reapply the lock mode and drawer indicator to a toggle
	 * created after setDrawerLocked was called.
	 */
	private boolean drawerLocked;
	/**
	 * Tracks whether Dialogs currently holds this activity, so that register and unregister calls
	 * stay paired across repeated resume and pause cycles.
	 */
	private boolean registered;
	private ActionBarDrawerToggle drawerToggle;
	private Drawable navigationIcon;
	private DrawerAdapter drawerController;
	/**
	 * Visibility flags default to hidden, so the navigation, footer and both action buttons stay
	 * out of view until a caller shows them.
	 */
	private boolean navigationHidden = true;

	private String navigationTitle;
	private String secondaryButtonText;
	private String primaryButtonText;
	private String subtitle;
	private String primaryButtonTint;
	private String secondaryButtonTint;
	private boolean contentVisible = true;
	private Integer indicatorBackgroundColor;
	private String loadingText;
	private boolean footerHidden = true;
	private String errorMessage;
	private boolean buttonHidden;
	private boolean primaryButtonHidden = true;
	private boolean secondaryButtonHidden = true;
	private Fragment activeFragment;
	private ViewLifecycleListener layoutListener;
	private PushPermissionObserver persistenceListener;
	/**
	 * Non-null from getLayoutBuilder until onDestroy; every view update checks it first and
	 * otherwise only records the value in its field.
	 */
	private DrawerBaseBinding binding;

	/**
	 * Registered during field initialization, before the activity is started, because AndroidX
	 * only accepts result registrations made before the STARTED state.
	 */
	private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityDispatchBlock(21));


	/**
	 * Returns true only when an open drawer was closed by this call.
	 */
	@Override
	public boolean isVoIPCall() {
			// Close the drawer if it's open.
			boolean result = closeDrawerIfOpen();
			return result;
	}

	/**
	 * The flag is inverted for the indicator: visible content (true) sets the indicator to GONE,
	 * and hidden content (false) shows it.
	 */
	public static void updateIndicatorVisibility(BaseDrawerActivity activity, boolean visible, DrawerBaseBinding binding) {
		ViewUtils.setVisibility(binding.activityIndicatorView, (visible ? View.GONE : View.VISIBLE));
	}

	/**
	 * Sets the value bound to the secondary action button.
	 *
	 * @param secondaryButtonTint Value bound to the secondary button.
	 */
	public final void setSecondaryButtonTint(String secondaryButtonTint) {
		// Equal values, including two nulls, return early so the button is not rebound needlessly.
		if (!java.util.Objects.equals(this.secondaryButtonTint, secondaryButtonTint)) {
			this.secondaryButtonTint = secondaryButtonTint;

			DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				// Rebinding also refreshes the content description from secondaryButtonText, not
				// only the text taken from this value.
				bindSecondaryButton(binding.topBar.secondaryButton);
			}
		}
	}

	/**
	 * Sets the subtitle of the navigation.
	 *
	 * @param subtitle Subtitle to set.
	 */
	public final void setSubtitle(String subtitle) {
		if (!java.util.Objects.equals(this.subtitle, subtitle)) {
			this.subtitle = subtitle;

			DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				// Null and "" are treated alike: the plain title is shown and the subtitle view is
				// hidden; any other text hides the title and replaces it.
				if (android.text.TextUtils.isEmpty(subtitle)) {
					ViewUtils.setVisibility(binding.topBar.titleView, View.VISIBLE);
					ViewUtils.setVisibility(binding.topBar.subtitleView, View.GONE);
				} else {
					ViewUtils.setVisibility(binding.topBar.titleView, View.GONE);
					final TextView subtitleView = binding.topBar.subtitleView;
					subtitleView.setText(subtitle);
					subtitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Stores the fragment whose bar colors and navigation drive the top bar; getActiveFragment
	 * returns it.
	 */
	public final void setActiveFragment(Fragment fragment) {
		// Only an actual change triggers the menu, navigation and color refresh.
		if (!java.util.Objects.equals(activeFragment, fragment)) {
			this.activeFragment = fragment;
			onActiveFragmentChanged(fragment);
		}
		// Insets are reapplied on every call, even when the same fragment is passed again.
		reapplyInsets();
	}

	/**
	 * Locks the drawer.
	 *
	 * @param locked Locked.
	 */
	public final void setDrawerLocked(boolean locked) {
		// Locking keeps the drawer closed and turns off the toggle's indicator; unlocking reverses
		// both. refreshNavigation then redraws the navigation icon and title for the new state.
		if (drawerLocked != locked) {
			drawerLocked = locked;

			if (locked) {
				final DrawerBaseBinding binding = this.binding;
				if (binding != null) {
					binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				final ActionBarDrawerToggle drawerToggle = this.drawerToggle;
				if (drawerToggle != null) {
					drawerToggle.setDrawerIndicatorEnabled(false);
					refreshNavigation();
				}
			} else {
				final DrawerBaseBinding binding = this.binding;
				if (binding != null) {
					binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
				final ActionBarDrawerToggle drawerToggle = this.drawerToggle;
				if (drawerToggle != null) {
					drawerToggle.setDrawerIndicatorEnabled(true);
					refreshNavigation();
				}
			}
		}
	}

	/**
	 * Sets the indicator background color.
	 *
	 * @param indicatorBackgroundColor Color, or null to use the default color.
	 */
	public final void setIndicatorBackgroundColor(Integer indicatorBackgroundColor) {
		if (!java.util.Objects.equals(this.indicatorBackgroundColor, indicatorBackgroundColor)) {
			this.indicatorBackgroundColor = indicatorBackgroundColor;

			DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				// Null selects the theme resource color, so passing null after a custom color
				// restores the default.
				Integer color = (indicatorBackgroundColor != null)
						? indicatorBackgroundColor
						: ResourceUtils.getColor(this, R.color.activity_indicator_view_background);

				ViewUtils.setBackgroundColor(binding.activityIndicatorView, color);
			}
		}
	}

	/**
	 * Hides or shows its content.
	 *
	 * @param contentVisible True if content should be visible; otherwise, false.
	 */
	public final void setContentVisible(boolean contentVisible) {
		if (this.contentVisible != contentVisible) {
			this.contentVisible = contentVisible;

			DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				updateIndicatorVisibility(this, contentVisible, binding);
			}
			// The bar color is updated even when the binding is absent, because contentVisible
			// affects the color chosen in updateNavigationBarColor.
			updateNavigationBarColor();
		}
	}

	/**
	 * Closes the drawer if open.
	 *
	 * @return True if closed; otherwise false.
	 */
	public final boolean closeDrawerIfOpen() {
		DrawerLayout drawerLayout = null;
		final DrawerBaseBinding binding = this.binding;
		if (binding != null) {
			drawerLayout = binding.drawerLayout;
		}
		// Only the start-edge drawer is checked, and false is returned when the binding is gone.
		if ((drawerLayout != null) && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			return true;
		}
		return false;
	}

	/**
	 * Gets the active fragment.
	 *
	 * @return The active fragment [nullable] (default = null if the active fragment is unknown)
	 */
	public final Fragment getActiveFragment() {
		return this.activeFragment;
	}

	/**
	 * Gets the top bar padding for the current device configuration.
	 *
	 * @return Top bar padding.
	 */
	public final int getTopBarPadding() {
		// A missing dimension gives 0; otherwise the float is rounded to the nearest int, for
		// example 12.5 becomes 13.
		final Float res = ResourceUtils.getDimension(this, R.dimen.appTopBarPadding);
		return ((res == null) ? 0 : Math.round(res));
	}

	/**
	 * Gets footer view menu items.
	 *
	 * @return Footer view menu items.
	 */
	public MenuSection getDrawerFooterItems() {
		// Returns null by default; subclasses override it to supply the sections that
		// updateDrawerItems sends to the drawer adapter.
		return null;
	}

	/**
	 * Gets header view menu items.
	 *
	 * @return Header view menu items.
	 */
	public MenuSection getDrawerHeaderItems() {
		return null;
	}

	/**
	 * Handles an options menu click event for the drawer layout.
	 *
	 * @param item Menu item.
	 * @return True if handled; otherwise, false.
	 */
	public final boolean handleDrawerOptionsItem(MenuItem item) {
		final ActionBarDrawerToggle drawerToggle = this.drawerToggle;
		// Returns false when the toggle has not yet been created in setupLayout or was cleared in
		// onDestroy.
		return (drawerToggle != null) && drawerToggle.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Pass on configuration events to the drawer toggle.
		final ActionBarDrawerToggle drawerToggle = this.drawerToggle;
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same startup hook runs again in onResume.
		AppStartup.onActivityActive();
	}

	@Override
	public void onDestroy() {
		// References are dropped before super.onDestroy, so setters called later only update
		// fields and never touch stale views.
		this.drawerController = null;
		this.drawerToggle = null;
		this.binding = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (registered) {
			Dialogs.unregister(this);
			registered = false;
		}
		super.onPause();
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs the dispatch block only when setupLayout has already created the drawer toggle.
		Utilities.ifNotNull(drawerToggle, new ActivityDispatchBlock(20), null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag avoids a second registration if onResume is called without a matching onPause.
		if (!registered) {
			registered = true;
			Dialogs.register(this);
		}

		// Update navigation.
		final DrawerItem topBar = getTopBar();
		if (topBar != null) {
			applyNavigation(topBar);
		}

		AppStartup.onActivityActive();

	}

	@Override
	public void onStart() {
		// Both observers are created and attached before super.onStart, and onStop detaches them
		// after super.onStop, so they cover the whole started period.
		layoutListener = (new ScannerObserver(this));
		// Register for layout style events.
		ThemeManager.getInstance().addObserver(layoutListener);

		persistenceListener = (new PushPermissionObserver(this));
		PersistenceStore.addObserver(persistenceListener);

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Unregister for layout style events.
		if (layoutListener != null) {
			ThemeManager.getInstance().removeObserver(layoutListener);
			layoutListener = null;
		}

		// Unregister for persistence events.
		if (persistenceListener != null) {
			PersistenceStore.removeObserver(persistenceListener);
			persistenceListener = null;
		}
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void onPreCreateContent() {
	}

	@Override
	public void applyCutoutInsets(final Insets insets, final boolean changed) {
		// Update insets.
		if (changed) {
			final DrawerAdapter drawerController = this.drawerController;
			if (drawerController != null) {
				// Drawer insets accumulate through Insets.max (edge by edge) until resetInsets sets them back
				// to NONE.
				final Insets state = drawerController.getState();
				drawerController.setState(Insets.max(state, insets));
			}

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				final View topBar = binding.topBar.getRoot();
				final int padding = getTopBarPadding();
				// Padding only grows: with a base padding of 16, a left inset of 24 and a current
				// left padding of 16, the result is max(16, 40) = 40; a later inset of 0 keeps 40
				// until resetInsets.
				final int startPadding = Math.max(topBar.getPaddingLeft(), padding + insets.left);
				final int endPadding = Math.max(topBar.getPaddingRight(), padding + insets.right);
				topBar.setPadding(startPadding, topBar.getPaddingTop(), endPadding, topBar.getPaddingBottom());
			}
		}

		// Update base.
		super.applyCutoutInsets(insets, changed);
	}

	@Override
	public void resetInsets() {
		// Undoes both accumulations: the drawer state returns to Insets.NONE and the top bar
		// padding returns to the base value on both sides.
		super.resetInsets();

		final DrawerAdapter drawerController = this.drawerController;
		if (drawerController != null) {
			drawerController.setState(Insets.NONE);
		}

		final DrawerBaseBinding binding = this.binding;
		if (binding != null) {
			final View topBar = binding.topBar.getRoot();
			final int padding = getTopBarPadding();
			topBar.setPadding(padding, topBar.getPaddingTop(), padding, topBar.getPaddingBottom());
		}
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void onPostCreateContent() {
	}

	/**
	 * Logs the change, rebuilds the options menu, refreshes the navigation icon and title, and
	 * recomputes both system bar colors from the new fragment.
	 */
	public void onActiveFragmentChanged(Fragment fragment) {
		String message = String.format(Locale.US, "Active fragment changed. [fragment = '%s']", Logger2.describe(fragment));
		Logger2.info(this, message);
		invalidateOptionsMenu();

		final DrawerItem topBar = getTopBar();
		if (topBar != null) {
			applyNavigation(topBar);
		}

		updateStatusBarColor();
		updateNavigationBarColor();
	}

	@Override
	public void applyNavigationInsets(Insets insets, boolean changed) {
		// Update insets.
		if (changed) {
			final DrawerAdapter drawerController = this.drawerController;
			if (drawerController != null) {
				final Insets state = drawerController.getState();
				drawerController.setState(Insets.max(state, insets));
			}

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				final View topBar = binding.topBar.getRoot();
				final int padding = getTopBarPadding();
				final int startPadding = Math.max(topBar.getPaddingLeft(), padding + insets.left);
				final int endPadding = Math.max(topBar.getPaddingRight(), padding + insets.right);
				topBar.setPadding(startPadding, topBar.getPaddingTop(), endPadding, topBar.getPaddingBottom());
			}
		}

		// Update base.
		super.applyNavigationInsets(insets, changed);
	}

	/**
	 * Sets whether the footer is hidden.
	 *
	 * @param footerHidden Footer hidden.
	 */
	public final void setFooterHidden(final boolean footerHidden) {
		if (this.footerHidden != footerHidden) {
			this.footerHidden = footerHidden;

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				// The footer is the action bar alert view; setupLayout fills its text with the
				// error message.
				ViewUtils.setVisibility(binding.actionBarAlert, footerHidden ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Sets whether the top bar view is hidden.
	 *
	 * @param backButtonHidden Top bar view hidden.
	 */
	public final void setBackButtonHidden(boolean backButtonHidden) {
		if (this.buttonHidden != backButtonHidden) {
			this.buttonHidden = backButtonHidden;

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				// Hides the whole top bar root view, not a single back button.
				ViewUtils.setVisibility(binding.topBar.getRoot(), backButtonHidden ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Sets the navigation title. If non-null, the navigation title of the navigation is used instead
	 * of a back or hamburger title.
	 * <p>
	 * This overrides the navigation title that is auto-generated by
	 * {@link #updateNavigationTitle(DrawerItem)}.
	 *
	 * @param title Navigation title to override. If null, the overridden title is removed and the
	 *              auto-generated title is used in its place.
	 */
	public final void setNavigationTitle(String title) {
		// Changing the override recomputes only the accessibility description of the navigation
		// button; the icon is left unchanged.
		if (!java.util.Objects.equals(this.navigationTitle, title)) {
			this.navigationTitle = title;

			final DrawerItem topBar = getTopBar();
			if (topBar != null) {
				updateNavigationTitle(topBar);
			}
		}
	}

	/**
	 * Sets the navigation hidden.
	 *
	 * @param hidden Navigation hidden.
	 */
	public final void setNavigationHidden(boolean hidden) {
		if (navigationHidden != hidden) {
			navigationHidden = hidden;

			final DrawerItem topBar = getTopBar();
			if (topBar != null) {
				// Stored even when no top bar is available yet; setupLayout applies it later.
				topBar.setNavigationVisible(!hidden);
			}
		}
	}

	/**
	 * Sets the navigation icon.
	 *
	 * @param navigationIcon Navigation icon.
	 */
	public final void setNavigationIcon(Drawable navigationIcon) {
		// Drawables are compared with equals, so usually only a different instance triggers an
		// update. A null icon makes applyNavigation fall back to its default block.
		if (!java.util.Objects.equals(this.navigationIcon, navigationIcon)) {
			this.navigationIcon = navigationIcon;

			final DrawerItem topBar = getTopBar();
			if (topBar != null) {
				applyNavigation(topBar);
			}
		}
	}

	/**
	 * Gets a value indicating whether the active top bar is dark.
	 *
	 * @return True if the active top bar is dark; otherwise, false.
	 */
	public abstract boolean isTopBarDark();

	@Override
	public final RootViewHolder getLayoutBuilder() {
		final LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; the returned holder carries the root view. Storing the
		// binding here is what enables every later view update.
		DrawerBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.drawer_activity, null, false);
		this.binding = binding;
		View view = binding.getRoot();
		return new RootViewHolder(view);
	}

	/**
	 * Shows the primary action button.
	 */
	public final void showPrimaryButton() {
		// Show and hide return early when the state is unchanged; the flag is kept even without a
		// binding so that setupLayout can restore it.
		if (primaryButtonHidden) {
			primaryButtonHidden = false;

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				ViewUtils.setVisibility(binding.topBar.primaryButton, View.VISIBLE);
			}
		}
	}

	/**
	 * Sets the value bound to the primary action button.
	 *
	 * @param primaryButtonTint Value bound to the primary button.
	 */
	public final void setPrimaryButtonTint(String primaryButtonTint) {
		if (!java.util.Objects.equals(this.primaryButtonTint, primaryButtonTint)) {
			this.primaryButtonTint = primaryButtonTint;

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				bindPrimaryButton(binding.topBar.primaryButton);
			}
		}
	}

	/**
	 * Hides the primary action button.
	 */
	public final void hidePrimaryButton() {
		if (!primaryButtonHidden) {
			primaryButtonHidden = true;

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				ViewUtils.setVisibility(binding.topBar.primaryButton, View.GONE);
			}
		}
	}

	/**
	 * Hides the secondary action button.
	 */
	public final void hideSecondaryButton() {
		if (!secondaryButtonHidden) {
			secondaryButtonHidden = true;

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				ViewUtils.setVisibility(binding.topBar.secondaryButton, View.GONE);
			}
		}
	}

	/**
	 * Shows the secondary action button.
	 */
	public final void showSecondaryButton() {
		if (secondaryButtonHidden) {
			secondaryButtonHidden = false;

			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				ViewUtils.setVisibility(binding.topBar.secondaryButton, View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing until both the binding and the top bar exist.
	 */
	public final void refreshTopBar() {
		final DrawerBaseBinding binding = this.binding;
		if (binding != null) {
			final DrawerItem topBar = getTopBar();
			if (topBar != null) {
				applyTopBarTints(topBar, binding);
			}
		}
	}

	public final void updateNavigationTitle(final DrawerItem topBar) {
		// Precedence: an explicit navigation title, then the back label when the stack holds more
		// than one entry, then the close label if the start drawer is open, otherwise the open
		// label. For example, a stack of 3 with no override gives the back label.
		String title;
		if (this.navigationTitle != null) {
			title = this.navigationTitle;
		} else {
			final int count = fragmentStack.getStack().size();
			if (count > 1) {
				title = getString(R.string.general_back);
			} else {
				DrawerLayout drawerLayout = null;
				final DrawerBaseBinding binding = this.binding;
				if (binding != null) {
					drawerLayout = binding.drawerLayout;
				}
				boolean clickable = (drawerLayout != null) && drawerLayout.isDrawerOpen(GravityCompat.START);
				title = getString((clickable ? R.string.drawer_close : R.string.drawer_open));
			}
		}

		// When the label transform flag is on, the chosen title passes through TextTransforms
		// before being set as the navigation description.
		topBar.setNavigationDescription(FeatureFlags.labelTransformEnabled ? TextTransforms.transform(title, null) : title);
	}

	public final void applyTopBarTints(DrawerItem topBar, DrawerBaseBinding binding) {
		final ChatSettingsViews ui = binding.topBar;
		int color;
		// The dark flag selects the toolbar background and the title foreground from ThemeManager.
		boolean isDarkBackground = isTopBarDark();
		ThemeManager layoutStyle = ThemeManager.getInstance();
		color = layoutStyle.getTopBarBackgroundColor(this, isDarkBackground);
		ViewUtils.setBackgroundColor(ui.toolbar, color);

		color = layoutStyle.getTopBarForegroundColor(this, isDarkBackground);
		ViewUtils.setForegroundColor(ui.titleView, color);

		boolean dark = isTopBarDark();
		Integer primary = null;
		// A failure while reading the tint color is logged, and both buttons then receive a null
		// tint.
		try {
			primary = layoutStyle.getTopBarTintColor(this, dark);
		} catch (Exception ex) {
			Logger2.error(layoutStyle, "Failed to get top bar tint color.");
		}
		ViewUtils.setTintColor(ui.primaryButton, primary);

		ViewUtils.setTintColor(ui.secondaryButton, primary);

		// Ends by reapplying the navigation icon and title, so a tint refresh also refreshes
		// navigation.
		applyNavigation(topBar);
	}

	@Override
	public void updateLayout() {
		super.updateLayout();

		// Update the top bar.
		refreshTopBar();

		// Both system bar colors follow the top bar refresh, because the default status color
		// depends on isTopBarDark.
		updateStatusBarColor();
		updateNavigationBarColor();
	}

	public final void refreshNavigation() {
		final DrawerItem topBar = getTopBar();
		if (topBar != null) {
			applyNavigation(topBar);
		}
	}

	/**
	 * Sets the system navigation bar color: the active fragment's navigation bar color if it
	 * provides one, otherwise the layout background color.
	 */
	public void updateStatusBarColor() {
		// Get the color of the active fragment.
		Integer color = null;
		final BarColorProvider f = Utilities.castOrNull(BarColorProvider.class, activeFragment);
		if (f != null) {
			color = f.getNavigationBarColor();
		}
		if (color == null) {
			color = LayoutResourcesFactory.getBackgroundColor(this);
		}
		setNavigationBarColor(color);
	}

	/**
	 * Sets the system status bar color. Hidden content clears it to null; otherwise the active
	 * fragment's status bar color is used, falling back to the theme color for the current top bar
	 * darkness.
	 */
	public void updateNavigationBarColor() {
		Integer color;

		// If content is not visible, clear the status bar color.
		if (!contentVisible) {
			setStatusBarColor(null);
			return;
		}

		// Use the active fragment color.
		color = null;
		final BarColorProvider f = Utilities.castOrNull(BarColorProvider.class, this.activeFragment);
		if (f != null) {
			color = f.getStatusBarColor();
		}

		if (color == null) {
			// Default to color inferred by the top bar background.
			color = ThemeManager.getInstance().getStatusBarColor(this, isTopBarDark());
		}
		setStatusBarColor(color);
	}

	/**
	 * Applies the navigation icon and title.
	 *
	 * @param drawerItem Navigation container.
	 */
	public final void applyNavigation(final DrawerItem drawerItem) {
		Drawable icon = this.navigationIcon;
		// An explicit icon takes precedence; only without one does the block run to supply the
		// navigation icon.
		ActivityTaskBlock block = (new ActivityTaskBlock(this, 2, drawerItem));
		if (icon != null) {
			drawerItem.setNavigationIcon(icon);
		} else {
			block.execute();
		}
		// The title is updated on both paths, so the description always matches the stack size and
		// drawer state.
		updateNavigationTitle(drawerItem);
	}

	public final void bindPrimaryButton(Button button) {
		// The content description comes from primaryButtonText, optionally transformed, while the
		// visible text comes from primaryButtonTint.
		String text = this.primaryButtonText;
		if ((text != null) && (FeatureFlags.labelTransformEnabled)) {
			text = TextTransforms.transform(text, null);
		}
		ViewUtils.setContentDescription(button, text);
		ViewUtils.setText(button, this.primaryButtonTint);
	}

	public final void bindSecondaryButton(Button button) {
		String text = this.secondaryButtonText;
		if ((text != null) && (FeatureFlags.labelTransformEnabled)) {
			text = TextTransforms.transform(text, null);
		}
		ViewUtils.setContentDescription(button, text);
		ViewUtils.setText(button, this.secondaryButtonTint);
	}

	/**
	 * Pushes the header and footer sections to the adapter; this only takes effect after
	 * setupLayout has created the adapter.
	 */
	public final void updateDrawerItems() {
		final DrawerAdapter drawerController = this.drawerController;
		if (drawerController != null) {
			drawerController.submitSections(getDrawerHeaderItems(), getDrawerFooterItems());
		}
	}

	@Override
	public void setupLayout() {
		super.setupLayout();

		// Initialize root container.
		{
			final DrawerBaseBinding binding = this.binding;
			if (binding != null) {
				final ContentBinder binder = createContentBinder();
				// The subclass's binder fills the root container before the top bar and drawer are
				// set up.
				binder.bind(binding.rootViewContainer, getLayoutInflater());
			}
		}

		AppStartup.onLayoutCreated();

		// Unlock orientation.
		releaseOrientationHold();

		// Initialize top bar.
		final DrawerBaseBinding binding = this.binding;
		{
			if (binding != null) {
				final ChatSettingsViews ui = binding.topBar;

				// Set the toolbar.
				setTopBar(ui.toolbar);

				// Update the error message.
				String text = errorMessage;
				final DrawerBaseBinding binding2 = this.binding;
				if (binding2 != null) {
					// Without a stored error message, the alert shows the network issue string
					// formatted with the app name.
					ViewUtils.setText(binding2.actionBarAlertText, (text != null) ? text : getString(R.string.network_connection_issues, getString(R.string.app_name)));
				}

				// Show/hide the footer.
				boolean hidden = footerHidden;
				final DrawerBaseBinding binding3 = this.binding;
				if (binding3 != null) {
					ViewUtils.setVisibility(binding3.actionBarAlert, (hidden ? View.GONE : View.VISIBLE));
				}

				// Hide/show the navigation bar.
				hidden = navigationHidden;
				DrawerItem topBar = getTopBar();
				if (topBar != null) {
					topBar.setNavigationVisible(!hidden);
				}

				// Hide/show the primary button.
				hidden = primaryButtonHidden;
				final DrawerBaseBinding binding4 = this.binding;
				if (binding4 != null) {
					ViewUtils.setVisibility(binding4.topBar.primaryButton, (hidden ? View.GONE : View.VISIBLE));
				}

				// Hide/show the secondary button.
				hidden = secondaryButtonHidden;
				final DrawerBaseBinding binding5 = this.binding;
				if (binding5 != null) {
					ViewUtils.setVisibility(binding5.topBar.secondaryButton, (hidden ? View.GONE : View.VISIBLE));
				}

				// Update the subtitle.
				text = subtitle;
				final DrawerBaseBinding binding6 = this.binding;
				if (binding6 != null) {
					if (android.text.TextUtils.isEmpty(text)) {
						ViewUtils.setVisibility(binding6.topBar.titleView, View.VISIBLE);
						ViewUtils.setVisibility(binding6.topBar.subtitleView, View.GONE);
					} else {
						ViewUtils.setVisibility(binding6.topBar.titleView, View.GONE);
						final TextView subtitleView = binding6.topBar.subtitleView;
						subtitleView.setText(text);
						subtitleView.setVisibility(View.VISIBLE);
					}
				}

				// Hide/show the top bar view.
				hidden = buttonHidden;
				final DrawerBaseBinding binding7 = this.binding;
				if (binding7 != null) {
					ViewUtils.setVisibility(binding7.topBar.getRoot(), hidden ? View.GONE : View.VISIBLE);
				}

				// Set button actions.
				final WeakReference<BaseDrawerActivity> weak = new WeakReference<>(this);
				final Button primary = ui.primaryButton;
				bindPrimaryButton(primary);
				primary.setOnClickListener(new WeakClickListener(weak, 0));
				final Button secondary = ui.secondaryButton;
				bindSecondaryButton(secondary);
				secondary.setOnClickListener(new WeakClickListener(weak, 1));
				final DrawerItem topBar2 = getTopBar();
				if (topBar2 != null) {
					// The top bar is prepared before applyTopBarTints, which also applies the
					// navigation icon and title.
					topBar2.prepareHome();
					topBar2.prepareTitle();
					topBar2.prepareCustomView();
					topBar2.prepareHomeButton();

					// Update the top bar.
					applyTopBarTints(topBar2, binding);
				}
			}

			//
			// Update menu layout.
			//
			if (binding != null) {
				final RecyclerView list = binding.drawerMenu;
				final DrawerAdapter controller = new DrawerAdapter();
				// The adapter is stored before updateDrawerItems, which returns early while the
				// field is null.
				controller.setRecyclerView(list);
				this.drawerController = controller;
				updateDrawerItems();

				DrawerLayout drawerLayout = binding.drawerLayout;
				final WeakReference<BaseDrawerActivity> weak = new WeakReference<>(this);

				DrawerToggleListener toggle = new DrawerToggleListener(this, this, drawerLayout, weak);

				// syncState runs before the toggle is stored and attached, so its indicator starts
				// in step with the current drawer position.
				toggle.syncState();

				drawerToggle = toggle;

				drawerLayout.addDrawerListener(toggle);

				// Replays the stored lock state onto the new toggle, just as setDrawerLocked does.
				if (drawerLocked) {
					final DrawerBaseBinding iBinding = this.binding;
					if (iBinding != null) {
						iBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
					final ActionBarDrawerToggle drawerToggle = this.drawerToggle;
					if (drawerToggle != null) {
						drawerToggle.setDrawerIndicatorEnabled(false);
						refreshNavigation();
					}
				} else {
					final DrawerBaseBinding iBinding = this.binding;
					if (iBinding != null) {
						iBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					}
					final ActionBarDrawerToggle drawerToggle = this.drawerToggle;
					if (drawerToggle != null) {
						drawerToggle.setDrawerIndicatorEnabled(true);
						refreshNavigation();
					}
				}
			}
		}

		// Initialize the indicator color.
		Integer color = indicatorBackgroundColor;
		DrawerBaseBinding binding2 = this.binding;
		{
			if (binding2 != null) {
				// Replays the stored indicator color, using the theme resource color when it is
				// null.
				Integer bg = (color != null)
						? color
						: ResourceUtils.getColor(this, R.color.activity_indicator_view_background);

				ViewUtils.setBackgroundColor(binding2.activityIndicatorView, bg);
			}
		}

		// Set loading text.
		String text = loadingText;
		binding2 = this.binding;
		{
			if (binding2 != null) {
				// A null loading text falls back to the generic please-wait string.
				binding2.activityIndicatorView.setText((text == null) ? getString(R.string.general_please_wait) : text);
			}

			// Update indicator.
			boolean visible = contentVisible;
			binding2 = this.binding;
			{
				if (binding2 != null) {
					// Applied last, so the indicator shows only when contentVisible is false.
					updateIndicatorVisibility(this, visible, binding2);
				}
			}
		}
	}

	/**
	 * Called from setupLayout while the binding exists, to fill the root container.
	 */
	public abstract ContentBinder createContentBinder();

}
