/*
 * Shows the operator's recent session codes under a read-only header and lets a tapped code start
 * assistance. onCreateView inflates the binding and fills the header labels. It disables the
 * header's text field, loads the saved codes and only then builds the adapter with this fragment
 * as its click listener. A selection arrives through onListFragmentInteraction and is forwarded to
 * the activity-level listener. While this fragment is used, the bottom navigation is always asked
 * to be hidden.
 */
package com.dorvano.client.layout.fragments.operator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.databinding.FragmentHomeOperatorRecentSessionCodesBinding;
import com.dorvano.client.databinding.HeaderStartNewAssistanceBinding;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.adapters.RecentSessionCodeRecyclerViewAdapter;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.data.SessionCode;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class OperatorHomeHistoryFragment
        extends Fragment
        implements OperatorHomeKeyboardFragment.OnListFragmentInteractionListener {

    // MARK: - Instance Variables

    private FragmentHomeOperatorRecentSessionCodesBinding mBinding   = null;
    /**
     * The header's own binding, set from the root binding in onCreateView.
     */
    private HeaderStartNewAssistanceBinding  mBindingHeader        = null;
    private RecyclerView                     _recyclerView          = null;

    private RecyclerView                     recyclerView;
    private RecentSessionCodeRecyclerViewAdapter      sessionCodeAdapter;
    /**
     * Loaded once per onCreateView from persistence. It is never null after fillSessionCodes.
     */
    private List<SessionCode>                sessionCodes;

    // MARK: - Instance Constructor

    public static OperatorHomeHistoryFragment newInstance() {
        OperatorHomeHistoryFragment fragment = new OperatorHomeHistoryFragment();
        return fragment;
    }

    // MARK: - Fragment Overrides

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        FragmentHomeOperatorRecentSessionCodesBinding binding = (FragmentHomeOperatorRecentSessionCodesBinding)DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_home_operator_recent_session_codes,
            container,
            false
        );

        mBinding = binding;
        mBindingHeader = binding.headerStartNewAssistance;

        // Both header texts come from string resources, so the header shows fixed labels, not a
        // code the operator types.
        mBindingHeader.setStringTypeSessionCode(getResources().getString(R.string.operator_session_code_field_empty_title));
        mBindingHeader.setValueViewSessionCode(
                getResources().getString(R.string.operator_session_code_list_field_title)
        );
        // The text field is disabled, so the header only displays. Codes are picked from the list
        // below instead.
        mBinding.headerStartNewAssistance.editTextHomeOperatorSessioncode.setEnabled(false);

        // Initialize the session code recycler view
        recyclerView = mBinding.listRecentSessionCodes;
        // Must run before the adapter is built, because the adapter receives sessionCodes as its
        // data.
        fillSessionCodes();


        // Return the inflated view
        View view = mBinding.getRoot();
        // This fragment serves as the item listener through the keyboard fragment's interaction
        // interface.
        sessionCodeAdapter = new RecentSessionCodeRecyclerViewAdapter(sessionCodes, this);
        recyclerView.setAdapter(sessionCodeAdapter);
        return view;
    }

    @Override
    protected void setVisibilityBottomNavigation(boolean visibility) {
        // Ignores the argument and always passes false to the superclass.
        super.setVisibilityBottomNavigation(false);
    }

    @Override
    public void onAttach(Context context) {

        ((OperatorActivity) getActivity()).setCurrentActiveFragment(this);

        super.onAttach(context);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    // MARK: - Support

    private void fillSessionCodes() {
        // A null result from persistence becomes a new empty list, so the adapter always gets a
        // list.
        sessionCodes = Utilities.replaceIfNull(
            PersistenceManager.getSharedInstance().loadRecentSessionCodes(),
            ArrayList::new
        );
    }

    // MARK: - OnListFragmentInteractionListener Support

    @Override
    public void onListFragmentInteraction(SessionCode sessionCode) {

        // If no listener is attached, the tap is ignored.
        OnActyFragmentsListener listener = getListener();
        if (listener != null) {
            listener.sendOperatorStartAssistance(sessionCode);
        }
    }
}
