/*
 * Robolectric tests of pelvetix_NewService. Before each test the service is created, com.chat is
 * stored through a separate AppDatabase connection, and the language, speed, pitch and both texts
 * are saved. post delivers a notification titled Anna with the text See you at six. The tests
 * check the spoken sentence with its locale, rate and pitch, that another package stays silent,
 * and that destroying the service shuts down its engine.
 */
package com.pelvetix.voicenotification.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.pelvetix.voicenotification.SettingsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import unnamed.AppDatabase;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    pelvetix_NewService service;

    @Before
    public void pickAnAppAndStartTheService() {
        service = Robolectric.setupService(pelvetix_NewService.class);
        AppDatabase database = new AppDatabase(service);
        database.open();
        database.insertApp("com.chat");
        database.close();
        PrefsHelper.putString("LANGUAGE", "German", service);
        // Speed 12 and pitch 7 are expected back as rate 120 and pitch 70, in hundredths.
        PrefsHelper.putInt("SPEACH_SPEED", 12, service);
        PrefsHelper.putInt("SPEACH_PITCH", 7, service);
        PrefsHelper.putString("BEFORE_TEXT", "New message.", service);
        PrefsHelper.putString("AFTER_TEXT", "End.", service);
    }

    void post(String packageName) {
        Notification notification = new Notification.Builder(service, "chat")
                .setContentTitle("Anna").setContentText("See you at six").build();
        // Only the package name matters to the service; id 1, a null tag and the current uid and
        // user fill the remaining fields.
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), 0));
    }

    @Test
    public void speaksNotificationsOfPickedApps() {
        post("com.chat");

        SettingsTest.assertSpoken("New message. Anna See you at six End.", Locale.GERMANY, 120, 70);
    }

    @Test
    public void anUnknownLanguageFallsBackToUsEnglish() {
        PrefsHelper.putString("LANGUAGE", "Klingon", service);

        post("com.chat");

        SettingsTest.assertSpoken("New message. Anna See you at six End.", Locale.US, 120, 70);
    }

    @Test
    public void otherAppsAreNotSpoken() {
        post("com.other");

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine exists from onCreate, yet nothing was said to it.
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void stoppingTheServiceShutsDownItsSpeech() {
        service.onDestroy();

        assertTrue(shadowOf(service.tts).isShutdown());
    }
}
