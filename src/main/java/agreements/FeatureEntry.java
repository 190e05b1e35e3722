package agreements;

/**
 * A privacy option that an operator's assistance request asks the customer to accept.
 */
public class FeatureEntry extends AgreementEntry
{
    public final FeatureType type;

    public FeatureEntry(String id, String text, FeatureType type)
    {
        super(id, text);
        this.type = type;
    }
}
