/*
 * Robolectric tests of the settings screen, pelvetix_ActivitySetting, plus helpers that other test
 * classes reuse. open follows a click to the screen it starts, openSettings reaches settings from
 * a freshly started home screen, and assertSpoken reads what the shadow TextToSpeech last said.
 * The tests cover the speed and pitch bars, the before and after texts saved on each keystroke,
 * the language list and the speak buttons, the ring volume and the speech shutdown.
 */
package com.pelvetix.voicenotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the view, checks that it starts the screen, and runs that screen. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // The click must have started exactly this screen; the recorded intent is then used to
        // build it, so its extras arrive as they would on a device.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static pelvetix_ActivitySetting openSettings() {
        return open(HomeActivityTest.start(), R.id.btn_setting, pelvetix_ActivitySetting.class);
    }

    /** The last text the TextToSpeech said, with its language and its rate and pitch in hundredths. */
    public static void assertSpoken(String text, Locale language, int rate, int pitch) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadow = shadowOf(tts);
        assertEquals(text, shadow.getLastSpokenText());
        assertEquals(language, shadow.getCurrentLanguage());
        // Rate and pitch are read from the engine's own parameter Bundle, which the shadow does
        // not record.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(rate, params.getInt("rate"));
        assertEquals(pitch, params.getInt("pitch"));
    }

    static void press(DiscreteSeekBar bar, int keyCode) {
        // One key-down event moves the bar one step: right adds one and left subtracts one, as 10
        // becoming 11 and 9 shows.
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static String textOf(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    @Test
    public void barsStoreSpeedAndPitch() {
        // Opened from home, so home's defaults of 10 are already stored and shown.
        pelvetix_ActivitySetting settings = openSettings();
        DiscreteSeekBar speed = settings.findViewById(R.id.sb_speed);
        DiscreteSeekBar pitch = settings.findViewById(R.id.sb_pitch);
        assertEquals(10, speed.getProgress());
        assertEquals(10, pitch.getProgress());

        press(speed, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(pitch, KeyEvent.KEYCODE_DPAD_LEFT);

        assertEquals(11, PrefsHelper.getInt("SPEACH_SPEED", settings));
        assertEquals(9, PrefsHelper.getInt("SPEACH_PITCH", settings));
        LinearLayout banner = settings.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void fieldsStoreEachKeystroke() {
        pelvetix_ActivitySetting settings = openSettings();
        EditText before = settings.findViewById(R.id.txt_before_min);
        EditText after = settings.findViewById(R.id.txt_after_min);
        assertEquals("bestapps", before.getText().toString());
        assertEquals("Thank You.", after.getText().toString());

        // The preference changes with each edit, with no save step: an appended character and a
        // cleared field are both stored at once.
        before.append("!");
        after.setText("");

        assertEquals("bestapps!", PrefsHelper.getString("BEFORE_TEXT", settings));
        assertEquals("", PrefsHelper.getString("AFTER_TEXT", settings));
    }

    @Test
    public void emptyTextsShowTheirDefaultsWithoutStoringThem() {
        // Built directly, skipping home, so no defaults are stored; the fields show their own
        // fallback texts, which differ in case from home's "Thank You.", while the stored before
        // text stays empty.
        pelvetix_ActivitySetting settings = Robolectric.buildActivity(pelvetix_ActivitySetting.class).setup().get();

        assertEquals("Notification.", textOf(settings, R.id.txt_before_min));
        assertEquals("Thank you.", textOf(settings, R.id.txt_after_min));
        assertEquals("", PrefsHelper.getString("BEFORE_TEXT", settings));
    }

    @Test
    public void pickedLanguageMovesTheMarkAndSpeakButtonsUseIt() {
        pelvetix_ActivitySetting settings = openSettings();
        pelvetix_ActivityLanguage languages = open(settings, R.id.language_layout, pelvetix_ActivityLanguage.class);
        ListView list = languages.findViewById(R.id.language_list);
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) list.getItemAtPosition(i);
        }
        // This is the order of the list; row 0 carries the mark because home stored English(US).
        assertArrayEquals(new String[] {"English(US)", "English(UK)", "French", "German", "Japanese", "Chinese"}, names);
        assertEquals(R.drawable.radio_check, markOf(list, 0));

        // Tapping row 1 stores its name and, after idling, moves the radio mark from row 0 to row
        // 1.
        list.getChildAt(1).performClick();
        shadowOf(languages.getMainLooper()).idle();

        assertEquals("English(UK)", PrefsHelper.getString("LANGUAGE", settings));
        assertEquals(R.drawable.radio_uncheck, markOf(list, 0));
        assertEquals(R.drawable.radio_check, markOf(list, 1));

        PrefsHelper.putInt("SPEACH_SPEED", 15, settings);
        PrefsHelper.putInt("SPEACH_PITCH", 8, settings);
        settings.findViewById(R.id.speak_before).performClick();
        // Worked values: speed 15 gives rate 150, a 1.5 multiplier, and pitch 8 gives 80;
        // English(UK) maps to Locale.UK.
        assertSpoken("bestapps", Locale.UK, 150, 80);
        settings.findViewById(R.id.speak_after).performClick();
        assertSpoken("Thank You.", Locale.UK, 150, 80);
    }

    @Test
    public void aSilencedPhoneKeepsItsRingVolumeAndLeavingShutsDownTheSpeech() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A silent phone with ring volume 0; opening the screen must leave that volume unchanged.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        ActivityController<pelvetix_ActivitySetting> controller = Robolectric.buildActivity(pelvetix_ActivitySetting.class).setup();
        // The engine is taken from the activity before destroy so that its shutdown can be checked
        // afterwards.
        TextToSpeech tts = controller.get().tts;

        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));

        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    static int markOf(ListView list, int row) {
        return HomeActivityTest.imageOf(list.getChildAt(row).findViewById(R.id.img_rb));
    }
}
