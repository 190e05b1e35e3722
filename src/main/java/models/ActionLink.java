package models;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A link the server offers with an error, shown as one option of its dialog: the text, the icon
 * and the address to open.
 */
public final class ActionLink {
    private final String title;
    private final Bitmap icon;
    private final Uri uri;

    public ActionLink(String title, Bitmap icon, Uri uri) {
        this.title = title;
        this.icon = icon;
        this.uri = uri;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The address, shown under the title.
     */
    public String getDetail() {
        return this.uri.toString();
    }

    public Uri getUri() {
        return this.uri;
    }
}
