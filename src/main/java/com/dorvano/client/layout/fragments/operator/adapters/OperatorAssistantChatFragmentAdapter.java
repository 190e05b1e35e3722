/*
 * Runs the list behind a one-to-one chat screen in a RecyclerView. The list mixes date separator
 * strings and chat messages, and each message is shown as a sent or received image or text bubble.
 * setMessages may run on any thread: it takes a snapshot of the current rows on the main queue,
 * builds the new rows with a separator at each change of calendar day, and compares them with the
 * old rows through keys prefixed "s: " or "m: ". It then applies the removals, insertions and
 * replacements, or a full reload, on the main queue and scrolls. The holders keep the values they
 * were bound with. A tap on a message view reaches the adapter through a weak owner reference and
 * either opens a picture through the Listener or shows a link dialog.
 */
package com.dorvano.client.layout.fragments.operator.adapters;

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

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.utilities.DisplayUtility;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Range;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.data.old.OldCustomer;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.DateFormatFactory;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Dates;
import com.jackfelle.jfkit.data.Image;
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
 * Rows live in _recyclerData. setMessages and reloadMessage read and change them through the main
 * queue. RecyclerView calls back on the main thread, so all changes to the rows happen there.
 */
public class OperatorAssistantChatFragmentAdapter extends RecyclerView.Adapter
{
    /* IMPLEMENTATION > Helper Methods */
    
    private int getItemViewType(Object item)
    {
        if(item == null)
        {
            return -1;
        }
        else if(item instanceof String)
        {
            return SeparatorHolder.TYPE;
        }
        else if(item instanceof ChatO2OMessage)
        {
            ChatO2OMessage message = (ChatO2OMessage)item;
            
            ChatO2OMessage.Author currentAuthor = this.getCurrentAuthor();
            ChatO2OMessage.Author author = message.getAuthor();
            
            // The constructor gives _currentAuthor a fresh Author, so it is null only after
            // setCurrentAuthor(null).
            if((currentAuthor == null) || (author == null))
            {
                return -1;
            }
            
            ChatO2OMessage.Type type = message.getType();
            boolean compare = this.compareAuthors(currentAuthor,author);
            
            if(type == ChatO2OMessage.Type.IMAGE)
            {
                return (compare == true) ? ImageHolder.SENT_TYPE : ImageHolder.RECEIVED_TYPE;
            }
            else if((type == ChatO2OMessage.Type.TEXT) || (type == ChatO2OMessage.Type.LEGACY_TEXT) || (type == ChatO2OMessage.Type.LEGACY_LINK))
            {
                return (compare == true) ? TextHolder.SENT_TYPE : TextHolder.RECEIVED_TYPE;
            }
        }
        
        return -1;
    }
    
    /**
     * Two authors match only when both identifiers are non-null and compareTo returns 0. A message
     * whose author has no identifier is therefore always shown as received.
     */
    private boolean compareAuthors(ChatO2OMessage.Author a1,ChatO2OMessage.Author a2)
    {
        String i1 = a1.getIdentifier();
        String i2 = a2.getIdentifier();
    
        return ((i1 != null) && (i2 != null) && (i1.compareTo(i2) == 0));
    }
    
    // Replays the removals, insertions and replacements on the old keys and tells whether they
    // give the new keys.
    private static boolean rebuildsIdentifiers(List<String> oldIdentifiers,List<String> newIdentifiers,List<Integer> removedIndices,List<Integer> insertedIndices,List<Integer> updatedIndices,List<Integer> reloadedIndices)
    {
        // Works on a copy so the caller's list of old keys stays unchanged.
        List<String> keys = new ArrayList<>(oldIdentifiers);
        
        // Removals go from the highest index down, so removing one entry never shifts the position
        // of an entry still waiting to be removed. This relies on removedIndices being in
        // ascending order, which is how setMessages builds it.
        for(int i=(removedIndices.size()-1);i>=0;--i)
        {
            // The cast to int selects List.remove(int index) rather than remove(Object).
            keys.remove((int)removedIndices.get(i));
        }
        
        // Insert indices are positions in the new list and arrive in ascending order. Each insert
        // therefore lands where the earlier inserts have already made room.
        for(int index : insertedIndices)
        {
            // An index past the end cannot be inserted without an IndexOutOfBoundsException, so it
            // counts as a failed replay and the caller reloads everything.
            if(index > keys.size())
            {
                return false;
            }
            
            keys.add(index,newIdentifiers.get(index));
        }
        
        // Reloaded and updated entries only overwrite a key in place. They never change the length
        // of the list.
        List<Integer> replacedIndices = new ArrayList<>(reloadedIndices);
        replacedIndices.addAll(updatedIndices);
        
        for(int index : replacedIndices)
        {
            if(index >= keys.size())
            {
                return false;
            }
            
            keys.set(index,newIdentifiers.get(index));
        }
        
        // Example: old [s:A, m:1, m:2] and new [s:A, m:2, m:1] yield no index changes, because
        // neither key is new and neither sits at the same index. The replayed keys stay [s:A, m:1,
        // m:2], which differs from the new keys, so the result is false.
        return keys.equals(newIdentifiers);
    }
    
