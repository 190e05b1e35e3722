/*
 * Builds round, upper-case, bold text badges 38 dp square, with a border in the same color as the
 * text on a transparent fill, and a state selector that combines them.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.dorvano.client.layout.drawing.Utils;

public class TextDrawableFactory {
    public static TextDrawable getTextDrawable(String text) {
        return getTextDrawable(text, Color.WHITE);
    }
    public static TextDrawable getTextDrawable(String text, int color) {
        // dim is 38 dp in pixels; the font size is half of it, so at twice density 76 px gives a
        // 38 px font.
        int dim = (int) Utils.convertDpToPixel(38);
        return TextDrawable.builder()
                .beginConfig()
                .width(dim)
                .height(dim)
                .textColor(color)
                .borderColor(color)
                .useFont(Typeface.DEFAULT)
                .fontSize(dim / 2)
                .bold()
                .toUpperCase()
                .withBorder(4)
                .endConfig()
                .buildRound(text, Color.TRANSPARENT);
    }
    public static StateListDrawable makeSelector(String letter) {
        StateListDrawable res = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so pressed wins over selected. The
        // wildcard entry comes last as the default, which makes the badge gray unless it is
        // selected and not pressed.
        res.addState(new int[] {android.R.attr.state_pressed}, getTextDrawable(letter, Color.GRAY));
        res.addState(new int[]{android.R.attr.state_selected}, getTextDrawable(letter, Color.WHITE));
        res.addState(StateSet.WILD_CARD, getTextDrawable(letter, Color.GRAY));
        return res;
    }
}
