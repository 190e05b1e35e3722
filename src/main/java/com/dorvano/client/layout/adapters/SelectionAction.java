/*
 * Block that applies an Insets value to a holder passed in: kind 0 calls setState on a
 * StatefulViewHolder, and any other kind calls setInsets on a CompanySelectionViewHolder.
 */
package com.dorvano.client.layout.adapters;

import com.jackfelle.jfkit.utilities.Utilities;

import androidx.core.graphics.Insets;

public final class SelectionAction implements Utilities.IfLetBlock {
    public final int kind;
    public final Insets insets;

    public SelectionAction(int kind, Insets insets) {
        this.kind = kind;
        this.insets = insets;
    }

    @Override // com.jackfelle.jfkit.utilities.Utilities.IfLetBlock
    public final void a_5(Object obj) {
        switch (kind) {
            case 0:
                Insets value = insets;
                StatefulViewHolder holder = (StatefulViewHolder) obj;
                holder.setState(value);
                return;
            default:
                value = insets;
                CompanySelectionViewHolder holder2 = (CompanySelectionViewHolder) obj;
                holder2.setInsets(value);
        }
    }
}