    /**
     * Returns null when no RecyclerView is attached, because the drawables are loaded through that
     * view's Context.
     */
    protected Bitmap getStateIcon(ChatO2OMessage.State state,ChatO2OMessage.Type type)
    {
        RecyclerView rv = this.getRecyclerView();
        Context context = (rv == null) ? null : rv.getContext();
        Resources resources = (context == null) ? null : context.getResources();
        
        if(resources == null)
        {
            return null;
        }
    
        // Text messages of all three kinds use the "_dark" variants of the syncing and sent icons.
        // Image messages use the "_light" ones. The failed and read icons are the same for both.
        boolean isDarkTheme = ((type == ChatO2OMessage.Type.LEGACY_LINK) || (type == ChatO2OMessage.Type.LEGACY_TEXT) || (type == ChatO2OMessage.Type.TEXT));
        int resid = 0;
        
        switch(state)
        {
            case FAILED:
            {
                resid = R.drawable.chat_states_failed;
                
                break;
            }
            case NOT_SENT:
            {
                resid = isDarkTheme ? R.drawable.chat_states_syncing_dark : R.drawable.chat_states_syncing_light;
                
                break;
            }
            // SENT and SERVER share one icon, and VIEWED and DOUBLE_VIEWED share another.
            case SENT:
            case SERVER:
            {
                resid = isDarkTheme ? R.drawable.chat_states_sent_dark : R.drawable.chat_states_sent_light;
                
                break;
            }
            case DOUBLE_VIEWED:
            case VIEWED:
            {
                resid = R.drawable.chat_states_read;
                
                break;
            }
            default:
            {
                break;
            }
        }
    
        Drawable d = ResourcesCompat.getDrawable(resources,resid,null);
        
        // Only a BitmapDrawable gives a bitmap. Any other drawable kind yields null, which the
        // holders show as a transparent icon.
        return (d instanceof BitmapDrawable) ? ((BitmapDrawable)d).getBitmap() : null;
    }
    
    /* IMPLEMENTATION > Instance Variables */
    
    private ChatO2OMessage.Author _currentAuthor;
    /**
     * Holds the messages last applied by setMessages. It is replaced in the same main-queue step
     * that changes the rows.
     */
    private final List<ChatO2OMessage> _messages;
    /**
     * The rows as shown: String separators and ChatO2OMessage items, in display order.
     */
    private final List<Object> _recyclerData;
    /**
     * Held weakly, so the adapter keeps neither the listener nor the view alive.
     */
    private WeakReference<Listener> _listener;
    private WeakReference<RecyclerView> _recyclerView;
    
    /* IMPLEMENTATION > Setters and Getters > Current Author */
    
    public ChatO2OMessage.Author getCurrentAuthor()
    {
        return _currentAuthor;
    }
    
    public void setCurrentAuthor(ChatO2OMessage.Author currentAuthor)
    {
        _currentAuthor = currentAuthor;
    }
    
    /* IMPLEMNTATION > Setters and Getters > Messages */
    
    public List<ChatO2OMessage> getMessages()
    {
        // A read-only wrapper over the live list, so it reflects later updates instead of a
        // snapshot.
        return Collections.unmodifiableList(_messages);
    }
    
    /**
     * Looks for the row holding this exact instance (==) on the main queue and rebinds only the
     * first match. A different object with the same identifier is not found, so nothing is
     * refreshed for it.
     */
    public void reloadMessage(final ChatO2OMessage message)
    {
        OperationQueue.getMainQueue().addOperation(() ->
        {
            List<Object> data = this.getRecyclerData();
            
            for(int i=0;i<data.size();++i)
            {
                Object item = data.get(i);
                
                if((item instanceof ChatO2OMessage) && (item == message))
                {
                    this.notifyItemChanged(i);
                    
                    break;
                }
            }
        });
    }
    
    public void setMessages(List<ChatO2OMessage> messages)
    {
        // Without scroll preservation, every applied change ends with a scroll to the last row.
        this.setMessages(messages,false);
    }
    
    // Diffs the new items (date separators and messages) against the current ones by identifier and applies the changes on the main queue.
    public void setMessages(List<ChatO2OMessage> messagesArg,boolean preserveScrollPosition)
    {
        // A null list is treated as empty, which removes every row.
        final List<ChatO2OMessage> messages = (messagesArg == null) ? (new ArrayList<>()) : messagesArg;
        final List<Object> newItems = new ArrayList<>(messages.size());
        final List<Object> oldItems = new ArrayList<>();
        
        // Old rows are copied on the main thread because that is where they are changed. Called
        // from another thread, this blocks the caller until the main queue has run the copy.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            oldItems.addAll(this.getRecyclerData());
        }
        else
        {
            BlockOperation operation = new BlockOperation(() ->
            {
                oldItems.addAll(this.getRecyclerData());
            });
            OperationQueue.getMainQueue().addOperation(operation);
            operation.waitUntilFinished();
        }
        
        final List<Integer> insertedIndices = new ArrayList<>(messages.size());
        final List<Integer> updatedIndices = new ArrayList<>(messages.size());
        final List<Integer> removedIndices = new ArrayList<>(messages.size());
        final List<Integer> reloadedIndices = new ArrayList<>(messages.size());
        int preservedScrollPosition = 0;
        boolean preserveOldScrollPosition = false;
        boolean reloadAllItems = false;
        
