package com.dorvano.client.layout.fragments.expert;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.expert.adapters.sections.ChannelListSectionAdapter;
import com.dorvano.client.layout.fragments.expert.adapters.sections.CreateChannelSectionAdapter;
import com.facebook.react.views.view.ReactViewManager;

/**
 * One click listener shared by many views. The kind fixes how the target is cast and what the
 * click does, so kind and target type must be passed as a matching pair.
 */
public final class ExpertClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ExpertClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ExpertChatChannelCreateFragment.createChannel((ExpertChatChannelCreateFragment) this.target);
                return;
            case 1:
                ((ExpertChannelPictureFragment) this.target).dismissAllowingStateLoss();
                return;
            case 2:
                ChannelListSectionAdapter.handleClick((ChannelListSectionAdapter) this.target);
                return;
            case 3:
                CreateChannelSectionAdapter.handleClick((CreateChannelSectionAdapter) this.target);
                return;
            case 4:
                h6.p_2 controls = (h6.p_2) this.target;
                controls.o(!controls.z1);
                return;
            case 5:
                h6.p_2 controls2 = ((h6.d_2) this.target).g;
                r3.k0_2 player = controls2.x1;
                // The parameters are changed only when a player exists and z(29) returns true.
                // Otherwise the click does nothing and the dialog stays open.
                if (player != null && ((b2.r_2) player).z(29)) {
                    r3.u0_2 parameters = ((b4.d0_2) controls2.x1).f0();
                    r3.k0_2 player2 = controls2.x1;
                    s4.i_2 currentParameters = (s4.i_2) parameters;
                    currentParameters.getClass();
                    s4.h_2 builder = new s4.h_2(currentParameters);
                    builder.b(1);
                    builder.i(1, false);
                    // The new parameters are built from a copy of the current ones, so settings
                    // not touched here stay the same.
                    r3.u0_2 updated = builder.a();
                    ((b4.d0_2) player2).t0(updated);
                    // Slot 1 of the label array is reset to the auto-selection string to match the
                    // new parameters.
                    controls2.l.e[1] = controls2.getResources().getString(R.string.exo_track_selection_auto);
                    controls2.B0.dismiss();
                    return;
                }
                return;
            case 6:
                h6.j selector = (h6.j) this.target;
                h6.p_2 controls3 = selector.T0;
                // Positions 0 and 1 open different lists with the same Q0 argument. Any other
                // position only closes the dialog.
                int c = selector.c();
                if (c == 0) {
                    controls3.e(controls3.x0, controls3.Q0);
                    return;
                } else if (c == 1) {
                    controls3.e(controls3.z0, controls3.Q0);
                    return;
                } else {
                    controls3.B0.dismiss();
                    return;
                }
            case 7:
                h6.p_2 controls4 = ((h6.d_2) this.target).g;
                r3.k0_2 player3 = controls4.x1;
                if (player3 != null && ((b2.r_2) player3).z(29)) {
                    r3.u0_2 parameters2 = ((b4.d0_2) controls4.x1).f0();
                    r3.k0_2 player4 = controls4.x1;
                    s4.i_2 currentParameters2 = (s4.i_2) parameters2;
                    currentParameters2.getClass();
                    s4.h_2 builder2 = new s4.h_2(currentParameters2);
                    builder2.b(3);
                    builder2.d();
                    builder2.f();
                    builder2.h();
                    ((b4.d0_2) player4).t0(builder2.a());
                    controls4.B0.dismiss();
                    return;
                }
                return;
            case 8:
                h6.u_2 helper = (h6.u_2) this.target;
                // g() runs for every clicked view. After that, only the show and hide overflow ids
                // start an animation.
                helper.g();
                if (view.getId() == R.id.exo_overflow_show) {
                    helper.q.start();
                    return;
                } else if (view.getId() != R.id.exo_overflow_hide) {
                    return;
                } else {
                    helper.r.start();
                    return;
                }
            case 9:
                kh.c_2 clearDelegate = (kh.c_2) this.target;
                EditText editText = clearDelegate.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    // Focus goes back to the edit text only if the clicked view had focus.
                    // Otherwise the clear would leave the field unfocused.
                    if (view.hasFocus()) {
                        clearDelegate.i.requestFocus();
                    }
                    if (text != null) {
                        text.clear();
                    }
                    clearDelegate.p();
                    return;
                }
                return;
            case 10:
                ((kh.j) this.target).t();
                return;
            case 11:
                kh.v_2 toggleDelegate = (kh.v_2) this.target;
                TextView textView = toggleDelegate.f;
                if (textView != null) {
                    // The selection end is read before the transformation changes and put back
                    // afterwards, so the cursor stays where it was. A negative value, meaning no
                    // selection, is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = toggleDelegate.f;
                    // If the field is currently masked, masking is removed. In any other state,
                    // including no transformation, masking is turned on.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        toggleDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        toggleDelegate.f.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        toggleDelegate.f.setSelection(selectionEnd);
                    }
                    toggleDelegate.p();
                    return;
                }
                return;
            case 12:
                ((app.chat.expert.ImageViewerFragment) this.target).dismissAllowingStateLoss();
                return;
            default:
                ReactViewManager.a((pd.d_2) this.target, view);
                return;
        }
    }
}
