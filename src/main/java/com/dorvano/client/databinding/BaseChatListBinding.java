/*
 * Abstract data-binding holder for the chat list layout. It exposes the message RecyclerView, the
 * footer containers, the accept and refuse buttons and a scroll-to-bottom button as public final
 * fields. ChatListBinding looks the views up and passes them in; this class only stores them.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseChatListBinding extends ViewDataBinding {

    public final Button acceptButton;

    public final ConstraintLayout doneButtonsContainer;

    public final ConstraintLayout footerContainer;

    public final LinearLayout footerLayout;

    public final RecyclerView listView;

    public final Button refuseButton;

    public final ImageButton scrollToBottomButton;

    /**
     * Stores each view exactly as given, with no null checks. The 0 passed to ViewDataBinding
     * declares no observed local fields, so nothing here registers change listeners.
     */
    public BaseChatListBinding(DataBindingComponent _bindingComponent, View _root,
                               Button acceptButton, ConstraintLayout doneButtonsContainer,
                               ConstraintLayout footerContainer, LinearLayout footerLayout,
                               RecyclerView listView, Button refuseButton,
                               ImageButton scrollToBottomButton) {
        super(_bindingComponent, _root, 0);
        this.acceptButton = acceptButton;
        this.doneButtonsContainer = doneButtonsContainer;
        this.footerContainer = footerContainer;
        this.footerLayout = footerLayout;
        this.listView = listView;
        this.refuseButton = refuseButton;
        this.scrollToBottomButton = scrollToBottomButton;
    }
}
