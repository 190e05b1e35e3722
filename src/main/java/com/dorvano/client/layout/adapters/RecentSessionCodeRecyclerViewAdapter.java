/*
 * Lists recently used session codes, one row per SessionCode. Each row shows the code formatted by
 * AppGlobals.formatNumericID and, when it differs from the code, a display name. updateData
 * refills the current list in place, or adopts the given list when there is none, then rebinds
 * every row. Tapping a shown code passes its SessionCode to the listener given at construction.
 */
package com.dorvano.client.layout.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.databinding.UserItemBinding;
import com.dorvano.client.databinding.RowRecentSessionCodesListBinding;
import com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragment;
import com.dorvano.client.layout.helpers.BadgeView;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.SessionCode;

import java.util.List;

public class RecentSessionCodeRecyclerViewAdapter extends RecyclerView.Adapter<RecentSessionCodeRecyclerViewAdapter.SessionCodeViewHolder> {

    /**
     * May be null, in which case taps on codes do nothing.
     */
    private final OperatorHomeKeyboardFragment.OnListFragmentInteractionListener mListener;
    private LayoutInflater mLayoutInflater;
    private List<SessionCode> mValues;


    public RecentSessionCodeRecyclerViewAdapter(List<SessionCode> items,
                                                OperatorHomeKeyboardFragment.OnListFragmentInteractionListener listener) {
        // The list is kept by reference, so the clear and refill in updateData also change the
        // caller's list.
        mValues = items;
        mListener = listener;
    }

    public void updateData(List<SessionCode> viewModels) {
        // With no list yet, the given list is adopted; otherwise the existing list is cleared and
        // refilled.
        if (mValues == null) {
            mValues = viewModels;
        } else {
            mValues.clear();
            mValues.addAll(viewModels);
        }
        notifyDataSetChanged();
    }

    @Override
    public SessionCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mLayoutInflater = LayoutInflater.from(parent.getContext());
        RowRecentSessionCodesListBinding binding = DataBindingUtil.inflate(mLayoutInflater,
                R.layout.row_recent_session_codes_list, parent, false);
        return new SessionCodeViewHolder(binding);
    }


    private void setBadge(UserItemBinding binding, OperatorClientsItem userItem) {
        // A zero count hides the badge; any other count is shown in bold at badge position 1 and
        // brought in front of the row's other views.
        BadgeView badgeUnreadMessage = binding.badgeUnread;
        if (userItem.getUnreadMessagesCount() == 0) {
            badgeUnreadMessage.hide();
        } else {
            badgeUnreadMessage.setText(String.valueOf(userItem.getUnreadMessagesCount()));
            badgeUnreadMessage.setTypeface(Typeface.DEFAULT_BOLD);
            badgeUnreadMessage.setBadgePosition(1);
            badgeUnreadMessage.bringToFront();
            badgeUnreadMessage.show();
        }
    }


    @Override
    public void onBindViewHolder(final SessionCodeViewHolder holder, int position) {
        SessionCode sesionCodeItem = getSesionCodeItemForPosition(position);
        // Rows whose code is empty are shown blank.
        if (TextUtils.isEmpty(sesionCodeItem.getCode())) {
            holder.bind(sesionCodeItem);
            return;
        }
        holder.bind(sesionCodeItem);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mValues == null ? 0 : mValues.size();
    }

    private SessionCode getSesionCodeItemForPosition(int position) {
        return mValues == null ? null : mValues.get(position);
    }

    public class SessionCodeViewHolder extends RecyclerView.ViewHolder {

        private final RowRecentSessionCodesListBinding binding;

        public SessionCodeViewHolder(RowRecentSessionCodesListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final SessionCode sessionCode) {
            // Holders are reused, so text and click listener are cleared first; every early return
            // below therefore leaves a blank row that cannot be tapped, not an older code.
            binding.sessionCode.setText("");
            binding.sessionDisplayName.setText("");
            binding.sessionCode.setOnClickListener(null);
            if (sessionCode == null || sessionCode.getCode() == null) {
                return;
            }
            // Only 9-character codes are shown. Any other length leaves the row blank.
            if (sessionCode.getCode().length() != 9) {
                return;
            }
            String formattedNumericID = AppGlobals.formatNumericID(sessionCode.getCode());
            if (TextUtils.isEmpty(formattedNumericID)) {
                return;
            }
            // A formatted result containing the text "null" is rejected as well, leaving the row
            // blank.
            if (formattedNumericID.contains("null")) {
                return;
            }
            if (!TextUtils.isEmpty(formattedNumericID)) {
                binding.sessionCode.setText(formattedNumericID);
            }
            if (!TextUtils.isEmpty(sessionCode.getDisplayName())) {
                // The display name is shown only when it is non-empty and differs from the raw
                // code, so the same value never appears twice.
                if (sessionCode.getDisplayName().equals(sessionCode.getCode()) == false) {
                    binding.sessionDisplayName.setText(sessionCode.getDisplayName());
                }
            }
            // Applies pending binding updates now rather than on the next frame, so a reused row
            // shows its new code at once.
            binding.executePendingBindings();
            binding.notifyChange();
            // Each bind installs a listener that captures this row's SessionCode, replacing any
            // listener from an earlier bind.
            binding.sessionCode.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onListFragmentInteraction(sessionCode);
                }
            });
        }
    }

}
