package com.dorvano.client.dependencies.webrtc.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A drawable that shows a short text (a letter or a digit) on a filled round
 * shape, with an optional border. Made with builder(): beginConfig() ... endConfig() set the looks,
 * then buildRound makes the drawable. getText() gives back the text as it was given,
 * so a drawn shape can be told apart by its text.
 */
public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint;
    private final Paint borderPaint;
    private final String text;
    private final String shownText;
    private final int width;
    private final int height;
    private final int fontSize;
    private final int borderThickness;

    private TextDrawable(Builder builder) {
        super(new OvalShape());
        this.width = builder.width;
        this.height = builder.height;
        this.text = builder.text;
        this.shownText = builder.toUpperCase && builder.text != null ? builder.text.toUpperCase() : builder.text;
        this.fontSize = builder.fontSize;
        this.borderThickness = builder.borderThickness;

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.borderThickness);

        borderPaint = new Paint();
        borderPaint.setColor(builder.borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(builder.borderThickness);
        borderPaint.setAntiAlias(true);

        getPaint().setColor(builder.color);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();

        if (borderThickness > 0) {
            RectF rect = new RectF(bounds);
            rect.inset(borderThickness / 2.0F, borderThickness / 2.0F);
            canvas.drawOval(rect, borderPaint);
        }

        if (shownText != null) {
            int w = this.width < 0 ? bounds.width() : this.width;
            int h = this.height < 0 ? bounds.height() : this.height;
            int size = this.fontSize < 0 ? Math.min(w, h) / 2 : this.fontSize;
            textPaint.setTextSize(size);
            float x = bounds.left + bounds.width() / 2.0F;
            float y = bounds.top + bounds.height() / 2.0F - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(shownText, x, y, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);
        IConfigBuilder height(int height);
        IConfigBuilder textColor(int color);
        IConfigBuilder borderColor(int color);
        IConfigBuilder withBorder(int thickness);
        IConfigBuilder useFont(Typeface font);
        IConfigBuilder fontSize(int size);
        IConfigBuilder bold();
        IConfigBuilder toUpperCase();
        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();
        TextDrawable buildRound(String text, int color);
    }

    public static class Builder implements IConfigBuilder, IShapeBuilder {
        private String text = "";
        private int color = Color.GRAY;
        private int borderThickness = 0;
        private int borderColor = Color.WHITE;
        private int width = -1;
        private int height = -1;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private int textColor = Color.WHITE;
        private int fontSize = -1;
        private boolean bold = false;
        private boolean toUpperCase = false;

        @Override public IConfigBuilder beginConfig() { return this; }
        @Override public IShapeBuilder endConfig() { return this; }
        @Override public IConfigBuilder width(int width) { this.width = width; return this; }
        @Override public IConfigBuilder height(int height) { this.height = height; return this; }
        @Override public IConfigBuilder textColor(int color) { this.textColor = color; return this; }
        @Override public IConfigBuilder borderColor(int color) { this.borderColor = color; return this; }
        @Override public IConfigBuilder withBorder(int thickness) { this.borderThickness = thickness; return this; }
        @Override public IConfigBuilder useFont(Typeface font) { this.font = font; return this; }
        @Override public IConfigBuilder fontSize(int size) { this.fontSize = size; return this; }
        @Override public IConfigBuilder bold() { this.bold = true; return this; }
        @Override public IConfigBuilder toUpperCase() { this.toUpperCase = true; return this; }

        @Override
        public TextDrawable buildRound(String text, int color) {
            this.color = color;
            this.text = text;
            return new TextDrawable(this);
        }
    }
}
