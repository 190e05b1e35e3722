/*
 * Maintains explicit left and right focus links among five lists of views. Each setter stores its
 * list only when it differs from the current one, then rebuilds every link. refreshFocusLinks
 * joins header, middle and footer into one row and primary and secondary into another, and wipes
 * all links in both. Only when FeatureFlags.nativeFocusSupportEnabled is set does it relink the
 * focusable views. The five fields are the only state, and any setter may run first, since unset
 * lists count as empty.
 */
package app.assistance;

import android.view.View;

import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.FeatureFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class AssistanceHudFocusManager extends AudioComponent {

    /**
     * Returns the same list object when every view is focusable, an empty list included. Otherwise
     * it returns a new list of just the focusable views, in their order: for [A, B, C] with only B
     * unfocusable, the scan stops at index 1 and [A, C] comes back.
     */
    public static List<View> keepFocusable(ArrayList<View> list) {
        int size = list.size();
        boolean allFocusable = false;
        int i = 0;
        while (true) {
            if (!(i < size)) {
                allFocusable = true;
                break;
            } else if (!list.get(i).isFocusable()) {
                break;
            } else {
                i++;
            }
        }
        if (allFocusable) {
            return list;
        }
        ArrayList arrayList = new ArrayList(list.size());
        Iterator<View> it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((View) next).isFocusable()) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * Sets a two-way horizontal link, right from the first view and left from the second, and does
     * nothing if either view is null.
     */
    public static void linkFocus(View view, View view2) {
        if (view == null || view2 == null) {
            return;
        }
        view.setNextFocusRightId(view2.getId());
        view2.setNextFocusLeftId(view.getId());
    }

    public final void refreshFocusLinks() {
        List list = this.headerViews;
        if (list == null) {
            list = Collections.EMPTY_LIST;
        }
        // Copies before adding, so addAll never changes the stored header list.
        ArrayList arrayList = new ArrayList(list);
        List<View> list2 = this.middleViews;
        if (list2 == null) {
            list2 = Collections.EMPTY_LIST;
        }
        arrayList.addAll(list2);
        List<View> list3 = this.footerViews;
        if (list3 == null) {
            list3 = Collections.EMPTY_LIST;
        }
        arrayList.addAll(list3);
        List list4 = this.primaryViews;
        if (list4 == null) {
            list4 = Collections.EMPTY_LIST;
        }
        ArrayList arrayList2 = new ArrayList(list4);
        List<View> list5 = this.secondaryViews;
        if (list5 == null) {
            list5 = Collections.EMPTY_LIST;
        }
        arrayList2.addAll(list5);
        // Links are cleared even when the flag is off, so turning it off leaves no old links
        // behind.
        clearFocusLinks(arrayList);
        clearFocusLinks(arrayList2);
        if (FeatureFlags.nativeFocusSupportEnabled) {
            List<View> keepFocusable = keepFocusable(arrayList);
            List<View> keepFocusable2 = keepFocusable(arrayList2);
            // The first group is chained left to right, the second right to left, and the ends of both are joined.
            int size = keepFocusable.size();
            for (int i = 1; i < size; i++) {
                linkFocus(keepFocusable.get(i - 1), keepFocusable.get(i));
            }
            int size2 = keepFocusable2.size();
            // For [P, S] this calls linkFocus(S, P), so pressing right on S moves to P and
            // pressing left on P moves to S.
            for (int i = 1; i < size2; i++) {
                linkFocus(keepFocusable2.get(i), keepFocusable2.get(i - 1));
            }
            linkFocus((View) Utilities.getFirstListItem(keepFocusable2), (View) Utilities.getFirstListItem(keepFocusable));
            linkFocus((View) Utilities.f(keepFocusable), (View) Utilities.f(keepFocusable2));
        }
    }

    /**
     * Objects.equals compares lists element by element. An equal new list, or the same list object
     * even after it was changed in place, therefore skips the rebuild.
     */
    public final void setFooterViews(ArrayList arrayList) {
        if (Objects.equals(this.footerViews, arrayList)) {
            return;
        }
        this.footerViews = arrayList;
        refreshFocusLinks();
    }

    public final void setHeaderViews(List list) {
        if (Objects.equals(this.headerViews, list)) {
            return;
        }
        this.headerViews = list;
        refreshFocusLinks();
    }

    public final void setMiddleViews(List list) {
        if (Objects.equals(this.middleViews, list)) {
            return;
        }
        this.middleViews = list;
        refreshFocusLinks();
    }

    @Override
    public final String getName() {
        return "AssistanceHUDWidgetFocusManager";
    }

    public final void setSecondaryViews(ArrayList arrayList) {
        if (Objects.equals(this.secondaryViews, arrayList)) {
            return;
        }
        this.secondaryViews = arrayList;
        refreshFocusLinks();
    }

    public final void setPrimaryViews(List list) {
        if (Objects.equals(this.primaryViews, list)) {
            return;
        }
        this.primaryViews = list;
        refreshFocusLinks();
    }

    public static void clearFocusLinks(ArrayList<View> list) {
        Iterator<View> it = list.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            // -1 is View.NO_ID, which removes the explicit target in that direction so the
            // platform's own focus search applies.
            view.setNextFocusDownId(-1);
            view.setNextFocusForwardId(-1);
            view.setNextFocusLeftId(-1);
            view.setNextFocusRightId(-1);
            view.setNextFocusUpId(-1);
        }
    }

    /**
     * Null until the matching setter runs; refreshFocusLinks reads null as an empty list.
     */
    private List<View> footerViews;
    private List<View> headerViews;
    private List<View> middleViews;
    private List<View> primaryViews;
    private List<View> secondaryViews;
}
