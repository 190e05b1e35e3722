package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import app.assistance.AssistanceHudWidgets;
import app.assistance.ToolbarButtons;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcMeetingActivity;
import com.dorvano.data.Language;
import com.dorvano.data.TranslationSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The HUD of a meeting screen (WebRtcMeetingActivity). Which of its camera tools can be used
 * follows the features of the session: the screen turns the torch, zoom and freeze off and the
 * barcode scanner on through the setters, and the toolbars are laid out again: in no mode the
 * bottom toolbar holds the torch and zoom first, and freeze and the barcode scanner before the
 * message button.
 */
public class OverlayFragment extends AssistanceFragment {
    private boolean torchDisabled;
    private boolean zoomDisabled;
    private boolean freezeDisabled;
    private boolean barcodeEnabled;
    private boolean meetingActive;
    /**
     * The barcode button has no slot in the widgets; it is held weakly as the expert's HUD holds
     * its gallery, and a cleared reference makes the next layout build a fresh one.
     */
    private WeakReference<ImageButton> barcodeButtonRef;

    public OverlayFragment(AssistanceSession assistanceSession, SpeechController speechController) {
        super(assistanceSession, speechController);
    }

    @Override
    public String getFragmentName() {
        return "OverlayFragment";
    }

    @Override
    public Language getLocalSession() {
        TranslationSettings settings = assistanceSession.getTranslationSettings();
        return settings == null ? null : settings.localLanguage;
    }

    @Override
    public Language getRemoteSession() {
        TranslationSettings settings = assistanceSession.getTranslationSettings();
        return settings == null ? null : settings.remoteLanguage;
    }

    public final void setTorchDisabled(boolean disabled) {
        if (torchDisabled != disabled) {
            torchDisabled = disabled;
            reloadToolbars();
        }
    }

    public final boolean isTorchDisabled() {
        return torchDisabled;
    }

    public final void setZoomDisabled(boolean disabled) {
        if (zoomDisabled != disabled) {
            zoomDisabled = disabled;
            reloadToolbars();
        }
    }

    public final boolean isZoomDisabled() {
        return zoomDisabled;
    }

    public final void setFreezeDisabled(boolean disabled) {
        if (freezeDisabled != disabled) {
            freezeDisabled = disabled;
            reloadToolbars();
        }
    }

    public final boolean isFreezeDisabled() {
        return freezeDisabled;
    }

    public final void setBarcodeEnabled(boolean enabled) {
        if (barcodeEnabled != enabled) {
            barcodeEnabled = enabled;
            reloadToolbars();
        }
    }

    public final boolean isBarcodeEnabled() {
        return barcodeEnabled;
    }

    public final void setMeetingActive(boolean active) {
        meetingActive = active;
        refresh();
    }

    public final boolean isMeetingActive() {
        return meetingActive;
    }

    @Override
    public ArrayList<View> getBottomToolbarItems(Context context) {
        ArrayList<View> items = super.getBottomToolbarItems(context);
        if (getAssistanceMode() == AssistanceMode.NONE) {
            AssistanceHudWidgets widgets = getWidgets();
            int index = 0;
            if (!torchDisabled) {
                items.add(index++, widgets.getTorchOn().get(context));
                updateTorchButtonState();
            }
            if (!zoomDisabled) {
                items.add(index, widgets.getAssistanceButton13().get(context));
            }
            // Freeze and the scanner go before the message button, or at the end without it.
            View anchorButton = widgets.getComposeMessage().opt();
            index = anchorButton != null && items.contains(anchorButton) ? items.indexOf(anchorButton) : items.size();
            if (!freezeDisabled) {
                items.add(index++, widgets.getToolbarButton6().get(context));
            }
            if (barcodeEnabled) {
                items.add(index, getBarcodeButton(context));
            }
        }
        return items;
    }

    private ImageButton getBarcodeButton(Context context) {
        ImageButton button = barcodeButtonRef == null ? null : barcodeButtonRef.get();
        if (button == null) {
            button = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_barcode);
            button.setOnClickListener(this);
            barcodeButtonRef = new WeakReference<>(button);
        }
        return button;
    }

    /**
     * The torch button is selected while the torch is on.
     */
    public final void updateTorchButtonState() {
        View torchButton = getWidgets().getTorchOn().opt();
        CallActivity activity = getPresenter();
        if (torchButton != null && activity != null) {
            torchButton.setSelected(activity.isTorchEnabled());
        }
    }

    /**
     * The torch lights only on a camera that has one; zoom takes the camera in and back; freeze
     * freezes both sides as the expert's freeze does; the barcode button scans a code from the
     * camera's frames for the other side.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        AssistanceHudWidgets widgets = getWidgets();
        if (view == widgets.getToolbarButton6().opt()) {
            setAssistanceMode(AssistanceMode.FREEZE);
            return;
        }
        if (!(getPresenter() instanceof WebRtcMeetingActivity)) {
            return;
        }
        WebRtcMeetingActivity screen = (WebRtcMeetingActivity) getPresenter();
        if (view == widgets.getTorchOn().opt()) {
            boolean on = !screen.isTorchEnabled();
            if (screen.toggleTorch(on)) {
                screen.setTorchEnabled(on);
            }
            updateTorchButtonState();
        } else if (view == widgets.getAssistanceButton13().opt()) {
            view.setSelected(screen.toggleZoom());
        } else if (view == (barcodeButtonRef == null ? null : barcodeButtonRef.get())) {
            // The screen switches to its capture camera, where the scanner starts on its frames.
            screen.preparePhotoCapture();
        }
    }
}
