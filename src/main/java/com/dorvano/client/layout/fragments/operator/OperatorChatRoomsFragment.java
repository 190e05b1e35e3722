/*
 * Shows the operator's chat rooms as a list, newest conversation first. onAttach registers the
 * fragment with its OperatorActivity and takes the activity as the item-click listener.
 * onCreateView builds the list with an empty adapter and starts one fetch. The network callbacks
 * fill the adapter and report failure, each on the UI thread. The activity can later push a single
 * changed chat through refreshListViewAfterWaitingMessage.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.adapters.UserRecyclerViewAdapter;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.WaitingMessage;
import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OperatorChatRoomsFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Read from the arguments in onCreate. Values of 1 or less give a vertical list, and larger
     * values give a grid with that many columns.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private Context mContext;
    private UserRecyclerViewAdapter userAdapter;

    public OperatorChatRoomsFragment() {
    }

    @SuppressWarnings("unused")
    public static OperatorChatRoomsFragment newInstance() {
        OperatorChatRoomsFragment fragment = new OperatorChatRoomsFragment();
        Bundle args = new Bundle();
        // Always one column, so a fragment built here always gets the linear layout.
        args.putInt(ARG_COLUMN_COUNT, 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        // Setup and the fetch only happen when the inflated root is itself a RecyclerView.
        // Otherwise userAdapter stays null.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            mContext = context;
            RecyclerView recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The adapter starts with no data. mListener is already set here because onAttach runs
            // before onCreateView.
            recyclerView.setAdapter(this.userAdapter = new UserRecyclerViewAdapter(null, mListener));
            loadMessages();
        }
        return view;
    }

    private void loadMessages() {
        // Gives null when the host is not an OperatorActivity. In that case no request is made and
        // nothing is shown.
        OperatorActivity activity = Utilities.filterByType(getActivity(), OperatorActivity.class);
        if (activity == null) {
            return;
        }

        // Get a reference to the current operator if possible
        Expert operator = OperatorCoreManager.getSharedInstance().getOperator();
        if (operator == null) {
            return;
        }

        // Check to ensure the user name is valid
        final String userName = operator.userName;
        if (Strings.isEmptyString(userName)) {
            return;
        }

        // Check to ensure the web token is valid
        final String webToken = operator.webToken;
        if (Strings.isNullOrEmptyString(webToken)) {
            return;
        }

        // Shown only once the request is sent: only its final callback hides this screen, and
        // only while the fragment is visible.
        activity.showWhiteScreen(true);

        // Request chat messages/rooms from the server
        OperatorCoreManager
            .getSharedInstance()
            .getNetworkInterface()
            .fetchChatRooms(
                userName,
                webToken,
                new Blocks.Completion<>(
                    items -> {
                        // Copied into an ArrayList so the sort can reorder it.
                        List<OperatorClientsItem> listItems = new ArrayList<>(Arrays.asList(items));

                        // The second item's date is compared against the first, so the order is
                        // descending. For example, rooms last active on the 3rd and the 7th come
                        // out as 7th, then 3rd.
                        Collections.sort(listItems,
                            (operatorClientsItem1, operatorClientsItem2) ->
                                operatorClientsItem2
                                .getLastMessageDate()
                                .compareTo(
                                    operatorClientsItem1.getLastMessageDate()
                                )
                        );

                        // The adapter is replaced on the UI thread because the completion may
                        // arrive on another thread.
                        runOnUiThread(() -> userAdapter.updateData(listItems));
                    },
                    error -> runOnUiThread(() -> {
                        Logger.logError(getLogTag(), "Failed to download chat messages.", error);
                        // The toast only appears while the fragment is on screen. The error is
                        // logged either way.
                        if (isVisible()) {
                            Toast.makeText(
                                activity,
                                getString(
                                    R.string.operator_user_chat_summary_download_failed
                                ),
                                Toast.LENGTH_LONG
                            ).show();
                        }
                    }),
                    () -> runOnUiThread(() -> {
                        // The completion's last block does the hiding. If the fragment is no
                        // longer visible, the white screen stays as it is.
                        if (isVisible()) {
                            activity.hideWhiteScreen();
                        }
                    })
                )
            );
    }

    public void refreshListViewAfterWaitingMessage(WaitingMessage.UpdatedChat updatedChat) {
        // Null until onCreateView has built a list, so updates that arrive earlier are dropped.
        if (this.userAdapter != null) {
            this.userAdapter.refreshListView(updatedChat);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ((OperatorActivity)getActivity()).setCurrentActiveFragment(this);
        // The host activity must implement the listener. Otherwise attaching fails with a
        // RuntimeException, after the fragment has already been registered as current.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching. An adapter
        // that already exists keeps the listener it was given.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(OperatorClientsItem item);
    }
}
