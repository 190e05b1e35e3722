/*
 * Feeds a RecyclerView with a chat transcript: messages sorted by date, with a plain String
 * day-title row placed before the first message of each day. setMessages does its work on a
 * private serial queue. It reads the current rows from the main thread, diffs old and new rows by
 * string keys, and applies removals, insertions and changes on the main queue with the matching
 * notify calls. Each row object maps to a view type, and the view type picks one of three holder
 * classes; binding pushes message fields into holder setters, which update their labels at once. A
 * tap on a message view reaches the adapter through the holder's weak owner reference, and the
 * adapter then opens a link dialog or asks the Listener to show a picture.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.utilities.DisplayUtility;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Range;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.data.old.OldCustomer;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.DateFormatFactory;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Dates;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The RecyclerView and the Listener are held only through weak references, so their getters can
 * return null at any time and every caller checks for that.
 */
public class ChatRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The sorted list last applied by setMessages. It is replaced on the main queue in the same
     * operation that rewrites the rows.
     */
    private final List<OldChatMessage> _messages = new ArrayList<>();
    /**
     * A serial queue, so two diff computations never run at once; each setMessages call asks it to
     * cancel work that is still pending.
     */
    private final OperationQueue _messageQueue = OperationQueue.newSerialQueue(getClass().getSimpleName());
    private WeakReference<RecyclerView> _recyclerView;
    /**
     * The rows actually shown: String day titles and OldChatMessage entries in display order. They
     * change only on the main queue, and each change is paired with a notify call so
     * RecyclerView's item counts stay in step.
     */
    private final List<Object> _recyclerData = new ArrayList<>();
    private WeakReference<Listener> _listener;

    private OperationQueue getMessagesQueue() {
        return _messageQueue;
    }

    public List<OldChatMessage> getMessages() {
        // A read-only view of the field rather than a snapshot, so a later replacement of the
        // messages shows through it.
        return Collections.unmodifiableList(_messages);
    }

    public void setMessages(List<OldChatMessage> newMessages) {
        // Plain update: once the rows are applied, the list scrolls to its last row.
        setMessages(newMessages, false);
    }

    /**
     * When scrollingToInfiniteLoad is true, the view scrolls so that the first previously shown
     * message stays in place instead of jumping to the bottom. The Listener is also told whether
     * the update was applied or dropped because nothing changed.
     */
    public void setMessages(List<OldChatMessage> newMessages, boolean scrollingToInfiniteLoad) {
        final List<OldChatMessage> messages;
        // A null list counts as empty, which later removes every row.
        if (newMessages == null) {
            messages = Collections.emptyList();
        } else {
            // Copied so that the sort below and later changes by the caller do not affect each
            // other.
            messages = new ArrayList<>(newMessages);
        }
        final int count = messages.size();
        OperationQueue messagesQueue = getMessagesQueue();
        messagesQueue.cancelAllOperations();
        messagesQueue.addOperation(() -> {
            // Sorts oldest first. Every message needs a non-null date, or compareTo throws.
            Collections.sort(messages, (one, other) -> one.getDate().compareTo(other.getDate()));
            final List<Object> newData = new ArrayList<>(count);
            final List<Object> oldData = new ArrayList<>();
            // The rows may only be read on the main thread. When this already runs on the main
            // thread it reads them directly, because waiting there for a main-queue operation
            // would block the very thread that operation needs.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                oldData.addAll(getRecyclerData());
            } else {
                // Off the main thread, the copy is made by a main-queue operation, and this thread
                // blocks until that copy exists.
                BlockOperation oldDataOperation = new BlockOperation(() -> oldData.addAll(getRecyclerData()));
                OperationQueue.getMainQueue().addOperation(oldDataOperation);
                oldDataOperation.waitUntilFinished();
            }
            // Index lists for the diff: inserted and reloaded use new positions, removed uses old
            // positions. Reloaded means the same view type is rebound; updated means the view type
            // changed. Both reloaded and updated are applied with notifyItemChanged.
            final List<Integer> inserted = new ArrayList<>(count);
            final List<Integer> reloaded = new ArrayList<>(count);
            final List<Integer> removed = new ArrayList<>(count);
            final List<Integer> updated = new ArrayList<>(count);
            final boolean hasScrollTarget;
            final int scrollTarget;
            // With no messages, every old row is marked removed and there is no scroll target; the
            // apply step then clears everything with notifyDataSetChanged.
            if (count == 0) {
                hasScrollTarget = false;
                scrollTarget = 0;
                for (int i = 0; i < oldData.size(); i++) {
                    removed.add(i);
                }
            } else {
                // previousDate is the date of the message that opened the current day section. It
                // is only set when a title is emitted.
                Date previousDate = null;
                Calendar date0 = Calendar.getInstance();
                Calendar date1 = Calendar.getInstance();
                // A long date style is used for titles that are neither today nor yesterday.
                DateFormat dateFormat = DateFormatFactory.newLocalizedDateFormatWithDateStyle(DateFormat.LONG);
                List<String> newKeys = new ArrayList<>(count);
                // Without an attached view there is no context, so every title falls back to the
                // formatted date.
                RecyclerView recyclerView = getRecyclerView();
                Context context;
                if (recyclerView != null) {
                    context = recyclerView.getContext();
                } else {
                    context = null;
                }
                for (Object message : messages) {
                    Date date = ((OldChatMessage) message).getDate();
                    // The first message always opens a section.
                    boolean changedDate = previousDate == null;
                    if (!changedDate) {
                        date0.setTime(previousDate);
                        date1.setTime(date);
                        // Calendar days in the default time zone are compared by era, year and day
                        // of year. For example, messages at 23:50 and 00:10 the next morning
                        // differ in day of year, so a new title row goes in between.
                        changedDate = (date0.get(Calendar.ERA) != date1.get(Calendar.ERA)) ||
                                (date0.get(Calendar.YEAR) != date1.get(Calendar.YEAR)) ||
                                (date0.get(Calendar.DAY_OF_YEAR) != date1.get(Calendar.DAY_OF_YEAR));
                    }
                    if (changedDate) {
                        String title = null;
                        if (context != null) {
                            if (DateUtils.isToday(date.getTime())) {
                                title = context.getString(R.string.general_today);
                            } else {
                                // Shifts a calendar for the current moment back one day and
                                // compares it field by field with the message date. Across a year
                                // boundary the year and day of year both follow the shifted
                                // calendar.
                                Calendar yesterday0 = Calendar.getInstance();
                                yesterday0.setTime(date);
                                Calendar yesterday1 = Calendar.getInstance();
                                yesterday1.add(Calendar.DATE, -1);
                                boolean yesterday = (yesterday0.get(Calendar.ERA) == yesterday1.get(Calendar.ERA)) &&
                                        (yesterday0.get(Calendar.YEAR) == yesterday1.get(Calendar.YEAR)) &&
                                        (yesterday0.get(Calendar.DAY_OF_YEAR) == yesterday1.get(Calendar.DAY_OF_YEAR));
                                if (yesterday) {
                                    title = context.getString(R.string.general_yesterday);
                                }
                            }
                        }
                        if (title == null) {
                            title = dateFormat.format(date);
                        }
                        newData.add(title);
                        // The prefixes keep title keys and message IDs apart. Because a title key
                        // is built from its text, a title that changes wording at the same
                        // position (for instance after midnight) shows up as one removed key and
                        // one new key.
                        newKeys.add("s: " + title);
                        previousDate = date;
                    }
                    newData.add(message);
                    newKeys.add("m: " + ((OldChatMessage) message).getUniqueID());
                }
                // Old keys are built the same way. The rows are only ever filled from newData,
                // which holds just these two types, so oldKeys and oldData share indexes, and the
                // second pass relies on that.
                List<String> oldKeys = new ArrayList<>(oldData.size());
                for (Object data : oldData) {
                    if (data instanceof String) {
                        oldKeys.add("s: " + ((String) data));
                    } else if (data instanceof OldChatMessage) {
                        oldKeys.add("m: " + ((OldChatMessage) data).getUniqueID());
                    }
                }
                boolean scrollTargetFound = false;
                int targetPosition = 0;
                // Collects the old indexes of vanished keys in ascending order. For infinite
                // loading, the scroll target is the new index of the first old message that
                // survives. Example: old [s:Today, m:x] and new [s:Yesterday, m:w, s:Today, m:x]
                // give a target of 3.
                for (int i = 0; i < oldKeys.size(); i++) {
                    String oldKey = oldKeys.get(i);
                    if (!newKeys.contains(oldKey)) {
                        removed.add(i);
                    } else if (!scrollTargetFound && scrollingToInfiniteLoad && oldKey.startsWith("m: ")) {
                        targetPosition = newKeys.indexOf(oldKey);
                        scrollTargetFound = true;
                    }
                }
                // Walks the new keys. A key not seen before either reuses a removed slot at the
                // same index or becomes an insertion.
                for (int i = 0; i < newKeys.size(); i++) {
                    String newKey = newKeys.get(i);
                    if (!oldKeys.contains(newKey)) {
                        // Example: old [s:Yesterday, m:a] and new [s:Today, m:a]. Old index 0 is
                        // removed, and new index 0 is unknown and sits in a removed slot. Both
                        // rows are separators, so index 0 is reloaded and dropped from removed.
                        if (removed.contains(i)) {
                            Object newData_ = newData.get(i);
                            Object oldData_ = oldData.get(i);
                            int newType = getItemViewType(newData_);
                            int oldType = getItemViewType(oldData_);
                            if (newType == oldType) {
                                reloaded.add(i);
                            } else {
                                updated.add(i);
                            }
                            // The Integer cast makes this remove by value, not by position.
                            removed.remove((Integer) i);
                        } else {
                            inserted.add(i);
                        }
                    } else {
                        // A key kept at the same index is rebound only if it is a message whose
                        // state changed, so its status icon refreshes. Other field changes do not
                        // trigger a rebind here.
                        if ((i < oldKeys.size()) && newKey.equals(oldKeys.get(i)) && newKey.startsWith("m: ")) {
                            OldChatMessage newMessage = (OldChatMessage) newData.get(i);
                            OldChatMessage oldMessage = (OldChatMessage) oldData.get(i);
                            if (newMessage.getState() != oldMessage.getState()) {
                                reloaded.add(i);
                            }
                        }
                    }
                }
                hasScrollTarget = scrollTargetFound;
                scrollTarget = targetPosition;
            }
            boolean hasInserted = inserted.size() > 0;
            boolean hasReloaded = reloaded.size() > 0;
            boolean hasRemoved = removed.size() > 0;
            boolean hasUpdated = updated.size() > 0;
            // Nothing differs, so the method returns without touching the main-thread state and
            // only tells the Listener that an infinite-load update was dropped.
            if (!hasInserted && !hasReloaded && !hasRemoved && !hasUpdated) {
                if (scrollingToInfiniteLoad) {
                    OperationQueue.getMainQueue().addOperation(() -> {
                        Listener listener = getListener();
                        if (listener != null) {
                            listener.didAbortUpdatingMessagesWhileFetchingForInfiniteScrolling(ChatRecyclerViewAdapter.this);
                        }
                    });
                }
                return;
            }
            // Everything from here on runs on the main thread, the only place the rows are
            // changed.
            OperationQueue.getMainQueue().addOperation(() -> {
                Logger.logDebug(ChatRecyclerViewAdapter.this, String.format(Locale.US, "Updating data. [inserted = '%d'; removed = '%d'; reloaded = '%d'; updated = '%d']", inserted.size(), removed.size(), reloaded.size(), updated.size()));
                _messages.clear();
                _messages.addAll(messages);
                List<Object> recyclerData = getRecyclerData();
                // An empty result clears the rows in one step and notifies the whole data set.
                if (newData.size() == 0) {
                    recyclerData.clear();
                    notifyDataSetChanged();
                } else {
                    if (hasRemoved) {
                        // Removals go from the highest index down, because removed is ascending;
                        // deleting early rows first would shift the later indexes.
                        for (int i = removed.size() - 1; i >= 0; i--) {
                            int index = removed.get(i);
                            recyclerData.remove(index);
                            notifyItemRemoved(index);
                        }
                    }
                    if (hasInserted) {
                        // Insertions go in ascending order, so each index is already a final
                        // position. In the infinite-load example, inserting at 0 and then 1 turns
                        // [Today, x] into [Yesterday, w, Today, x].
                        for (int index : inserted) {
                            recyclerData.add(index, newData.get(index));
                            notifyItemInserted(index);
                        }
                    }
                    // A changed view type is applied by replacing the row object and notifying;
                    // RecyclerView then asks getItemViewType again and may create a new holder.
                    if (hasUpdated) {
                        for (int index : updated) {
                            recyclerData.set(index, newData.get(index));
                            notifyItemChanged(index);
                        }
                    }
                    if (hasReloaded) {
                        for (int index : reloaded) {
                            recyclerData.set(index, newData.get(index));
                            notifyItemChanged(index);
                        }
                    }
                    // The row that was first before the older messages came in keeps its place;
                    // any other update follows the newest message at the bottom.
                    if (scrollingToInfiniteLoad && hasScrollTarget) {
                        RecyclerView recyclerView = getRecyclerView();
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(scrollTarget);
                        }
                    } else {
                        scrollToBottom();
                    }
                }
                // The finish callback fires after the rows are applied, including the case where
                // they were all cleared.
                if (scrollingToInfiniteLoad) {
                    Listener listener = getListener();
                    if (listener != null) {
                        listener.didFinishUpdatingMessagesWhileFetchingForInfiniteScrolling(ChatRecyclerViewAdapter.this);
                    }
                }
            });
        });
    }

    /**
     * Returns the live list, not a copy, so subclasses must change it only on the main thread and
     * pair every change with a notify call.
     */
    protected List<Object> getRecyclerData() {
        return _recyclerData;
    }

    protected RecyclerView getRecyclerView() {
        return Utilities.unwrapObject(_recyclerView);
    }

    protected void setRecyclerView(RecyclerView object) {
        _recyclerView = Utilities.weakWrapObject(object);
    }

    public Listener getListener() {
        return Utilities.unwrapObject(_listener);
    }

    public void setListener(Listener object) {
        _listener = Utilities.weakWrapObject(object);
    }

    public void reloadMessage(OldChatMessage message) {
        // A weak reference, so the queued operation does not keep the adapter alive.
        WeakReference<ChatRecyclerViewAdapter> owner = new WeakReference<>(this);
        OperationQueue.getMainQueue().addOperation(() -> {
            ChatRecyclerViewAdapter me = owner.get();
            if (me == null) {
                return;
            }
            List<Object> recyclerData = me.getRecyclerData();
            for (int i = 0; i < recyclerData.size(); ++i) {
                Object data = recyclerData.get(i);
                // Compares by identity, so only the same message instance matches, not an equal
                // copy. Only the first match is refreshed.
                if (Utilities.filterByType(data, OldChatMessage.class) == message) {
                    me.notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    /**
     * Returns -1 for null, for any other object, and for message types without a layout.
     * onCreateViewHolder throws for -1, so such rows must not reach the rows list.
     */
    private int getItemViewType(Object object) {
        if (object == null) {
            return -1;
        }
        if (object instanceof String) {
            return SeparatorHolder.TYPE;
        }
        if (!(object instanceof OldChatMessage)) {
            return -1;
        }
        OldChatMessage message = (OldChatMessage) object;
        OldChatMessage.Type dataType = message.getDataType();
        // Messages sent by another operator are shown on the sent side as well.
        boolean outgoing = message.isSent() || message.isSentFromOtherOperator();
        if (dataType == OldChatMessage.Type.IMAGE) {
            return outgoing ? ImageHolder.SENT_TYPE : ImageHolder.RECEIVED_TYPE;
        }
        if ((dataType == OldChatMessage.Type.TEXT) ||
                (dataType == OldChatMessage.Type.LEGACY_TEXT) ||
                (dataType == OldChatMessage.Type.LEGACY_LINK)) {
            return outgoing ? TextHolder.SENT_TYPE : TextHolder.RECEIVED_TYPE;
        }
        return -1;
    }

    /**
     * Scrolls to the last row index, which is the row count minus one.
     */
    public void scrollToBottom() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(getRecyclerData().size() - 1);
        }
    }

    private void showOpenUriDialog(Holder holder, String text, Uri uri) {
        // When the holder has no sender name, the current customer's display name is used for the
        // dialog.
        String peerName = holder.getPeerName();
        if (peerName == null) {
            PersistenceManager sharedInstance = PersistenceManager.getSharedInstance();
            OldCustomer customer = sharedInstance.loadCurrentCustomer();
            if (customer != null) {
                peerName = customer.getDisplayName();
            }
        }
        AppDelegate sharedInstance = AppDelegate.getInstance();
        sharedInstance.presentChatMessageDialog(peerName, text, uri, null);
    }

    private void chatHolderButtonTapped(Holder holder) {
        // Ignores taps on a holder with no adapter position (pending layout) or one that points
        // past the current rows.
        int position = holder.getAdapterPosition();
        List<Object> recyclerData = getRecyclerData();
        if ((position == RecyclerView.NO_POSITION) || (recyclerData.size() <= position)) {
            return;
        }
        Object data = recyclerData.get(position);
        OldChatMessage message = Utilities.filterByType(data, OldChatMessage.class);
        if (message == null) {
            return;
        }
        OldChatMessage.Type dataType = message.getDataType();
        // TEXT messages show their URI string in the dialog. LEGACY_LINK uses the link and text
        // the holder got at its last bind. IMAGE hands the message to the Listener.
        if (dataType == OldChatMessage.Type.TEXT) {
            Uri uri = message.getUri();
            if (uri != null) {
                showOpenUriDialog(holder, uri.toString(), uri);
            }
        } else if (dataType == OldChatMessage.Type.LEGACY_LINK) {
            Uri uri = holder.getLinkURI();
            if (uri != null) {
                String text = holder.getText();
                showOpenUriDialog(holder, text, uri);
            }
        } else if (dataType == OldChatMessage.Type.IMAGE) {
            Listener listener = getListener();
            if (listener != null) {
                listener.presentPictureFragmentForMessage(this, message);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stores a weak reference, which gives later diffs a context for titles and lets scrolling
        // work.
        setRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared before the super call, so no scroll or title lookup targets a detached view.
        setRecyclerView(null);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Returns null when there is no attached view, context or resources, or when the drawable is
     * not a BitmapDrawable. Text bubbles get the dark syncing and sent icons, image bubbles the
     * light ones; failed and read share one icon for both.
     */
    protected Bitmap getStateIcon(OldChatMessage.State state, OldChatMessage.Type type) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return null;
        }
        Context context = recyclerView.getContext();
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        boolean isText = (type == OldChatMessage.Type.LEGACY_LINK) ||
                (type == OldChatMessage.Type.LEGACY_TEXT) ||
                (type == OldChatMessage.Type.TEXT);
        int imageID = 0;
        switch (state) {
            case NOT_SENT:
                imageID = isText ? R.drawable.chat_states_syncing_dark : R.drawable.chat_states_syncing_light;
                break;
            case SENT:
            case SERVER:
                imageID = isText ? R.drawable.chat_states_sent_dark : R.drawable.chat_states_sent_light;
                break;
            case FAILED:
                imageID = R.drawable.chat_states_failed;
                break;
            case VIEWED:
            case DOUBLE_VIEWED:
                imageID = R.drawable.chat_states_read;
                break;
        }
        Drawable drawable = ResourcesCompat.getDrawable(resources, imageID, null);
        BitmapDrawable bitmapDrawable = Utilities.filterByType(drawable, BitmapDrawable.class);
        return (bitmapDrawable != null) ? (bitmapDrawable.getBitmap()) : (null);
    }

    // RecyclerView.Adapter
    @Override
    public int getItemCount() {
        // The count always comes from the shown rows, never from the messages list, so it matches
        // the notify calls.
        return getRecyclerData().size();
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getRecyclerData().get(position);
        return getItemViewType(data);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Type checks guard against a row whose object does not fit the holder it was given; such
        // a pair is left unbound.
        Object data = getRecyclerData().get(position);
        if (data == null) {
            return;
        }
        if ((data instanceof String) && (viewHolder instanceof SeparatorHolder)) {
            SeparatorHolder holder = (SeparatorHolder) viewHolder;
            holder.setText((String) data);
        } else if ((data instanceof OldChatMessage) && (viewHolder instanceof Holder)) {
            Holder holder = (Holder) viewHolder;
            OldChatMessage message = (OldChatMessage) data;
            // The owner is set on every bind, so taps on a recycled holder reach this adapter.
            holder.setOwner(this);
            holder.setDate(message.getDate());
            holder.setIcon(getStateIcon(message.getState(), message.getDataType()));
            holder.setImage(message.getImage());
            holder.setLinkURI(message.getUri());
            holder.setLinkURIRange(message.getUriRange());
            holder.setPeerName(message.getSender());
            holder.setText(message.getText());
            holder.setTranslation(message.getTranslation());
            // Showing a received message that is still SENT marks it DOUBLE_VIEWED, flags it for a
            // server update and stores it on the background queue. Because its state is no longer
            // SENT, later binds do not repeat this.
            if (message.isReceived() && (message.getState() == OldChatMessage.State.SENT)) {
                message.setShouldUpdateStateOnServer(true);
                message.setState(OldChatMessage.State.DOUBLE_VIEWED);
                OperationQueue.getBackgroundQueue().addOperation(() -> {
                    ChatRoomsStore.insertMessage(message);
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout. The two image types share ImageHolder and the two
        // text types share TextHolder; any other value throws.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {
            case SeparatorHolder.TYPE:
                view = inflater.inflate(R.layout.row_chat_separator, parent, false);
                return new SeparatorHolder(view);
            case ImageHolder.RECEIVED_TYPE:
                view = inflater.inflate(R.layout.row_chat_received_image, parent, false);
                return new ImageHolder(view);
            case ImageHolder.SENT_TYPE:
                view = inflater.inflate(R.layout.row_chat_sent_image, parent, false);
                return new ImageHolder(view);
            case TextHolder.RECEIVED_TYPE:
                view = inflater.inflate(R.layout.row_chat_received_text, parent, false);
                return new TextHolder(view);
            case TextHolder.SENT_TYPE:
                view = inflater.inflate(R.layout.row_chat_sent_text, parent, false);
                return new TextHolder(view);
        }
        throw new IllegalStateException("Wrong type");
    }

    /**
     * Callbacks run on the main queue. The abort callback means an infinite-load update found
     * nothing to change; the finish callback means one was applied.
     */
    public interface Listener {
        void didAbortUpdatingMessagesWhileFetchingForInfiniteScrolling(ChatRecyclerViewAdapter adapter);

        void didFinishUpdatingMessagesWhileFetchingForInfiniteScrolling(ChatRecyclerViewAdapter adapter);

        void presentPictureFragmentForMessage(ChatRecyclerViewAdapter adapter, OldChatMessage message);
    }

    // Inner classes
    protected static class Holder extends RecyclerView.ViewHolder {
        /**
         * All holders share one short-time format, created once for the class.
         */
        private static DateFormat getDateFormat() {
            return _dateFormat;
        }

        private static DateFormat _dateFormat = DateFormatFactory.newLocalizedDateFormatWithTimeStyle(DateFormat.SHORT);
        private WeakReference<ChatRecyclerViewAdapter> _owner;
        private ViewGroup _messageView;
        private Date _date;
        private String _dateString;
        private Bitmap _icon;
        private Bitmap _image;
        private String _peerName;
        private Uri _linkURI;
        private Range _linkURIRange;
        private String _text;
        private OldChatMessageTranslation _translation;

        public Date getDate() {
            return _date;
        }

        /**
         * An equal date keeps the cached string; a new date clears it so it is formatted again.
         */
        public void setDate(Date date) {
            if (Utilities.areObjectsEqual(_date, date)) {
                return;
            }
            _date = date;
            _dateString = null;
        }

        /**
         * Formats lazily and caches the result, with "00:00" when there is no date.
         */
        public String getDateString() {
            String dateString = _dateString;
            if (dateString == null) {
                Date date = getDate();
                if (date != null) {
                    dateString = Dates.stringFromDate(date, getDateFormat());
                } else {
                    dateString = "00:00";
                }
                _dateString = dateString;
            }
            return dateString;
        }

        public Bitmap getIcon() {
            return _icon;
        }

        public void setIcon(Bitmap icon) {
            _icon = icon;
        }

        public Bitmap getImage() {
            return _image;
        }

        public void setImage(Bitmap image) {
            _image = image;
        }

        public String getPeerName() {
            return _peerName;
        }

        public void setPeerName(String peerName) {
            _peerName = peerName;
        }

        public Uri getLinkURI() {
            return _linkURI;
        }

        public void setLinkURI(Uri linkURI) {
            _linkURI = linkURI;
        }

        public Range getLinkURIRange() {
            return _linkURIRange;
        }

        public void setLinkURIRange(Range linkURIRange) {
            _linkURIRange = linkURIRange;
        }

        public String getText() {
            return _text;
        }

        public void setText(String text) {
            _text = text;
        }

        public OldChatMessageTranslation getTranslation() {
            return _translation;
        }

        public void setTranslation(OldChatMessageTranslation translation) {
            _translation = translation;
        }

        public ChatRecyclerViewAdapter getOwner() {
            return Utilities.unwrapObject(_owner);
        }

        public void setOwner(ChatRecyclerViewAdapter object) {
            _owner = Utilities.weakWrapObject(object);
        }

        protected ViewGroup getMessageView() {
            return _messageView;
        }

        /**
         * Only layouts that have a message_view get a tap handler. The listener holds the holder
         * weakly and resolves the owner at tap time, so it works after the holder is rebound to a
         * new adapter.
         */
        public Holder(View view) {
            super(view);
            ViewGroup messageView = view.findViewById(R.id.message_view);
            if (messageView != null) {
                WeakReference<Holder> weakHolder = new WeakReference<>(this);
                messageView.setOnClickListener(messageView1 -> {
                    Holder holder = weakHolder.get();
                    if (holder == null) {
                        return;
                    }
                    ChatRecyclerViewAdapter owner = holder.getOwner();
                    if (owner != null) {
                        owner.chatHolderButtonTapped(holder);
                    }
                });
            }
            _messageView = messageView;
        }

        /**
         * A null bitmap sets a transparent resource, so a recycled view does not keep the previous
         * row's picture.
         */
        protected static void setImageViewBitmap(ImageView imageView, Bitmap bitmap) {
            if (imageView == null) {
                return;
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                int resourceID = android.R.color.transparent;
                imageView.setImageResource(resourceID);
            }
        }

        /**
         * The view helpers skip null views, because a layout may lack a given ID or a weak
         * reference may be cleared.
         */
        protected static void setLabelText(TextView label, String text) {
            if (label == null) {
                return;
            }
            label.setText(text);
        }

        protected static void setViewVisibility(View view, int visibility) {
            if (view == null) {
                return;
            }
            view.setVisibility(visibility);
        }
    }

    protected static class ImageHolder extends Holder {
        /**
         * The view type numbers 0 to 4 across the holders must stay distinct, since
         * onCreateViewHolder switches on them.
         */
        public static final int RECEIVED_TYPE = 1;
        public static final int SENT_TYPE = 2;

        private WeakReference<TextView> _dateLabel;
        private WeakReference<ImageView> _iconView;
        private WeakReference<ImageView> _imageView;
        private WeakReference<TextView> _peerNameLabel;
        private WeakReference<TextView> _fakePeerNameLabel;

        @Override
        public void setDate(Date date) {
            // The base setter updates the cached string first, so the label gets the fresh text.
            super.setDate(date);
            String dateString = getDateString();
            setLabelText(getDateLabel(), dateString);
        }

        @Override
        public void setIcon(Bitmap icon) {
            super.setIcon(icon);
            setImageViewBitmap(getIconView(), icon);
        }

        @Override
        public void setImage(Bitmap image) {
            super.setImage(image);
            setImageViewBitmap(getImageView(), image);
        }

        @Override
        public void setPeerName(String peerName) {
            super.setPeerName(peerName);
            TextView peerNameLabel = getPeerNameLabel();
            setLabelText(peerNameLabel, peerName);
            // if peer name is null or empty, hide the label
            int visibility = View.VISIBLE;
            if (Strings.isNullOrEmptyString(peerName)) {
                visibility = View.GONE;
            }
            setViewVisibility(peerNameLabel, visibility);
            // The fake label gets the same visibility as the real one but never receives the name
            // text.
            setViewVisibility(getFakePeerNameLabel(), visibility);
        }

        protected TextView getDateLabel() {
            return Utilities.unwrapObject(_dateLabel);
        }

        protected void setDateLabel(TextView object) {
            _dateLabel = Utilities.weakWrapObject(object);
        }

        protected ImageView getIconView() {
            return Utilities.unwrapObject(_iconView);
        }

        protected void setIconView(ImageView object) {
            _iconView = Utilities.weakWrapObject(object);
        }

        protected ImageView getImageView() {
            return Utilities.unwrapObject(_imageView);
        }

        protected void setImageView(ImageView object) {
            _imageView = Utilities.weakWrapObject(object);
        }

        protected TextView getPeerNameLabel() {
            return Utilities.unwrapObject(_peerNameLabel);
        }

        protected void setPeerNameLabel(TextView object) {
            _peerNameLabel = Utilities.weakWrapObject(object);
        }

        protected TextView getFakePeerNameLabel() {
            return Utilities.unwrapObject(_fakePeerNameLabel);
        }

        protected void setFakePeerNameLabel(TextView label) {
            _fakePeerNameLabel = Utilities.weakWrapObject(label);
        }

        /**
         * Views missing from the layout leave null references, and the helpers then skip them.
         */
        public ImageHolder(View view) {
            super(view);
            setDateLabel(view.findViewById(R.id.cell_date_label));
            setIconView(view.findViewById(R.id.cell_icon_view));
            setImageView(view.findViewById(R.id.cell_image_view));
            setPeerNameLabel(view.findViewById(R.id.cell_peer_name_label));
            setFakePeerNameLabel(view.findViewById(R.id.fake_cell_peer_name_label));
        }
    }

    protected static class SeparatorHolder extends Holder {
        public static final int TYPE = 0;

        private WeakReference<TextView> _titleLabel;

        @Override
        public void setText(String text) {
            // The raw title is kept in the base class; the label shows it in upper case using the
            // default locale, and an empty title clears the label.
            super.setText(text);
            TextView titleLabel = getTitleLabel();
            if (Strings.isNullOrEmptyString(text)) {
                text = null;
            } else {
                text = text.toUpperCase();
            }
            setLabelText(titleLabel, text);
        }

        protected TextView getTitleLabel() {
            return Utilities.unwrapObject(_titleLabel);
        }

        protected void setTitleLabel(TextView object) {
            _titleLabel = Utilities.weakWrapObject(object);
        }

        public SeparatorHolder(View view) {
            super(view);
            setTitleLabel(view.findViewById(R.id.cell_title_label));
        }
    }

    protected static class TextHolder extends Holder {
        public static final int RECEIVED_TYPE = 3;
        public static final int SENT_TYPE = 4;

        private WeakReference<TextView> _dateLabel;
        private WeakReference<TextView> _fakeDateLabel;
        private WeakReference<TextView> _fakePeerNameLabel;
        private WeakReference<ImageView> _iconView;
        private WeakReference<TextView> _peerNameLabel;
        private WeakReference<TextView> _textLabel;
        private WeakReference<LinearLayout> _translationsContainer;

        @Override
        public void setDate(Date date) {
            // The date label and the fake date label both get the same string.
            super.setDate(date);
            String dateString = getDateString();
            setLabelText(getDateLabel(), dateString);
            setLabelText(getFakeDateLabel(), dateString);
        }

        @Override
        public void setIcon(Bitmap icon) {
            super.setIcon(icon);
            setImageViewBitmap(getIconView(), icon);
        }

        /**
         * Link URI, link range and text each redraw the text. Binding sets them in that order, so
         * only the last pass, after setText, sees all three current values.
         */
        @Override
        public void setLinkURI(Uri uri) {
            super.setLinkURI(uri);
            updateText();
        }

        @Override
        public void setLinkURIRange(Range range) {
            super.setLinkURIRange(range);
            updateText();
        }

        @Override
        public void setPeerName(String peerName) {
            super.setPeerName(peerName);
            setLabelText(getPeerNameLabel(), peerName);
            setLabelText(getFakePeerNameLabel(), peerName);
        }

        @Override
        public void setText(String text) {
            super.setText(text);
            updateText();
        }

        @Override
        public void setTranslation(OldChatMessageTranslation translation) {
            super.setTranslation(translation);
            LinearLayout translationsContainer = getTranslationsContainer();
            if (translationsContainer == null) {
                return;
            }
            // Old translation rows and the flag on the text label are cleared first, so a recycled
            // holder without a translation shows none.
            translationsContainer.removeAllViews();
            TextView textLabel = getTextLabel();
            if (textLabel == null) {
                return;
            }
            textLabel.setCompoundDrawables(null, null, null, null);
            if (translation == null) {
                return;
            }
            Context context = translationsContainer.getContext();
            if (context == null) {
                return;
            }
            // The source-language flag goes on the original text, and the target-language flag
            // goes on the added translation row.
            setupFlagIcon(context, translation.getFrom(), textLabel);
            TextView label = newTranslationView(context, translation);
            translationsContainer.addView(label);
        }

        protected TextView getDateLabel() {
            return Utilities.unwrapObject(_dateLabel);
        }

        protected void setDateLabel(TextView object) {
            _dateLabel = Utilities.weakWrapObject(object);
        }

        protected TextView getFakeDateLabel() {
            return Utilities.unwrapObject(_fakeDateLabel);
        }

        protected void setFakeDateLabel(TextView object) {
            _fakeDateLabel = Utilities.weakWrapObject(object);
        }

        protected TextView getFakePeerNameLabel() {
            return Utilities.unwrapObject(_fakePeerNameLabel);
        }

        protected void setFakePeerNameLabel(TextView label) {
            _fakePeerNameLabel = Utilities.weakWrapObject(label);
        }

        protected ImageView getIconView() {
            return Utilities.unwrapObject(_iconView);
        }

        protected void setIconView(ImageView object) {
            _iconView = Utilities.weakWrapObject(object);
        }

        protected TextView getPeerNameLabel() {
            return Utilities.unwrapObject(_peerNameLabel);
        }

        protected void setPeerNameLabel(TextView object) {
            _peerNameLabel = Utilities.weakWrapObject(object);
        }

        protected TextView getTextLabel() {
            return Utilities.unwrapObject(_textLabel);
        }

        protected void setTextLabel(TextView object) {
            _textLabel = Utilities.weakWrapObject(object);
        }

        protected LinearLayout getTranslationsContainer() {
            return Utilities.unwrapObject(_translationsContainer);
        }

        protected void setTranslationsContainer(LinearLayout object) {
            _translationsContainer = Utilities.weakWrapObject(object);
        }

        public TextHolder(View view) {
            super(view);
            setDateLabel(view.findViewById(R.id.cell_date_label));
            setFakeDateLabel(view.findViewById(R.id.fake_cell_date_label));
            setFakePeerNameLabel(view.findViewById(R.id.fake_cell_peer_name_label));
            setIconView(view.findViewById(R.id.cell_icon_view));
            setTextLabel(view.findViewById(R.id.cell_text_label));
            setTranslationsContainer(view.findViewById(R.id.translations_layout));
            setPeerNameLabel(view.findViewById(R.id.cell_peer_name_label));
        }

        /**
         * Draws the text, underlined and colored blue over the link range when there is a link and
         * a non-empty range.
         */
        private void updateText() {
            TextView label = getTextLabel();
            if (label == null) {
                return;
            }
            String text = getText();
            if (Strings.isNullOrEmptyString(text)) {
                label.setText("");
                return;
            }
            Range uriRange = getLinkURIRange();
            if (uriRange != null) {
                // The link range is intersected with the whole text so the spans stay within the
                // string; a null result leaves the text plain.
                Range range = new Range(0, text.length());
                uriRange = Range.newIntersectionRange(range, uriRange);
            }
            if ((getLinkURI() == null) || (uriRange == null) || (uriRange.length == 0)) {
                label.setText(text);
            } else {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                // The local named length actually holds the end index. Location 4 with length 6
                // spans characters 4 up to, but not including, 10.
                int index = uriRange.location;
                int length = uriRange.location + uriRange.length;
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
                int flags = 0;
                spannableString.setSpan(foregroundColorSpan, index, length, flags);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                flags = 0;
                spannableString.setSpan(underlineSpan, index, length, flags);
                label.setText(spannableString);
            }
        }

        /**
         * The text size is in scaled pixels, because the single-argument setTextSize uses that
         * unit.
         */
        private static TextView newTranslationView(Context context, OldChatMessageTranslation object) {
            TextView label = new TextView(context);
            label.setTextSize(16);
            int color = ContextCompat.getColor(context, R.color.ActyBlack);
            label.setTextColor(color);
            label.setText(object.getText());
            setupFlagIcon(context, object.getTo(), label);
            return label;
        }

        private static void setupFlagIcon(Context context, String countryLanguageString, TextView label) {
            // The padding is in pixels. The lower-cased country code is used as the raw image
            // name, and a found image is scaled to 22 by 14 dp; a missing one falls back to the
            // placeholder flag.
            label.setCompoundDrawablePadding(16);
            CountryLanguage countryLanguage = CountryLanguage.newFromCountryLanguageString(countryLanguageString);
            String iso3166CountryCode = countryLanguage.getISO3166CountryCode();
            iso3166CountryCode = iso3166CountryCode.toLowerCase();
            Bitmap bitmap = AppResources.getRawImage(context, iso3166CountryCode);
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtility.dp2px(context, 22), DisplayUtility.dp2px(context, 14), true);
            }
            BitmapDrawable drawable = null;
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
            if (drawable == null) {
                label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_placeholder, 0, 0, 0);
            } else {
                label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }
}
