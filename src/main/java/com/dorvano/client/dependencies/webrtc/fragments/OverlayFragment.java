package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.data.Language;
import com.dorvano.data.TranslationSettings;

/**
 * The HUD of a meeting screen (WebRtcMeetingActivity). Which of its camera tools can be used
 * follows the features of the session: the screen turns the torch, zoom and freeze off and the
 * barcode scanner on through the setters, and the toolbars are laid out again.
 */
public class OverlayFragment extends AssistanceFragment {
    private boolean torchDisabled;
    private boolean zoomDisabled;
    private boolean freezeDisabled;
    private boolean barcodeEnabled;
    private boolean meetingActive;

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
}
