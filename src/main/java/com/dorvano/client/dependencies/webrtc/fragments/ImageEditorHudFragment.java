/*
 * Assistance HUD for editing a still image. It reports no local or remote language, and hides the
 * status area and speech controls when its view is set up. It also puts two extra buttons at the
 * front of the top toolbar and switches to FREEZE mode when the freeze button is tapped.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.databinding.StatusBindingBase;
import com.dorvano.data.Language;

import java.util.ArrayList;

import app.shapes.ShapeType;

public final class ImageEditorHudFragment extends AssistanceFragment {

    public static final int DEFAULT_VALUE = 0;






    public ImageEditorHudFragment(AssistanceSession assistanceSession, SpeechController speechController) {
        super(assistanceSession, speechController);
    }

    @Override
    public final Language getLocalSession() {
        return null;
    }

    @Override
    public final Language getRemoteSession() {
        return null;
    }

    @Override
    public final String getFragmentName() {
        return "ImageEditorHUDFragment";
    }

    @Override
    public final void l0(View view, Bundle bundle) {
        // Base setup runs first; the toolbar is enabled and the layout refreshed before the status
        // widgets are hidden.
        super.l0(view, bundle);
        setStatusBarVisible(false);
        hideSpeechControls();
        setToolbarEnabled(true);
        refreshLayout();
        StatusBindingBase statusBindingBase = getBinding();
        // Without a binding the status widgets are left alone, while the calls above still take
        // effect.
        if (statusBindingBase == null) {
            return;
        }
        // 8 is View.GONE, so these widgets also give up their layout space.
        statusBindingBase.bandwidthBinding.getRoot().setVisibility(8);
        statusBindingBase.percentText.setVisibility(8);
        statusBindingBase.labelText.setVisibility(8);
        statusBindingBase.titleText.setVisibility(8);
        statusBindingBase.secondBox.setVisibility(8);
    }

    /**
     * The picture zooms with the zoom tool, offered before the drawing tools of the top level.
     */
    @Override
    public final ArrayList<View> getTopToolbarItems(Context context) {
        ArrayList<View> items = super.getTopToolbarItems(context);
        // The extra buttons appear only when button 23 is already in the list.
        if (items.contains(getWidgets().getToolbarButton23().opt())) {
            getWidgets().getAssistanceButton13().get(context).setSelected(getSelectedShape() == ShapeType.META_ZOOM);
            items.add(0, getWidgets().getAssistanceButton14().get(context));
            // Both go to index 0, so button 13 ends up first and button 14 second; button 13's
            // selected state, set above, shows whether META_ZOOM is the selected shape.
            items.add(0, getWidgets().getAssistanceButton13().get(context));
        }
        return items;
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        // Runs after the base handler; other clicks need nothing more here.
        if (view == getWidgets().getToolbarButton6().opt()) {
            setAssistanceMode(AssistanceMode.FREEZE);
        }
    }
}
