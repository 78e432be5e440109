package com.syvalix.appsbackup.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.fabmenu.FloatingActionsMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: sizes for the storage bar, AsyncTasks run in place, apps installed from
 * real APK files that aapt makes, MainActivity started as the launcher would, and the screen read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** An APK file of this package, version and label, as aapt makes it. */
    protected File apk(String pkg, int code, String version, String label) throws Exception {
        File dir = tmp.newFolder();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + code + "\" android:versionName=\""
                + version + "\"><application android:label=\"" + label + "\"/></manifest>").getBytes());
        File apk = new File(dir, label + ".apk");
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start().waitFor());
        return apk;
    }

    /** Installs the app with its APK file as its source and a bitmap icon; gives the APK. */
    protected File install(String pkg, int code, String version, String label, long updated) throws Exception {
        File apk = apk(pkg, code, version, label);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = code;
        info.versionName = version;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = 1;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1, new BitmapDrawable(
                app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        return apk;
    }

    protected MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment page(MainActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    /** A user's tap on a floating button: its closed menu is opened first with the menu's button. */
    protected static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        ViewGroup menu = (ViewGroup) button.getParent();
        if (!button.isShown() && menu instanceof FloatingActionsMenu) {
            tap(menu.getChildAt(menu.getChildCount() - 1));
        }
        tap(button);
    }

    /** A user's tap: only a shown, enabled, clickable view takes it. */
    protected static void tap(View view) {
        assertTrue("shown", view.isShown());
        assertTrue("enabled", view.isEnabled());
        assertTrue("clickable", view.isClickable());
        view.performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown rows of a page's list, each as its title and subtitles joined by "|". */
    protected static List<String> rows(MainActivity activity, int index) {
        RecyclerView list = (RecyclerView) page(activity, index).getView().findViewById(R.id.listView1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.apptitle) + "|" + text(row, R.id.subtitle1) + "|"
                    + text(row, R.id.subtitle2) + "|" + text(row, R.id.subtitle4));
        }
        return rows;
    }

    /** The titles of a page's shown rows. */
    protected static List<String> titles(MainActivity activity, int index) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(activity, index)) {
            titles.add(row.substring(0, row.indexOf('|')));
        }
        return titles;
    }

    /** The shown row of a page's list that has this title. */
    protected static View row(MainActivity activity, int index, String title) {
        int i = titles(activity, index).indexOf(title);
        return ((ViewGroup) page(activity, index).getView().findViewById(R.id.listView1)).getChildAt(i);
    }

    /** A user's tap on the row's checkbox: the adapters record only a pressed one. */
    protected static void tick(MainActivity activity, int index, String title) {
        View check = row(activity, index, title).findViewById(R.id.checkBox1);
        check.setPressed(true);
        check.performClick();
        check.setPressed(false);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of the newest Crouton on the activity. */
    protected static String crouton(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }
}
