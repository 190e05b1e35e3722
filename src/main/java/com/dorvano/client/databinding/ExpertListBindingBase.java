/*
 * Declares the expert list screen's sixteen public view references and the fragment that click
 * handling calls into. The constructor assigns each field once from its parameter. setFragment is
 * left to the subclass, which stores the fragment in mFragment and schedules a rebind.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.fragments.expert.ChatFragmentCallback;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;

public abstract class ExpertListBindingBase extends ViewDataBinding {

    public final View middleLine;
    public final ImageView avatarImage;
    public final TextView newAssistanceInsertLabel;
    public final TextView newAssistanceStartLabel;
    public final TextView topCustomerCodeShare;
    public final TextView bottomCustomerCodeShare;
    public final View topLine;
    public final Guideline guideline;
    public final RecyclerView listView;
    public final LinearLayout newAssistanceContainer;
    public final LinearLayout topCustomerContainer;
    public final TextView topCustomerCodeText;
    public final LinearLayout bottomCustomerContainer;
    public final TextView bottomCustomerCodeText;
    public final TextView sessionsHeader;
    public final View sessionsLine;
    /**
     * Typed as ChatFragmentCallback; in the shown code it is set only by setFragment, which takes
     * ExpertHomeFragment2. The subclass casts it back to ExpertHomeFragment2 in onClick, and the
     * assignment compiles only because ExpertHomeFragment2 is a ChatFragmentCallback.
     */
    protected ChatFragmentCallback mFragment;
    /**
     * Parameter order differs from field order, e.g. topCustomerCodeText comes first; many
     * positions share a type, so a swap would still compile.
     */
    public ExpertListBindingBase(DataBindingComponent bindingComponent, View root, TextView topCustomerCodeText
        , TextView bottomCustomerCodeText, LinearLayout newAssistanceContainer, Guideline guideline, RecyclerView listView, View middleLine
        , LinearLayout bottomCustomerContainer, ImageView avatarImage, TextView newAssistanceInsertLabel, TextView newAssistanceStartLabel
        , TextView topCustomerCodeShare, TextView bottomCustomerCodeShare, LinearLayout topCustomerContainer, View topLine
        , TextView sessionsHeader, View sessionsLine
        ) {
        // 0 observable fields: the fragment is a plain field and is not observed.
        super(bindingComponent, root, 0);
        this.topCustomerCodeText = topCustomerCodeText;
        this.bottomCustomerCodeText = bottomCustomerCodeText;
        this.newAssistanceContainer = newAssistanceContainer;
        this.guideline = guideline;
        this.listView = listView;
        this.middleLine = middleLine;
        this.bottomCustomerContainer = bottomCustomerContainer;
        this.avatarImage = avatarImage;
        this.newAssistanceInsertLabel = newAssistanceInsertLabel;
        this.newAssistanceStartLabel = newAssistanceStartLabel;
        this.topCustomerCodeShare = topCustomerCodeShare;
        this.bottomCustomerCodeShare = bottomCustomerCodeShare;
        this.topCustomerContainer = topCustomerContainer;
        this.topLine = topLine;
        this.sessionsHeader = sessionsHeader;
        this.sessionsLine = sessionsLine;
    }

    /**
     * Implementations store the fragment for later clicks; a null fragment turns the click
     * handlers into no-ops.
     */
    public abstract void setFragment(ExpertHomeFragment2 fragment);
}
