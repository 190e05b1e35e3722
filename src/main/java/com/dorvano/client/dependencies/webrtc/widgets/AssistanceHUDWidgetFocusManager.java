/*
 * Maintains D-pad focus navigation among HUD widgets held in five lists: floating top and bottom,
 * and toolbar left, middle and right. Every setter that changes a list rebuilds all links. First
 * every widget's next-focus IDs are reset. Then, only when the smart-glasses focusable mode flag
 * is set, the focusable toolbar widgets are chained left to right and the floating widgets in
 * reverse. The ends of the two chains are then joined so that horizontal focus moves in a ring.
 * Getters return an empty list in place of null.
 */
package com.dorvano.client.dependencies.webrtc.widgets;

import android.view.View;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssistanceHUDWidgetFocusManager extends AppObject {

    /// MARK: Public - Accessors

    private List<View> _floatingBottomWidgets;
    public  List<View> getFloatingBottomWidgets() {
        // Reading null as an empty list lets the list builders below concatenate without null
        // checks.
        return Utilities.replaceIfNull(_floatingBottomWidgets, Collections.<View>emptyList());
    }
    public  void       setFloatingBottomWidgets(List<View> widgets) {

        // An equal list skips the rebuild; any other value replaces the stored reference and
        // relinks every group.
        if (Utilities.areObjectsEqual(_floatingBottomWidgets, widgets)) {
            return;
        }

        _floatingBottomWidgets = widgets;

        updateWidgetsNextFocusIDs();
    }

    private List<View> _floatingTopWidgets;
    public  List<View> getFloatingTopWidgets() {
        return Utilities.replaceIfNull(_floatingTopWidgets, Collections.<View>emptyList());
    }
    public  void       setFloatingTopWidgets(List<View> widgets) {

        if (Utilities.areObjectsEqual(_floatingTopWidgets, widgets)) {
            return;
        }

        _floatingTopWidgets = widgets;

        updateWidgetsNextFocusIDs();
    }

    private List<View> _toolbarLeftWidgets;
    public  List<View> getToolbarLeftWidgets() {
        return Utilities.replaceIfNull(_toolbarLeftWidgets, Collections.<View>emptyList());
    }
    public  void       setToolbarLeftWidgets(List<View> widgets) {

        if (Utilities.areObjectsEqual(_toolbarLeftWidgets, widgets)) {
            return;
        }

        _toolbarLeftWidgets = widgets;

        updateWidgetsNextFocusIDs();
    }

    private List<View> _toolbarMiddleWidgets;
    public  List<View> getToolbarMiddleWidgets() {
        return Utilities.replaceIfNull(_toolbarMiddleWidgets, Collections.<View>emptyList());
    }
    public  void       setToolbarMiddleWidgets(List<View> widgets) {

        if (Utilities.areObjectsEqual(_toolbarMiddleWidgets, widgets)) {
            return;
        }

        _toolbarMiddleWidgets = widgets;

        updateWidgetsNextFocusIDs();
    }

    private List<View> _toolbarRightWidgets;
    public  List<View> getToolbarRightWidgets() {
        return Utilities.replaceIfNull(_toolbarRightWidgets, Collections.<View>emptyList());
    }
    public  void       setToolbarRightWidgets(List<View> widgets) {

        if (Utilities.areObjectsEqual(_toolbarRightWidgets, widgets)) {
            return;
        }

        _toolbarRightWidgets = widgets;

        updateWidgetsNextFocusIDs();
    }

    /// MARK: Lifecycle - Initialization

    public AssistanceHUDWidgetFocusManager() {
        super(false);
    }

    /// MARK: Private - Utilities

    private boolean containsUnfocusableWidgets(List<View> widgets) {

        for (View widget : widgets) {
            if (!widget.isFocusable()) return true;
        }

        return false;
    }

    private List<View> filterWidgetsByFocusable(List<View> widgets) {

        // When every widget is focusable, the input list itself is returned and no copy is made.
        if (!containsUnfocusableWidgets(widgets)) {
            return widgets;
        }

        final int widgetCount = widgets.size();

        if (widgetCount == 0) {
            return widgets;
        }

        // The filtered copy keeps the input order, which decides chain order.
        List<View> focusableWidgets = new ArrayList<>(widgetCount);

        for (View widget : widgets) {
            if (widget.isFocusable()) focusableWidgets.add(widget);
        }

        return focusableWidgets;
    }

    private void horizontallyChainWidgets(View left, View right) {

        // Does nothing when either end is null.
        if (left != null && right != null) {

            // Both directions are set so that moving right then left returns to the same widget.
            left.setNextFocusRightId(right.getId());
            right.setNextFocusLeftId(left.getId());
        }
    }

    private List<View> newFocusableFloatingWidgets() {

        // Top widgets come before bottom ones, so the chain order follows this concatenation.
        List<View> widgets = new ArrayList<>(getFloatingTopWidgets());
        widgets.addAll(getFloatingBottomWidgets());
        return widgets;
    }

    private List<View> newFocusableToolbarWidgets() {

        List<View> widgets = new ArrayList<>(getToolbarLeftWidgets());
        widgets.addAll(getToolbarMiddleWidgets());
        widgets.addAll(getToolbarRightWidgets());
        return widgets;
    }

    private void resetWidgetNextFocusIDs(View widget) {

        // -1 is View.NO_ID, which removes any explicit target and leaves focus to the default
        // search.
        widget.setNextFocusDownId(-1);
        widget.setNextFocusForwardId(-1);
        widget.setNextFocusLeftId(-1);
        widget.setNextFocusRightId(-1);
        widget.setNextFocusUpId(-1);
    }

    private void resetWidgetsNextFocusIDs(List<View> widgets) {
        for (View widget : widgets) {
            resetWidgetNextFocusIDs(widget);
        }
    }

    private void updateWidgetsNextFocusIDs() {

        List<View> toolbarWidgets  = newFocusableToolbarWidgets();
        List<View> floatingWidgets = newFocusableFloatingWidgets();

        // Resetting happens before the mode check, so with the mode off none of the listed widgets
        // keep explicit links.
        resetWidgetsNextFocusIDs(toolbarWidgets);
        resetWidgetsNextFocusIDs(floatingWidgets);

        if (!AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {
            return;
        }

        // Unfocusable widgets are dropped, so their neighbours on either side are linked directly
        // to each other.
        toolbarWidgets  = filterWidgetsByFocusable(toolbarWidgets);
        floatingWidgets = filterWidgetsByFocusable(floatingWidgets);

        // For toolbar [A, B, C], pressing right goes A to B to C, and pressing left goes back C to
        // B to A.
        for (int i = 1; i < toolbarWidgets.size(); i++) {
            horizontallyChainWidgets(toolbarWidgets.get(i - 1), toolbarWidgets.get(i));
        }

        // Floating widgets are chained in reverse order.
        for (int i = 1; i < floatingWidgets.size(); i++) {
            // For floating [F0, F1, F2], pressing right goes F2 to F1 to F0.
            horizontallyChainWidgets(floatingWidgets.get(i), floatingWidgets.get(i - 1));
        }

        // Joins both chains at their ends so horizontal focus moves in a ring.
        horizontallyChainWidgets(Utilities.getFirstListItem(floatingWidgets), Utilities.getFirstListItem(toolbarWidgets));
        // With the lists above, the first join links F0 right to A and the second links C right to
        // F2, so pressing right cycles A, B, C, F2, F1, F0 and back to A. With one widget in each
        // list the two join calls link them to each other in both directions.
        horizontallyChainWidgets(Utilities.getLastListItem(toolbarWidgets),   Utilities.getLastListItem(floatingWidgets));
    }
}
