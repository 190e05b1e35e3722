/*
 * Shows a list of assistance groups and experts in a RecyclerView, split into sections that each
 * start with a header row, and can filter it by a search string. updateRows copies its inputs and
 * queues work on a serial background queue. That work filters and sorts the entries with a locale
 * collator, then diffs them against a copy of the current rows taken on the main queue. It then
 * swaps in the new rows and sends the diff to the adapter, also on the main queue. Queuing a new
 * update cancels any update still pending. onCreateViewHolder picks a header or item holder by
 * view type, onBindViewHolder chooses the binding by row class, and tapping an item reports the
 * expert or group to a weakly held Delegate.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.application.WearML;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.Range;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holders are typed as the abstract ViewHolder so that onCreateViewHolder can return either kind,
 * and the binding code tells them apart with instanceof checks.
 */
public class CustomerAssistanceQueueSelectionAdapter extends RecyclerView.Adapter<CustomerAssistanceQueueSelectionAdapter.ViewHolder>
{
    //==== Classes ==========================

    protected static class ExpertRow extends Row
    {
        //==== Instance Variables ===========

        private final AssistanceQueueListsData.Expert _expert;

        //================================================================================
        // Getters & Setters
        //================================================================================

        public AssistanceQueueListsData.Expert getExpert() {
            // This is the expert that the diff callbacks compare by email and by equality, and
            // that the bound tap action passes to the delegate.
            return (_expert);
        }

        //================================================================================
        // Overridden Methods
        //================================================================================

        //==== Constructors =====================

        protected ExpertRow(int viewType, final AssistanceQueueListsData.Expert expert) {
            super(viewType);

            // The expert is fixed when the row is built, so a changed expert reaches the list only
            // as a new row from updateRows.
            _expert = expert;
        }
    }

    protected static class GroupRow extends Row
    {
        //==== Instance Variables ===========

        private final AssistanceQueueListsData.Group _group;

        //================================================================================
        // Getters & Setters
        //================================================================================

        public AssistanceQueueListsData.Group getGroup() {
            // Group rows are matched across updates by this group's identifier and compared for
            // content by equality of the whole group.
            return (_group);
        }

        //================================================================================
        // Overridden Methods
        //================================================================================

        //==== Constructors =====================

        protected GroupRow(int viewType, final AssistanceQueueListsData.Group group) {
            super(viewType);

            _group = group;
        }
    }

    protected static class HeaderRow extends Row
    {
        //==== Instance Variables ===========

        private final String _title;

        //================================================================================
        // Getters & Setters
        //================================================================================

        public String getTitle() {
            // The header title is the only thing the diff uses to match header rows, so two
            // headers with the same text are treated as the same item.
            return (_title);
        }

        //================================================================================
        // Overridden Methods
        //================================================================================

        //==== Constructors =====================

        protected HeaderRow(int viewType, final String title) {
            super(viewType);

            _title = title;
        }
    }

    /**
     * Base row that carries only the RecyclerView view type, which getItemViewType returns and the
     * diff compares first; the subclasses add the expert, group or title.
     */
    protected static class Row extends AppObject
    {
        //==== Instance Variables ===========

        private final int _viewType;

        //================================================================================
        // Getters & Setters
        //================================================================================

        protected int getViewType() {
            // For every row this is either VIEW_HOLDER_TYPE_HEADER or VIEW_HOLDER_TYPE_ITEM,
            // because the three factories below are the only places that pick it.
            return (_viewType);
        }

        //================================================================================
        // Class Methods
        //================================================================================

        public static ExpertRow newExpertRow(final AssistanceQueueListsData.Expert expert) {
            // Experts and groups share the item view type, so both are bound into an ItemHolder
            // and are told apart only by their row class.
            return (new ExpertRow(VIEW_HOLDER_TYPE_ITEM, expert));
        }

        public static GroupRow newGroupRow(final AssistanceQueueListsData.Group group) {
            return (new GroupRow(VIEW_HOLDER_TYPE_ITEM, group));
        }

        public static Row newHeaderRow(final String title) {
            // The header factory is declared to return Row, so callers that need the title must
            // cast to HeaderRow, as the diff callbacks do.
            return (new HeaderRow(VIEW_HOLDER_TYPE_HEADER, title));
        }

        //================================================================================
        // Overridden Methods
        //================================================================================

        //==== Constructors =====================

        protected Row(int viewType) {
            super(false);

            _viewType = viewType;
        }
    }

    /**
     * Holder for an expert or group row. Each setter stores its value and then pushes it into the
     * view through the matching sync method, so the displayed state always follows the stored
     * fields.
     */
    protected static class ItemHolder extends ViewHolder
    {
        //==== Instance Variables ===========

