/*
 * Shows read-only history rows from a list that the caller shares with it. Each row holds the
 * company, the date in a long localized format, the operator and the user.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.HistoryItem;
import com.dorvano.utilities.DateFormatFactory;

import java.text.DateFormat;
import java.util.List;

public class AssistanceRecyclerViewAdapter extends RecyclerView.Adapter<AssistanceRecyclerViewAdapter.ViewHolder> {

    private Context context = null;
    private final List<HistoryItem> values;
    /**
     * A single DateFormat instance formats every row, and binding happens on the UI thread.
     */
    private DateFormat dateFormat = DateFormatFactory.newLocalizedDateFormatWithDateStyle(DateFormat.LONG);

    public AssistanceRecyclerViewAdapter(Context context, List<HistoryItem> items) {
        // Only the application context is kept, so the adapter does not hold on to an Activity.
        this.context = context.getApplicationContext();
        values = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HistoryItem item = values.get(position);
        holder.company.setText(item.companyName);
        // item.date must be non-null, or the format call fails while the row is bound.
        holder.date.setText(dateFormat.format(item.date));
        holder.operator.setText(item.operatorName);
        holder.user.setText(item.userName);
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * No notify call is made, so the caller must refresh the RecyclerView after calling this.
     */
    public void updateData(List<HistoryItem> newData) {
        values.clear();
        values.addAll(newData);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView company;
        private TextView date;
        private TextView operator;
        private TextView user;

        public ViewHolder(View view) {
            super(view);

            company = view.findViewById(R.id.company);
            date = view.findViewById(R.id.date);
            operator = view.findViewById(R.id.operator);
            user = view.findViewById(R.id.user);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
