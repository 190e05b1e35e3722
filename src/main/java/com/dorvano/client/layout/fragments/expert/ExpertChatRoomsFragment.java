/*
 * Shows the expert's chat rooms in a RecyclerView and starts a request to load them when the view
 * is created. onAttach requires the host to implement ChatRoomListListener, and that listener is
 * passed to the ChatListAdapter built in onCreateView. The load request goes through the expert
 * network manager's executor with a completion made of a ViewActionRouter, an
 * ExpertSessionCallback and a SwitchingBlock, and the activity's white screen is shown just before
 * it is executed. updateRooms replaces the adapter's whole list and updateRoom changes one entry.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.expert.IndicatorFragment;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.ViewActionRouter;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.ChatListAdapter;
import com.dorvano.core.managers.CompanyCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatRoom;
import com.dorvano.data.Expert;
import api.ApiProvider;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;

public class ExpertChatRoomsFragment extends IndicatorFragment {

    /**
     * Stores the reference to the listener managing user actions.
     */
    private ChatRoomListListener listener3;

    /**
     * Created only in onCreateView, and only when the inflated root is a RecyclerView; updateRoom
     * checks it for null, but updateRooms does not, so updateRooms needs the view to exist first.
     */
    private ChatListAdapter roomAdapter;

    /**
     * Never changed from 1 in this class, so onCreateView always picks a LinearLayoutManager.
     */
    private int columnCount = 1;

    /**
     * Set from the inflated view's context in onCreateView, not from the context given to
     * onAttach.
     */
    private Context context;

    /**
     * Takes the fragment explicitly and calls roomAdapter directly, so it must run after
     * onCreateView has built the adapter.
     */
    public static void updateRooms(final ExpertChatRoomsFragment fragment, final ArrayList rooms) {
        fragment.roomAdapter.replaceChats(rooms);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement ChatRoomListListener fails at once with a
        // RuntimeException, so every host must implement it.
        if (context instanceof ChatRoomListListener) {
            this.listener3 = (ChatRoomListListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public final String getFragmentName() {
        return "ExpertChatRoomsFragment";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        // If the layout root is not a RecyclerView, no adapter is created and no request is sent,
        // yet the view is still returned.
        if (view instanceof RecyclerView) {
            final Context context = view.getContext();
            final RecyclerView recyclerView = (RecyclerView) view;
            this.context = context;
            // A column count of 1 or less gives a single list; a larger value gives a grid with
            // that many columns, for example 3 gives three columns.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            // Prepare data store
            this.roomAdapter = new ChatListAdapter(listener3);

            // Attach data to view
            recyclerView.setAdapter(roomAdapter);

            // Show progress screen referring to the main activity.
            final ExpertActivity activity = Utilities.castOrNull(ExpertActivity.class, p());
            // The request is sent only when p() is an ExpertActivity, because that activity shows
            // the white screen and is passed to the failure and completion handlers.
            if (activity != null) {
                // Update chat room data. If the expert, user ID or web token is missing, no
                // request is sent and no white screen shown.
                // Prepare request data.
                final Expert expert = ExpertCoreManager.getInstance().getExpert();
                if (expert != null) {
                    final String userId = expert.uniqueID;
                    if (!TextUtils.isEmpty(userId)) {
                        final String webToken = expert.webToken;
                        if (!TextUtils.isEmpty(webToken)) {
                            // Cleared by the request's completion handler.
                            activity.showWhiteScreen();
                            // The network manager is cast first to ApiProvider and then to
                            // ExpertNetworkManager, and either cast throws ClassCastException if
                            // the manager is another type.
                            final ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
                            final ViewActionRouter successRunnable = new ViewActionRouter(28, this);
                            ExpertSessionCallback failureRunnable2 = new ExpertSessionCallback(this, activity);
                            SwitchingBlock completeRunnable = new SwitchingBlock(this, 7, activity);
                            // ViewActionRouter (28), ExpertSessionCallback and SwitchingBlock
                            // (kind 7) fill the completion's three slots, and each holds this
                            // fragment.
                            Blocks.Completion completion = new Blocks.Completion(successRunnable, failureRunnable2, completeRunnable);
                            // Perform the request.
                            final ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) apiProvider;
                            // The same completion is given both to the CompanyCallback request
                            // (kind 6) and to the ResponseHandler, so both end in the same
                            // handlers.
                            final CompanyCallback request = new CompanyCallback(userId, webToken, completion, 6);
                            final ResponseHandler responseHandler = new ResponseHandler(1, completion);
                            expertNetworkManager.getExecutor().execute(request, responseHandler);
                        }
                    }
                }
            }


        }
        return view;
    }

    @Override
    public final void X() {
        super.X();
        // Drops the host reference that onAttach stored, after the superclass call.
        this.listener3 = null;
    }

    /**
     * Does nothing when the adapter has not been created yet, for example before onCreateView or
     * when the layout root was not a RecyclerView.
     */
    public final void updateRoom(final ChatRoom chatRoom) {
        final ChatListAdapter adapter = this.roomAdapter;
        if (adapter != null) {
            adapter.updateChat(chatRoom);
        }
    }

}
