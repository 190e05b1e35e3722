package playservices;

/**
 * A record of a service: its id, a count, a code and a setting.
 */
public final class TaggedRecord {
    public final int id;
    public final int count;
    public final String code;
    public final boolean setting;

    public TaggedRecord(int id, int count, String code, boolean setting) {
        this.id = id;
        this.count = count;
        this.code = code;
        this.setting = setting;
    }
}
