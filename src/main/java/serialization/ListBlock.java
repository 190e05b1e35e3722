package serialization;

import com.dorvano.utilities.Files;
import com.dorvano.utilities.JSON;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fills a JSON object from a list. Kind 4 puts the text of each readable file under "log", "log1",
 * "log2" and so on by list index, the same body the logs request sends; unreadable files are
 * skipped.
 */
public final class ListBlock implements JSON.Builder {
    public final int kind;
    public final List<?> list;

    public ListBlock(int kind, List<?> list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public final void build(JSONObject json) {
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            final String text = Files.readTextFile((File) list.get(i), null);
            if (text != null) {
                JSON.put(json, i == 0 ? "log" : String.format(Locale.US, "log%s", i), text);
            }
        }
    }
}
