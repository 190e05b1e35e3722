/*
 * Serves as two kinds of callback, chosen by kind: a view builder for an assistance toolbar and an
 * executor block that acts on a network manager. As a builder, k maps kinds 25 and 27 to a
 * transparent preview container, wrap-content wide and match-parent tall, and 26, 28 and every
 * other kind to toolbar icon buttons. As an executor block, a_5 with kind 0 unmutes the RTC client
 * reached through an expert manager's listener, and any other kind tells a network manager's
 * listener that its connection was reset.
 */
package app.chat.requests;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.assistance.ToolbarButtons;
import app.rtc.core.RtcClient;
import utils.ResourceUtils;
import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.core.managers.ChannelMarker;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.OperatorAssistanceStoppedData;
import com.jackfelle.jfkit.layout.OptionalView;
import com.jackfelle.jfkit.utilities.Executor;

public final class ComponentFactory2 implements Executor.ExecutorBlock, OptionalView.Builder {
    /**
     * Set once at construction; the constructor taking OperatorAssistanceStoppedData always sets
     * 0.
     */
    public final int kind;

    public ComponentFactory2(OperatorAssistanceStoppedData assistanceStoppedData) {
        this.kind = 0;
    }

    public ComponentFactory2(int i10) {
        this.kind = i10;
    }

    @Override
    public View k(Context context) {
        int i10;
        switch (this.kind) {
            case 25:
                // A missing dimension resource yields null and falls back to zero padding;
                // otherwise the value is rounded, so 7.5 px becomes 8 px on both sides.
                Float c10 = ResourceUtils.getDimension(context, R.dimen.assistance_toolbar_gallery_preview_padding_horizontal);
                if (c10 == null) {
                    i10 = 0;
                } else {
                    i10 = Math.round(c10.floatValue());
                }
                PreviewContainerView previewContainerView = new PreviewContainerView(context);
                previewContainerView.setBackgroundColor(0);
                // -2 and -1 are the ViewGroup.LayoutParams values WRAP_CONTENT and MATCH_PARENT.
                previewContainerView.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                previewContainerView.setPadding(i10, 0, i10, 0);
                return previewContainerView;
            case 26:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_boots);
            case 27:
                PreviewContainerView previewContainerView2 = new PreviewContainerView(context);
                previewContainerView2.setBackgroundColor(0);
                previewContainerView2.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                previewContainerView2.setPadding(0, 0, 0, 0);
                return previewContainerView2;
            case 28:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_ear_protection);
            default:
                return ToolbarButtons.createToolbarButtonWithIcon(context, R.drawable.assistance_toolbar_button_drawing_tool_alarm_circle_eye_protection);
        }
    }

    @Override
    public void a_5(Object obj) {
        switch (this.kind) {
            case 0:
                NetworkListener listener = ((ExpertNetworkManager) obj).getListener();
                if (listener != null) {
                    // The listener and its channel marker may each be null, and either one ends
                    // the call without unmuting.
                    ChannelMarker channelMarker = ((ExpertCoreManager) (ExpertSession) listener).getChannelMarker();
                    if (channelMarker != null) {
                        ((RtcClient) channelMarker).setMuted(false);
                    }
                }
                return;
            default:
                // Any kind other than 0 accepts every NetworkManager, not only the expert one, and
                // does nothing when no listener is set.
                NetworkManager networkManager = (NetworkManager) obj;
                NetworkListener listener2 = networkManager.getListener();
                if (listener2 != null) {
                    listener2.onConnectionReset(networkManager);
                }
                return;
        }
    }
}
