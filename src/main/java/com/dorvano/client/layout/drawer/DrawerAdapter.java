/*
 * Feeds a RecyclerView a flat list of drawer rows built from two menu sections, with a header row
 * per non-empty section followed by one row per item. submitSections rebuilds the list, diffs it
 * against the current rows with DrawerDiffCallback and dispatches the changes. The create and bind
 * methods map each view type to a header or item holder and fill it. An Insets state is pushed
 * into each holder on bind.
 */
package com.dorvano.client.layout.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.dorvano.client.R;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.CallbackRouter;
import utils.FeatureFlags;
import utils.ViewUtils;
import androidx.core.graphics.Insets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import voice.TextFormatter;

public final class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Insets state = Insets.NONE;
    private final List<DrawerItem> items = new ArrayList<>();
    /**
     * Weak, so the adapter does not keep the view alive; null until setRecyclerView is first
     * called.
     */
    private WeakReference<RecyclerView> recyclerView;

    // region Adapter

    // Item count
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Item view type
    @Override
    public int getItemViewType(int position) {
        final var item = items.get(position);
        // This is 0 for header rows, 1 for new-section items and 2 for old-section items, as set
        // in submitSections; onCreateViewHolder must accept each value.
        return item.viewType;
    }

    // Binds the item at the position to the holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        var viewHolder = (BaseViewHolder) holder;
        var item = items.get(position);

        // Applied before the content so a recycled holder picks up the current insets; the holder
        // only reacts when the value differs from its last one.
        viewHolder.setState(state);

        // Both the row and the holder type must match; a mismatched pair gets only the state and
        // keeps what it showed before.
        if (item instanceof HeaderItem && viewHolder instanceof final HeaderViewHolder headerViewHolder) {
            final var headerItem = (HeaderItem) item;
            final var header = headerItem.header;

            final var v = headerViewHolder.itemView;

            ViewUtils.setIcon(headerViewHolder.iconView, header.getDrawable());
            ViewUtils.setBackgroundTint(v, header.getTint());

            if (FeatureFlags.FEATURE_ACCESSIBILITY) {
                TextFormatter.markAsHeading(v);
            }
        } else if (item instanceof DividerItem && viewHolder instanceof final ItemViewHolder itemViewHolder) {
            final var dividerItem = (DividerItem) item;
            final var menuItem = dividerItem.item;

            itemViewHolder.block = menuItem.getBlock();
            ViewUtils.setText(itemViewHolder.textView, menuItem.getTitle());

            if (FeatureFlags.FEATURE_ACCESSIBILITY) {
                TextFormatter.setContentDescription(itemViewHolder.itemView, menuItem.getSubtitle(), null);
            }

            // Both dividers are set on every bind because holders are recycled; skipping one would
            // keep the previous row's visibility.
            ViewUtils.setVisibility(itemViewHolder.bottomDivider, dividerItem.hasBottomDivider() ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(itemViewHolder.topDivider, dividerItem.hasTopDivider() ? View.VISIBLE : View.GONE);
        }
    }

    // Creates the holder for the view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int type = BaseViewHolder.DEFAULT_VIEW_TYPE;
        final var inflater = LayoutInflater.from(parent.getContext());

        // Types 1 and 2 share ItemViewHolder but inflate different layouts; any other value fails
        // with IllegalArgumentException.
        return switch (viewType) {
            case BaseViewHolder.DEFAULT_VIEW_TYPE ->
                new HeaderViewHolder(inflater.inflate(R.layout.drawer_menu_header, parent, false));
            case 1 ->
                new ItemViewHolder(inflater.inflate(R.layout.drawer_menu_bottom_item, parent, false));
            case 2 ->
                new ItemViewHolder(inflater.inflate(R.layout.drawer_menu_top_item, parent, false));
            default -> throw new IllegalArgumentException("Unsupported view type!");
        };
    }

    // endregion

    // region Accessors

    public Insets getState() {
        return state;
    }

    public void setState(Insets state) {
        if (!this.state.equals(state)) {
            this.state = state;

            // Holders receive the state only in onBindViewHolder. The change is also handed, with
            // the weakly held view, to a CallbackRouter built from this adapter, the code 21 and
            // the new state.
            final var localRecyclerView = Utilities.unwrapObject(this.recyclerView);
            Utilities.ifLet(localRecyclerView, new CallbackRouter(this, 21, state), null);
        }
    }

    // endregion

    // region Public Methods

    public void setRecyclerView(RecyclerView recyclerView) {
        if (Utilities.unwrapObject(this.recyclerView) == recyclerView) {
            return;
        }

        this.recyclerView = Utilities.weakWrapObject(recyclerView);

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(this);
        }
    }

    /**
     * Rebuilds all rows. A section that is null or has no items adds nothing, not even its header.
     * For example, an old section of 2 items and a new one of 3 give 7 rows: a header, two type-2
     * rows, a header, then three type-1 rows.
     */
    public void submitSections(MenuSection oldSection, MenuSection newSection) {
        final var newItems = new ArrayList<DrawerItem>();

        if (oldSection != null) {
            final var oldSectionItems = oldSection.getItems();
            final var selectedItemsCount = oldSectionItems.size();

            if (selectedItemsCount > 0) {
                final var oldSectionHeader = oldSection.getHeader();
                final var headerItem = new HeaderItem(oldSectionHeader);

                newItems.add(headerItem);

                for (var i = 0; i < selectedItemsCount; i++) {
                    final var item = (MenuItem2) oldSectionItems.get(i);

                    final var menuItem = new DividerItem(2, item, DividerVisibility.BOTTOM_VISIBLE);
                    newItems.add(menuItem);
                }
            }
        }

        if (newSection != null) {
            final var newSectionItems = newSection.getItems();
            final var selectedItemsCount = newSectionItems.size();

            if (selectedItemsCount > 0) {
                final var newSectionHeader = newSection.getHeader();
                final var headerItem = new HeaderItem(newSectionHeader);

                newItems.add(headerItem);

                var item = (MenuItem2) newSectionItems.get(0);
                // The first new-section row shows dividers above and below; the rows after it show
                // only a bottom divider.
                var menuItem = new DividerItem(1, item, DividerVisibility.BOTH_VISIBLE);

                newItems.add(menuItem);

                for (var i = 1; i < selectedItemsCount; i++) {
                    item = (MenuItem2) newSectionItems.get(i);
                    menuItem = new DividerItem(1, item, DividerVisibility.BOTTOM_VISIBLE);

                    newItems.add(menuItem);
                }
            }
        }

        // This is the same list object as items, so the diff must be computed before items is
        // refilled below.
        final var oldItems = items;

        final var diffCallback = new DrawerDiffCallback(this, oldItems, newItems);

        final var result = DiffUtil.calculateDiff(diffCallback);

        // Rows are swapped in before dispatching so the counts RecyclerView reads during the
        // notifications match the new list.
        Utilities.replaceContents(items, newItems);
        result.dispatchUpdatesTo(this);
    }

    // endregion
}