        // With no messages, every old row index is marked removed. The main-queue step then clears
        // the rows and calls notifyDataSetChanged.
        if(messages.size() == 0)
        {
            for(int i=0;i<oldItems.size();++i)
            {
                removedIndices.add(i);
            }
        }
        else
        {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            // The long date style labels separators that are neither today nor yesterday.
            DateFormat df = DateFormatFactory.newLocalizedDateFormatWithDateStyle(DateFormat.LONG);
            List<String> newIdentifiers = new ArrayList<>(messages.size());
            RecyclerView rv = this.getRecyclerView();
            // Without an attached view there is no Context for the "today" and "yesterday"
            // strings, so separators fall back to the formatted date.
            Context context = (rv == null) ? null : rv.getContext();
            Date previousDate = null;
            
            for(ChatO2OMessage message : messages)
            {
                Date date = message.getDate();
                // The first message always gets a separator.
                boolean addSeparator = (previousDate == null);
                
                if(addSeparator == false)
                {
                    cal1.setTime(previousDate);
                    cal2.setTime(date);
    
                    // Days are compared by era, year and day of year in the default calendar. For
                    // example, messages at 23:50 and at 00:10 the next morning differ in
                    // DAY_OF_YEAR, so a separator goes between them.
                    addSeparator = ((cal1.get(Calendar.ERA) != cal2.get(Calendar.ERA)) || (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) || (cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)));
                }
                
                if(addSeparator == true)
                {
                    String s = null;
    
                    if(context != null)
                    {
                        if(DateUtils.isToday(date.getTime()) == true)
                        {
                            s = context.getString(R.string.general_today);
                        }
                        else
                        {
                            // Checks for yesterday by moving a calendar set to now back one day
                            // and comparing era, year and day of year with the message date.
                            cal1.setTime(date);
                            cal2.setTime(Calendar.getInstance().getTime());
                            cal2.add(Calendar.DATE,-1);
            
                            if((cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)) && (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)))
                            {
                                s = context.getString(R.string.general_yesterday);
                            }
                        }
                    }
    
                    if(s == null)
                    {
                        s = df.format(date);
                    }
    
