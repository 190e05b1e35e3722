/*
 * Forwards a view click to a shared ClickCallback together with a fixed index, so one callback can
 * tell many clickable views apart.
 */
package com.dorvano.client.generated.callback;

import android.view.View;

public final class ViewClickListener implements android.view.View.OnClickListener{
    final ClickCallback owner;
    final int index;
    public ViewClickListener(ClickCallback owner,int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(android.view.View view){
        owner.onClick(view, index);
    }
}
