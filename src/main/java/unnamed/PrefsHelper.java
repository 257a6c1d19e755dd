/*
 * Static helpers over the app's default SharedPreferences; each call fetches them through the
 * given Context. Writes use commit, which blocks until the change is stored, and its success
 * result is ignored. Missing keys give defaults: false, or true for getBooleanOrTrue, 0 for ints
 * and an empty string for strings. putBoolean and setBoolean perform the same write.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    public static void putInt(String key, int value, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(String key, String value, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as false here, while getBooleanOrTrue below reads them as true.
     */
    public static boolean getBoolean(String key, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key, false);
    }
    public static void setBoolean(String key, boolean value, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanOrTrue(String key, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key, true);
    }

    public static int getInt(String key, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(key, 0);
    }

    /**
     * Returns an empty string rather than null for a missing key, so callers can call equals on
     * the result directly. A key stored with another type makes the typed getter throw
     * ClassCastException.
     */
    public static String getString(String key, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, "");
    }




}
