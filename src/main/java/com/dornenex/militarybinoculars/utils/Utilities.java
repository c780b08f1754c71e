package com.dornenex.militarybinoculars.utils;

import java.util.Locale;

public class Utilities {

    public static String convertLatitudeToDMS(double latitude) {
        return convertToDMS(latitude, latitude < 0 ? "S" : "N");
    }

    public static String convertLongitudeToDMS(double longitude) {
        return convertToDMS(longitude, longitude < 0 ? "W" : "E");
    }

    /**
     * Degrees, minutes and seconds with one decimal, e.g. 48°51'29.9" N. The value is rounded to
     * tenths of a second first, so the seconds never show 60.0.
     */
    private static String convertToDMS(double value, String hemisphere) {
        long tenths = Math.round(Math.abs(value) * 36000);
        long degrees = tenths / 36000;
        long minutes = tenths % 36000 / 600;
        double seconds = tenths % 600 / 10.0;
        return String.format(Locale.US, "%d°%d'%.1f\" %s", degrees, minutes, seconds, hemisphere);
    }
}
