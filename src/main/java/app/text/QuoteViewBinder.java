package app.text;

import android.graphics.Bitmap;
import android.view.View;

import com.dorvano.client.databinding.ComposerQuoteBinding;

/**
 * Fills a quote view (the composer's quote preview or a row's quoted message): title, picture and
 * text. A null value clears its view and takes it out of the layout, so a reused view keeps nothing
 * of an earlier quote.
 */
public final class QuoteViewBinder {
    private QuoteViewBinder() {
    }

    public static void bind(ComposerQuoteBinding quote, String title, Bitmap image, String text) {
        quote.titleLabel.setText(title);
        quote.titleLabel.setVisibility(title == null ? View.GONE : View.VISIBLE);
        quote.image.setImageBitmap(image);
        quote.image.setVisibility(image == null ? View.GONE : View.VISIBLE);
        quote.textLabel.setText(text);
        quote.textLabel.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
