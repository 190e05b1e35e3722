/*
 * Builds the operator's version of the assistance HUD on top of AssistanceHUDFragment. It adds a
 * gallery preview, pause, meeting, screen-record, augmented-reality and freeze controls to the
 * toolbars the base class assembles. Which controls appear depends on the active feature, on
 * whether a meeting is running, and on the meeting role: "host" counts as initiator and "lurker"
 * loses the pause button. Setters for meeting state, hidden flags and the preview image store the
 * value first, then refresh the matching buttons, label or toolbars. Clicks are routed to the
 * operator-specific Delegate callbacks.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.databinding.AssistanceHudFragmentBinding;
import com.dorvano.client.dependencies.webrtc.data.Feature;
import com.dorvano.client.dependencies.webrtc.views.ToolbarPreviewContainer;
import com.dorvano.client.dependencies.webrtc.widgets.AssistanceHUDWidgets;
import com.dorvano.client.dependencies.webrtc.widgets.AssistanceWidgetFactory;

import java.lang.ref.WeakReference;
import java.util.List;

public class OperatorAssistanceHUDFragment extends AssistanceHUDFragment {
    /**
     * Operator-only callbacks. The notify methods below call them only when the delegate returned
     * by getDelegate implements this subinterface; with a plain base delegate the click is
     * silently dropped.
     */
    public interface Delegate extends AssistanceHUDFragment.Delegate {
        public void onPauseAssistance(AssistanceHUDFragment fragment);

        public void onPresentGallery(AssistanceHUDFragment fragment);

        public void onToggleMeeting(AssistanceHUDFragment fragment);
    }

    /**
     * These flags are read only by newToolbarMiddleWidgets, and only while no feature is active.
     */
    private boolean _augmentedRealityFeatureButtonHidden;
    private boolean _freezeFeatureButtonHidden;
    /**
     * Views are held weakly so the fragment does not keep them alive. Once one is collected, the
     * getter returns null and installGalleryPreview builds a new ImageView.
     */
    private WeakReference<ImageView> _galleryPreview;
    private WeakReference<ToolbarPreviewContainer> _galleryPreviewContainer;
    /**
     * Held strongly, so the image survives view recreation and is reapplied each time
     * installGalleryPreview runs.
     */
    private Bitmap _galleryPreviewImage;
    /**
     * A non-null ID is the sole test for an active meeting; the role is compared against "host"
     * and "lurker".
     */
    private String _meetingID;
    private String _meetingRole;
    private boolean _pauseButtonHidden;

    public boolean isMeetingActive() {
        return (_meetingID != null);
    }

    /**
     * Both fields are cleared before the refresh calls, so the button, the label and the reloaded
     * feature all see the non-meeting state.
     */
    public void resetMeeting() {
        _meetingID = null;
        _meetingRole = null;

        updateMeetingButtonState();
        updatePeerNameLabel();

        reloadActiveFeature();
    }

    public void setMeeting(String meetingID, String role) {
        _meetingID = meetingID;
        _meetingRole = role;

        updateMeetingButtonState();
        updatePeerNameLabel();

        reloadActiveFeature();
    }

    /**
     * Any role other than "host", including null, makes this false.
     */
    public boolean isMeetingInitiator() {
        return (isMeetingActive() && "host".equals(_meetingRole));
    }

    public boolean isAugmentedRealityFeatureButtonHidden() {
        return _augmentedRealityFeatureButtonHidden;
    }

    public void setAugmentedRealityFeatureButtonHidden(boolean hidden) {
        // Returning on an unchanged value avoids a needless reload.
        if (_augmentedRealityFeatureButtonHidden == hidden) return;
        _augmentedRealityFeatureButtonHidden = hidden;

        // These buttons are added only while the active feature is NONE, so the reload is done
        // only then; otherwise the flag takes effect on a later rebuild.
        if (getActiveFeature() == Feature.NONE) reloadActiveFeature();
    }

    public boolean isFreezeFeatureButtonHidden() {
        return _freezeFeatureButtonHidden;
    }

    public void setFreezeFeatureButtonHidden(boolean hidden) {
        if (_freezeFeatureButtonHidden == hidden) return;
        _freezeFeatureButtonHidden = hidden;

        if (getActiveFeature() == Feature.NONE) reloadActiveFeature();
    }

    protected ImageView getGalleryPreview() {
        return (_galleryPreview == null) ? null : _galleryPreview.get();
    }

    private void setGalleryPreview(ImageView view) {
        _galleryPreview = (view == null) ? null : new WeakReference<ImageView>(view);
    }

    protected ToolbarPreviewContainer getGalleryPreviewContainer() {
        return (_galleryPreviewContainer == null) ? null : _galleryPreviewContainer.get();
    }

    /**
     * newToolbarLeftWidgets calls this after creating a container, so the preview ImageView is
     * moved into the new container as soon as the view exists.
     */
    protected void setGalleryPreviewContainer(ToolbarPreviewContainer container) {
        _galleryPreviewContainer = (container == null) ? null : new WeakReference<ToolbarPreviewContainer>(container);

        if (isViewCreated()) installGalleryPreview();
    }

    public Bitmap getGalleryPreviewImage() {
        return _galleryPreviewImage;
    }

    public void setGalleryPreviewImage(Bitmap image) {
        setGalleryPreviewImage(image, false);
    }

    /**
     * The comparison is by identity. The old bitmap is recycled only after the view has been given
     * the new one, so the view never draws a recycled bitmap; the caller must not use the old
     * bitmap afterwards.
     */
    public void setGalleryPreviewImage(Bitmap image, boolean recyclePreviousImage) {
        Bitmap oldImage = _galleryPreviewImage;

        if (oldImage == image) return;
        _galleryPreviewImage = image;

        if (isViewCreated()) installGalleryPreview();

        if (recyclePreviousImage && (oldImage != null))
            oldImage.recycle();
    }

    public boolean isPauseButtonHidden() {
        return _pauseButtonHidden;
    }

    public void setPauseButtonHidden(boolean hidden) {
        if (_pauseButtonHidden == hidden) return;
        _pauseButtonHidden = hidden;

        // Only the floating top row depends on this flag.
        if (isViewCreated()) updateFloatingTopWidgets();
    }

    public static OperatorAssistanceHUDFragment newInstance() {
        OperatorAssistanceHUDFragment instance = new OperatorAssistanceHUDFragment();

        return instance;
    }

    public OperatorAssistanceHUDFragment() {
    }

    protected void notifyDelegatePauseAssistance() {
        AssistanceHUDFragment.Delegate delegate = getDelegate();

        if (delegate instanceof Delegate)
            ((Delegate) delegate).onPauseAssistance(this);
    }

    protected void notifyDelegatePresentGallery() {
        AssistanceHUDFragment.Delegate delegate = getDelegate();

        if (delegate instanceof Delegate)
            ((Delegate) delegate).onPresentGallery(this);
    }

    protected void notifyDelegateToggleMeeting() {
        AssistanceHUDFragment.Delegate delegate = getDelegate();

        if (delegate instanceof Delegate)
            ((Delegate) delegate).onToggleMeeting(this);
    }

    /**
     * Does nothing while the fragment has no context or no container. The ImageView is created
     * lazily and then reused across containers. When a dimension resource is missing it falls back
     * to MATCH_PARENT, and when the color is missing it falls back to 0. The bitmap is set again
     * on every call, so a null image clears the preview.
     */
    protected void installGalleryPreview() {
        Context context = getContext();
        if (context == null) return;

        ToolbarPreviewContainer galleryPreviewContainer = getGalleryPreviewContainer();
        if (galleryPreviewContainer == null) return;

        ImageView galleryPreview = getGalleryPreview();

        if (galleryPreview == null) {
            Float width = AppResources.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_size_width);
            Float height = AppResources.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_size_height);

            // Rounded to whole pixels; for example, a dimension of 47.6 becomes 48.
            int widthInt = (width == null) ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(width);
            int heightInt = (height == null) ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(height);

            Integer backgroundColor = AppResources.getColor(context, R.color.assistance_toolbar_gallery_preview_background);

            galleryPreview = new ImageView(context);
            galleryPreview.setBackgroundColor((backgroundColor == null) ? 0x0 : backgroundColor);
            galleryPreview.setLayoutParams(new ViewGroup.LayoutParams(widthInt, heightInt));
            galleryPreview.setPadding(0, 0, 0, 0);
            galleryPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            setGalleryPreview(galleryPreview);
        }

        galleryPreview.setImageBitmap(getGalleryPreviewImage());

        galleryPreviewContainer.setPreview(galleryPreview);
    }

    @Override
    protected void installToolbarMiddleWidgets(AssistanceHudFragmentBinding binding) {
        super.installToolbarMiddleWidgets(binding);

        updateMeetingButtonState();
        updateScreenRecordButtonState();
    }

    /**
     * Pause goes right after the stop button. If the stop button is at index 2, pause is inserted
     * at 3. If the stop button is absent it goes at 0, and when indexOf returns -1 the result is
     * also 0.
     */
    @Override
    protected List<View> newFloatingTopWidgets(Context context) {
        List<View> widgets = super.newFloatingTopWidgets(context);

        // Meeting lurkers never get the pause button
        if (!isPauseButtonHidden() && (!isMeetingActive() || !"lurker".equals(_meetingRole))) {
            AssistanceHUDWidgets widgets_ = getWidgets();

            ImageButton stopButton = widgets_.getStopButton().opt();
            int index = (stopButton != null) ? widgets.indexOf(stopButton) + 1 : 0;

            index = Math.max(0, index);

            widgets.add(index, widgets_.getPauseButton().get(context));
        }

        return widgets;
    }

    /**
     * With no active feature, the gallery container is put first for a non-meeting session or for
     * the host. It is created once, kept weakly, and given this fragment as click listener so
     * onClick can recognise it. During a feature, a non-host meeting participant loses the cancel
     * button unless getDrawingToolForCancelledDrawingTool returns a tool for the active drawing
     * tool.
     */
    @Override
    protected List<View> newToolbarLeftWidgets(Context context) {
        List<View> widgets = super.newToolbarLeftWidgets(context);

        if (getActiveFeature() == Feature.NONE) {
            if (!isMeetingActive() || isMeetingInitiator()) {
                ToolbarPreviewContainer container = getGalleryPreviewContainer();

                if (container == null) {
                    container = AssistanceWidgetFactory.newGalleryPreviewContainer(context);

                    setGalleryPreviewContainer(container);
                    container.setOnClickListener(this);
                }

                widgets.add(0, container);
            }
        } else if (isMeetingActive() && !isMeetingInitiator()) {
            if (getDrawingToolForCancelledDrawingTool(getActiveDrawingTool()) == null) {
                View cancelWidget = getWidgets().getCancelButton().opt();
                if (cancelWidget != null) widgets.remove(cancelWidget);
            }
        }

        return widgets;
    }

    /**
     * The operator buttons are inserted before the chat button in the order screen record,
     * augmented reality, freeze, meeting. For example, with chat at index 3 and nothing hidden
     * they take indices 3 to 6 and chat moves to 7. Non-host meeting participants instead lose the
     * take-picture button and get none of these.
     */
    @Override
    protected List<View> newToolbarMiddleWidgets(Context context) {
        List<View> widgets = super.newToolbarMiddleWidgets(context);

        if (getActiveFeature() == Feature.NONE) {
            AssistanceHUDWidgets widgets_ = getWidgets();
            boolean meetingInitiator = (isMeetingActive() && isMeetingInitiator());

            View chatButton = widgets_.getChatMessageButton().opt();

            int index = (chatButton == null) ? 0 : widgets.indexOf(chatButton);
            index = Math.max(0, index);

            if (isMeetingActive() && !meetingInitiator) {
                View takePictureButton = widgets_.getTakePictureButton().opt();
                if (takePictureButton != null) widgets.remove(takePictureButton);
            } else {
                if (!isScreenRecordButtonHidden())
                    widgets.add(index++, widgets_.getScreenRecordButton().get(context));

                if (!isAugmentedRealityFeatureButtonHidden())
                    widgets.add(index++, widgets_.getAugmentedRealityButton().get(context));

                if (!isFreezeFeatureButtonHidden())
                    widgets.add(index++, widgets_.getFreezeButton().get(context));

                widgets.add(index++, widgets_.getMeetingButton().get(context));
            }
        }

        return widgets;
    }

    /**
     * Runs after super so the widgets built by the base class exist when the preview is installed
     * and the selected states are synced.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        installGalleryPreview();
        updateMeetingButtonState();
        updateScreenRecordButtonState();
    }

    /**
     * The selected state mirrors whether a meeting is active; nothing happens if the button was
     * never created.
     */
    protected void updateMeetingButtonState() {
        ImageButton button = getWidgets().getMeetingButton().opt();

        if (button != null) button.setSelected(isMeetingActive());
    }

    @Override
    protected void updateScreenRecordButtonState() {
        ImageButton button = getWidgets().getScreenRecordButton().opt();

        // Without a screen-record button the peer label refresh is skipped as well.
        if (button == null) return;
        button.setSelected(isScreenRecordActive());

        updatePeerNameLabel();
    }

    /**
     * Outside a meeting the base label is used. Inside one, it shows the formatted meeting ID and
     * is hidden while screen recording is active. It does nothing before the binding exists.
     */
    @Override
    protected void updatePeerNameLabel() {
        if (!isMeetingActive()) {
            super.updatePeerNameLabel();
            return;
        }

        AssistanceHudFragmentBinding binding = getBinding();
        if (binding == null) return;

        String message = String.format(getString(R.string.operator_assistance_meeting_label), AppGlobals.formatNumericID(_meetingID));

        binding.peerNameLabel.setText(message);
        binding.peerNameLabel.setVisibility(
                isScreenRecordActive() ?
                        View.GONE :
                        View.VISIBLE
        );
    }

    /**
     * Super handles the shared widgets first, then this method matches the view by identity.
     * Freeze is toggled only outside a meeting or by the host. Views that match none of the checks
     * are ignored here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        AssistanceHUDWidgets widgets = getWidgets();

        if (view == getGalleryPreviewContainer())
            notifyDelegatePresentGallery();
        else if (view == widgets.getFreezeButton().opt()) {
            if (!isMeetingActive() || isMeetingInitiator())
                toggleFeature(Feature.FREEZE);
        } else if (view == widgets.getMeetingButton().opt()) {
            notifyDelegateToggleMeeting();
        } else if (view == widgets.getPauseButton().opt())
            notifyDelegatePauseAssistance();
    }
}
