/*
 * Speaks notifications from chosen apps: onCreate opens one speech engine and the app database for
 * the service's life, each posted notification is matched by package against the stored rows, and
 * onDestroy releases both.
 */
package com.pelvetix.voicenotification.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.pelvetix.voicenotification.pelvetix_ActivitySetting;

import unnamed.AppDatabase;
import unnamed.AppItem;
import unnamed.PrefsHelper;

/**
 * Notification listener. A notification of a package stored in MyData is spoken as the before
 * text, its title and text, and the after text, in the saved language, rate and pitch.
 */
public class pelvetix_NewService extends NotificationListenerService {
    TextToSpeech tts;
    AppDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, null);
        database = new AppDatabase(this);
        database.open();
    }

    @Override
    public void onDestroy() {
        tts.shutdown();
        database.close();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // Rows are read again for every notification, so apps picked after the service started
        // count at once; the return stops at the first match, so a duplicate row speaks once.
        for (AppItem app : database.getAllApps()) {
            if (app.packageName.equals(notification.getPackageName())) {
                Bundle extras = notification.getNotification().extras;
                // Parts join with single spaces: before "New message.", title "Anna", text "See
                // you at six" and after "End." give "New message. Anna See you at six End."
                pelvetix_ActivitySetting.speak(this, tts, PrefsHelper.getString("BEFORE_TEXT", this) + " "
                        + extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                        + extras.getCharSequence(Notification.EXTRA_TEXT) + " "
                        + PrefsHelper.getString("AFTER_TEXT", this));
                return;
            }
        }
    }
}
