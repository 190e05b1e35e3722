package agreements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of an agreement with the user's choice on them: add/remove keep the checked rows,
 * markSelected/markUnselected record the decision that isAccepted and getStatus report. A stored
 * agreement may be split in sections, each one a selection of its own.
 */
public class AgreementSelection
{
    public final List<AgreementEntry> items;
    public final List<AgreementSelection> sections;
    private final List<AgreementEntry> selected = new ArrayList<>();
    private final Map<AgreementEntry, Boolean> decisions = new HashMap<>();

    public AgreementSelection(List<? extends AgreementEntry> items, List<AgreementSelection> sections)
    {
        this.items = new ArrayList<>(items);
        this.sections = sections == null ? new ArrayList<>() : sections;
    }

    public static boolean containsEntry(AgreementEntry item, List<AgreementEntry> list)
    {
        for (AgreementEntry entry : list) {
            if (entry == item || (entry.id != null && entry.id.equals(item.id))) {
                return true;
            }
        }
        return false;
    }

    public final void add(AgreementEntry item)
    {
        if (!contains(item)) {
            selected.add(item);
        }
    }

    public final void remove(AgreementEntry item)
    {
        selected.remove(item);
    }

    public final boolean contains(AgreementEntry item)
    {
        return containsEntry(item, selected);
    }

    public final void markSelected(AgreementEntry item)
    {
        decisions.put(item, Boolean.TRUE);
    }

    public final void markUnselected(AgreementEntry item)
    {
        decisions.put(item, Boolean.FALSE);
    }

    public final boolean isAccepted(AgreementEntry item)
    {
        return Boolean.TRUE.equals(decisions.get(item));
    }

    /** True when every entry of the list is checked. */
    public final boolean isComplete(List<AgreementEntry> list)
    {
        for (AgreementEntry entry : list) {
            if (!contains(entry)) {
                return false;
            }
        }
        return true;
    }
}
