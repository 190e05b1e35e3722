/*
 * Supplies the rows of an expandable drawer list. Each top-level group comes from mainElements.
 * Its children are the strings stored in childElements under the same group index, with an
 * optional voice command per child at the same index in childVoiceCommands. Group rows are
 * inflated anew on each call, either as a section header (tinted background, image only at
 * position 0) or as an expandable action row. Child rows use one of two layouts, chosen only by
 * whether their group sits at position 0, and take the flavor's font and the app's colours.
 */
package com.dorvano.client.layout.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.application.WearML;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.List;

public class DrawerExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Keyed by group position. A null map or a missing key means the group has no children.
     */
    private final SparseArray<List<String>> childElements;
    /**
     * When WearML is enabled, getChildView reads this for each shown child's group. Any group with
     * children therefore needs a matching list here.
     */
    private final SparseArray<List<String>> childVoiceCommands;
    private final List<DrawerElement> mainElements;

    public DrawerExpandableAdapter(final Context context, final List<DrawerElement> mainElements, final SparseArray<List<String>> childElements, final SparseArray<List<String>> childVoiceCommands) {
        this.context = context;
        this.mainElements = mainElements;
        this.childElements = childElements;
        this.childVoiceCommands = childVoiceCommands;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Called only for groups with a list, since getChildrenCount reports 0 children for any
        // group without one.
        return childElements.get(groupPosition).get(childPosition);
    }

    private Object getChildVoiceCommand(final int groupPosition, final int childPosition) {
        return childVoiceCommands.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // The id is the child position alone, so children of different groups share ids. This is
        // why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public int getChildType(final int groupPosition, final int childPosition) {
        // Each child will have its own view type depending on which group it belongs
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public int getChildTypeCount() {
        // The number of different child view types are two
        return 2;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
        final String child = (String) getChild(groupPosition, childPosition);
        final int type = getChildType(groupPosition, childPosition);
        // Example: a child of group 0 uses drawer_list_child0, and a child of group 3 uses
        // drawer_list_child1.
        final int layoutId = type == 0 ? R.layout.drawer_list_child0 : R.layout.drawer_list_child1;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutId, null);
            // A fresh view gets a holder whose type field is still 0.
            view.setTag(new ViewHolder());
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // A recycled view whose holder records a different type is dropped for a newly inflated
        // one, which carries no holder tag. Example: a view tagged type 0 reused for a group-2
        // child.
        if ((holder != null) && (holder.type != type)) {
            view = inflater.inflate(layoutId, null);
        }
        // Voice commands are registered only when the WearML flag is set. A null command for a
        // child skips registration.
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            final String voiceCommand = (String) getChildVoiceCommand(groupPosition, childPosition);
            if (voiceCommand != null) {
                WearML.registerVoiceCommand(view, voiceCommand);
            }
        }
        // Both child layouts must contain a TextView with the id android.R.id.text1, or the next
        // line fails.
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(child);
        final Context context = this.context;
        final AppFlavor flavor = AppFlavor.get();
        final Typeface typeface = flavor.getFont(context);
        // A null typeface leaves the layout's own font in place.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        // Group-0 children get both a text and a background colour. Children of other groups get
        // only a text colour and keep the layout's background.
        if (type == 0) {
            textView.setTextColor(Utilities.replaceIfNull(AppResources.getColor(context, R.color.drawer_child_fg), 0));
            textView.setBackgroundColor(Utilities.replaceIfNull(AppResources.getColor(context, R.color.drawer_child_bg), 0));
        } else if (type == 1) {
            textView.setTextColor(Utilities.replaceIfNull(AppResources.getColor(context, R.color.drawer_child1_fg), 0));
        }
        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // A null map and a missing group entry both mean zero children, so such groups show
        // nothing when expanded.
        if (childElements == null) {
            return 0;
        }
        if (childElements.get(groupPosition) == null) {
            return 0;
        }
        return childElements.get(groupPosition).size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return mainElements.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mainElements.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
        // convertView is returned unchanged only when the element is null or is neither a section
        // nor an action. Otherwise a new view is inflated on every call.
        View view = convertView;
        final DrawerElement elem = mainElements.get(groupPosition);
        if (elem != null) {
            if (elem.isGroupSection()) {
                // isGroupSection() must be true only for DrawerHeader instances, or this cast
                // throws.
                final DrawerHeader header = (DrawerHeader) elem;
                // Position 0 uses drawer_list_title and shows the header's drawable. Later
                // sections use drawer_list_title1 without an image.
                final int layoutId = groupPosition == 0 ? R.layout.drawer_list_title : R.layout.drawer_list_title1;
                view = inflater.inflate(layoutId, null);
                if (groupPosition == 0) {
                    final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    if (imageView != null) {
                        imageView.setImageDrawable(header.getDrawable());
                    }
                }
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                Views.setViewBackground(view, new ColorDrawable(header.getTint()));
                // Under WearML, section rows get hideOverlay, while action rows are left alone.
                if (AppGlobals.SMARTGLASSES_WEARML_READY) {
                    WearML.hideOverlay(view);
                }
            } else if (elem.isAction()) {
                final int layoutId = R.layout.drawer_list_expand;
                // isAction() must be true only for DrawerAction instances, or this cast throws.
                final DrawerAction action = (DrawerAction) elem;
                view = inflater.inflate(layoutId, null);
                final TextView text1 = (TextView) view.findViewById(R.id.group_title);
                if (text1 != null) {
                    // Only the title is shown; this row does not use the subtitle.
                    text1.setText(action.title);
                }
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Every child row can be selected, whichever group it belongs to.
        return true;
    }

    /**
     * Tag on a child view that records the layout type the view was made for. The type stays at 0
     * unless something sets it.
     */
    static class ViewHolder {
        public int type;
    }
}
