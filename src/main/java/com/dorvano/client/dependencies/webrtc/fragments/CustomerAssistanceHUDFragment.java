/*
 * Customer-side assistance HUD that changes which toolbar widgets the base fragment builds. The
 * meeting-active and hide-freeze-buttons flags feed the overridden left and middle toolbar
 * builders. Each setter reloads the active feature only when its value really changes. It also
 * hides the floating text container and turns the freeze button into a freeze toggle.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.databinding.AssistanceHudFragmentBinding;
import com.dorvano.client.dependencies.webrtc.data.Feature;
import com.dorvano.client.dependencies.webrtc.widgets.AssistanceHUDWidgets;

import java.util.List;

public class CustomerAssistanceHUDFragment extends AssistanceHUDFragment {

    private boolean _meetingActive = false;

    /**
     * Is meeting active?
     *
     * @return true when meeting is active.
     */
    @MainThread
    public boolean isMeetingActive() { return _meetingActive; }
    /**
     * Set whether meeting is active.
     *
     * @param meetingActive
     */
    @MainThread
    public void setMeetingActive(boolean meetingActive) {
        // An unchanged value returns early without reloading. The reload is posted to the UI
        // thread and skipped until the view exists.
        if (_meetingActive == meetingActive) { return; }
        _meetingActive = meetingActive;
        runOnUiThread(() -> { if (isViewCreated()) { reloadActiveFeature(); } });
    }

    private boolean _disableFreezeFeatureButtonHidden = false;

    /**
     * Is disable freeze feature button hidden?
     *
     * @return true when disable freeze feature button is hidden.
     */
    @MainThread
    public boolean isDisableFreezeFeatureButtonHidden() { return _disableFreezeFeatureButtonHidden; }
    /**
     * Set whether disable freeze feature button should be hidden.
     *
     * @param disableFreezeFeatureButtonHidden
     */
    @MainThread
    public void setDisableFreezeFeatureButtonHidden(boolean disableFreezeFeatureButtonHidden) {
        if (_disableFreezeFeatureButtonHidden == disableFreezeFeatureButtonHidden) { return; }
        _disableFreezeFeatureButtonHidden = disableFreezeFeatureButtonHidden;
        // Reloads only while freeze is active, because only then does this flag affect the left
        // toolbar.
        if (getActiveFeature() == Feature.FREEZE) { reloadActiveFeature(); }
    }

    /**
     * Initializes an instance of {@link CustomerAssistanceHUDFragment}.
     *
     * @return Initialized instance of {@link CustomerAssistanceHUDFragment}.
     */
    public static CustomerAssistanceHUDFragment newInstance() {
        CustomerAssistanceHUDFragment fragment = new CustomerAssistanceHUDFragment();
        return fragment;
    }

    @Override
    protected List<View> newToolbarLeftWidgets(Context context) {
        List<View> leftWidgets = super.newToolbarLeftWidgets(context);
        // In freeze mode with the flag set, the cancel and freeze buttons are removed. opt() gives
        // null for a button that was never created, and such buttons are skipped.
        if (getActiveFeature() == Feature.FREEZE && isDisableFreezeFeatureButtonHidden()) {
            AssistanceHUDWidgets widgets = getWidgets();
            ImageButton cancelHotspotButton = widgets.getCancelButton().opt();
            if (cancelHotspotButton != null) { leftWidgets.remove(cancelHotspotButton); }
            ImageButton freezeButton = widgets.getFreezeButton().opt();
            if (freezeButton != null) { leftWidgets.remove(freezeButton); }
        }
        return leftWidgets;
    }

    @Override
    protected List<View> newToolbarMiddleWidgets(Context context) {
        List<View> middleWidgets = super.newToolbarMiddleWidgets(context);
        // Photo sharing is offered only outside smart-glasses mode, with no active feature, while
        // not hidden and with no meeting.
        if (!AppGlobals.SMARTGLASSES_MODE_ACTIVE && getActiveFeature() == Feature.NONE && !isPhotoSharingButtonHidden() && !isMeetingActive()) {
            AssistanceHUDWidgets widgets = getWidgets();
            ImageButton chatButton = widgets.getChatMessageButton().opt();
            // Inserted just before the chat button: for [A, chat] the index is 1, giving [A,
            // photo, chat]. If chat is absent or not in the list, indexOf gives -1 or is bypassed,
            // and the button goes first.
            middleWidgets.add((chatButton != null ? Math.max(0, middleWidgets.indexOf(chatButton)) : 0), widgets.getPhotoSharingButton().get(context));
        }
        return middleWidgets;
    }

    /* Lifecycle - View */

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AssistanceHudFragmentBinding binding = getBinding();
        // The binding can be null, so hiding the floating text is skipped then.
        if (binding != null) { binding.floatingTextContainer.setVisibility(View.GONE); }
    }

    /* override onClick */

    @Override
    public void onClick(View v) {
        super.onClick(v);

        AssistanceHUDWidgets widgets = getWidgets();

        // The base class handles other clicks first; the freeze button is matched by identity and
        // toggles freeze on or off.
        if (v == widgets.getFreezeButton().opt()) {
            toggleFeature(Feature.FREEZE);
        }
    }


}
