/*
 * Holds shared static strings: two store address prefixes, and the font asset name that the home
 * screen loads as its typeface.
 */
package com.pelvetix.voicenotification;

import android.app.Application;

public class VoiceApp extends Application {

	public static String developerUrl = "https://play.google.com/store/apps/developer?id=";
	public static String storeUrl = "https://play.google.com/store/apps/details?id=";
	public static String fontFileName = "Roboto-Regular.ttf";

}
