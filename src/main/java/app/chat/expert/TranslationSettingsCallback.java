/*
 * Serves the translation settings activity both as a view binder and as a load callback. With
 * action 0, a_5 treats its argument as the indicator layout binding, turns the top bar into a logo
 * toolbar and shows the loading indicator. With any other action, a_5 treats its argument as
 * loaded TranslationSettings and posts a UiAction to the UI thread. Failures post an ErrorAction
 * to the UI thread whatever the action.
 */
package app.chat.expert;

import android.view.View;
import android.widget.ImageView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ActivityIndicatorBaseBinding;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.client.layout.fragments.ExpertChatRoomTranslationSettingsActivity;
import com.dorvano.data.TranslationSettings;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import actions.UiAction;
import viewbinding.ChatSettingsViews;
import actions.ErrorAction;

public final class TranslationSettingsCallback 
        implements Utilities.IfLetBlock, Blocks.SuccessBlock, Blocks.FailureBlock {

    // Variables

    public final int action;
    public final ExpertChatRoomTranslationSettingsActivity activity;

    // Life Cycle

    public TranslationSettingsCallback(ExpertChatRoomTranslationSettingsActivity activity,
            int action) {
        this.action = action;
        this.activity = activity;
    }

    // Utilities.IfLetBlock, Blocks.SuccessBlock

    @Override
    public void a_5(Object value) {
        switch (this.action) {
        case 0:
            // Case 0 runs directly on the caller's thread, while the other paths go through
            // runOnUiThread; the cast fails for any other argument type.
            ActivityIndicatorBaseBinding binding = (ActivityIndicatorBaseBinding) value;
            {
                final ChatSettingsViews topBar = binding.topBar;
                final ImageView iconView = topBar.iconView;
                iconView.setImageDrawable(ThemeManager.getInstance().getToolbarLogo(this.activity, true));
                iconView.setVisibility(View.VISIBLE);
                // The logo takes the title's place: the icon is shown, the title view is hidden
                // and the container turns black.
                topBar.titleView.setVisibility(View.GONE);
                topBar.containerView.setBackgroundColor(this.activity.getColor(R.color.black));
                // The toolbar becomes the action bar only after its logo, title and
                // background are set.
                this.activity.setTopBar(topBar.toolbar);
            }
            {
                final ActivityIndicatorView view = binding.activityIndicatorView;
                view.setVisibility(View.VISIBLE);
                // The indicator is shown here with the loading text; nothing in this class hides
                // it.
                view.setText((this.activity.getString(R.string.operator_chat_settings_loading_settings_warning)));
            }
            break;

        default:
            // Any action other than 0, such as 1, reaches here; the value is cast to
            // TranslationSettings and wrapped with code 25.
            this.activity.runOnUiThread(new UiAction(this.activity, 25, (TranslationSettings) value));
            break;
        }
    }

    // Blocks.FailureBlock

    @Override
    public void i(Throwable error) {
        // Uses code 15, where SaveResultCallback's failure path uses 16.
        this.activity.runOnUiThread(new ErrorAction(this.activity, error, 15));
    }
}
