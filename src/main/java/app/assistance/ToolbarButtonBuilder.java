/*
 * Builds one toolbar view for a drawing or assistance tool, with the final variant field, set by
 * the constructor, choosing which. Most variants call ToolbarButtons.createToolbarButtonWithIcon
 * with a single drawable. Variants 9 and 21 size a floating button with the floating button
 * dimension, and 24 draws the label "1" through a state list. Every value outside 0 to 28 falls to
 * the shapes icon. k keeps no state beyond variant, so one builder can be asked for views
 * repeatedly.
 */
package app.assistance;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.client.R;
import com.jackfelle.jfkit.layout.OptionalView;

import support.LabelDrawables;

public final class ToolbarButtonBuilder implements OptionalView.Builder {
    /**
     * Any int is accepted without a check; a value without a case gives the default shapes button.
     */
    public ToolbarButtonBuilder(int i) {
        this.variant = i;
    }

    /**
     * Read only by k. Being final, it makes one builder always yield the same kind of button.
     */
    public final int variant;

    /**
     * Each case assigns view and breaks, so exactly one branch runs and its view is returned at
     * the end.
     */
    @Override
    public final View k(Context context) {
        View view;
        switch (this.variant) {
            case 0:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_gloves);
                break;
            case 1:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circles);
                break;
            case 2:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_harmful);
                break;
            case 3:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rects);
                break;
            case 4:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_rect_toxic);
                break;
            case 5:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarms);
                break;
            case 6:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_freeze);
                break;
            case 7:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_1);
                break;
            case 8:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_danger_2);
                break;
            case 9:
                // Unlike the icon helper cases, this builds a bare button and sizes it with the
                // floating button dimension before setting its image.
                ImageButton createToolbarButton2 = ToolbarButtons.createToolbarButton(context);
                int i = R.dimen.assistance_floating_button_size;
                // The same resource is given for both size arguments, so both come from one value.
                ToolbarButtons.sizeButton(context, createToolbarButton2, i, i);
                createToolbarButton2.setImageResource(R.drawable.assistance_floating_button_microphone);
                view = createToolbarButton2;
                break;
            case 10:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_falling);
                break;
            case 11:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_flammable);
                break;
            case 12:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_high_voltage);
                break;
            case 13:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_hot_surface);
                break;
            case 14:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangles);
                break;
            case 15:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_triangle_tripping);
                break;
            case 16:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_arrows);
                break;
            case 17:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_meeting);
                break;
            case 18:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_spinning_clockwise);
                break;
            case 19:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_spinning_counterclockwise);
                break;
            case 20:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_arrow_straight);
                break;
            case 21:
                // Same steps as variant 9 with another image, so the two floating buttons get the
                // same size.
                ImageButton createToolbarButton3 = ToolbarButtons.createToolbarButton(context);
                int i2 = R.dimen.assistance_floating_button_size;
                ToolbarButtons.sizeButton(context, createToolbarButton3, i2, i2);
                createToolbarButton3.setImageResource(R.drawable.assistance_floating_button_pause);
                view = createToolbarButton3;
                break;
            case 22:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_blink);
                break;
            case 23:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_pencil);
                break;
            case 24:
                // A StateListDrawable uses the first entry whose states match, so the order is
                // pressed, then selected, then the empty set. The empty set matches every state
                // and must stay last, or it would hide the other two.
                StateListDrawable stateListDrawable = new StateListDrawable();
                // The pressed and default entries pass the same first argument to
                // LabelDrawables.create while the selected entry passes a different one, so only
                // the selected state changes how the label is drawn.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, LabelDrawables.create(-7829368, "1"));
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, LabelDrawables.create(-1, "1"));
                stateListDrawable.addState(new int[0], LabelDrawables.create(-7829368, "1"));
                ImageButton createToolbarButton4 = ToolbarButtons.createToolbarButton(context);
                // Sized with the toolbar button dimension for both arguments, not the floating
                // one. The image is set with setImageDrawable because the drawable is built here
                // rather than taken from a resource.
                int i3 = R.dimen.assistance_toolbar_button_size;
                ToolbarButtons.sizeButton(context, createToolbarButton4, i3, i3);
                createToolbarButton4.setImageDrawable(stateListDrawable);
                view = createToolbarButton4;
                break;
            case 25:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_oval);
                break;
            case 26:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_question_mark);
                break;
            case 27:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_shape_rect);
                break;
            case 28:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_photo_sharing);
                break;
            // Reached by any variant below 0 or above 28.
            default:
                view = ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_shapes);
                break;
        }
        return view;
    }
}
