/*
 * Robolectric tests of the app picker, pelvetix_ActivityApp, reached from the home screen through
 * settings. Before each test five packages go into the shadow package manager: an unlabelled
 * platform-signed "android" package, two labelled packages signed with another key and two
 * labelled platform-signed ones. The tests expect the platform-signed labelled pair under System
 * Apps and the other pair under Installed Apps. Helpers read row labels, tap row checks, type into
 * the search view and fire select-all, and the checks compare the rows kept in AppDatabase with
 * the INSTALLED_SELECTED and SYSTEM_SELECTED flags.
 */
package com.pelvetix.voicenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.AppDatabase;
import unnamed.AppItem;
import unnamed.InstalledAppAdapter;
import unnamed.PrefsHelper;
import unnamed.SystemAppAdapter;

@RunWith(RobolectricTestRunner.class)
public class AppSelectionTest {
    /**
     * Two distinct signatures: one is shared by the "android" package and the system-tab apps, the
     * other by the installed-tab apps.
     */
    static final Signature PLATFORM = new Signature("0a0b"), OTHER = new Signature("0c0d");

    @Before
    public void installApps() {
        // AsyncTasks run inline on the calling thread, so the lists finish loading when the main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Both adapters' static database fields are set to null so no database kept from an
        // earlier test is reused.
        ReflectionHelpers.setStaticField(InstalledAppAdapter.class, "database", null);
        ReflectionHelpers.setStaticField(SystemAppAdapter.class, "database", null);
        // It has no label, so it gets no launcher entry, and no list in these tests shows it.
        install("android", null, PLATFORM);
        install("com.zeta.notes", "Zeta Notes", OTHER);
        install("com.alpha.chat", "Alpha Chat", OTHER);
        install("com.android.settings", "Settings", PLATFORM);
        install("com.android.camera", "Camera", PLATFORM);
    }

