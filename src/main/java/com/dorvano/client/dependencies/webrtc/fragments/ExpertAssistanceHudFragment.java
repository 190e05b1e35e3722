/*
 * Expert-side assistance HUD that adds its own controls to the toolbars built by
 * AssistanceFragment and opens the image gallery and other activity actions from them. An operator
 * name and role, set by setOperator and cleared by clearOperator, decide which controls appear.
 * With no operator or a "host" role the top and bottom toolbars can gain the gallery preview and
 * media buttons; other roles get none of these and lose the take-picture button, and a "lurker"
 * role also loses the left-toolbar button. The gallery container and preview image are made lazily
 * and held weakly, and setPreviewBitmap feeds the image shown inside.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import com.dorvano.client.application.AppGlobals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.assistance.AssistanceHudWidgets;
import app.shapes.ShapeType;

import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.R;
import com.dorvano.client.databinding.StatusBindingBase;
import com.dorvano.client.dependencies.webrtc.activities.ActivityActionRunnable;
import com.dorvano.client.dependencies.webrtc.activities.ExpertAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.data.Customer;
import com.dorvano.data.Language;

import utils.ResourceUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ExpertAssistanceHudFragment extends AssistanceFragment {
    /**
     * Owned here: replacing it recycles the previous bitmap.
     */
    private Bitmap previewBitmap;
    /**
     * Non-null means an operator is present; participantRole is compared with "host" and "lurker".
     */
    private String operatorName;
    private String participantRole;
    /**
     * overlayHidden is read only when building the left toolbar, and the control flags below only
     * when building the bottom toolbar in NONE mode.
     */
    private boolean overlayHidden;
    private boolean audioControlHidden;
    private boolean videoControlHidden;
    private boolean freezeControlHidden;
    private boolean recordingControlHidden;
    /**
     * Held weakly; each read treats a cleared reference as absent and either rebuilds the view or
     * skips it.
     */
    private WeakReference<PreviewContainerView> galleryViewRef;
    private WeakReference<ImageView> previewViewRef;

    public ExpertAssistanceHudFragment(AssistanceSession assistanceSession, SpeechController speechController) {
        super(assistanceSession, speechController);
    }

    /**
     * Does nothing until the gallery container exists, which getTopToolbarItems creates. The
     * ImageView is built once and reused while its reference holds; each call puts the current
     * bitmap, possibly null, into it and hands it to the container again.
     */
    public final void updatePreview() {
        ImageView imageView;
        Context context = t();
        if (context == null) {
            return;
        }

        PreviewContainerView galleryView = this.galleryViewRef == null ? null : this.galleryViewRef.get();
        if (galleryView != null) {
            if (this.previewViewRef == null) {
                imageView = null;
            } else {
                imageView = this.previewViewRef.get();
            }
            ImageView previewView = imageView;
            if (previewView == null) {
                Float width = ResourceUtils.getDimension(
                        context,
                        R.dimen.assistance_toolbar_gallery_preview_size_width
                );


                Float height = ResourceUtils.getDimension(
                        context,
                        R.dimen.assistance_toolbar_gallery_preview_size_height
                );


                // A missing dimension falls back to -1, which Android layout params read as
                // MATCH_PARENT; a missing color falls back to 0, fully transparent.
                int i = width == null ? -1 :

                        Math.round(
                                width
                        );

                int i2 = height != null

                        ? Math.round(
                        height
                ) : -1;



                Integer background = ResourceUtils.getColor(
                        context, R.color.assistance_toolbar_gallery_preview_background);
                ImageView view = new ImageView(context);
                view.setBackgroundColor(background == null ? 0 : background);
                view.setLayoutParams(new ViewGroup.LayoutParams(

                        i, i2
                ));
                view.setPadding(0, 0, 0, 0);
                view.setScaleType(
                        ImageView.ScaleType.CENTER_CROP

                );
                previewView = view;
                this.previewViewRef = new WeakReference<ImageView>(
                        view);
            }



            previewView.setImageBitmap(
                    this.previewBitmap);

            galleryView.setPreview(previewView);
        }
    }

    /**
     * A role without a name still counts as no operator.
     */
    public final boolean hasOperator() {
        return this.operatorName != null;
    }

    /**
     * Comparing against the literal first means a null role simply gives false.
     */
    public final boolean isHostOperator() {
        return hasOperator() && "host".equals(this.participantRole);
    }




    @Override
    public final Language getLocalSession() {
        return session.getTranslationSettings().localLanguage;

    }

    @Override
    public final Language getRemoteSession

            () {
        return session.getTranslationSettings().remoteLanguage;
    }

    /**
     * Refreshes the operator button, the title and then all toolbars, since each of them reads
     * hasOperator.
     */
    public final void clearOperator

            () {
        this.operatorName = null;
        this.participantRole = null;
        updateOperatorButton();
        updateTitle();

        reloadToolbars();

    }

    /**
     * Toolbars reload only in NONE mode, because the bottom toolbar reads this flag only in that
     * mode; in other modes the new value takes effect at the next reload.
     */
    public final void setAudioControlHidden(boolean z) {
        if (this.audioControlHidden != z) {
            this.audioControlHidden = z;
            if (getAssistanceMode() == AssistanceMode.NONE) {
                reloadToolbars();
            }
        }
    }

    /**
     * Follows the same rule as setAudioControlHidden; this flag and the freeze flag both gate the
     * freeze button.
     */
    public final void setVideoControlHidden(boolean z) {
        if (this.videoControlHidden != z) {
            this.videoControlHidden = z;
            if (getAssistanceMode() == AssistanceMode.NONE) {
                reloadToolbars();
            }
        }
    }

    /**
     * The freeze and recording flags follow the same rule; the freeze flag hides the freeze
     * button, while no toolbar built here holds the recording button yet, so that flag is only kept.
     */
    public final void setFreezeControlHidden(boolean z) {
        if (this.freezeControlHidden != z) {
            this.freezeControlHidden = z;
            if (getAssistanceMode() == AssistanceMode.NONE) {
                reloadToolbars();
            }
        }
    }

    public final void setRecordingControlHidden(boolean z) {
        if (this.recordingControlHidden != z) {
            this.recordingControlHidden = z;
            if (getAssistanceMode() == AssistanceMode.NONE) {
                reloadToolbars();
            }
        }
    }

    @Override
    public final void bindLayout(

            StatusBindingBase statusBinding) {
        // The operator button's state is synced after the base class binds the layout.
        super.bindLayout(statusBinding);
        updateOperatorButton();
    }

    /**
     * Passing the current bitmap again does nothing. Otherwise the old bitmap is recycled after
     * the swap, so callers must not use a bitmap once its replacement is handed in; the preview
     * refreshes only when Y0() returns true.
     */
    public final void setPreviewBitmap(Bitmap bitmap) {
        Bitmap bitmap2 = this.previewBitmap;
        if (bitmap2 != bitmap) {
            this.previewBitmap = bitmap;
            if (Y0()) {
                updatePreview();
            }
            if (bitmap2 != null) {
                bitmap2.recycle();
            }
        }
    }

    /**
     * Either argument may be null; a null name makes the user count as having no operator,
     * whatever the role.
     */
    public final void setOperator(String str, String str2) {
        this.operatorName = str;
        this.participantRole = str2;
        updateOperatorButton();
        updateTitle();





        reloadToolbars();
    }

    /**
     * Only the left toolbar reads this flag, so only it reloads, and only when Y0() returns true.
     */
    public final void setOverlayHidden(boolean z) {
        if (this.overlayHidden != z) {
            this.overlayHidden = z;
            if (Y0()) {
                reloadLeftToolbar();
            }
        }
    }




    public final void updateOperatorButton
            () {
        // The button's selected state mirrors hasOperator; nothing happens while opt() yields no
        // button.
        View imageButton = getWidgets().getToolbarButton17().opt();
        if (imageButton != null) {
            imageButton.setSelected(hasOperator());

        }
    }




    @Override
    public final void updateTitle() {
        // Without an operator the base title is kept. With one, the title shows the label format
        // filled with the operator name passed through AppGlobals.formatNumericID, and is made
        // visible (0 is View.VISIBLE).
        if (!hasOperator()) {
            super.updateTitle();
            return;
        }
        StatusBindingBase statusBinding = getBinding();
        if (statusBinding == null) {
            return;
        }
        String string = getString(R.string.operator_assistance_meeting_label);
        String str = this.operatorName;
        statusBinding.titleText.setText(
                String.format(
                        string, str == null ? (
                                (Object)
                                        null) : AppGlobals.formatNumericID(
                                str))
        );
        statusBinding.titleText.setVisibility(0);
    }

    @Override
    public final String getFragmentName() {
        return "ExpertAssistanceHUDFragment";
    }






    @Override
    public final void l0(
            View view,

            Bundle savedInstanceState) {
        // After the base setup, the preview and operator button are refreshed so views built
        // earlier show the current state.
        super.l0(
                view,
                savedInstanceState);
        updatePreview
                ();

        updateOperatorButton();

    }

    @Override
    public final void onClick(View view) {
        // The base handler runs first; each branch below then matches the clicked view by
        // identity.
        super.onClick(
                view);
        AssistanceHudWidgets widgets = getWidgets();

        if (view == (
                this.galleryViewRef == null ? (
                        PreviewContainerView) null :
                        this.galleryViewRef.get())) {
            // Only a WorkflowBlock listener starts the gallery, and it is cast to
            // ExpertAssistanceActivity, so a WorkflowBlock of any other class would throw
            // ClassCastException.
            EventSubscriber listener = getListener();
            if (listener instanceof WorkflowBlock) {
                Context context = (ExpertAssistanceActivity) (WorkflowBlock) listener;
                Intent intent = new Intent(context, ExpertImageGalleryActivity.class);
                intent.putExtras(new Bundle());
                context.startActivity(intent);
                return;
            }
            return;
        }
        // Freeze is allowed only with no operator or a host role; otherwise the click falls
        // through to checks that do not match this button.
        if (view == widgets.getToolbarButton6().opt() && (!hasOperator() || isHostOperator())) {
            setAssistanceMode(AssistanceMode.FREEZE);
            return;
        }
        if (view == widgets.getToolbarButton17().opt()) {
            EventSubscriber listener = getListener();
            if (listener instanceof WorkflowBlock) {
                ExpertAssistanceActivity parentActivity = (ExpertAssistanceActivity) (WorkflowBlock) listener;
                parentActivity.showLowBandwidthAlert();
                return;
            }
            return;
        }
        // The activity action runs on the UI thread through an ActivityActionRunnable built with
        // 7.
        if (view == widgets.getToolbarButton21().opt()) {
            EventSubscriber listener = getListener();
            if (listener instanceof WorkflowBlock) {
                ExpertAssistanceActivity parentActivity = (ExpertAssistanceActivity) (WorkflowBlock) listener;
                parentActivity.runOnUiThread(new ActivityActionRunnable(parentActivity, 7));

            }
        }
    }

    @Override
    public final ArrayList<View> getLeftToolbarItems(Context context) {
        ArrayList<View> leftItems = super.getLeftToolbarItems(context);
        // Example: with items [A, stop, B] the button goes at index 2, just after stop. If opt()
        // yields no stop button, or stop is missing from the list so indexOf gives -1, it goes
        // first.
        if (!this.overlayHidden && (!hasOperator() || !
                "lurker".equals(
                        this.participantRole))) {
            AssistanceHudWidgets widgets = getWidgets();
            ImageButton imageButton = widgets.getStop().opt();
            leftItems.add(imageButton != null ? Math.max(0, leftItems.indexOf(imageButton) + 1) : 0, widgets.getToolbarButton21().get(context));
        }
        return leftItems;
    }










    @Override
    public final ArrayList<View> getTopToolbarItems(Context context) {
        ArrayList<View> topItems = super.getTopToolbarItems(context);
        // In NONE mode a full-control user gets the gallery container first in the list. It is
        // built once with wrap-content width, full height, a transparent background and horizontal
        // padding from resources, and its clicks route back to onClick.
        if (getAssistanceMode() == AssistanceMode.NONE) {
            if (!hasOperator() || isHostOperator()) {
                PreviewContainerView previewContainerView = this.galleryViewRef == null ? null : this.galleryViewRef.get();
                if (previewContainerView == null) {
                    Float padding = ResourceUtils.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_padding_horizontal);
                    int horizontalPadding = padding == null ? 0 : Math.round(padding.floatValue());
                    PreviewContainerView previewContainer = new PreviewContainerView(context);
                    previewContainerView = previewContainer;
                    previewContainer.setBackgroundColor(0);
                    previewContainer.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                    previewContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);

                    this.galleryViewRef = new WeakReference<>(previewContainer);

                    // The preview is filled only now, because updatePreview needs the container
                    // reference set just above.
                    if (Y0()) {

                        updatePreview();

                    }
                    previewContainer.setOnClickListener(this);
                }
                topItems.add(0, previewContainerView);
            }
        } else if (hasOperator() && !
                isHostOperator()) {
            ShapeType shapeType = getParentShape(getSelectedShape());

            if (shapeType == null) {
                View shapeButton = getWidgets().getToolbarButton29().opt();
                if (shapeButton != null) {
                    topItems.remove(shapeButton);
                }
            }
        }
        return topItems;
    }

    @Override
    public final ArrayList<View> getBottomToolbarItems(Context context) {
        ArrayList<View> items = super.getBottomToolbarItems(context);
        if (getAssistanceMode() == AssistanceMode.NONE) {
            AssistanceHudWidgets widgets = getWidgets();
            View anchorButton = widgets.getComposeMessage().opt();
            // New buttons go just before the compose button. Example: items [X, compose] give
            // index 1; with no flags hidden, the audio button takes 1, freeze 2 and the operator
            // button 3, and compose moves to 4. Without a compose button everything goes first.
            int index = anchorButton != null ? Math.max(0, items.indexOf(anchorButton)) : 0;
            if (hasOperator() && !
                    isHostOperator()) {
                // Non-host operators get none of the buttons below and lose the take-picture
                // button.
                View hostButton = widgets.getTakePicture().opt();
                if (hostButton != null) {
                    items.remove(hostButton);
                }
            } else {
                if (!this.audioControlHidden) {
                    items.add(index, widgets.getAssistanceButton5().get(context));
                    index++;
                }
                if (!this.videoControlHidden && !this.freezeControlHidden) {
                    items.add(index, widgets.getToolbarButton6().get(context));

                    index++;
                }
                // Full-control users always get the operator button, whatever the hidden flags.
                items.add(index, widgets.getToolbarButton17().get(context));
            }
        }
        return items;
    }
}
