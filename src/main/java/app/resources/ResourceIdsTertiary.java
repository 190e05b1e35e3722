/*
 * Holds three int constants, named by their own hex values under the 0x7F13 prefix.
 */
package app.resources;

public abstract class ResourceIdsTertiary {
    public static final int ID_7F130001 = 2131951617;
    public static final int ID_7F130002 = 2131951618;
    public static final int ID_7F130003 = 2131951619;
}
