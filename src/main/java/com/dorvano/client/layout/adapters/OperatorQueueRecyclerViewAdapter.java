/*
 * Shows the customers waiting for an operator as two groups: those paused by the current operator
 * first, then all others, each group led by a header row with its count. setUsers splits the
 * incoming array by comparing each customer's pausing operator with the stored current operator's
 * user name. It then recomputes where the headers sit and rebinds every row. A one-second Timer is
 * started by a non-empty setUsers and stopped by an empty one or by detaching. On each tick it
 * refreshes the elapsed-time label of each visible user row. The RecyclerView and listener are
 * held through weak references, and row buttons report connect and kick taps through Listener.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.data.old.OldOperator;
import com.dorvano.data.old.OldQueuedCustomer;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.utilities.Handlers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class OperatorQueueRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held as a weak reference, so getListener can return null once the listener is gone; every
     * click path checks for that.
     */
    private WeakReference<Listener> _listener = null;
    private final ArrayList<OldQueuedCustomer> _pausedUsers = new ArrayList<>();
    /**
     * Adapter position of the paused group's header, or -1 when that group is empty and has no
     * header; when present it is always 0.
     */
    private int _pausedUsersHeaderPosition = -1;
    private final ArrayList<OldQueuedCustomer> _queuedUsers = new ArrayList<>();
    /**
     * Adapter position of the queued group's header: 0 with no paused users, paused count + 1
     * otherwise, or -1 when no one is queued.
     */
    private int _queuedUsersHeaderPosition = -1;
    private WeakReference<RecyclerView> _recyclerView = null;
    private Timer _timer = null;
    /**
     * The last array given to setUsers, kept whole so onAttachedToRecyclerView can replay it and
     * restart the timer after a detach.
     */
    private OldQueuedCustomer[] _users = null;

    //------------------------------------------------------------------////----------------------------------------------------------------//
    //																Property Methods																//
    //																																		//
    public Listener getListener() {
        return Utilities.unwrapObject(_listener);
    }

    public void setListener(Listener listener) {
        _listener = Utilities.weakWrapObject(listener);
    }

    protected ArrayList<OldQueuedCustomer> getPausedUsers() {
        return _pausedUsers;
    }

    protected int getPausedUsersHeaderPosition() {
        return _pausedUsersHeaderPosition;
    }

    protected void setPausedUsers(ArrayList<OldQueuedCustomer> users) {
        // Equal contents, compared element by element, skip the copy; the list instance itself is
        // never replaced, so references from getPausedUsers stay current.
        if (_pausedUsers.equals(users))
            return;
        _pausedUsers.clear();
        _pausedUsers.addAll(users);
    }

    protected ArrayList<OldQueuedCustomer> getQueuedUsers() {
        return _queuedUsers;
    }

    protected void setQueuedUsers(ArrayList<OldQueuedCustomer> users) {
        if (_queuedUsers.equals(users))
            return;
        _queuedUsers.clear();
        _queuedUsers.addAll(users);
    }

    protected int getQueuedUsersHeaderPosition() {
        return _queuedUsersHeaderPosition;
    }

    protected RecyclerView getRecyclerView() {
        return _recyclerView == null ? null : _recyclerView.get();
    }

    protected void setRecyclerView(RecyclerView recyclerView) {
        _recyclerView = recyclerView == null ? null : new WeakReference<>(recyclerView);
    }

    public OldQueuedCustomer[] getUsers() {
        return _users;
    }

    public void setUsers(OldQueuedCustomer[] users) {
        // Arrays.equals compares element by element, so an equal array returns here without
        // repartitioning, touching the timer or notifying the RecyclerView.
        if (Arrays.equals(_users, users))
            return;
        _users = users;

        // A null array counts as zero users, exactly like an empty one.
        int n = users != null ? users.length : 0;
        ArrayList<OldQueuedCustomer> pausedUsers = new ArrayList<>(n);
        ArrayList<OldQueuedCustomer> queuedUsers = new ArrayList<>(n);
        if (n > 0) {
            // The current operator is read from persistence on every non-empty update, so a change
            // of operator takes effect on the next setUsers.
            OldOperator operator = PersistenceManager.getSharedInstance().loadCurrentOperator();
            String operatorUserName = operator == null ? "" : operator.getUserName();
            for (OldQueuedCustomer user : users) {
                // Only customers paused by this operator go to the paused group; a customer paused
                // by another operator or not paused at all is listed as queued.
                if (operatorUserName.equals(user.getPausedByOperator()))
                    pausedUsers.add(user);
                else 
                    queuedUsers.add(user);
            }
            // One timer serves all rows. It is created on a non-empty update when none is running
            // and reused afterwards.
            if (_timer == null) {
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                        // The TimerTask runs on the Timer's own background thread, while views may
                        // only be changed on the UI thread, so the refresh is handed to the main
                        // handler.
                        Handlers.postOnMainHandler(() -> {
                            RecyclerView recyclerView = getRecyclerView();
                            // Null before attachment or after detachment; the tick then does
                            // nothing.
                            if (recyclerView == null)
                                return;
                            // Only rows currently laid out are refreshed; a recycled row gets its
                            // label set again through setUser when it is rebound.
                            int n1 = recyclerView.getChildCount();
                            for (int i = 0; i < n1; i++) {
                                View view = recyclerView.getChildAt(i);
                                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                                if (viewHolder instanceof UserHolder)
                                    ((UserHolder) viewHolder).updateTimerLabel();
                            }
                        });
                    }
                };
                Timer timer = new Timer();
                // First tick after one second, then one every second.
                timer.schedule(timerTask, 1000, 1000);
                _timer = timer;
            }
        }
        else if (_timer != null) {
            // Cancelling discards any scheduled ticks, and clearing the field lets a later
            // non-empty update create a new Timer.
            _timer.cancel();
            _timer = null;
        }
        // The lists must be filled before updateHeadersPositions reads their sizes, and both must
        // be done before notifyDataSetChanged makes the RecyclerView ask for counts and rows.
        setPausedUsers(pausedUsers);
        setQueuedUsers(queuedUsers);
        updateHeadersPositions();
        notifyDataSetChanged();
    }
    //																																		//
    //																Property Methods																//
    //------------------------------------------------------------------////----------------------------------------------------------------//

    //------------------------------------------------------------------////----------------------------------------------------------------//
    //																	Update Methods																//
    //																																		//
    private void updateHeadersPositions() {
        // Headers are placed in order with no gaps. Example: 2 paused and 3 queued give paused
        // header 0, paused rows 1 and 2, queued header 3. With 0 paused and 3 queued, the queued
        // header is 0.
        int n1 = getPausedUsers().size(), n2 = getQueuedUsers().size();
        int headerPosition = 0;
        _pausedUsersHeaderPosition = n1 > 0 ? headerPosition : -1;
        headerPosition += n1 > 0 ? n1 + 1 : 0;
        _queuedUsersHeaderPosition = n2 > 0 ? headerPosition : -1;
    }
    //																																		//
    //																	Update Methods																//
    //------------------------------------------------------------------////----------------------------------------------------------------//

    //------------------------------------------------------------------////----------------------------------------------------------------//
    //															Method Overrides (RecyclerView.Adapter)															//
    //																																		//
    @Override
    public int getItemCount() {
        // One row per user plus one per non-empty group. Example: 2 paused and 3 queued give 2 + 3
        // + 1 + 1 = 7.
        return getPausedUsers().size() + getQueuedUsers().size() + (getPausedUsersHeaderPosition() == -1 ? 0 : 1) + (getQueuedUsersHeaderPosition() == -1 ? 0 : 1);
    }

    // Headers use view type 0, users view type 1.
    @Override
    public int getItemViewType(int position) {
        // A header position of -1 never equals a real position, so an empty group adds no header
        // row.
        return (position == getPausedUsersHeaderPosition() || position == getQueuedUsersHeaderPosition()) ? 0 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stores the RecyclerView for timer ticks and for the Context used by header binding.
        setRecyclerView(recyclerView);
        // A detach cancels the timer but keeps _users. Clearing _users first stops the
        // Arrays.equals check in setUsers from returning early, so replaying the same array
        // rebuilds the timer, the groups and the rows.
        if (_timer == null && _users != null && _users.length > 0) {
            OldQueuedCustomer[] users = _users;
            _users = null;
            setUsers(users);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropping the RecyclerView and cancelling the timer together means no ticks keep running
        // for a list that is no longer shown.
        setRecyclerView(null);
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Maps an adapter position to a group and an index within it. With 2 paused and 3 queued,
        // position 2 is paused index 2 - 0 - 1 = 1. Position 5 is queued index 5 - 3 - 1 = 1,
        // which becomes 1 + 2 = 3 in a numbering that runs across both groups.
        int userIndex;
        OldQueuedCustomer user;
        int pausedUsersHeaderPosition = getPausedUsersHeaderPosition();
        if (position == getPausedUsersHeaderPosition()) {
            // The header title comes from a string resource resolved through the RecyclerView's
            // Context and is shown upper-cased; the count label shows the size of its group.
            String messageFormat = getRecyclerView().getContext().getResources().getString(R.string.operator_home_paused_users_header).toUpperCase();
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            headerHolder.getLengthLabel().setText(String.valueOf(getPausedUsers().size()));
            headerHolder.getTitleLabel().setText(messageFormat);
            return;
        }
        int queuedUsersHeaderPosition = getQueuedUsersHeaderPosition();
        if (position == getQueuedUsersHeaderPosition()) {
            String messageFormat = getRecyclerView().getContext().getResources().getString(R.string.operator_home_queued_users_header).toUpperCase();
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            headerHolder.getLengthLabel().setText(String.valueOf(getQueuedUsers().size()));
            headerHolder.getTitleLabel().setText(messageFormat);
            return;
        }
        // With no queued header, every non-header row belongs to the paused group.
        if (queuedUsersHeaderPosition == -1 || position < queuedUsersHeaderPosition) {
            userIndex = position - pausedUsersHeaderPosition - 1;
            user = getPausedUsers().get(userIndex);
        }
        else {
            userIndex = position - queuedUsersHeaderPosition - 1;
            user = getQueuedUsers().get(userIndex);
            userIndex += getPausedUsers().size();
        }
        UserHolder userHolder = (UserHolder) viewHolder;
        // The running index numbers the row's voice commands, so the numbering continues from the
        // paused rows into the queued rows.
        userHolder.setIndex(userIndex);
        userHolder.setUser(user);
        // contains uses equals, so a customer equal to one in the paused list shows the paused
        // icon.
        userHolder.setPaused(getPausedUsers().contains(user));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the header layout; every other type gets the user row layout.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0)
            return new HeaderHolder(layoutInflater.inflate(R.layout.row_queued_users_list_header, parent, false));
        return new UserHolder(layoutInflater.inflate(R.layout.row_queued_users_list, parent, false));
    }
    //																																		//
    //															Method Overrides (RecyclerView.Adapter)															//
    //------------------------------------------------------------------////----------------------------------------------------------------//

    //==================================================================////==================================================================//
    //													Embedded Class Implementations (Public)														//
    //																																		//
    public interface Listener {
        /**
         * didKickUser is sent for a tap on the kick button or on its container; didSelectUser is
         * sent for the connect button.
         */
        void didKickUser(OperatorQueueRecyclerViewAdapter adapter, OldQueuedCustomer user);
        void didSelectUser(OperatorQueueRecyclerViewAdapter adapter, OldQueuedCustomer user);
    }
    //																																		//
    //													Embedded Class Implementations (Public)														//
    //==================================================================////==================================================================//

    //==================================================================////==================================================================//
    //													Embedded Class Implementations (Protected)													//
    //																																		//
    protected class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int _index;
        /**
         * Held weakly; once the customer object is gone, the timer shows the placeholder and
         * clicks are ignored.
         */
        private WeakReference<OldQueuedCustomer> _user;
        private ImageButton _connectButton;
        private ImageButton _kickButton;
        private RelativeLayout _kickButtonContainer;
        private boolean _paused;
        private TextView _timerLabel;
        private TextView _userLabel;

        //------------------------------------------------------------------////----------------------------------------------------------------//
        //																	Property Methods															//
        //																																		//
        public int getIndex() {
            return _index;
        }

        public void setIndex(int index) {
            // Voice commands are registered again only when the index actually changes. _index
            // starts at 0, which the constructor has already registered.
            if (_index == index)
                return;
            _index = index;
            updateVoiceCommands();
        }

        public OldQueuedCustomer getUser() {
            return _user == null ? null : _user.get();
        }

        public void setUser(OldQueuedCustomer user) {
            _user = Utilities.weakWrapObject(user);
            // The label and timer are filled at once instead of waiting up to a second for the
            // next tick.
            _userLabel.setText(user == null ? "" : user.getDisplayName());
            updateTimerLabel();
        }
        //																																		//
        //																	Property Methods															//
        //------------------------------------------------------------------////----------------------------------------------------------------//

        //------------------------------------------------------------------////----------------------------------------------------------------//
        //																	Update Methods																//
        //																																		//
        public boolean getPaused() {
            return _paused;
        }

        public void setPaused(boolean value) {
            _paused = value;
            updateConnectButton();
        }

        public void updateConnectButton() {
            _connectButton.setImageResource(getPaused() ? R.drawable.paused_button : R.drawable.connect_button);
        }

        /**
         * Splits the time since the customer was paused into h:m:s. Example: 3,725,000 ms gives 1
         * h, then 125,000 ms gives 2 min, then 5,000 ms gives 5 s, shown as "01:02:05". Hours are
         * not wrapped at 24. A missing user or pause date shows the dashed placeholder.
         */
        public void updateTimerLabel() {
            OldQueuedCustomer user = getUser();
            String timerText = "--:--:--";
            if (user != null) {
                Date date = user.getPausedSinceDate();
                if (date != null) {
                    long millis = System.currentTimeMillis() - date.getTime();
                    long hours = millis / 3600000;
                    millis %= 3600000;
                    long minutes = millis / 60000;
                    millis %= 60000;
                    long seconds = millis / 1000;
                    timerText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                }
            }
            _timerLabel.setText(timerText);
        }

        private void updateVoiceCommands() {
            // Registration happens only when the WearML flag is set and the row's view has a
            // Context.
            if (!AppGlobals.SMARTGLASSES_WEARML_READY)
                return;
            Context context = itemView.getContext();
            if (context == null)
                return;
            int index = getIndex();
            // Spoken numbers start at 1, so index 0 is announced as 1.
            int n = index + 1;
            Locale l = Locale.getDefault();
            // The kick container's overlay is hidden, and each button gets its own phrase: the
            // start phrase followed by the number on the connect button with its overlay to the
            // right, and the kick phrase on the kick button with its overlay to the left.
            WearML.hideOverlay(_kickButtonContainer);
            String text = String.format(l, "%s %d", context.getString(R.string.voice_command_assistance_start), n);
            WearML.registerVoiceCommand(_connectButton, text, WearML.OverlayOrientation.RIGHT);
            text = String.format(l, "%s %d", context.getString(R.string.voice_command_assistance_kick), n);
            WearML.registerVoiceCommand(_kickButton, text, WearML.OverlayOrientation.LEFT);
        }
        //																																		//
        //																	Update Methods																//
        //------------------------------------------------------------------////----------------------------------------------------------------//

        //------------------------------------------------------------------////----------------------------------------------------------------//
        //															Implementation (View.OnClickListener)															//
        //																																		//
        @Override
        public void onClick(View view) {
            Listener listener = getListener();
            if (listener == null)
                return;
            OldQueuedCustomer user = getUser();
            if (user == null)
                return;
            // The tapped view decides the callback; a click on any other view is ignored.
            if (view == _connectButton)
                listener.didSelectUser(OperatorQueueRecyclerViewAdapter.this, user);
            else if (view == _kickButton || view == _kickButtonContainer)
                listener.didKickUser(OperatorQueueRecyclerViewAdapter.this, user);
        }
        //																																		//
        //															Implementation (View.OnClickListener)															//
        //------------------------------------------------------------------////----------------------------------------------------------------//

        public UserHolder(View view) {
            super(view);
            // Each child view is optional, and a click listener is attached only to those the
            // layout contains.
            ImageButton button = view.findViewById(R.id.connect_button);
            if (button != null) {
                button.setOnClickListener(this);
                _connectButton = button;
            }
            button = view.findViewById(R.id.kick_button);
            if (button != null) {
                button.setOnClickListener(this);
                _kickButton = button;
            }
            RelativeLayout container = view.findViewById(R.id.kick_button_container);
            if (container != null) {
                container.setOnClickListener(this);
                _kickButtonContainer = container;
            }
            _timerLabel = view.findViewById(R.id.timer_label);
            _userLabel = view.findViewById(R.id.user_label);
            // A new row shows the connect icon and registers commands for index 0 before it is
            // first bound.
            updateConnectButton();
            updateVoiceCommands();
        }
    }

    /**
     * Holds the title and count labels that onBindViewHolder fills for each group header.
     */
    protected static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView _lengthLabel;
        private TextView _titleLabel;

        public TextView getLengthLabel() {
            return _lengthLabel;
        }

        public TextView getTitleLabel() {
            return _titleLabel;
        }

        public HeaderHolder(View view) {
            super(view);
            _lengthLabel = view.findViewById(R.id.length_label);
            _titleLabel = view.findViewById(R.id.title_label);
        }
    }
    //																																		//
    //													Embedded Class Implementations (Protected)													//
    //==================================================================////==================================================================//
}