        private Blocks.BlockWithObject<ItemHolder> _action;
        /**
         * This background is drawn only while the item view has focus, and only in smartglasses
         * focusable mode.
         */
        private Drawable _focusedBackgroundDrawable;
        private WeakReference<ImageButton> _infoButton;
        private String _infoText;
        private String _name;
        private WeakReference<TextView> _nameLabel;
        private WeakReference<View> _separator;
        private AssistanceQueueListsData.Status _status;
        /**
         * All view references are weak, so each getter may return null once a view has been
         * collected.
         */
        private WeakReference<ImageView> _statusImageView;
        /**
         * The voice command is registered on the item view only when WearML is ready; otherwise it
         * is just stored.
         */
        private String _voiceCommand;

        //================================================================================
        // Getters & Setters
        //================================================================================

        protected Drawable getFocusedBackgroundDrawable() {
            return (_focusedBackgroundDrawable);
        }

        protected void setFocusedBackgroundDrawable(Drawable drawable) {
            _focusedBackgroundDrawable = drawable;

            syncFocusedBackground();
        }

        public String getInfoText() {
            return (_infoText);
        }

        public void setInfoText(final String infoText) {
            // A null or empty info text hides the info button with GONE, and any other text shows
            // it.
            _infoText = infoText;

            syncInfoButtonVisibility();
        }

        public String getName() {
            return (_name);
        }

        public void setName(final String name) {
            _name = name;

            syncNameLabel();
        }

        public AssistanceQueueListsData.Status getStatus() {
            // A null status is reported as OFFLINE. getDrawableIDForStatus switches on this value,
            // and a switch on a null enum would throw NullPointerException.
            return (Utilities.replaceIfNull(_status, AssistanceQueueListsData.Status.OFFLINE));
        }

        public void setStatus(final AssistanceQueueListsData.Status status) {
            _status = status;

            syncStatusImageView();
        }

        public String getVoiceCommand() {
            return (_voiceCommand);
        }

        public void setVoiceCommand(final String voiceCommand) {
            _voiceCommand = voiceCommand;

            syncVoiceCommand();
        }

        //==== Private ==========================

        protected ImageButton getInfoButton() {
            return (Utilities.unwrapObject(_infoButton));
        }

        protected void setInfoButton(final ImageButton button) {
            _infoButton = Utilities.weakWrapObject(button);
        }

        protected TextView getNameLabel() {
            return (Utilities.unwrapObject(_nameLabel));
        }

        protected void setNameLabel(final TextView label) {
            _nameLabel = Utilities.weakWrapObject(label);
        }

        protected View getSeparator() {
            return (Utilities.unwrapObject(_separator));
        }

        protected void setSeparator(View separator) {
            _separator = Utilities.weakWrapObject(separator);
        }

        protected ImageView getStatusImageView() {
            return (Utilities.unwrapObject(_statusImageView));
        }

        protected void setStatusImageView(final ImageView imageView) {
            _statusImageView = Utilities.weakWrapObject(imageView);
        }

        //==== Block Getters & Setters ==========

        public Blocks.BlockWithObject<ItemHolder> getAction() {
            return (_action);
        }

        public void setAction(final Blocks.BlockWithObject<ItemHolder> action) {
            // Each bind replaces the action, so a recycled holder always runs the block of the row
            // it was bound to last.
            _action = action;
        }

        //================================================================================
        // Overridden Methods
        //================================================================================

        //==== Constructors =====================

        public ItemHolder(View itemView) {
            // Order matters here: the listeners and view references are set first, so the sync
            // calls and onUpdateLayout can reach the views. The voice command is not synced here;
            // it is only applied when a row is bound.
            super(itemView);

            prepareItemView(itemView);

            // If the layout has no button, prepareInfoButton returns null and the info button
            // reference stays empty.
            setInfoButton(prepareInfoButton((ImageButton) itemView.findViewById(R.id.button)));

            setNameLabel((TextView) itemView.findViewById(R.id.text_view));

            setSeparator(itemView.findViewById(R.id.separator));

            setStatusImageView((ImageView) itemView.findViewById(R.id.image_view));

            // These calls push the default empty fields into a new view, so it starts with no
            // name, a hidden info button and the offline status image.
            syncFocusedBackground();
            syncInfoButtonVisibility();
            syncNameLabel();
            syncStatusImageView();

            onUpdateLayout();
        }

        //================================================================================
        // Private Methods
        //================================================================================

        //==== General ==========================

        protected int getDrawableIDForStatus(final AssistanceQueueListsData.Status status) {
            // BUSY and ONLINE get their own images, and every other status falls back to the
            // offline image.
            switch (status) {
                case BUSY:
                    return (R.drawable.assistance_queue_selection_status_busy);
                case ONLINE:
                    return (R.drawable.assistance_queue_selection_status_online);
                default:
                    return (R.drawable.assistance_queue_selection_status_offline);
            }
        }

        protected Drawable loadStatusImage() {
            // A new drawable is loaded from resources on every status change, for the status
            // returned by getStatus, which is never null.
            return (AppResources.getDrawable(itemView.getContext(), getDrawableIDForStatus(getStatus())));
        }

        //==== User Actions =====================

        protected void onInfoButtonTapped() {
            // The alert uses the row name as its title and the info text as its message, and has a
            // single OK button.
            DialogManager.presentAlert(getName(), //title
                                       getInfoText(), //message
                                       null,
                                       new Dialogs.Button(itemView.getContext(), R.string.general_ok),
                                       null
            );
        }

