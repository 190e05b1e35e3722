package agreements;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored service agreement: {"sections": [{"items": [{"id", "text", "accepted"}]}]}.
 */
public final class AgreementRepository
{
    private AgreementRepository()
    {
    }

    public static AgreementSelection find(JSONObject json)
    {
        if (json == null) {
            return null;
        }
        List<AgreementEntry> all = new ArrayList<>();
        List<AgreementSelection> sections = new ArrayList<>();
        List<AgreementEntry> accepted = new ArrayList<>();
        JSONArray sectionArray = json.optJSONArray("sections");
        for (int i = 0; sectionArray != null && i < sectionArray.length(); i++) {
            JSONObject section = sectionArray.optJSONObject(i);
            JSONArray itemArray = section == null ? null : section.optJSONArray("items");
            List<AgreementEntry> items = new ArrayList<>();
            for (int j = 0; itemArray != null && j < itemArray.length(); j++) {
                JSONObject item = itemArray.optJSONObject(j);
                if (item == null) {
                    continue;
                }
                AgreementEntry entry = new AgreementEntry(item.optString("id", null), item.optString("text", ""));
                items.add(entry);
                if (item.optBoolean("accepted")) {
                    accepted.add(entry);
                }
            }
            all.addAll(items);
            sections.add(new AgreementSelection(items, null));
        }
        AgreementSelection selection = new AgreementSelection(all, sections);
        for (AgreementEntry entry : accepted) {
            selection.add(entry);
            selection.markSelected(entry);
            for (AgreementSelection section : sections) {
                if (section.items.contains(entry)) {
                    section.add(entry);
                    section.markSelected(entry);
                }
            }
        }
        return selection;
    }
}
