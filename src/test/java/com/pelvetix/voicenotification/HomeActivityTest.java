/*
 * Robolectric tests of the home screen, pelvetix_ActivityHome. Notification access is set through
 * the secure setting enabled_notification_listeners, which is cleared before each test and set to
 * the service's component where a test needs access. The tests check the defaults written on
 * start, the access dialog and its buttons, the bell image and the service start, and the rate
 * button's market intent or the toast shown when nothing can open it.
 */
package com.pelvetix.voicenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvetix.voicenotification.service.pelvetix_NewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AnnouncerPrefs;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /** No app has notification access; NotificationManagerCompat keeps its set until this changes. */
    @Before
    public void noListenerAccess() {
        allowListeners("");
    }

    static void allowListeners(String components) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", components);
    }

    static pelvetix_ActivityHome start() {
        // setup runs create, start, post-create, resume and visible, so the dialog and the bell
        // state are already in place when this returns.
        return Robolectric.buildActivity(pelvetix_ActivityHome.class).setup().get();
    }

    static int imageOf(ImageView view) {
        // Resource id the ImageView's drawable was created from; the other test classes use it to
        // read check, mark and bell images.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnHomeScreenAndWritesDefaults() {
        pelvetix_ActivityHome home = start();

        assertNotNull(home.typeface);
        assertTrue(ImageLoader.getInstance().isInited());
        LinearLayout banner = home.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Fresh preferences get these defaults on start: speed and pitch of 10, US English, and
        // the two texts spoken around each notification.
        assertEquals(10, PrefsHelper.getInt("SPEACH_SPEED", home));
        assertEquals(10, PrefsHelper.getInt("SPEACH_PITCH", home));
        assertEquals("English(US)", PrefsHelper.getString("LANGUAGE", home));
        assertEquals("bestapps", PrefsHelper.getString("BEFORE_TEXT", home));
        assertEquals("Thank You.", PrefsHelper.getString("AFTER_TEXT", home));
        // This AnnouncerPrefs value is stored as the string "false", not as a boolean.
        assertEquals("false", home.getSharedPreferences(AnnouncerPrefs.prefsName, 0)
                .getString(AnnouncerPrefs.whatsappKey, null));
    }

    @Test
    public void storedSettingsAreKept() {
        // Values stored before start are expected to survive it rather than be replaced by
        // defaults.
        PrefsHelper.putInt("SPEACH_SPEED", 15, RuntimeEnvironment.getApplication());
        PrefsHelper.putString("BEFORE_TEXT", "Hello", RuntimeEnvironment.getApplication());

        pelvetix_ActivityHome home = start();

        assertEquals(15, PrefsHelper.getInt("SPEACH_SPEED", home));
        assertEquals("Hello", PrefsHelper.getString("BEFORE_TEXT", home));
    }

    @Test
    public void withoutAccessAskForItAndNoDismisses() {
        ActivityController<pelvetix_ActivityHome> controller =
                Robolectric.buildActivity(pelvetix_ActivityHome.class).setup();
        pelvetix_ActivityHome home = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.bell_off, imageOf(home.findViewById(R.id.btn_start)));
        // Without access, nothing starts the listener service.
        assertNull(shadowOf(home).getNextStartedService());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Clearing the shadow's record first means any dialog shown by the pause and resume would
        // be seen; none is expected after No.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void yesOpensListenerSettings() {
        pelvetix_ActivityHome home = start();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();

        assertEquals(LISTENER_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void withAccessTheBellStartsTheServiceAndAClickTurnsItOff() {
        // The component is written as the package name, a slash and the service's full class name,
        // which matches pelvetix_NewService.
        allowListeners("com.pelvetix.voicenotification/com.pelvetix.voicenotification.service.pelvetix_NewService");

        pelvetix_ActivityHome home = start();
        ImageView bell = home.findViewById(R.id.btn_start);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(PrefsHelper.getBoolean("IS_SERVICE", home));
        assertEquals(R.drawable.bell_on, imageOf(bell));
        assertEquals(pelvetix_NewService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());

        // A click while the service is on stores IS_SERVICE false, shows bell_off and opens the
        // listener settings.
        bell.performClick();

        assertEquals(LISTENER_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(PrefsHelper.getBoolean("IS_SERVICE", home));
        assertEquals(R.drawable.bell_off, imageOf(bell));
    }

    @Test
    public void rateOpensTheMarketPage() {
        pelvetix_ActivityHome home = start();

        home.findViewById(R.id.btn_rate).performClick();

        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI carries the app's own package name.
        assertEquals("market://details?id=com.pelvetix.voicenotification", market.getDataString());
    }

    @Test
    public void rateWithoutAMarketToasts() {
        pelvetix_ActivityHome home = start();
        // checkActivities makes startActivity fail when no activity resolves the intent, as on a
        // device without a market app, so the click falls through to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        home.findViewById(R.id.btn_rate).performClick();

        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