        protected void onTapped() {
            // Nothing happens on tap until a row has been bound and has set an action.
            final Blocks.BlockWithObject<ItemHolder> actionBlock = getAction();

            if (actionBlock != null) {
                actionBlock.execute(this);
            }
        }

        //==== Layout ===========================

        public void onUpdateLayout() {
            Context context = itemView.getContext();
            LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();
            // The selection color is only looked up in focusable mode. Otherwise it stays null,
            // and no focused drawable is built.
            Integer selectionColor = (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) ? layoutResourcesFactory.getCustomerQueueSelectionFocusedBackgroundColor(context) : null;
            Integer separatorColor = layoutResourcesFactory.getCustomerQueueSelectionSeparatorColor(context);

            Integer textColor = null;

            // If the text color lookup fails, the failure is logged and the color stays null,
            // while the separator, icon and focus background are still applied.
            try {
                textColor = layoutResourcesFactory.getTextColor(context);
            } catch (NullPointerException | Resources.NotFoundException exception) {
                final String errorMessage = "Failed to get text color.";

                Logger.logError(this, errorMessage, exception);
            }

            // Each holder styled here gets its own drawable, while the adapter's
            // onUpdateLayout(RecyclerView) shares one drawable among all visible holders.
            Drawable focusedDrawable = (selectionColor != null) ? CustomerAssistanceQueueSelectionAdapter.newFocusedBackgroundDrawable(context, selectionColor) : null;

            onUpdateLayout(textColor,
                           separatorColor,
                           layoutResourcesFactory.getInfoIconForCustomerAssistanceQueueSelectionScreen(context),
                           focusedDrawable
            );
        }

        public void onUpdateLayout(Integer textColor, Integer separatorColor, Drawable infoIcon, Drawable focusedBackgroundDrawable) {
            // The setter calls syncFocusedBackground, so an item that already has focus shows the
            // new drawable right away.
            setFocusedBackgroundDrawable(focusedBackgroundDrawable);

            Views.setImageDrawable(getInfoButton(), infoIcon);
            Views.setTextColor(getNameLabel(), textColor);
            Views.setViewBackground(getSeparator(), separatorColor);
        }

        //==== Preparation ======================

        protected ImageButton prepareInfoButton(final ImageButton button) {
            if (button == null) {
                return (null);
            }

            // The listener reaches the holder only through a weak reference and does nothing once
            // that reference has been cleared.
            final WeakReference<ItemHolder> _self = new WeakReference<>(this);

            button.setOnClickListener((v) -> {
                            ItemHolder self = _self.get();

                            if (self != null) {
                                self.onInfoButtonTapped();
                            }
                    }
            );

            return (button);
        }

