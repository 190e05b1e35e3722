package com.dorvano.utilities;

/**
 * Writes coordinates in the forms the Exif GPS tags take.
 */
public abstract class GPS {

    /**
     * Degrees, minutes and seconds as Exif rationals, e.g. 48.8584 gives "48/1,51/1,30240/1000".
     * With absolute set the sign is dropped, since the hemisphere goes in the Ref tag.
     */
    public static String toExifString(double coordinate, boolean absolute) {
        double value = absolute ? Math.abs(coordinate) : coordinate;
        int degrees = (int) value;
        double minutesValue = (value - degrees) * 60;
        int minutes = (int) minutesValue;
        int seconds = (int) Math.round((minutesValue - minutes) * 60 * 1000);
        return degrees + "/1," + Math.abs(minutes) + "/1," + Math.abs(seconds) + "/1000";
    }

    public static String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    public static String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }
}
