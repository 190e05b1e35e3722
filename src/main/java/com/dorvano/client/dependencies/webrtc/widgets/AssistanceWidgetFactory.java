/*
 * Builds the image buttons and preview containers for assistance toolbars and floating controls,
 * all through static methods that share no state. Every button starts from newButton, which gives
 * a transparent, unpadded, fit-center ImageButton and, when
 * AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE is set, a focus listener that highlights it.
 * Floating and toolbar variants then set a size read from dimension resources, and the image
 * variants put a drawable resource or a Drawable on top. Preview containers are layered the same
 * way: a transparent ToolbarPreviewContainer that is as wide as its content and fills its parent's
 * height, optionally with padding. A size is applied only when every dimension lookup it needs
 * returns a non-null value.
 */
package com.dorvano.client.dependencies.webrtc.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.dependencies.webrtc.views.TextDrawableFactory;
import com.dorvano.client.dependencies.webrtc.views.ToolbarPreviewContainer;
import com.dorvano.roots.AppObject;

/**
 * Holds only static methods, and each call returns a new view that no method here adds to a
 * parent, so the caller must place it in a layout.
 */
public class AssistanceWidgetFactory extends AppObject {

  // ------------------------------------------------------------------------------------------------------------------------------------------------
  // ---------------------------------------------------------------- NEW BUTTON ----------------------------------------------------------------

  public static ImageButton newButton(Context context) {
    // Every button in this class, the toolbar divider included, is created here, so a styling
    // change in this method reaches all of them.
    ImageButton button = new ImageButton(context);
    // A transparent background and zero padding replace the platform's default button background
    // and its padding, so the image can fill the size that setButtonSize sets.
    button.setBackgroundColor(Color.TRANSPARENT);
    button.setPadding(0, 0, 0, 0);
    // FIT_CENTER scales the drawable to fit inside the button while keeping its aspect ratio, so
    // an image whose proportions differ from the button's is centred with empty space on two
    // sides.
    button.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // -- make button look focusable on Smart Glasses (only when active)
    if (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {
      // The flag is read once, when the button is made; a button created while it is false gets no
      // listener and will not highlight even if the flag is set later. While focused, the
      // background turns dark gray in place of the transparent one set above, and it goes back to
      // transparent when focus is lost.
      button.setOnFocusChangeListener((view, hasFocus) -> {
        // -- rendered focusable by a background color
        view.setBackgroundColor(hasFocus ? Color.DKGRAY : Color.TRANSPARENT);
      });
    }
    return button;
  }

  // ------------------------------------------------------------------------------------------------------------------------------------------------
  // -------------------------------------------------------------- FLOATING BUTTONS ------------------------------------------------------------

  public static ImageButton newFloatingButton(Context context) {
    // Built on newButton, so floating buttons keep its transparent styling and, when the flag is
    // set, its focus highlight.
    ImageButton button = newButton(context);
    // One dimension ID gives a square button; if the lookup returns null, no layout params are
    // set, which for a newly created view means it has none.
    setButtonSize(context, button, R.dimen.assistance_floating_button_size);
    return button;
  }

  /**
   * Only a drawable resource ID is accepted here; the floating size is set first, then the image.
   */
  public static ImageButton newFloatingButtonWithImage(Context context, int resourceID) {
    ImageButton button = newFloatingButton(context);
    button.setImageResource(resourceID);
    return button;
  }

  // ------------------------------------------------------------------------------------------------------------------------------------------------
  // --------------------------------------------------------------- TOOLBAR BUTTONS ------------------------------------------------------------

  public static ImageButton newToolbarButton(Context context) {
    // Same layering as the floating button, but with the toolbar size dimension, so toolbar
    // buttons are sized separately from floating ones.
    ImageButton button = newButton(context);
    setButtonSize(context, button, R.dimen.assistance_toolbar_button_size);
    return button;
  }

  /**
   * Overload for a drawable resource ID; most toolbar shortcuts below call this one.
   */
  public static ImageButton newToolbarButtonWithImage(Context context, int resourceID) {
    ImageButton button = newToolbarButton(context);
    button.setImageResource(resourceID);
    return button;
  }

  /**
   * Overload for a Drawable built at runtime rather than read from resources, as used by
   * newDrawingToolShapeDigitMarkButton.
   */
  public static ImageButton newToolbarButtonWithImage(Context context, Drawable resource) {
    ImageButton button = newToolbarButton(context);
    button.setImageDrawable(resource);
    return button;
  }

  // ------------------------------------------------------------------------------------------------------------------------------------------------
  // ---------------------------------------------------------- FLOATING BUTTONS -- IMAGES ------------------------------------------------------

  public static ImageButton newMicrophoneButton(Context context) {
    // The floating image shortcuts from here to newStopButton each pass one fixed drawable
    // resource through newFloatingButtonWithImage, so they all share the floating size and focus
    // behaviour.
    return newFloatingButtonWithImage(context, R.drawable.assistance_floating_button_microphone);
  }

  public static ImageButton newPauseButton(Context context) {
    return newFloatingButtonWithImage(context, R.drawable.assistance_floating_button_pause);
  }

  public static ImageButton newSpeechButton(Context context) {
    return newFloatingButtonWithImage(context, R.drawable.assistance_floating_button_speech);
  }

  public static ImageButton newStopButton(Context context) {
    return newFloatingButtonWithImage(context, R.drawable.assistance_floating_button_stop);
  }

  // ------------------------------------------------------------------------------------------------------------------------------------------------
  // ----------------------------------------------------------- TOOLBAR BUTTONS -- IMAGES ------------------------------------------------------

  public static ImageButton newAugmentedRealityButton(Context context) {
    // Each toolbar shortcut from here on passes one fixed drawable resource to
    // newToolbarButtonWithImage. The two exceptions are the digit-mark button, which passes a
    // Drawable, and the divider, which sizes itself.
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_augmented_reality);
  }

