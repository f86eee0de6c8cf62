package us.galdara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all kept in one SharedPreferences file.
 */
public class PreferenceConnector {
    private static final String PREF_NAME = "us.galdara.preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives the stored text, or null when none is stored.
     */
    public static String readString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Gives the stored number, or -1 when none is stored.
     */
    public static int readInteger(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