        protected void prepareItemView(final View itemView) {
            // Both listeners below use the same weak reference to the holder, so neither keeps the
            // holder reachable by itself.
            final WeakReference<ItemHolder> _self = new WeakReference<>(this);

            itemView.setOnClickListener((v) -> {
                            ItemHolder self = _self.get();

                            if (self != null) {
                                self.onTapped();
                            }
                    }
            );

            // Focus changes are only watched in focusable mode, which matches the early return in
            // syncFocusedBackground.
            if (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {
                itemView.setOnFocusChangeListener((v, hasFocus) -> {
                                ItemHolder self = _self.get();

                                if (self != null) {
                                    self.syncFocusedBackground();
                                }
                        }
                );
            }
        }

        //==== Update ===========================

        protected void syncFocusedBackground() {
            if (!AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {
                return;
            }

            final View itemView = this.itemView;

            // The focused drawable is shown while the item has focus; otherwise the background is
            // set to null, so an unfocused row has no background.
            Views.setViewBackground(itemView, (itemView.hasFocus()) ? getFocusedBackgroundDrawable() : null);
        }

        protected void syncInfoButtonVisibility() {
            // The check is on the current text, so binding an expert with null info text hides a
            // button that a group bound earlier had shown.
            Views.setViewVisibility(getInfoButton(), (!Strings.isNullOrEmptyString(getInfoText())) ? View.VISIBLE : View.GONE);
        }

        protected void syncNameLabel() {
            Views.setText(getNameLabel(), getName());
        }

        protected void syncStatusImageView() {
            Views.setImageDrawable(getStatusImageView(), loadStatusImage());
        }

        protected void syncVoiceCommand() {
            // Without WearML the command is stored but never registered or removed.
            if (!AppGlobals.SMARTGLASSES_WEARML_READY) {
                return;
            }

            final String voiceCommand = getVoiceCommand();

            // An empty or null command unregisters the item view, so a command left from an
            // earlier bind of this holder does not stay active.
            if (Strings.isNullOrEmptyString(voiceCommand)) {
                WearML.unregisterVoiceCommand(itemView);
            }
            else {
                WearML.registerVoiceCommand(itemView, voiceCommand);
            }
        }
    }

    /**
     * Holder for a section header. Its spacer adds height above every header except the one at
     * adapter position 0.
     */
    protected static class HeaderHolder extends ViewHolder
    {
        //==== Instance Variables ===========

        private boolean _firstRow;
        /**
         * The spacer is either GONE or INVISIBLE and never VISIBLE, so it only takes space and
         * never draws anything.
         */
        private WeakReference<Space> _rowHeightIncreaser;
        private String _title;
        private WeakReference<TextView> _titleLabel;

        //================================================================================
        // Getters & Setters
        //================================================================================

        public boolean isFirstRow() {
            return (_firstRow);
        }

        public void setFirstRow(boolean isFirstRow) {
            // The early return skips a visibility change when the flag is unchanged. The flag
            // starts false, and the constructor syncs explicitly, so a new header's spacer starts
            // INVISIBLE.
            if (_firstRow == isFirstRow) {
                return;
            }

            _firstRow = isFirstRow;

            syncRowHeightIncreaserVisibility();
        }

        public String getTitle() {
            return (_title);
        }

        public void setTitle(String title) {
            // Titles are compared with areObjectsEqual, so null and equal titles skip the label
            // update.
            if (Utilities.areObjectsEqual(_title, title)) {
                return;
            }

            _title = title;

            syncTitleLabel();
        }

        //==== Private ==========================

        protected Space getRowHeightIncreaser() {
            return (Utilities.unwrapObject(_rowHeightIncreaser));
        }

        protected void setRowHeightIncreaser(Space space) {
            _rowHeightIncreaser = Utilities.weakWrapObject(space);
        }

        protected TextView getTitleLabel() {
            return (Utilities.unwrapObject(_titleLabel));
        }

        protected void setTitleLabel(final TextView label) {
            _titleLabel = Utilities.weakWrapObject(label);
        }

        //================================================================================
        // Overridden Methods
        //================================================================================

        //==== Constructors =====================

        public HeaderHolder(View itemView) {
            super(itemView);

            setRowHeightIncreaser((Space) itemView.findViewById(R.id.row_height_increaser));

            setTitleLabel((TextView) itemView.findViewById(R.id.title_label));

            // These calls give a new header the default state: the spacer takes space and the
            // label shows the null title.
            syncRowHeightIncreaserVisibility();
            syncTitleLabel();

            onUpdateLayout();
        }

        //================================================================================
        // Private Methods
        //================================================================================

        //==== Layout ===========================

        public void onUpdateLayout() {
            Context context = itemView.getContext();
            LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

            Integer textColor = null;

            try {
                // As in the item holder, a failed text color lookup is logged and the label keeps
                // its color, because a null color is passed on.
                textColor = layoutResourcesFactory.getTextColor(context);
            } catch (NullPointerException | Resources.NotFoundException exception) {
                final String errorMessage = "Failed to get text color.";

                Logger.logError(this, errorMessage, exception);
            }

            onUpdateLayout(textColor);
        }

        public void onUpdateLayout(Integer textColor) {
            Views.setTextColor(getTitleLabel(), textColor);
        }

        //==== Update ===========================

        protected void syncRowHeightIncreaserVisibility() {
            // The first row gets GONE and adds no height, and later headers get INVISIBLE, which
            // keeps the gap. For example, with two groups the groups header at position 0 has no
            // gap, and the experts header at position 3 keeps one.
            Views.setViewVisibility(getRowHeightIncreaser(), (isFirstRow()) ? View.GONE : View.INVISIBLE);
        }

        protected void syncTitleLabel() {
            Views.setText(getTitleLabel(), getTitle());
        }
    }

    /**
     * Common base for the two holder kinds. It adds no behaviour and is abstract, so only
     * HeaderHolder and ItemHolder are created.
     */
    protected static abstract class ViewHolder extends RecyclerView.ViewHolder
    {
        //================================================================================
        // Overridden Methods
        //================================================================================

        //==== Constructors =====================

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the expert or group whose row was tapped, together with the adapter that showed it.
     * The calls come from the item's click listener.
     */
    public static interface Delegate
    {
        public void onExpertSelected(
                final CustomerAssistanceQueueSelectionAdapter adapter,
                final AssistanceQueueListsData.Expert expert
        );

        public void onGroupSelected(
                final CustomerAssistanceQueueSelectionAdapter adapter,
                final AssistanceQueueListsData.Group group
        );
    }

    //==== Constants ========================

    private static final int VIEW_HOLDER_TYPE_HEADER = 0;
    private static final int VIEW_HOLDER_TYPE_ITEM = 1;

    //==== Instance Variables ===========

    private WeakReference<Delegate> _delegate;
    /**
     * The live row list that the adapter methods read. updateRows changes it only in the operation
     * it posts to the main queue, where it replaces the contents in place.
     */
    private final List<Row> _rows = new ArrayList<Row>();

    /**
     * Because the queue is serial, row rebuilds run one at a time in the order they were queued.
     * The queue is named after the runtime class.
     */
    private final OperationQueue _updateQueue = OperationQueue.newSerialQueue(getClass().getSimpleName() + ".updateQueue");

    //================================================================================
    // Getters & Setters
    //================================================================================

    //==== Public ===========================

    //==== General ==========================

    public Delegate getDelegate() {
        return (Utilities.unwrapObject(_delegate));
    }

    public void setDelegate(Delegate delegate) {
        _delegate = Utilities.weakWrapObject(delegate);
    }

    //==== Private ==========================

    protected List<Row> getRows() {
        return (_rows);
    }

    protected OperationQueue getUpdateQueue() {
        return (_updateQueue);
    }

    //================================================================================
    // Public Methods
    //================================================================================

    //==== Search ===========================

    public boolean isValidExpert(final AssistanceQueueListsData.Expert expert, final String searchString) {
        // A case-insensitive substring match on the full name, so "ann" matches an expert named
        // "Joanna Smith".
        return (expert.getFullName().toLowerCase().contains(searchString.toLowerCase()));
    }

    public boolean isValidGroup(final AssistanceQueueListsData.Group group, final String searchString) {
        // The search string is lowercased once and reused for both the name check and the info
        // text check.
        String lowerCasedString = searchString.toLowerCase();

        // A group matches on its name or on its info text, and a null info text counts as no
        // match.
        return (group.name.toLowerCase().contains(lowerCasedString) || ((group.infoText != null) && group.infoText.toLowerCase().contains(lowerCasedString)));
    }

    //==== Rows =============================

    public void updateRows(final List<AssistanceQueueListsData.Group> groups, final List<AssistanceQueueListsData.Expert> experts, final String searchString) {
        // The input lists are copied on the calling thread, so the background work is not affected
        // when the caller changes them later. A null or empty list becomes an empty list.
        final List<AssistanceQueueListsData.Expert> newExperts = (Utilities.isNullOrEmptyList(experts)) ? Collections.<AssistanceQueueListsData.Expert>emptyList() : new ArrayList<AssistanceQueueListsData.Expert>(experts);
        final List<AssistanceQueueListsData.Group> newGroups = (Utilities.isNullOrEmptyList(groups)) ? Collections.<AssistanceQueueListsData.Group>emptyList() : new ArrayList<AssistanceQueueListsData.Group>(groups);

        // A null or empty search string turns filtering off, and every entry is listed.
        final boolean isSearchModeActive = !Strings.isNullOrEmptyString(searchString);
        // The operation holds the adapter only weakly, so an adapter that is collected before the
        // operation runs makes it return without doing anything.
        final WeakReference<CustomerAssistanceQueueSelectionAdapter> _thisAdapterWeak = new WeakReference<CustomerAssistanceQueueSelectionAdapter>(this);
        // The operation does not exist yet when its block is created, so the hook gives the block
        // its own operation, set below, to check for cancellation.
        final Hook<Operation> _hook = new Hook<>();

        final Operation operation = new BlockOperation(() ->
                {
                    final CustomerAssistanceQueueSelectionAdapter adapter = _thisAdapterWeak.get();
                    final Operation currentOperation = _hook.get();

                    // A cancelled operation returns before doing any work, so the rows stay as
                    // they are.
                    if ((adapter == null) || Operation.isOperationCanceled(currentOperation)) {
                        return;
                    }

                    final int expertCount = newExperts.size();
                    final int groupCount = newGroups.size();
                    // The capacity is only a starting size. The list can hold up to two headers on
                    // top of all the entries.
                    final List<Row> newRows = new ArrayList<Row>(expertCount + groupCount + 1);
                    final Collator collator = Collator.getInstance();

                    // PRIMARY strength compares base letters only, so case and accent differences
                    // are ignored; for example, "émile" and "Emile" sort as equal.
                    collator.setStrength(Collator.PRIMARY);

                    // The groups section is built first, so when both sections are present it
                    // comes before the experts section.
                    if (groupCount > 0) {
                        final List<Row> groupRows = new ArrayList<Row>(groupCount);

                        for (final AssistanceQueueListsData.Group group: newGroups) {
                            if (isSearchModeActive) {
                                if (adapter.isValidGroup(group, searchString)) {
                                    groupRows.add(Row.newGroupRow(group));
                                }
                            }
                            else {
                                groupRows.add(Row.newGroupRow(group));
                            }
                        }

                        // A header is only added when at least one group passed the filter, so an
                        // empty section shows no header.
                        if (groupRows.size() > 0) {
                            newRows.add(Row.newHeaderRow(AppRoot.getSharedContext().getString(R.string.av_queue_selection_header_groups)));

                            // Group rows are sorted by name with the collator before they are
                            // appended after their header.
                            Collections.sort(groupRows, (Row left, Row right) -> {
                                        final AssistanceQueueListsData.Group leftGroup = ((GroupRow) left).getGroup();
                                        final AssistanceQueueListsData.Group rightGroup = ((GroupRow) right).getGroup();
                                        final int compareResult = collator.compare(leftGroup.name, rightGroup.name);

                                        return (compareResult);
                                    }
                            );

                            newRows.addAll(groupRows);
                        }

                        // Cancellation is checked after each phase, so a superseded update stops
                        // early instead of finishing its diff.
                        if (Operation.isOperationCanceled(currentOperation)) {
                            return;
                        }
                    }

                    if (expertCount > 0) {
                        final List<Row> expertRows = new ArrayList<Row>(expertCount);

                        for (final AssistanceQueueListsData.Expert expert: newExperts) {
                            if (isSearchModeActive) {
                                if (adapter.isValidExpert(expert, searchString)) {
                                    expertRows.add(Row.newExpertRow(expert));
                                }
                            }
                            else {
                                expertRows.add(Row.newExpertRow(expert));
                            }
                        }

                        if (expertRows.size() > 0) {
                            newRows.add(Row.newHeaderRow(AppRoot.getSharedContext().getString(R.string.av_queue_selection_header_experts)));

                            // Experts are sorted by last name and then by first name, so Ann Doe
                            // comes before Bob Doe, who comes before Al Smith.
                            Collections.sort(expertRows, (Row left, Row right) -> {
                                        final AssistanceQueueListsData.Expert leftExpert = ((ExpertRow) left).getExpert();
                                        final AssistanceQueueListsData.Expert rightExpert = ((ExpertRow) right).getExpert();
                                        int compareResult = collator.compare(leftExpert.lastName, rightExpert.lastName);

                                        if (compareResult == 0) {
                                            compareResult = collator.compare(leftExpert.firstName, rightExpert.firstName);
                                        }

                                        return (compareResult);
                                    }
                            );

                            newRows.addAll(expertRows);
                        }

                        if (Operation.isOperationCanceled(currentOperation)) {
                            return;
                        }
                    }

                    final List<Row> oldRows = new ArrayList<Row>();
                    // Both steps that touch the live row list are posted to the main queue, with
                    // true passed as the second argument.
                    final OperationQueue mainQueue = OperationQueue.getMainQueue();

                    mainQueue.addOperation(() -> {
                                // The current rows are copied on the main queue, where the list is
                                // replaced, so the diff below works from this copy rather than
                                // from the live list.
                                oldRows.addAll(adapter.getRows());
                            },
                            true);

                    if (Operation.isOperationCanceled(currentOperation)) {
                        return;
                    }

                    // The diff is computed off the main thread, between the copied old rows and
                    // the newly built rows.
                    final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback()
                            {
                                //================================================================================
                                // Getters & Setters
                                //================================================================================

                                @Override
                                public int getOldListSize() {
                                    return (oldRows.size());
                                }

                                @Override
                                public int getNewListSize() {
                                    return (newRows.size());
                                }

                                //================================================================================
                                // Public Methods
                                //================================================================================

                                @Override
                                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                                    final Row newRow = newRows.get(newItemPosition);
                                    final Row oldRow = oldRows.get(oldItemPosition);
                                    int newViewType = newRow.getViewType();
                                    int oldViewType = oldRow.getViewType();

                                    // Rows of different view types are never the same item.
                                    // Headers are matched by title, experts by email and groups by
                                    // identifier.
                                    if (newViewType != oldViewType) {
                                        return (false);
                                    }
                                    else if (newViewType == VIEW_HOLDER_TYPE_HEADER) {
                                        return ((newRow instanceof HeaderRow) && (oldRow instanceof HeaderRow) && Utilities.areObjectsEqual(((HeaderRow) newRow).getTitle(),
                                                                                                                                            ((HeaderRow) oldRow).getTitle()
                                        ));
                                    }
                                    else if ((newRow instanceof ExpertRow) && (oldRow instanceof ExpertRow)) {
                                        return (Utilities.areObjectsEqual(((ExpertRow) newRow).getExpert().email,
                                                                          ((ExpertRow) oldRow).getExpert().email)
                                        );
                                    }
                                    else if ((newRow instanceof GroupRow) && (oldRow instanceof GroupRow)) {
                                        return (Utilities.areObjectsEqual(((GroupRow) newRow).getGroup().identifier,
                                                                          ((GroupRow) oldRow).getGroup().identifier)
                                        );
                                    }

                                    // Any other pairing, such as an expert row against a group
                                    // row, counts as a different item.
                                    return (false);
                                }

                                @Override
                                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                                    final Row newRow = newRows.get(newItemPosition);
                                    final Row oldRow = oldRows.get(oldItemPosition);

                                    if (newRow.getViewType() == VIEW_HOLDER_TYPE_HEADER) {
                                        // A header must also keep its position for its contents to
                                        // count as unchanged. A moved header is rebound, which can
                                        // update its first-row spacer; for example, when a search
                                        // removes every group, the experts header moves to
                                        // position 0 and its gap must be hidden.
                                        return ((newItemPosition == oldItemPosition) && (newRow instanceof HeaderRow) && (oldRow instanceof HeaderRow) && Utilities.areObjectsEqual(((HeaderRow) newRow).getTitle(),
                                                                                                                                                                                     ((HeaderRow) oldRow).getTitle()
                                        ));
                                    }
                                    else if ((newRow instanceof ExpertRow) && (oldRow instanceof ExpertRow)) {
                                        // Experts and groups compare as unchanged only when their
                                        // objects are equal under Utilities.areObjectsEqual, so a
                                        // status change causes a rebind.
                                        return (Utilities.areObjectsEqual(((ExpertRow) newRow).getExpert(),
                                                                          ((ExpertRow) oldRow).getExpert())
                                        );
                                    }
                                    else if ((newRow instanceof GroupRow) && (oldRow instanceof GroupRow)) {
                                        return (Utilities.areObjectsEqual(((GroupRow) newRow).getGroup(),
                                                                          ((GroupRow) oldRow).getGroup())
                                        );
                                    }

                                    return (false);
                                }
                            }
                    );

                    if (Operation.isOperationCanceled(currentOperation)) {
                        return;
                    }

                    // The row list is replaced and the diff is dispatched in the same main-queue
                    // step, so the item count RecyclerView sees matches the notifications it
                    // receives.
                    mainQueue.addOperation(() -> {
                                final List<Row> rows = adapter.getRows();

                                Utilities.replaceItemsInList(rows, newRows);
                                result.dispatchUpdatesTo(adapter);
                            },
                            true);
                }
        );