  public static ImageButton newCameraButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_camera);
  }

  public static ImageButton newCancelButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_cancel);
  }

  public static ImageButton newChatMessageButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_chat_message);
  }

  public static ImageButton newDrawingToolAlarmCircleBootsButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots);
  }

  public static ImageButton newDrawingToolAlarmCircleEarProtectionButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection);
  }

  public static ImageButton newDrawingToolAlarmCircleEyeProtectionButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection);
  }

  public static ImageButton newDrawingToolAlarmCircleGlovesButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves);
  }

  public static ImageButton newDrawingToolAlarmCirclesButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circles);
  }

  public static ImageButton newDrawingToolAlarmRectHarmfulButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful);
  }

  public static ImageButton newDrawingToolAlarmRectsButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rects);
  }

  public static ImageButton newDrawingToolAlarmRectToxicButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic);
  }

  /**
   * This shortcut and newDrawingToolAlarmTrianglesButton, Rects and Circles use images distinct
   * from those of the single-symbol alarm buttons next to them.
   */
  public static ImageButton newDrawingToolAlarmsButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarms);
  }

  public static ImageButton newDrawingToolAlarmTriangleDanger1Button(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1);
  }

  public static ImageButton newDrawingToolAlarmTriangleDanger2Button(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2);
  }

  public static ImageButton newDrawingToolAlarmTriangleFallingButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling);
  }

  public static ImageButton newDrawingToolAlarmTriangleFlammableButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable);
  }

  public static ImageButton newDrawingToolAlarmTriangleHighVoltageButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage);
  }

  public static ImageButton newDrawingToolAlarmTriangleHotSurfaceButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface);
  }

  public static ImageButton newDrawingToolAlarmTrianglesButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangles);
  }

  public static ImageButton newDrawingToolAlarmTriangleTrippingButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping);
  }

  public static ImageButton newDrawingToolArrowsButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_arrows);
  }

  public static ImageButton newDrawingToolArrowSpinningClockwiseButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_spinning_clockwise);
  }

  public static ImageButton newDrawingToolArrowSpinningCounterclockwiseButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_spinning_counterclockwise);
  }

  public static ImageButton newDrawingToolArrowStraightButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_straight);
  }

  public static ImageButton newDrawingToolBlinkButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_blink);
  }

  public static ImageButton newDrawingToolPencilButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_pencil);
  }

  public static ImageButton newDrawingToolShapeOvalButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_oval);
  }

  public static ImageButton newDrawingToolShapeQuestionMarkButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark);
  }

  public static ImageButton newDrawingToolShapeDigitMarkButton(Context context) {
    // Unlike its neighbours this passes a Drawable, so the Drawable overload of
    // newToolbarButtonWithImage is chosen; the label text "1" is fixed when the button is made.
    return newToolbarButtonWithImage(context, TextDrawableFactory.makeSelector("1"));
  }

  public static ImageButton newDrawingToolShapeRectButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_rect);
  }

  public static ImageButton newDrawingToolShapesButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_shapes);
  }

  public static ImageButton newDrawingToolShapeVButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_v);
  }

  public static ImageButton newDrawingToolShapeXButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_x);
  }

  public static ImageButton newDrawingToolTextButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_drawing_tool_text);
  }

  public static ImageButton newFreezeButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_freeze);
  }

  public static ImageButton newMeetingButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_meeting);
  }

  public static ImageButton newPhotoSharingButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_photo_sharing);
  }

  public static ImageButton newRecycleBinButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_recycle_bin);
  }

  public static ImageButton newTakePictureButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_take_picture);
  }

  public static ImageButton newToolbarDivider(Context context) {
    // Starts from newButton rather than newToolbarButton because it needs a width and height from
    // two different dimensions.
    ImageButton button = newButton(context);
    // The height comes from the toolbar button size and the width from the divider thickness, so
    // the divider is as tall as a toolbar button; if either lookup returns null, no size is set at
    // all.
    setButtonSize(context, button, R.dimen.assistance_toolbar_buttons_divider_thickness, R.dimen.assistance_toolbar_button_size);
    button.setImageResource(R.drawable.assistance_toolbar_buttons_divider);
    return button;
  }

  public static ImageButton newTorchButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_torch);
  }

  public static ImageButton newScreenRecordButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_screen_recording);
  }

  public static ImageButton newUndoButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_undo);
  }

  public static ImageButton newZoomButton(Context context) {
    return newToolbarButtonWithImage(context, R.drawable.assistance_toolbar_button_zoom);
  }

  // ------------------------------------------------------------------------------------------------------------------------------------------------
  // ---------------------------------------------------------------- NEW PREVIEW ---------------------------------------------------------------

  public static ToolbarPreviewContainer newGalleryPreviewContainer(Context context) {
    // getDimension returns a boxed Float, so a null result is mapped to zero padding; otherwise
    // the value is rounded, for example 12.6 becomes 13 and 12.4 becomes 12.
    Float dimension = AppResources.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_padding_horizontal);
    int padding = dimension == null ? 0 : Math.round(dimension);
    // Only left and right get padding; top and bottom stay at zero.
    return newPreviewContainerWithPadding(context, padding, 0, padding, 0);
  }

  public static ToolbarPreviewContainer newPreviewContainer(Context context) {
    // Base for every preview container; the padded variants below all start here.
    ToolbarPreviewContainer container = new ToolbarPreviewContainer(context);
    container.setBackgroundColor(Color.TRANSPARENT);
    // Width wraps the content and height matches the parent, given as plain
    // ViewGroup.LayoutParams.
    container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return container;
  }

  public static ToolbarPreviewContainer newPreviewContainerWithPadding(Context context, int padding) {
    // Same value on all four sides; for example 8 gives (8, 8, 8, 8).
    return newPreviewContainerWithPadding(context, padding, padding, padding, padding);
  }

  public static ToolbarPreviewContainer newPreviewContainerWithPadding(Context context, int left, int top, int right, int bottom) {
    ToolbarPreviewContainer container = newPreviewContainer(context);
    // setPadding takes raw pixels, so callers must pass pixel values, not dp.
    container.setPadding(left, top, right, bottom);
    return container;
  }

  public static ToolbarPreviewContainer newStreamPreviewContainer(Context context) {
    // Zero on every side, so any padding set by the ToolbarPreviewContainer constructor is
    // cleared.
    return newPreviewContainerWithPadding(context, 0);
  }

  // ------------------------------------------------------------------------------------------------------------------------------------------------
  // -------------------------------------------------------------------- HELPER ----------------------------------------------------------------

  private static void setButtonSize(Context context, ImageButton button, int resourceID) {
    // Passing the same ID twice makes the four-argument version reuse the first lookup for the
    // height instead of resolving the dimension again.
    setButtonSize(context, button, resourceID, resourceID);
  }

  private static void setButtonSize(Context context, ImageButton button, int widthID, int heightID) {
    // The width is looked up first; a null result returns before anything is changed, so a
    // half-set size is never applied.
    final Float wDimension = AppResources.getDimension(context, widthID);
    if (wDimension == null) return;
    // With equal IDs, as from the square overload, the height lookup is skipped and the width
    // value is reused; with different IDs a second lookup runs and can also return null.
    final Float hDimension = widthID == heightID ? wDimension : AppResources.getDimension(context, heightID);
    if (hDimension == null) return;
    // Math.round unboxes each Float and returns an int, so 47.5 becomes 48 and 47.4 becomes 47;
    // the new params replace any layout params the button already had.
    button.setLayoutParams(new ViewGroup.LayoutParams(Math.round(wDimension), Math.round(hDimension)));
  }

}
