/*
 * Styles the incoming-call screen and relays the keyguard result, on behalf of VoIPCallActivity.
 * As an IfLetBlock it receives the CallBinding that setupLayout passes through Utilities.ifLet. It
 * colours and labels the views, wires both buttons to AcceptRejectClickListener and fills in the
 * caller data. As a BlockWithBoolean it is the callback that requestKeyguardDismissal creates, and
 * it forwards the dismissal outcome to VoIPCallActivity.handleKeyguardResult.
 */
package com.dorvano.core.voip;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.R;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.dorvano.roots.ResourceHolder;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import databinding.CallBinding;
import helpers.ViewStyler;
import theming.DefaultResourceHolder;
import widgets.HeaderBinding;

import java.lang.ref.WeakReference;

public final class IncomingCallUiBinder implements Blocks.BlockWithBoolean, Utilities.IfLetBlock {
    public final VoIPCallActivity activity;

    public IncomingCallUiBinder(VoIPCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a_5(Object object) {
        // The object is the activity's CallBinding, so every view used below exists;
        // getLayoutBuilder throws before building a binding if any of them is missing.
        CallBinding binding = (CallBinding) object;
        ResourceHolder services = AppContext.get().getServices();
        ConstraintLayout rootLayout = binding.getRoot();
        ((DefaultResourceHolder) services).getClass();
        ViewStyler.setBackgroundColor(rootLayout, LayoutResourcesFactory.getBackgroundColor(this.activity));
        ViewStyler.setImage(binding.callImage, ThemeManager.getInstance().getPhoneSupportIcon(this.activity));
        ((DefaultResourceHolder) AppContext.get().getServices()).getClass();
        Integer integer = LayoutResourcesFactory.getTextColor(this.activity);
        TextView label = binding.acceptLabel;
        label.setText(this.activity.getString(R.string.voip_button_accept));
        ViewStyler.setTextColor(label, integer);
        label = binding.rejectLabel;
        label.setText(this.activity.getString(R.string.voip_button_reject));
        ViewStyler.setTextColor(label, integer);
        // Both listeners share one weak reference. Action 0 marks accept and 1 marks reject; the
        // listener treats any value other than 0 as reject.
        WeakReference reference = new WeakReference<>(this.activity);
        binding.acceptButton.setOnClickListener(new AcceptRejectClickListener(reference, 0));
        binding.rejectButton.setOnClickListener(new AcceptRejectClickListener(reference, 1));
        services = AppContext.get().getServices();
        RelativeLayout callerDataLayout = binding.callerDataLayout;
        ((DefaultResourceHolder) services).getClass();
        ViewStyler.setBackground(callerDataLayout, ThemeManager.getInstance().getCardBackground(this.activity));
        integer = LayoutResourcesFactory.getTextColor(this.activity);
        label = binding.callerDataHeaderLabel;
        label.setText(this.activity.getString(R.string.voip_caller_data_header).toUpperCase());
        ViewStyler.setTextColor(label, integer);
        ViewStyler.setTextColor(binding.companyNameLabel, integer);
        ViewStyler.setTextColor(binding.callerNameLabel, integer);
        // This leaves the labels empty while the activity's call is still unset; onCreate calls it
        // again once the call is known.
        this.activity.populateCallerInfo(binding);
        HeaderBinding header = binding.header;

        // The header shows only the logo: the start, title and end views are hidden before the
        // logo is made visible.
        header.startView.setVisibility(View.GONE);
        header.titleView.setVisibility(View.GONE);
        header.endView.setVisibility(View.GONE);
        ImageView logoImage = header.logoImage;

        logoImage.setVisibility(View.VISIBLE);
        ((DefaultResourceHolder) AppContext.get().getServices()).getClass();
        ViewStyler.setBackgroundColor(logoImage, ThemeManager.getInstance().getLogoBackgroundColor(this.activity, false));
        ViewStyler.setImage(logoImage, ThemeManager.getInstance().getLogo(this.activity, false));
    }

    /**
     * true means the keyguard is gone or was never locked, and the call is answered; false only
     * logs and leaves the call ringing.
     */
    @Override
    public void f(boolean dismissed) {
        VoIPCallActivity.handleKeyguardResult(this.activity, dismissed);
    }
}
