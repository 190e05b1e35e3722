package app.bridge;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.dorvano.client.application.ButtonSide;
import com.jackfelle.jfkit.layout.OptionalView;

import app.assistance.AssistanceHudWidgets;

/**
 * Each instance serves one role chosen by kind. Kind 6 wraps a button builder and puts the voice
 * command label (a string resource) on the given side of every button it builds.
 */
public final class ActionHandler implements OptionalView.Builder {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ActionHandler(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public View k(Context context) {
        OptionalView.Builder builder = (OptionalView.Builder) this.first;
        ImageButton button = (ImageButton) builder.k(context);
        AssistanceHudWidgets.setButtonLabel(button, context.getString((Integer) this.second), (ButtonSide) this.third);
        return button;
    }
}
