package agreements;

import android.text.Html;
import android.text.Spanned;

/**
 * One row of an agreement: an id the server knows it by and the text shown beside its check box
 * (links in the text become clickable in AgreementRowHolder).
 */
public class AgreementEntry
{
    public final String id;
    public final Spanned text;

    public AgreementEntry(String id, String text)
    {
        this.id = id;
        this.text = Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY);
    }
}