                    newItems.add(s);
                    // A separator's key is its displayed text, so "s: Today" keeps matching within
                    // a day but becomes a different key once the label changes.
                    newIdentifiers.add("s: " + s);
                    previousDate = date;
                }
                
                newItems.add(message);
                // contains and indexOf below match the first equal key. Two messages that share an
                // identifier are therefore indistinguishable here.
                newIdentifiers.add("m: " + message.getIdentifier());
            }
            
            List<String> oldIdentifiers = new ArrayList<>(oldItems.size());
            
            // Old keys must be built exactly like the new ones, otherwise every row would look
            // removed and inserted.
            for(Object o : oldItems)
            {
                if(o instanceof String)
                {
                    oldIdentifiers.add("s: " + o);
                }
                else if(o instanceof ChatO2OMessage)
                {
                    oldIdentifiers.add("m: " + ((ChatO2OMessage)o).getIdentifier());
                }
            }
            
            for(int i=0;i<oldIdentifiers.size();++i)
            {
                String identifier = oldIdentifiers.get(i);
                
                // Removed indices are positions in the old list and are collected in ascending
                // order.
                if(newIdentifiers.contains(identifier) == false)
                {
                    removedIndices.add(i);
                }
                else if((preserveOldScrollPosition == false) && (preserveScrollPosition == true) && (identifier.startsWith("m: ") == true))
                {
                    preservedScrollPosition = newIdentifiers.indexOf(identifier);
                    preserveOldScrollPosition = true;
                }
            }
    
            for(int i=0;i<newIdentifiers.size();++i)
            {
                String identifier = newIdentifiers.get(i);
                
                // A new key at a position that was also removed becomes an in-place replacement
                // instead of a removal plus an insertion. Example: old [s:A, m:1] and new [s:A,
                // m:2] mark index 1 updated when both rows have the same view type.
                if(oldIdentifiers.contains(identifier) == false)
                {
                    if(removedIndices.contains(i) == false)
                    {
                        insertedIndices.add(i);
                    }
                    else
                    {
                        // oldItems.get(i) is within bounds here because i appears in
                        // removedIndices only if it was an old index.
                        if(this.getItemViewType(newItems.get(i)) == this.getItemViewType(oldItems.get(i)))
                        {
                            updatedIndices.add(i);
                        }
                        else
                        {
                            // A different view type is recorded as reloaded. notifyItemChanged
                            // then makes RecyclerView ask for the type again and use a holder of
                            // the new kind.
                            reloadedIndices.add(i);
                        }
                
                        // The Integer cast makes remove drop the value i, not the element at
                        // position i.
                        removedIndices.remove((Integer)i);
                    }
                }
                else if((i < oldIdentifiers.size()) && (identifier.equals(oldIdentifiers.get(i)) == true))
                {
                    if(identifier.startsWith("m: ") == true)
                    {
                        // Both casts hold because a key starting with "m: " was only ever built
                        // from a ChatO2OMessage.
                        ChatO2OMessage mNew = (ChatO2OMessage)newItems.get(i);
                        ChatO2OMessage mOld = (ChatO2OMessage)oldItems.get(i);
                        
                        if(mNew.getState() != mOld.getState())
                        {
                            updatedIndices.add(i);
                        }
                    }
                }
            }
            
            // When the steps above do not rebuild the new list, for example after a row moved,
            // the whole data is replaced at once.
            reloadAllItems = (rebuildsIdentifiers(oldIdentifiers,newIdentifiers,removedIndices,insertedIndices,updatedIndices,reloadedIndices) == false);
        }
    
        final boolean reloadAllItemsFinal = reloadAllItems;
        final boolean reloadInsertedItems = (insertedIndices.size() > 0);
        final boolean reloadUpdatedItems = (updatedIndices.size() > 0);
        final boolean reloadRemovedItems = (removedIndices.size() > 0);
        final boolean reloadReloadedItems = (reloadedIndices.size() > 0);
        
        // Nothing changed, so the rows are left alone. In scroll-preserving mode the listener is
        // still told, on the main queue, that the fetch produced no update.
        if((reloadInsertedItems == false) && (reloadUpdatedItems == false) && (reloadRemovedItems == false) && (reloadReloadedItems == false) && (reloadAllItemsFinal == false))
        {
            if(preserveScrollPosition == true)
            {
                OperationQueue.getMainQueue().addOperation(() ->
                {
                    Listener l = this.getListener();
                    
                    if(l != null)
                    {
                        l.didAbortUpdatingMessagesWhileFetchingForInfiniteScrolling();
                    }
                });
            }
    
            return;
        }
        
        final boolean preserveOldScrollPositionFinal = preserveOldScrollPosition;
        final int scrollIndex = preservedScrollPosition;
        
        OperationQueue.getMainQueue().addOperation(() ->
        {
            Logger.logDebug(this,String.format(Locale.US,"Updating data. [inserted = '%d'; removed = '%d'; reloaded = '%d'; updated = '%d']",insertedIndices.size(),removedIndices.size(),updatedIndices.size(),reloadedIndices.size()));
    
            // _messages is replaced in the same main-queue step as the rows, so getMessages agrees
            // with what is shown once this runs.
            _messages.clear();
            _messages.addAll(messages);
            
            List<Object> data = this.getRecyclerData();
            
            // An empty new list clears the rows with one full refresh.
            if(newItems.size() == 0)
            {
                data.clear();
    
                this.notifyDataSetChanged();
            }
            else
            {
                // A full reload replaces all rows at once, and each incremental branch below is
                // skipped.
                if(reloadAllItemsFinal == true)
                {
                    data.clear();
                    data.addAll(newItems);
                    this.notifyDataSetChanged();
                }
                
                if((reloadAllItemsFinal == false) && (reloadRemovedItems == true))
                {
                    // Removals run from the highest index down, matching the replay in
                    // rebuildsIdentifiers, so each notified index is still correct when it is
                    // used.
                    for(int i=(removedIndices.size()-1);i>=0;--i)
                    {
                        int index = removedIndices.get(i);
    
                        data.remove(index);
                        this.notifyItemRemoved(index);
                    }
                }
    
                if((reloadAllItemsFinal == false) && (reloadInsertedItems == true))
                {
                    // Insertions come after removals and use new-list indices in ascending order.
                    // Example: the rows [s:D2, m:5, m:6] receive s:D1 at 0 and then m:1 at 1.
                    for(int index : insertedIndices)
                    {
                        data.add(index,newItems.get(index));
                        this.notifyItemInserted(index);
                    }
                }
    
                if((reloadAllItemsFinal == false) && (reloadReloadedItems == true))
                {
                    // Replacements do not change the row count, so their new-list indices point at
                    // the right rows once removals and insertions are done.
                    for(int index : reloadedIndices)
                    {
                        data.set(index,newItems.get(index));
                        this.notifyItemChanged(index);
                    }
                }
    
                if((reloadAllItemsFinal == false) && (reloadUpdatedItems == true))
                {
                    for(int index : updatedIndices)
                    {
                        data.set(index,newItems.get(index));
                        this.notifyItemChanged(index);
                    }
                }
    
                // Scroll preservation needs both the request and a surviving old message.
                // Otherwise, including after a full reload, the list jumps to the last row.
                if((preserveScrollPosition == true) && (preserveOldScrollPositionFinal == true))
                {
                    RecyclerView rv = this.getRecyclerView();
    
                    if(rv != null)
                    {
                        rv.scrollToPosition(scrollIndex);
                    }
                }
                else
                {
                    this.scrollToBottom();
                }
            }
            
            // In scroll-preserving mode the listener is told once the update is applied, including
            // when the new list was empty.
            if(preserveScrollPosition == true)
            {
                Listener l = this.getListener();
        
                if(l != null)
                {
                    l.didFinishUpdatingMessagesWhileFetchingForInfiniteScrolling();
                }
            }
        });
    }
    
    /**
     * Returns the live list, not a copy. Callers that change it must do so on the main thread and
     * notify the adapter.
     */
    protected List<Object> getRecyclerData()
    {
        return _recyclerData;
    }
    
    /* IMPLEMENTATION > Setters and Getters > Listener */
    
    public interface Listener
    {
        /**
         * Called when an image message is tapped. The other two callbacks report the outcome of a
         * scroll-preserving setMessages call.
         */
        void presentPictureFragmentForMessage(final OperatorAssistantChatFragmentAdapter adapter,final ChatO2OMessage message);
        void didFinishUpdatingMessagesWhileFetchingForInfiniteScrolling();
        void didAbortUpdatingMessagesWhileFetchingForInfiniteScrolling();
    }
    
    public Listener getListener()
    {
        // Returns null if no listener was set or if it has been garbage collected.
        return (_listener == null) ? null : _listener.get();
    }
    
    public void setListener(Listener listener)
    {
        // Only a weak reference is kept, so the caller must hold the listener, otherwise callbacks
        // stop without notice.
        _listener = (listener == null) ? null : (new WeakReference<>(listener));
    }
    
    /* IMPLEMENTATION > Setters and Getters > Recycler View */
    
    protected RecyclerView getRecyclerView()
    {
        return (_recyclerView == null) ? null : _recyclerView.get();
    }
    
    protected void setRecyclerView(RecyclerView recyclerView)
    {
        // The stored view supplies the Context for icons and separator strings and is the target
        // of the scroll calls.
        _recyclerView = (recyclerView == null) ? null : (new WeakReference<RecyclerView>(recyclerView));
    }
    
    /* IMPLEMENTATION > Instance Methods */
    
    public OperatorAssistantChatFragmentAdapter()
    {
        super();
        
        // Starts with an empty Author instead of null, so getItemViewType can classify messages
        // before setCurrentAuthor is called.
        _currentAuthor = new ChatO2OMessage.Author();
        _messages = new ArrayList<>();
        _recyclerData = new ArrayList<>();
    }
    
    public void scrollToBottom()
    {
        RecyclerView rv = this.getRecyclerView();
        
        if(rv != null)
        {
            // Scrolls to the index of the last row, counting separators.
            rv.scrollToPosition(this.getRecyclerData().size() - 1);
        }
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        
        // From here on, getStateIcon can load drawables and setMessages can use the "today" and
        // "yesterday" strings.
        this.setRecyclerView(recyclerView);
    }
    
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        // The reference is dropped before super runs, so later updates neither scroll nor load
        // icons through a detached view.
        this.setRecyclerView(null);
        
        super.onDetachedFromRecyclerView(recyclerView);
    }
    
    /* IMPLEMENTATION > Protocol Methods */
    /* Recycler.Adapter */
    
    @Override
    public int getItemCount()
    {
        // Counts separators as well as messages.
        return this.getRecyclerData().size();
    }
    
    @Override
    public int getItemViewType(int position)
    {
        return this.getItemViewType(this.getRecyclerData().get(position));
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        
        // Each of the five view types has its own row layout. Any other value, including -1,
        // throws.
        switch(viewType)
        {
            case SeparatorHolder.TYPE:
            {
                return (new SeparatorHolder(inflater.inflate(R.layout.row_chat_separator,viewGroup,false)));
            }
            case ImageHolder.RECEIVED_TYPE:
            {
                return (new ImageHolder(inflater.inflate(R.layout.row_chat_received_image,viewGroup,false)));
            }
            case ImageHolder.SENT_TYPE:
            {
                return (new ImageHolder(inflater.inflate(R.layout.row_chat_sent_image,viewGroup,false)));
            }
            case TextHolder.RECEIVED_TYPE:
            {
                return (new TextHolder(inflater.inflate(R.layout.row_chat_received_text,viewGroup,false)));
            }
            case TextHolder.SENT_TYPE:
            {
                return (new TextHolder(inflater.inflate(R.layout.row_chat_sent_text,viewGroup,false)));
            }
            default:
            {
                throw (new IllegalStateException("Wrong type"));
            }
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,int position)
    {
        Object item = this.getRecyclerData().get(position);
        
        // A null row is left unbound.
        if(item == null)
        {
            return;
        }
        
        // Separator rows receive only their text.
        if((item instanceof String) && (viewHolder instanceof SeparatorHolder))
        {
            ((SeparatorHolder)viewHolder).setText((String)item);
        }
        else if((item instanceof ChatO2OMessage) && (viewHolder instanceof Holder))
        {
            Holder holder = (Holder)viewHolder;
            ChatO2OMessage message = (ChatO2OMessage)item;
            
            // Gives the holder a weak path back to this adapter for its tap handler.
            holder.setOwner(this);
            
            Image image = message.getImage();
            // The holder shows the image's thumbnail, or nothing when the message has no image.
            holder.setImage((image == null) ? null : image.getThumbnail());
            
            ChatO2OMessage.Author author = message.getAuthor();
            holder.setPeerName((author == null) ? null : author.getDisplayName());
            holder.setDate(message.getDate());
            // Without an attached RecyclerView the icon is null and is shown as transparent.
            holder.setIcon(this.getStateIcon(message.getState(),message.getType()));
            // TextHolder redraws its text on each of these three setters. setText comes last, so
            // the final redraw uses this message's link, range and text together.
            holder.setLinkURI(message.getURI());
            holder.setLinkURIRange(message.getURIRange());
            holder.setText(message.getText());
        }
    }
    
    /* IMPLEMENTATION > Delegate Methods */
    
    private void chatHolderButtonTapped(Holder holder)
    {
        // Takes the position at tap time instead of one captured at bind time, because rows may
        // have moved since binding.
        int position = holder.getAdapterPosition();
        List<Object> data = this.getRecyclerData();
        
        // Guards against an unavailable position, or a position past the end of the data once
        // rows have been removed.
        if((position < 0) || (data.size() <= position))
        {
            return;
        }
        
        Object item = data.get(position);
        
        // Taps on anything other than a message are ignored.
        if(item instanceof ChatO2OMessage == false)
        {
            return;
        }
        
        ChatO2OMessage m = (ChatO2OMessage)item;
        switch(m.getType())
        {
            case IMAGE:
            {
                Listener l = this.getListener();
                
                if(l != null)
                {
                    l.presentPictureFragmentForMessage(this,m);
                }
                
                break;
            }
            // TEXT messages use the URI stored on the message and show its string form as the
            // dialog text.
            case TEXT:
            {
                Uri linkURI = m.getURI();
                
                if(linkURI == null)
                {
                    return;
                }
                
                this.showOpenURIDialog(holder,linkURI.toString(),linkURI);
                
                break;
            }
            // LEGACY_LINK messages use the URI and text last bound to the holder. LEGACY_TEXT and
            // any other type do nothing on tap.
            case LEGACY_LINK:
            {
                Uri linkURI = holder.getLinkURI();
                if(linkURI == null)
                {
                    return;
                }
                
                this.showOpenURIDialog(holder,holder.getText(),linkURI);
                
                break;
            }
            default:
            {
                // Do nothing.
                
                break;
            }
        }
    }
    
    private void showOpenURIDialog(Holder holder,final String message,final Uri linkURI)
    {
        // When the holder has no peer name, the dialog uses the current customer's display name.
        // If there is no customer either, it passes null.
        String peerName = holder.getPeerName();
        
        if(peerName == null)
        {
            OldCustomer currentCustomer = PersistenceManager.getSharedInstance().loadCurrentCustomer();
            
            if(currentCustomer != null)
            {
                peerName = currentCustomer.getDisplayName();
            }
        }
        
        AppDelegate.getInstance().presentChatMessageDialog(peerName,message,linkURI,null);
    }
    
    /* INNER CLASS */
    
    protected static class Holder extends RecyclerView.ViewHolder
    {
        /* IMPLEMENTATION > Static Functions */
        
        private static DateFormat _dateFormat = DateFormatFactory.newLocalizedDateFormatWithTimeStyle(DateFormat.SHORT);
        
        /**
         * One short time-style formatter is created when the class loads and is shared by every
         * holder.
         */
        private static DateFormat getDateFormat()
        {
            return _dateFormat;
        }
        
        /* IMPLEMENTATION > Instance Variables */
        
        private WeakReference<OperatorAssistantChatFragmentAdapter> _owner;
        private Date _date;
        /**
         * Caches the formatted time. setDate clears it only when the date really changes.
         */
        private String _dateString;
        private Bitmap _icon;
        private Bitmap _image;
        private ViewGroup _messageView;
        private String _peerName;
        private Uri _linkURI;
        private Range _linkURIRange;
        private String _text;
        private OldChatMessageTranslation _translation;
    
        /* IMPLEMENTATION > Setters and Getters */
        
        public Date getDate()
        {
            return _date;
        }
        
        public void setDate(Date date)
        {
            // An equal date keeps the cached string, so rebinding the same message does not format
            // it again.
            if(Utilities.areObjectsEqual(_date,date) == true)
            {
                return;
            }
            
            _date = date;
            _dateString = null;
        }
        
        /**
         * Formats the date lazily, and gives "00:00" when there is no date.
         */
        public String getDateString()
        {
            String s = _dateString;
            
            if(s == null)
            {
                Date date = this.getDate();
                s = (date == null) ? "00:00" : Dates.stringFromDate(getDate(),getDateFormat());
                
                _dateString = s;
            }
            
            return s;
        }
        
        public Bitmap getIcon()
        {
            return _icon;
        }
        
        public void setIcon(Bitmap image)
        {
            _icon = image;
        }
        
        public Bitmap getImage()
        {
            return _image;
        }
        
        public void setImage(Bitmap image)
        {
            _image = image;
        }
        
        public String getPeerName()
        {
            return _peerName;
        }
        
        public void setPeerName(String peerName)
        {
            _peerName = peerName;
        }
        
        public Uri getLinkURI()
        {
            return _linkURI;
        }
        
        public void setLinkURI(Uri URI)
        {
            _linkURI = URI;
        }
        
        public Range getLinkURIRange()
        {
            return _linkURIRange;
        }
        
        public void setLinkURIRange(Range range)
        {
            _linkURIRange = range;
        }
        
        public String getText()
        {
            return _text;
        }
        
        public void setText(String text)
        {
            _text = text;
        }
        
        public void setTranslation(OldChatMessageTranslation translation)
        {
            _translation = translation;
        }
        
        public OperatorAssistantChatFragmentAdapter getOwner()
        {
            return (_owner == null) ? null : _owner.get();
        }
        
        public void setOwner(OperatorAssistantChatFragmentAdapter owner)
        {
            // Rebinding to the same adapter keeps the existing weak reference instead of making a
            // new one.
            if(this.getOwner() == owner)
            {
                return;
            }
            
            _owner = (owner == null) ? null : (new WeakReference<>(owner));
        }
        
        protected ViewGroup getMessageView()
        {
            return _messageView;
        }
        
        /* IMPLEMENTATION > Instance Methods */
        
        public Holder(View itemView)
        {
            super(itemView);
            
            // Rows whose layout has no message_view get no tap handler.
            _messageView = itemView.findViewById(R.id.message_view);
            
            if(_messageView != null)
            {
                // The owner is looked up when the tap happens, so a holder whose adapter has been
                // collected does nothing.
                _messageView.setOnClickListener((View v) ->
                {
                    OperatorAssistantChatFragmentAdapter owner = this.getOwner();
                    
                    if(owner != null)
                    {
                        owner.chatHolderButtonTapped(this);
                    }
                });
            }
        }
    }
    
    protected static class SeparatorHolder extends Holder
    {
        /**
         * The row view types are 0 to 4, all different from the -1 that getItemViewType gives for
         * rows it cannot show.
         */
        public static final int TYPE = 0;
        
        /* IMPLEMENTATION > Instance Variables */
        
        private TextView _titleLabel;
        
        /* IMPLEMENTATION > Setters and Getters */
    
        @Override
        public void setText(String text)
        {
            super.setText(text);
    
            if(_titleLabel != null)
            {
                // The label shows the text in upper case, and shows an empty string for null.
                _titleLabel.setText((text == null) ? "" : text.toUpperCase());
            }
        }
    
        /* IMPLEMENTATION > Instance Methods */
        
        public SeparatorHolder(View itemView)
        {
            super(itemView);
            
            _titleLabel = itemView.findViewById(R.id.cell_title_label);
        }
    }
    
    protected static class ImageHolder extends Holder
    {
        public static final int RECEIVED_TYPE = 1;
        public static final int SENT_TYPE = 2;
        
        /* IMPLEMENTATION > Instance Variables */
        
        private ImageView _imageView;
        private ImageView _iconView;
        private TextView _dateLabel;
        private TextView _peerNameLabel;
        private TextView _fakePeerNameLabel;

        /* IMPLEMENTATION > Setters and Getters */

        @Override
        public void setDate(Date date)
        {
            super.setDate(date);

            if(_dateLabel != null)
            {
                // Shows the cached string, which setDate has just cleared if the date changed.
                _dateLabel.setText(this.getDateString());
            }
        }

        @Override
        public void setIcon(Bitmap image)
        {
            super.setIcon(image);

            if(_iconView != null)
            {
                if(image != null)
                {
                    _iconView.setImageBitmap(image);
                }
                else
                {
                    // A recycled holder could still show the previous bitmap, so a transparent
                    // resource clears it.
                    _iconView.setImageResource(android.R.color.transparent);
                }
            }
        }

        @Override
        public void setImage(Bitmap image)
        {
            super.setImage(image);

            if(_imageView != null)
            {
                if(image != null)
                {
                    _imageView.setImageBitmap(image);
                }
                else
                {
                    _imageView.setImageResource(android.R.color.transparent);
                }
            }
        }
        
        @Override
        public void setPeerName(String name)
        {
            super.setPeerName(name);
            
            if(_peerNameLabel != null)
            {
                _peerNameLabel.setText((name == null) ? "" : name);
                _peerNameLabel.setVisibility((name == null) ? View.GONE : View.VISIBLE);
                // The fake peer-name label follows the real label's visibility: shown when there
                // is a name and gone when there is none.
                _fakePeerNameLabel.setVisibility((name != null) ? View.VISIBLE : View.GONE);
            }
        }

        /* IMPLEMENTATION > Instance Methods */
        
        public ImageHolder(View itemView)
        {
            super(itemView);
            
            _dateLabel = itemView.findViewById(R.id.cell_date_label);
            _iconView = itemView.findViewById(R.id.cell_icon_view);
            _imageView = itemView.findViewById(R.id.cell_image_view);
            _peerNameLabel = itemView.findViewById(R.id.cell_peer_name_label);
            _fakePeerNameLabel = itemView.findViewById(R.id.fake_cell_peer_name_label);
        }
    }
    
    protected static class TextHolder extends Holder
    {
        public static final int RECEIVED_TYPE = 3;
        public static final int SENT_TYPE = 4;
        
        /* IMPLEMENTATION > Instance Variables */
        
        private TextView _dateLabel;
        private TextView _fakeDateLabel;
        private TextView _fakePeerNameLabel;
        private ImageView _iconView;
        private TextView _textLabel;
        private LinearLayout _llTranslations;
        private TextView _peerNameLabel;
        
        /* IMPLEMENTATION > Setters and Getters */
    
        @Override
        public void setDate(Date date)
        {
            super.setDate(date);

            // The date is formatted at most once per call and copied to the fake label. If there
            // is no real date label, the fake label formats it on its own.
            String dateString = null;

            if(_dateLabel != null)
            {
                dateString = this.getDateString();
                _dateLabel.setText(dateString);
            }
    
            if(_fakeDateLabel != null)
            {
                _fakeDateLabel.setText((dateString == null) ? this.getDateString() : dateString);
            }
        }
    
        @Override
        public void setIcon(Bitmap image)
        {
            super.setIcon(image);
    
            if(_iconView != null)
            {
                if(image != null)
                {
                    _iconView.setImageBitmap(image);
                }
                else
                {
                    _iconView.setImageResource(android.R.color.transparent);
                }
            }
        }
    
        @Override
        public void setLinkURI(Uri URI)
        {
            super.setLinkURI(URI);
        
            // Links change how the text is styled, so the text is redrawn.
            this.updateText();
        }
    
        @Override
        public void setLinkURIRange(Range range)
        {
            super.setLinkURIRange(range);
        
            this.updateText();
        }
    
        @Override
        public void setPeerName(String name)
        {
            super.setPeerName(name);
            // Null becomes an empty string, so both labels are cleared rather than left with the
            // previous name.
            name = (name == null) ? "" : name;

            if(_fakePeerNameLabel != null)
            {
                _fakePeerNameLabel.setText(name);
            }
            
            if(_peerNameLabel != null)
            {
                _peerNameLabel.setText(name);
            }
        }
    
        @Override
        public void setText(String text)
        {
            super.setText(text);
        
            this.updateText();
        }
        
        @Override
        public void setTranslation(OldChatMessageTranslation translation)
        {
            super.setTranslation(translation);
    
            // Removes any earlier translation rows and the flag drawn beside the original text
            // before showing a new one.
            if(_llTranslations != null)
            {
                _llTranslations.removeAllViews();
                _textLabel.setCompoundDrawables(null,null,null,null);
            }
    
            if(translation != null && _llTranslations != null)
            {
                // The source-language flag goes beside the original text, and the target-language
                // flag beside the translated text.
                setupFlagIcon(_llTranslations.getContext(), translation.getFrom(), _textLabel);
                _llTranslations.addView(getTranslationView(translation));
            }
        }
        
        /**
         * Builds a 16sp black TextView for the translated text, with the flag of the target
         * language.
         */
        private TextView getTranslationView(OldChatMessageTranslation translation)
        {
            Context context = _llTranslations.getContext();
            TextView textView = new TextView(context);
            textView.setTextSize(16.0f);
            textView.setTextColor(ContextCompat.getColor(context, R.color.ActyBlack));
            textView.setText(translation.getText());
    
            setupFlagIcon(context, translation.getTo(), textView);
            return textView;
        }
    
        /**
         * Turns the language string into a lower-case country code and loads the bundled raw image
         * of that name. It scales the image to 22 by 14 dp, or uses the placeholder flag when no
         * image is found.
         */
        private void setupFlagIcon(Context context, String lang, TextView textview)
        {
            // setCompoundDrawablePadding takes pixels, so this padding is 16 px, not dp.
            textview.setCompoundDrawablePadding(16);
            Bitmap bitmap;
    
            String countryCode = CountryLanguage.newFromCountryLanguageString(lang).getISO3166CountryCode().toLowerCase();
    
            bitmap = AppResources.getRawImage(context, countryCode);
            if(bitmap != null)
            {
                bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtility.dp2px(context, 22), DisplayUtility.dp2px(context, 14),true);
            }
    
            Drawable drawable = (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
            if(drawable == null)
            {
                textview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_placeholder, 0, 0, 0);
            }
            else
            {
                textview.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    
        /* IMPLEMENTATION > Instance Methods */
        
        public TextHolder(View itemView)
        {
            super(itemView);
            
            _dateLabel = itemView.findViewById(R.id.cell_date_label);
            _fakeDateLabel = itemView.findViewById(R.id.fake_cell_date_label);
            _fakePeerNameLabel = itemView.findViewById(R.id.fake_cell_peer_name_label);
            _iconView = itemView.findViewById(R.id.cell_icon_view);
            _textLabel = itemView.findViewById(R.id.cell_text_label);
            _llTranslations = itemView.findViewById(R.id.translations_layout);
            _peerNameLabel = itemView.findViewById(R.id.cell_peer_name_label);
        }
        
        private void updateText()
        {
            // Rows whose layout has no text label are left unchanged.
            TextView textLabel = _textLabel;
            
            if(textLabel == null)
            {
                return;
            }
    
            String text = this.getText();
    
            if(Strings.isNullOrEmptyString(text) == true)
            {
                textLabel.setText("");
            }
            else
            {
                Range URIRange = this.getLinkURIRange();
                
                if(URIRange != null)
                {
                    // Intersects the stored range with the whole text, location 0 and length
                    // text.length(), so the span stays inside the text.
                    URIRange = Range.newIntersectionRange(new Range(0,text.length()),URIRange);
                }
                
                // The link is styled only when there is a URI and a non-empty range. Otherwise the
                // text is shown plain.
                if((this.getLinkURI() != null) && (URIRange != null) && (URIRange.length != 0))
                {
                    SpannableStringBuilder sb = new SpannableStringBuilder(text);
                    int start = URIRange.location;
                    // The range holds a start and a length. For example, location 4 and length 5
                    // color and underline characters 4 to 8.
                    int end = start + URIRange.length;
                    
                    sb.setSpan(new ForegroundColorSpan(Color.BLUE),start,end,0);
                    sb.setSpan(new UnderlineSpan(),start,end,0);
    
                    textLabel.setText(sb);
                }
                else
                {
                    textLabel.setText(text);
                }
            }
        }
    }
}
