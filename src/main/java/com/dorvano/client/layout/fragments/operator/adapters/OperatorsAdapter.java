/*
 * A checkbox list of channel operators, labelled by display name, with the optional right icon and
 * listener passed straight through to CheckBoxAdapter.
 */
package com.dorvano.client.layout.fragments.operator.adapters;

import android.content.Context;
import android.view.View;

import com.dorvano.data.ChatChannelOperator;

import java.util.List;

public class OperatorsAdapter extends CheckBoxAdapter<ChatChannelOperator> {

    public OperatorsAdapter(Context context, List<ChatChannelOperator> items,
                            onSelectionChangedListener onSelectionChangedListener,
                            Integer rightIconRes, View.OnClickListener rightClickListener) {
        super(context, items, onSelectionChangedListener, rightIconRes, rightClickListener);
    }

    public OperatorsAdapter(Context context, List<ChatChannelOperator> items,
                            onSelectionChangedListener onSelectionChangedListener) {
        super(context, items, onSelectionChangedListener);
    }

    /**
     * Which operators count as the same selected item depends on ChatChannelOperator's equals and
     * hashCode, because selection is kept in the base class's set.
     */
    @Override
    String objectToString(ChatChannelOperator object) { return object.getDisplayName(); }
}
