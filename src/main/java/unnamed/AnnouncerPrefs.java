/*
 * Stores string preferences in a private SharedPreferences file named by prefsName and reads an
 * announce mode back from it. The static methods reopen that file through the Context they are
 * given and leave it in the shared static prefs field. getMode is an instance method, so callers
 * need an object from getInstance, which builds it lazily.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AnnouncerPrefs {
	public static SharedPreferences prefs;

	private static AnnouncerPrefs instance;
	public static String prefsName = "WhatsApMessageAnnouncer";
	
	public static String whatsappKey="IS_WHATSAPP_ENABLED";

	public static String firstTimeKey = "IS_APP_FIRST_TIME";

	public static enum AnnounceMode {
		NORMAL, SILENT, VIBRATE
	}

	public AnnouncerPrefs(Context context) {

	}

	/**
	 * Needs a non-null Context only on the first call; once instance is set, the argument is
	 * ignored, even when it is null. The constructor keeps nothing from the application context it
	 * is passed.
	 */
	public static AnnouncerPrefs getInstance(final Context cntxt) {
		if (instance == null) {

			if (cntxt == null) {
				throw new IllegalStateException(
						new StringBuilder().append(
								AnnouncerPrefs.class.getSimpleName()).append(
								" is not initialized, call getInstance(Context)")
								.append(" with a VALID Context first.")
								.toString());
			}

			instance = new AnnouncerPrefs(cntxt.getApplicationContext());
		}

		return instance;

	}

	public static void putPreference(Context con, String key, String val) {
		prefs = con.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor ed = prefs.edit();
		ed.putString(key, val);
		// commit writes synchronously before returning.
		ed.commit();
	}

	public static boolean contains(Context con, String key) {
		prefs = con.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.contains(key);
	}

	public AnnounceMode getMode(Context con) {
		prefs = con.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Falls back to NORMAL when "mod" is missing. A stored string that matches no constant
		// makes valueOf throw IllegalArgumentException. For example, "SILENT" saved under "mod"
		// through putPreference maps to SILENT.
		return AnnounceMode.valueOf(prefs.getString("mod",
				AnnounceMode.NORMAL.name()));
	}

}
