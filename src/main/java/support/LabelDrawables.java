package support;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawables that show a short text in one colour, centred.
 */
public final class LabelDrawables {
    private LabelDrawables() {
    }

    public static Drawable create(final int color, final String text) {
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                paint.setColor(color);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(bounds.height() * 0.6f);
                float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(text, bounds.exactCenterX(), y, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
