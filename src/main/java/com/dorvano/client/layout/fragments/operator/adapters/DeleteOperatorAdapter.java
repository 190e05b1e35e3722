/*
 * Shows channel operators as removable rows and sets each row's icons from three facts: whether
 * the viewer is an admin, whether admin icons are shown at all, and whether the row is the
 * viewer's own, matched by email.
 */
package com.dorvano.client.layout.fragments.operator.adapters;

import android.content.Context;
import android.view.View;

import com.dorvano.data.ChatChannelOperator;
import com.jackfelle.jfkit.data.Strings;

import java.util.List;

public class DeleteOperatorAdapter extends DeleteAdapter<ChatChannelOperator> {

    private String currentOperatorEmail;
    private boolean admin;
    private boolean adminVisible;

    public DeleteOperatorAdapter(Context context, boolean admin, boolean adminVisible,
                                 String currentOperatorEmail,
                                 List<ChatChannelOperator> items,
                                 OnDeleteListener<ChatChannelOperator> onDeleteListener,
                                 OnAdminListener<ChatChannelOperator> onAdminListener,
                                 Integer rightIconRes,
                                 OnRightListener<ChatChannelOperator> rightListener) {

        super(context, items, onDeleteListener, onAdminListener, rightIconRes, rightListener);

        this.admin = admin;
        this.adminVisible = adminVisible;
        this.currentOperatorEmail = currentOperatorEmail;
    }

    @Override
    String objectToString(ChatChannelOperator object) { return object.getDisplayName(); }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The base bind sets the name and the right icon image first, so this method only adjusts
        // icon state.
        super.onBindViewHolder(viewHolder, position);

        ChatChannelOperator operator = items.get(position);
        // The operator's email must be non-null, because equals is called on it.
        boolean currentOperator = operator.getEmail().equals(currentOperatorEmail);

        // For example, an admin sees no delete or admin toggle on their own row, and a non-admin
        // gets neither on any row.
        boolean canDelete = admin && !currentOperator;

        viewHolder.deleteIcon.setEnabled(canDelete);
        // INVISIBLE keeps the icon's space in the layout. The admin icon below uses GONE, which
        // frees it.
        viewHolder.deleteIcon.setVisibility(canDelete ? View.VISIBLE : View.INVISIBLE);

        viewHolder.adminIcon.setEnabled(admin && !currentOperator);
        viewHolder.adminIcon.setSelected(operator.isAdmin());
        viewHolder.adminIcon.setVisibility(adminVisible ? View.VISIBLE : View.GONE);

        // The right action is offered only for another operator with a non-empty customer code.
        boolean right = !Strings.isNullOrEmptyString(operator.getCustomerCode()) && !currentOperator;
        viewHolder.rightIcon.setEnabled(right);
        viewHolder.rightIcon.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
    }
}