    /**
     * Registers the package with one signature and a blue icon; only a labelled package also gets
     * a MAIN/LAUNCHER activity, named after its package name plus ".Main", which launcher queries
     * return.
     */
    static void install(String packageName, String label, Signature signature) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        if (label != null) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = packageName;
            launcher.activityInfo.name = packageName + ".Main";
            launcher.activityInfo.nonLocalizedLabel = label;
            launcher.activityInfo.applicationInfo = info.applicationInfo;
            packageManager.addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
    }

    /**
     * Goes home, then to settings, then taps the app row; idling afterwards lets the loading
     * posted by the picker finish.
     */
    static pelvetix_ActivityApp openAppSelection() {
        pelvetix_ActivitySetting settings = SettingsTest.openSettings();
        pelvetix_ActivityApp screen = SettingsTest.open(settings, R.id.app_layout, pelvetix_ActivityApp.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Searches only the fragments currently added to the picker, so a tab whose fragment is not
     * added fails with an AssertionError naming it.
     */
    static ListView listOf(pelvetix_ActivityApp screen, Class<? extends Fragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.gridviewimage);
            }
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    /**
     * Reads only the row views the ListView has laid out, not the adapter's count; with so few
     * rows that is every row shown.
     */
    static List<String> labelsOf(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return labels;
    }

    /** Clicks the check of a row, and tells whether it shows checked after that. */
    static boolean toggle(ListView list, int row) {
        View item = list.getChildAt(row);
        item.findViewById(R.id.main_cb_layout).performClick();
        // The row counts as checked only when its check image was made from R.drawable.check.
        return HomeActivityTest.imageOf(item.findViewById(R.id.img_cb)) == R.drawable.check;
    }

    static void search(Toolbar toolbar, String text) {
        // Typing into the SearchView's own text field drives its query listener as a keystroke
        // would; idling lets the filtered list lay out.
        View searchView = toolbar.getMenu().findItem(R.id.action_search).getActionView();
        ((TextView) searchView.findViewById(R.id.search_src_text)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void selectAll(Toolbar toolbar) {
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads through a separate AppDatabase connection, so it sees only what the screen has
     * written.
     */
    static List<String> storedApps() {
        AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());
        database.open();
        List<String> packages = new ArrayList<>();
        for (AppItem app : database.getAllApps()) {
            packages.add(app.packageName);
        }
        database.close();
        return packages;
    }

    @Test
    public void screenHasItsToolbarTabsInStepWithThePagerAndUpCloses() {
        pelvetix_ActivityApp screen = openAppSelection();
        Toolbar toolbar = screen.findViewById(R.id.toolbar_actionbar);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        ViewPager pager = screen.findViewById(R.id.poetrypager);

        assertEquals("Select Application", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Installed Apps", tabs.getTabAt(0).getText().toString());
        assertEquals("System Apps", tabs.getTabAt(1).getText().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search).getActionView());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_select_all));

        // Selecting a tab must move the pager, and moving the pager must select the tab, so both
        // directions are checked.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());

        // The up arrow arrives as the platform's home item id.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backCloses() {
        pelvetix_ActivityApp screen = openAppSelection();

        screen.onBackPressed();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void installedTabChecksSelectsAllAndSearches() throws InterruptedException {
        pelvetix_ActivityApp screen = openAppSelection();
        Toolbar toolbar = screen.findViewById(R.id.toolbar_actionbar);
        ListView list = listOf(screen, InstalledAppsFragment.class);
        // Zeta Notes was installed before Alpha Chat, so this order shows the rows sorted by
        // label.
        assertEquals(Arrays.asList("Alpha Chat", "Zeta Notes"), labelsOf(list));
        ImageView icon = list.getChildAt(0).findViewById(R.id.app_icon);
        // Icons load off the main thread; polling up to 200 times at 10 ms, about two seconds,
        // with the looper idled each round lets the posted result reach the ImageView.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());

        // Checking only Zeta Notes stores that one package, and the tab flag stays false until
        // both installed rows are checked.
        assertTrue(toggle(list, 1));
        assertEquals(Arrays.asList("com.zeta.notes"), storedApps());
        assertFalse(PrefsHelper.getBoolean("INSTALLED_SELECTED", screen));
        assertTrue(toggle(list, 0));
        assertTrue(PrefsHelper.getBoolean("INSTALLED_SELECTED", screen));
        assertFalse(toggle(list, 0));
        assertFalse(toggle(list, 1));
        assertEquals(Arrays.asList(), storedApps());

        // Upper-case "ZETA" still finds "Zeta Notes", so the filter ignores case.
        search(toolbar, "ZETA");
        assertEquals(Arrays.asList("Zeta Notes"), labelsOf(list));
        search(toolbar, "");
        assertEquals(Arrays.asList("Alpha Chat", "Zeta Notes"), labelsOf(list));

        // The first select-all stores both rows, sets the flag and swaps the toolbar icon to
        // pressed; the second reverses all three.
        selectAll(toolbar);
        assertTrue(storedApps().containsAll(Arrays.asList("com.alpha.chat", "com.zeta.notes")));
        assertTrue(PrefsHelper.getBoolean("INSTALLED_SELECTED", screen));
        assertEquals(R.drawable.ic_action_check_pressed, iconOf(toolbar));
        selectAll(toolbar);
        assertEquals(Arrays.asList(), storedApps());
        assertFalse(PrefsHelper.getBoolean("INSTALLED_SELECTED", screen));
        assertEquals(R.drawable.ic_action_check_normal, iconOf(toolbar));
    }

    static int iconOf(Toolbar toolbar) {
        return shadowOf(toolbar.getMenu().findItem(R.id.action_select_all).getIcon()).getCreatedFromResId();
    }

    @Test
    public void systemTabChecksSelectsAllAndSearches() {
        pelvetix_ActivityApp screen = openAppSelection();
        Toolbar toolbar = screen.findViewById(R.id.toolbar_actionbar);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = listOf(screen, SystemAppsFragment.class);
        // Settings was installed before Camera, so this order also comes from sorting by label.
        assertEquals(Arrays.asList("Camera", "Settings"), labelsOf(list));

        assertTrue(toggle(list, 0));
        assertEquals(Arrays.asList("com.android.camera"), storedApps());
        assertTrue(toggle(list, 1));
        assertTrue(PrefsHelper.getBoolean("SYSTEM_SELECTED", screen));
        assertFalse(toggle(list, 1));
        assertFalse(toggle(list, 0));

        search(toolbar, "sett");
        assertEquals(Arrays.asList("Settings"), labelsOf(list));
        search(toolbar, "");

        selectAll(toolbar);
        assertTrue(storedApps().containsAll(Arrays.asList("com.android.camera", "com.android.settings")));
        assertTrue(PrefsHelper.getBoolean("SYSTEM_SELECTED", screen));
        selectAll(toolbar);
        assertEquals(Arrays.asList(), storedApps());
        assertFalse(PrefsHelper.getBoolean("SYSTEM_SELECTED", screen));
    }

    /** With select-all stored, each tab's first adapter shows every row checked and stores each once, however often rows are bound; a row unchecked and checked again is stored again. */
    @Test
    public void storedSelectAllRowsCanBeUncheckedAndCheckedAgain() {
        // Both select-all flags are stored before the picker opens, so each tab's adapter starts
        // in its select-all state.
        PrefsHelper.setBoolean("INSTALLED_SELECTED", true, RuntimeEnvironment.getApplication());
        PrefsHelper.setBoolean("SYSTEM_SELECTED", true, RuntimeEnvironment.getApplication());
        pelvetix_ActivityApp screen = openAppSelection();
        ListView installed = listOf(screen, InstalledAppsFragment.class);
        ListView system = listOf(screen, SystemAppsFragment.class);
        // An empty search binds the rows again, which must not store any package a second time.
        search(screen.findViewById(R.id.toolbar_actionbar), "");
        List<String> stored = storedApps();
        // Four packages, all distinct: each of the four labelled apps once, without the unlabelled
        // "android" package.
        assertEquals(4, stored.size());
        assertEquals(4, new HashSet<>(stored).size());

        // Rows start checked, so the first tap unchecks and drops the package and the second
        // stores it again.
        assertFalse(toggle(installed, 0));
        assertFalse(storedApps().contains("com.alpha.chat"));
        assertTrue(toggle(installed, 0));
        assertTrue(storedApps().contains("com.alpha.chat"));

        assertFalse(toggle(system, 1));
        assertFalse(storedApps().contains("com.android.settings"));
        assertTrue(toggle(system, 1));
        assertTrue(storedApps().contains("com.android.settings"));
    }

    @Test
    public void searchingBeforeTheListsLoadKeepsTheScreen() {
        // An executor that drops every task keeps both lists unloaded for the whole test.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        pelvetix_ActivityApp screen = openAppSelection();

        // Searching with nothing loaded must leave the screen up, with an empty installed list.
        search(screen.findViewById(R.id.toolbar_actionbar), "zeta");

        assertEquals(0, listOf(screen, InstalledAppsFragment.class).getChildCount());
    }
}
