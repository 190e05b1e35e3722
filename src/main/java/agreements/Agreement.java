package agreements;

import java.util.List;

/**
 * The privacy options sent with an operator's assistance request; the answer reports a status
 * for each of them.
 */
public class Agreement extends AgreementSelection
{
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_REFUSED = "refused";

    public Agreement(List<? extends AgreementEntry> options)
    {
        super(options, null);
    }

    public final String getStatus(AgreementEntry entry)
    {
        return isAccepted(entry) ? STATUS_ACCEPTED : STATUS_REFUSED;
    }
}
