/*
 * Maps an integer action to one call on the object it receives, serving both as a Blocks object
 * block and an IfLet block. The type the argument must have depends on the action: a Context for
 * 0, a ChatRoomFragment for 1 to 3, a SettingsFragment for 4 to 9, and a ViewGroup for any other
 * value. A mismatch throws ClassCastException.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvano.client.R;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.BackgroundExecutor;
import dialogs.DialogButton;
import dialogs.Dialogs;

public final class DispatchBlock
        implements Blocks.BlockWithObject<Object>,
            Utilities.IfLetBlock<Object> // type: Object
{
    /**
     * Fixed at construction, so each instance always performs the same call.
     */
    public final int action;

    @Override public final void a_5(Object o) {
        switch (action)
        {
            case 0:
            {
                // Tells the user that the camera could not be opened.
                Context context = (Context) o;
                Dialogs.showAlert(
                        context.getString(R.string.general_error),
                        context.getString(R.string.device_camera_open_failure_alert_text),
                        null,
                        new DialogButton(context.getString(R.string.general_ok), null),
                        null,
                        0,
                        Dialogs.DEFAULT
                );
                return;
            }
            case 1:
                // Action 1 does not rebuild directly but runs a DispatchRunnable of kind 2 on the
                // background executor.
                BackgroundExecutor.execute(new DispatchRunnable((ChatRoomFragment) o, 2));
                return;
            case 2:
                ChatRoomFragment.rebuildRows((ChatRoomFragment) o);
                return;
            case 3:
                ChatRoomFragment.scrollToComposerQuote((ChatRoomFragment) o);
                return;
            // Actions 4 to 9 toggle the three settings controls in pairs: 4 and 7 enable and
            // disable the primary control, 5 and 8 the secondary, and 9 and 6 the tertiary.
            case 4:
                ((SettingsFragment) o).setPrimaryEnabled(true);
                return;
            case 5:
                ((SettingsFragment) o).setSecondaryEnabled(true);
                return;
            case 6:
                ((SettingsFragment) o).setTertiaryEnabled(false);
                return;
            case 7:
                ((SettingsFragment) o).setPrimaryEnabled(false);
                return;
            case 8:
                ((SettingsFragment) o).setSecondaryEnabled(false);
                return;
            case 9:
                ((SettingsFragment) o).setTertiaryEnabled(true);
                return;
            // Any other action clears all four paddings of the view group.
            default:
                ((ViewGroup) o).setPadding(0, 0, 0, 0);
                return;
        }
    }

    public DispatchBlock(int action) {
        this.action = action;
    }
}
