/*
 * Shows the list a customer picks an assistance queue from, using three kinds of row: queue
 * headers, section headers, and item rows that show either a queue expert or a session. The row
 * kind comes from each entry's viewType in the items list. Rebuilds go through enqueueUpdate,
 * which cancels pending operations on the named queue and adds a QueueSelectionOperation that is
 * given this adapter. One shared Insets value is pushed to each holder on bind, and setState also
 * pushes a new value to the holders on screen. The fragment and the RecyclerView are held through
 * weak references.
 */
package com.dorvano.client.layout.adapters;

import androidx.core.graphics.Insets;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.ImageRowBinding;
import com.dorvano.client.databinding.RowHeightBinding;
import com.dorvano.client.databinding.TitleTextBinding;
import com.dorvano.client.layout.fragments.customer.CustomerFragment;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.SessionData;
import com.dorvano.data.TextRange;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class QueueSelectionAdapter extends RecyclerView.Adapter {
    
    private static final String LOG_TAG = "CustomerAssistanceQueueSelectionAdapter";
    
    /**
     * Item clicks do not use this field: they get a weak reference to the adapter itself, passed
     * to ResultConsumer.
     */
    private WeakReference<CustomerFragment> fragmentRef;
    private WeakReference<RecyclerView> recyclerRef;
    /**
     * The insets shared by all holders start as Insets.NONE, so a first setState with NONE does
     * nothing.
     */
    private Insets state = Insets.NONE;
    private final List<AdapterItem> items = new ArrayList<>();
    /**
     * Runs the QueueSelectionOperation rebuilds; enqueueUpdate cancels whatever this queue holds
     * before adding the next one.
     */
    private final OperationQueue queue = OperationQueue.n(1, 
                                                          "CustomerAssistanceQueueSelectionAdapter.updateQueue");
    
    
    
    /**
     * Builds a rectangle that draws only its outline. The paint is set to STROKE, with a width of
     * 2 points turned into pixels for the given context, so just the border appears in the given
     * color.
     */
    public static ShapeDrawable createBorderDrawable(Context ctx, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        Paint paint = drawable.getPaint();
        paint.setColor(color);
        paint.setStrokeWidth(Utilities.getPixelsFromPoints(ctx, 2f));
        paint.setStyle(Paint.Style.STROKE);
        return drawable;
    }
    
    /**
     * Returns the live list, not a copy, so what is done to it is what getItemCount and
     * onBindViewHolder see.
     */
    public static List getItems(QueueSelectionAdapter obj) {
        return obj.items;
    }
    
    /**
     * Returns the visible positions as a TextRange of start and length, or null when no
     * LinearLayoutManager is found or either end is NO_POSITION. Both ends are put in order before
     * the length is taken: first 3 and last 7 give start 3 and length 5.
     */
    public static TextRange getVisibleRange(RecyclerView rv) {
        LinearLayoutManager layoutManager = Utilities.castOrNull(LinearLayoutManager.class, 
                                                                              rv.getLayoutManager());
        TextRange range = null;
        if (layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION) {
                int last = layoutManager.findLastVisibleItemPosition();
                if (last != RecyclerView.NO_POSITION) {
                    int start = first <= last ? first : last;
                    int end = first <= last ? last : first;
                    int len = end - start + 1;
                    range = new TextRange(start, len);
                }
            }
        }
        return range;
    }
    
    
    
    public final RecyclerView getRecyclerView() {
        return Utilities.unwrapObject(recyclerRef);
    }
    
    public final void setFragment(CustomerFragment fragment) {
        fragmentRef = Utilities.weakWrapObject(fragment);
    }
    
    /**
     * Only a different value does any work. The insets are stored for later binds, then each
     * visible position's holder that is a StatefulViewHolder gets a SelectionAction carrying them.
     * Holders off screen take the value in onBindViewHolder.
     */
    public final void setState(Insets state) {
        if (!this.state.equals(state)) {
            this.state = state;
            RecyclerView rv = getRecyclerView();
            if (rv != null) {
                TextRange range = getVisibleRange(rv);
                if (range != null) {
                    int start = range.location;
                    for (int offs = 0; offs < range.length; ++offs) {
                        int idx = start + offs;
                        // A position with no laid-out holder gives null here.
                        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(idx);
                        SelectionAction stateChange = new SelectionAction(0, state);
                        Utilities.ifLet(Utilities.castOrNull(StatefulViewHolder.class, 
                                                           holder), 
                                                 stateChange, 
                                                 null);
                    }
                }
            }
        }
    }
    
    public final void setRecyclerView(RecyclerView inst) {
        recyclerRef = Utilities.weakWrapObject(inst);
    }
    
    /**
     * Cancels pending operations first, so the new QueueSelectionOperation carrying the five
     * arguments is the latest request queued.
     */
    public final void enqueueUpdate(String obj, String color, List context, List array, String pattern) {
        OperationQueue queue = this.queue;
        queue.cancelAllOperations();
        queue.addOperation(new QueueSelectionOperation(this, obj, color, context, array, pattern), false);
    }
    
    @Override
    public final int getItemCount() {
        return items.size();
    }
    
    /**
     * The type is read from the entry itself and must be 0, 1 or 2 to pass onCreateViewHolder.
     */
    @Override
    public final int getItemViewType(int index) {
        AdapterItem item = items.get(index);
        return item.viewType;
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        int initialState = StatefulViewHolder.INITIAL_STATE;
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        StatefulViewHolder holder = null;
        // Type 0 gives a queue header, 1 a section header and 2 an item row; any other type throws
        // IllegalStateException.
        switch (type) {
            case 0: {
                TitleTextBinding binding = (TitleTextBinding) DataBindingUtil.inflate(inflater, 
                                                                                       R.layout.customer_assistance_queue_selection_row_header, 
                                                                                       parent, 
                                                                                       false);
                holder = new QueueHeaderViewHolder(binding);
                break;
            }
            case 1: {
                RowHeightBinding binding = (RowHeightBinding) DataBindingUtil.inflate(inflater, 
                                                                                          R.layout.customer_assistance_queue_selection_row_section_header, 
                                                                                          parent, 
                                                                                          false);
                holder = new SectionHeaderHolder(binding);
                break;
            }
            case 2: {
                ImageRowBinding binding = (ImageRowBinding) DataBindingUtil.inflate(inflater, 
                                                                                             R.layout.customer_assistance_queue_selection_row_section_item, 
                                                                                             parent, 
                                                                                             false);
                holder = new QueueItemViewHolder(binding);
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported view type!");
            }
        }
        return holder;
    }
    
    public final CustomerFragment getFragment() {
        return Utilities.unwrapObject(fragmentRef);
    }
    
    public final Insets getState() {
        return state;
    }
    
    /**
     * Each holder gets the shared insets first, then is filled according to both the holder class
     * and the entry class. A pairing that does not match leaves the holder's content as it was. An
     * expert row uses the expert's subtitle as its title and its display name as its tooltip, with
     * the subtitle cleared. A session row uses the session name as its title and tooltip, and the
     * session's subtitle.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder hldr, int idx) {
        StatefulViewHolder holder = (StatefulViewHolder) hldr;
        AdapterItem item = items.get(idx);
        holder.setState(state);
        if (holder instanceof QueueHeaderViewHolder) {
            QueueHeaderViewHolder header = (QueueHeaderViewHolder) holder;
            if (item instanceof HeaderItem) {
                HeaderItem headerItem = (HeaderItem) item;
                header.setTitle(headerItem.title);
                header.setSubtitle(headerItem.subtitle);
            }
        } else if (holder instanceof SectionHeaderHolder) {
            SectionHeaderHolder header = (SectionHeaderHolder) holder;
            if (item instanceof SectionItem) {
                SectionItem sectionItem = (SectionItem) item;
                header.setHideIndicator(sectionItem.collapsed);
                header.setHeaderText(sectionItem.label);
            }
        } else if (holder instanceof QueueItemViewHolder) {
            QueueItemViewHolder participant = (QueueItemViewHolder) holder;
            if (item instanceof ParticipantItem) {
                AssistanceQueueExpert mem = ((ParticipantItem) item).participant;
                participant.setSubtitle(null);
                String title = mem.getSubtitle();
                participant.setTitle(title);
                participant.setStatus(mem.availability);
                participant.setTooltip(mem.getDisplayName());
                // The click handler holds the adapter weakly; its third argument is 0 for an
                // expert and 1 for a session.
                WeakReference fragRef = new WeakReference<>(this);
                ResultConsumer dispatch = new ResultConsumer(fragRef, mem, 0);
                QueueItemViewHolder.setClickListener(participant, dispatch);
            } else if (item instanceof SessionItem) {
                SessionData session = ((SessionItem) item).session;
                String name = session.name;
                participant.setSubtitle(session.subtitle);
                participant.setTitle(name);
                participant.setStatus(session.status);
                participant.setTooltip(name);
                WeakReference fragRef = new WeakReference<>(this);
                ResultConsumer dispatch = new ResultConsumer(fragRef, session, 1);
                QueueItemViewHolder.setClickListener(participant, dispatch);
            }
        }
    }
}