        // The hook is set before the operation is queued, so the block always finds its own
        // operation.
        _hook.set(operation);

        operation.setCompletion(() ->
                {
                    // The completion clears the hook, so it no longer references the finished
                    // operation.
                    _hook.set(null);
                }
        );

        OperationQueue updateQueue = getUpdateQueue();
        // Every earlier update is cancelled before the new one is added. A running block notices
        // the cancellation at its next check, so only the latest update reaches the list.
        updateQueue.cancelAllOperations();
        updateQueue.addOperation(operation);
    }

    //==== Layout ===========================

    public void onUpdateLayout(final RecyclerView listView) {
        // The call is ignored unless the given list currently shows this adapter.
        if ((listView == null) || (listView.getAdapter() != this)) {
            return;
        }

        // A null range means there is no LinearLayoutManager or no visible position, and then
        // nothing is restyled.
        Range visibleRange = findVisibleItemPositions(listView);

        if (visibleRange == null) {
            return;
        }

        Context context = listView.getContext();
        LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();
        Integer selectionColor = (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) ? layoutResourcesFactory.getCustomerQueueSelectionFocusedBackgroundColor(context) : null;
        Integer separatorColor = layoutResourcesFactory.getCustomerQueueSelectionSeparatorColor(context);
        Drawable focusedDrawable;

        Integer textColor = null;

        try {
            // A failed text color lookup is logged, and the null color is still passed to every
            // visible holder along with the other values.
            textColor = layoutResourcesFactory.getTextColor(context);
        } catch (NullPointerException | Resources.NotFoundException exception) {
            final String errorMessage = "Failed to get text color.";

            Logger.logError(this, errorMessage, exception);
        }

        final int firstIndex = visibleRange.location;

        // One focused drawable is built here and shared by every visible item holder; it is null
        // outside focusable mode.
        focusedDrawable = (selectionColor != null) ? newFocusedBackgroundDrawable(context, selectionColor) : null;

        for (int i = 0; i < visibleRange.length; ++i) {
            // Only positions in the visible range are visited, and a position with no holder gives
            // null, which neither branch below matches.
            ViewHolder holder = Utilities.filterByType(listView.findViewHolderForAdapterPosition(firstIndex + i), ViewHolder.class);

            // Header holders only take the text color, while item holders also get the separator
            // color, the info icon and the focused background.
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).onUpdateLayout(textColor);
            }
            else if (holder instanceof ItemHolder) {
                ((ItemHolder) holder).onUpdateLayout(textColor, separatorColor, layoutResourcesFactory.getInfoIconForCustomerAssistanceQueueSelectionScreen(context), focusedDrawable);
            }
        }
    }

    //==== Private ==========================

    private static Drawable newFocusedBackgroundDrawable(Context context, int color) {
        // Builds an unfilled rectangle outline: the STROKE style draws only the border, with a
        // width of 2 points converted to pixels.
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        Paint paint = drawable.getPaint();

        paint.setColor(color);
        paint.setStrokeWidth(Utilities.getPixelsFromPoints(context, 2.0f));
        paint.setStyle(Paint.Style.STROKE);

        return (drawable);
    }

    //================================================================================
    // RecyclerView.Adapter Methods
    //================================================================================

    @Override
    public int getItemCount() {
        // The count comes from the live rows, which change only on the main queue together with
        // the dispatched diff.
        return (getRows().size());
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read from the row itself, so header rows get HeaderHolders and expert
        // and group rows get ItemHolders.
        return (getRows().get(position).getViewType());
    }

    //==== View Holder ======================

    public void onBindViewHolder(HeaderHolder holder, final HeaderRow row, final boolean firstRow) {
        // The first-row flag is applied before the title, and each setter only updates its view
        // when the value changes.
        holder.setFirstRow(firstRow);
        holder.setTitle(row.getTitle());
    }

    public void onBindViewHolder(ItemHolder holder, final ExpertRow row) {
        final AssistanceQueueListsData.Expert expert = row.getExpert();

        // Experts have no info text, so their info button is hidden. The label shows the name
        // built by getFullNameByLastName, while the voice command uses getFullName.
        holder.setInfoText(null);
        holder.setName(expert.getFullNameByLastName());
        holder.setStatus(expert.status);
        holder.setVoiceCommand(expert.getFullName());

        final WeakReference<CustomerAssistanceQueueSelectionAdapter> weakAdapter = new WeakReference<CustomerAssistanceQueueSelectionAdapter>(this);

        // The action captures the bound expert and reaches the adapter weakly, so a tap after the
        // adapter has been collected does nothing.
        holder.setAction((actionable) -> {
                    final CustomerAssistanceQueueSelectionAdapter weakAdapterReference = weakAdapter.get();

                    if (weakAdapterReference != null) {
                        weakAdapterReference.notifyDelegateExpertSelected(expert);
                    }
                }
        );
    }

    public void onBindViewHolder(ItemHolder holder, final GroupRow row) {
        final AssistanceQueueListsData.Group group = row.getGroup();
        final String groupName = group.name;

        // Groups pass their info text, so a group with info text shows the info button and one
        // without it hides the button.
        holder.setInfoText(group.infoText);
        holder.setName(groupName);
        holder.setStatus(group.status);
        holder.setVoiceCommand(groupName);

        final WeakReference<CustomerAssistanceQueueSelectionAdapter> weakAdapter = new WeakReference<CustomerAssistanceQueueSelectionAdapter>(this);

        // As for experts, the tap action captures the bound group and calls the delegate only
        // while the adapter is still reachable.
        holder.setAction((actionable) -> {
                    final CustomerAssistanceQueueSelectionAdapter weakAdapterReference = weakAdapter.get();

                    if (weakAdapterReference != null) {
                        weakAdapterReference.notifyDelegateGroupSelected(group);
                    }
                }
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Row row = getRows().get(position);

        // Only matching holder and row kinds are bound; any other pairing leaves the holder as it
        // was.
        if (holder instanceof HeaderHolder) {
            if (row instanceof HeaderRow) {
                // Only the header at adapter position 0 is flagged as the first row and loses the
                // spacer gap.
                onBindViewHolder((HeaderHolder) holder, (HeaderRow) row, (position == 0));
            }
        }
        else if (holder instanceof ItemHolder) {
            if (row instanceof ExpertRow) {
                onBindViewHolder((ItemHolder) holder, (ExpertRow) row);
            }
            else if (row instanceof GroupRow) {
                onBindViewHolder((ItemHolder) holder, (GroupRow) row);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot set to false, as RecyclerView requires, because it
        // adds the views itself.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_HOLDER_TYPE_HEADER:
                return (new HeaderHolder(inflater.inflate(R.layout.row_customer_assistance_queue_selection_header, parent, false)));
            case VIEW_HOLDER_TYPE_ITEM:
                return (new ItemHolder(inflater.inflate(R.layout.row_customer_assistance_queue_selection_item, parent, false)));
            default: {
                // Any view type other than the two constants is rejected with an exception.
                throw new IllegalStateException("Unsupported view type!");
            }
        }
    }

    //================================================================================
    // Protected Methods
    //================================================================================

    protected void notifyDelegateExpertSelected(final AssistanceQueueListsData.Expert expert) {
        // The delegate reference is weak, so it is read again for each selection and the selection
        // is skipped if it is gone.
        Delegate delegate = getDelegate();

        if (delegate != null) {
            delegate.onExpertSelected(this, expert);
        }
    }

    protected void notifyDelegateGroupSelected(final AssistanceQueueListsData.Group group) {
        Delegate delegate = getDelegate();

        if (delegate != null) {
            delegate.onGroupSelected(this, group);
        }
    }

    //================================================================================
    // Private Methods
    //================================================================================

    private Range findVisibleItemPositions(final RecyclerView listView) {
        // Only a LinearLayoutManager can report visible positions here; with any other layout
        // manager the method returns null.
        LinearLayoutManager layoutManager = Utilities.filterByType(listView.getLayoutManager(), LinearLayoutManager.class);

        if (layoutManager == null) {
            return (null);
        }

        int firstIndex = layoutManager.findFirstVisibleItemPosition();

        if (firstIndex == RecyclerView.NO_POSITION) {
            return (null);
        }

        int lastIndex = layoutManager.findLastVisibleItemPosition();

        if (lastIndex == RecyclerView.NO_POSITION) {
            return (null);
        }

        // The two ends are swapped if they come back in reverse order, so the range always starts
        // at the lower position.
        if (firstIndex > lastIndex) {
            int temporaryIndex = firstIndex;

            firstIndex = lastIndex;
            lastIndex = temporaryIndex;
        }

        // The range holds a start and a count, both ends included; for example, visible positions
        // 3 to 7 give Range(3, 5).
        return (new Range(firstIndex, lastIndex - firstIndex + 1));
    }
}
