package agreements;

/**
 * What a privacy option of an assistance agreement covers: the server's type "media" is
 * MULTIMEDIA, any other is PRIVACY.
 */
public enum FeatureType
{
    PRIVACY,
    MULTIMEDIA
}
