package com.ralnerio.weatherforecast;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the city whose weather MainActivity shows. */
public class SharedPref {

    private static final String PREFS_NAME = "weather";
    private static final String CITY = "city";

    public static String getPrefValue(Context context) {
        // Gives an empty string, never null, before any city has been saved.
        return prefs(context).getString(CITY, "");
    }

    public static void savePrefValue(Context context, String city) {
        // apply() writes to disk in the background, but the next read sees the new value at once.
        prefs(context).edit().putString(CITY, city).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
