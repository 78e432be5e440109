/*
 * Tests the Installed Apps tab (page 0): listing, search, sorting, select-all, backup into
 * Utils.getPath, sharing and both row menus. tap() opens a row's popup and presses one of its
 * buttons. press() long-presses a row and returns the list inside the alert dialog that appears,
 * and pick() chooses an item from that list by position. backup(name) gives the path where a
 * backup for name is expected, and same() compares two files byte for byte.
 */
package com.syvalix.appsbackup.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class InstalledAppsTest extends AppHost {
    /**
     * Crouton text after a successful backup; several tests compare against it.
     */
    private static final String DONE = "Successfully Apps Backup completed!";

    private static CheckBox box(MainActivity a, String title) {
        return (CheckBox) row(a, 0, title).findViewById(R.id.checkBox1);
    }

    private static void same(File a, File b) throws Exception {
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }

    private static Intent started(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private File backup(String name) {
        // Utils.getPath is joined by plain concatenation; this names the same file as new
        // File(Utils.getPath(app), "Maps.apk") in the other tests only because getPath ends with a
        // separator. For example, "Maps3.0" gives <path>Maps3.0.apk.
        return new File(Utils.getPath(app) + name + ".apk");
    }

    private PopupWindow tap(MainActivity a, String title, int button) {
        row(a, 0, title).performClick();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // Asserting the popup is showing first means a row tap that opens no menu fails here and
        // not as a missing button.
        assertTrue(p.isShowing());
        p.getContentView().findViewById(button).performClick();
        idle();
        // The popup is returned so callers can check that it closed.
        return p;
    }

    private static ListView press(MainActivity a, String title) {
        row(a, 0, title).performLongClick();
        // The long press shows an AlertDialog whose view is a ListView of actions; the tests use
        // positions 0 uninstall, 1 Launch, 2 details, 3 backup and 4 store.
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static void pick(ListView items, int i) {
        // Clicks by position with no view and id 0, then idle() runs whatever the click posted.
        items.performItemClick(null, i, 0);
        idle();
    }

    @Test
    @Config(qualifiers = "de")
    public void listsNonSystemAppsWithVersionSizeIconAndCount() throws Exception {
        // 1310720 bytes is 1.25 × 1048576, and the row shows it as 1.25M with a dot even under the
        // de qualifier.
        Files.write(install("x.maps", 3, "3.0", "Maps", 0).toPath(), new byte[1310720]);
        install("x.clock", 1, "1.0", "Clock", 0);
        // Marking Clock as a system app keeps it off the list, so only Maps and Apps Backup itself
        // remain, for a count of 2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("x.clock")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        MainActivity a = start();
        assertEquals(Arrays.asList("Apps Backup", "Maps"), titles(a, 0));
        assertTrue(rows(a, 0).contains("Maps|Version :3.0|Size :1.25M|"));
        assertNotNull(((ImageView) row(a, 0, "Maps").findViewById(R.id.icon)).getDrawable());
        assertEquals("Installed Apps :2", text(a, R.id.textView1));
    }

    @Test
    public void searchNarrowsCaseInsensitivelyAndABlankQueryBringsAllBack() throws Exception {
        install("x.maps", 1, "1.0", "Maps", 0);
        install("x.gmaps", 1, "1.0", "Google Maps", 0);
        install("x.notes", 1, "1.0", "Notes", 0);
        MainActivity a = start();
        AppsInstallFragments f = (AppsInstallFragments) page(a, 0);
        // The query is trimmed and matched as a case-insensitive substring: " mAP " matches Maps
        // and Google Maps but not Notes, and the count follows the filtered list.
        f.onQueryTextChange(" mAP ");
        List<String> found = titles(a, 0);
        // Sorted here because the test does not rely on the order of the matches.
        Collections.sort(found);
        assertEquals(Arrays.asList("Google Maps", "Maps"), found);
        assertEquals("Installed Apps :2", text(a, R.id.textView1));
        // A blank query brings back all four rows: the three installs plus Apps Backup.
        f.onQueryTextChange("  ");
        assertEquals(4, titles(a, 0).size());
        assertEquals("Installed Apps :4", text(a, R.id.textView1));
    }

    @Test
    public void sortsByNameSizeAndDateUpAndDown() throws Exception {
        // Apps Backup itself: 0.53M, updated at time 0.
        Files.write(install("x.books", 1, "1", "books", 1592179200000L).toPath(), new byte[1310720]);
        install("x.maps", 1, "1", "Maps", 1434326400000L);
        Files.write(install("x.zoo", 1, "1", "Zoo", 1276560000000L).toPath(), new byte[262144]);
        MainActivity a = start();
        int[] up = {R.id.name_asc, R.id.size_asc, R.id.date_Asc};
        int[] down = {R.id.name_desc, R.id.size_desc, R.id.date_desc};
        // Name order is case-insensitive, since lowercase books falls between Apps Backup and
        // Maps. Sizes are Maps (empty), Zoo 262144 bytes = 0.25M, Apps Backup 0.53M and books
        // 1.25M. Dates rise from 0 for Apps Backup through Zoo and Maps to books.
        String[][] order = {{"Apps Backup", "books", "Maps", "Zoo"}, {"Maps", "Zoo", "Apps Backup", "books"},
                {"Apps Backup", "Zoo", "Maps", "books"}};
        for (int i = 0; i < 3; i++) {
            // A fresh copy is made for each key because reverse() changes the list in place.
            List<String> expected = new ArrayList<>(Arrays.asList(order[i]));
            shadowOf(a).clickMenuItem(up[i]);
            assertEquals(expected, titles(a, 0));
            shadowOf(a).clickMenuItem(down[i]);
            Collections.reverse(expected);
            assertEquals(expected, titles(a, 0));
        }
    }

    @Test
    public void selectAllTogglesAndRefreshReloadsWithNothingSelected() throws Exception {
        install("x.maps", 1, "1.0", "Maps", 0);
        MainActivity a = start();
        // action_c toggles: the first press checks every row, the second clears them all.
        click(a, R.id.action_c);
        assertTrue(box(a, "Maps").isChecked() && box(a, "Apps Backup").isChecked());
        click(a, R.id.action_c);
        assertFalse(box(a, "Maps").isChecked() || box(a, "Apps Backup").isChecked());
        // The third press checks all again, so the refresh below can be seen to clear the checks.
        click(a, R.id.action_c);
        install("x.notes", 1, "1.0", "Notes", 0);
        // action_b reloads the package list, picking up Notes, and the reloaded rows start
        // unchecked.
        click(a, R.id.action_b);
        assertEquals(3, titles(a, 0).size());
        assertEquals("Installed Apps :3", text(a, R.id.textView1));
        assertFalse(box(a, "Maps").isChecked());
        click(a, R.id.action_c);
        // Select-all after a refresh reaches the new row too.
        assertTrue(box(a, "Notes").isChecked());
    }

    @Test
    public void backupCopiesTheCheckedApksOnly() throws Exception {
        File maps = install("x.maps", 1, "1.0", "Maps", 0);
        install("x.notes", 1, "1.0", "Notes", 0);
        MainActivity a = start();
        click(a, R.id.action_a);
        // With nothing ticked, backup shows a crouton and writes nothing.
        assertEquals("Please select some apps.", crouton(a));
        assertFalse(backup("Maps").exists());
        tick(a, 0, "Maps");
        click(a, R.id.action_a);
        same(maps, backup("Maps"));
        // Only the ticked Maps is copied; Apps Backup itself is listed but not ticked.
        assertFalse(backup("Notes").exists() || backup("Apps Backup").exists());
        assertEquals(DONE, crouton(a));
        // The Backups tab count becomes 1, and the ticks are cleared after the backup.
        assertEquals("Backup Apps :1", text(a, R.id.textView2));
        assertFalse(box(a, "Maps").isChecked());
        // Only the app with a backup says so, also once the rows are bound again in new places.
        for (int menu : new int[] {R.id.size_asc, R.id.size_desc}) {
            shadowOf(a).clickMenuItem(menu);
            for (String row : rows(a, 0)) {
                // The first argument is the failure message: a row must end in |Backup exactly
                // when it is the Maps row, in both sort orders.
                assertEquals(row, row.startsWith("Maps|"), row.endsWith("|Backup"));
            }
        }
    }

    @Test
    public void aBackupThatCannotReadTheApkSaysSo() throws Exception {
        File maps = install("x.maps", 1, "1.0", "Maps", 0);
        MainActivity a = start();
        tick(a, 0, "Maps");
        // Deleting the APK after ticking makes the copy fail when it reads, and no backup file is
        // left behind.
        maps.delete();
        click(a, R.id.action_a);
        assertFalse(backup("Maps").exists());
        assertEquals("Apps Backup failed!", crouton(a));
    }

    @Test
    public void newerVersionBesideAnOlderBackupIsSavedUnderTheVersionedName() throws Exception {
        // An APK for version 2.0 is copied in as the existing Maps.apk backup before version 3.0
        // is installed.
        File old = apk("x.maps", 2, "2.0", "Maps");
        new File(Utils.getPath(app)).mkdirs();
        Files.copy(old.toPath(), backup("Maps").toPath());
        File maps = install("x.maps", 3, "3.0", "Maps", 0);
        MainActivity a = start();
        tick(a, 0, "Maps");
        click(a, R.id.action_a);
        // Maps.apk already holds another version, so the new backup goes to name plus versionName,
        // Maps3.0.apk, and the older file stays as it was.
        same(maps, backup("Maps3.0"));
        same(old, backup("Maps"));
    }

    @Test
    public void withADriveFolderBackupOffersInternalStorageOrGoogleDrive() throws Exception {
        // With a Drive folder value set, backup asks where to save instead of copying at once.
        new UserSessionPreferences(app).setGoogleDrive("folder");
        File maps = install("x.maps", 1, "1.0", "Maps", 0);
        MainActivity a = start();
        tick(a, 0, "Maps");
        click(a, R.id.action_a);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internal Storage|Google Drive", d.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "|" + d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Nothing is written until a choice is made.
        assertFalse(backup("Maps").exists());
        // Positive is Internal Storage: it copies locally and shows DONE.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        same(maps, backup("Maps"));
        assertEquals(DONE, crouton(a));
    }

    @Test
    public void sendSharesTheCheckedApksOrSaysNothingSelected() throws Exception {
        File maps = install("x.maps", 1, "1.0", "Maps", 0);
        install("x.notes", 1, "1.0", "Notes", 0);
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.send);
        // With nothing ticked, send shows a crouton and starts no activity.
        assertEquals("Nothing Selected!", crouton(a));
        assertNull(started(a));
        tick(a, 0, "Maps");
        shadowOf(a).clickMenuItem(R.id.send);
        // The share goes through a chooser that wraps ACTION_SEND_MULTIPLE, with one file Uri per
        // ticked app; here that is only Maps' APK.
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(maps)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rowTapMenuSendsBacksUpLaunchesAndCloses() throws Exception {
        File maps = install("x.maps", 1, "1.0", "Maps", 0);
        MainActivity a = start();
        PopupWindow p = tap(a, "Maps", R.id.m_btn_send);
        // A single send uses ACTION_SEND with the APK file as EXTRA_STREAM and closes the popup.
        Intent send = started(a);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(maps), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(p.isShowing());
        // A backup to this device needs no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(a, "Maps", R.id.m_btn_backup);
        same(maps, backup("Maps"));
        assertEquals(DONE, crouton(a));
        // Deleted so the next backup, through the storage dialog, can be shown to write it again.
        backup("Maps").delete();
        new UserSessionPreferences(app).setGoogleDrive("folder");
        // With a Drive folder set, the row backup asks for storage too, and positive picks
        // internal storage.
        tap(a, "Maps", R.id.m_btn_backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        same(maps, backup("Maps"));
        tap(a, "Apps Backup", R.id.m_btn_launch);
        Intent launch = started(a);
        // Launch on Apps Backup starts MainActivity with the launcher category.
        assertEquals(new ComponentName(a, MainActivity.class), launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(tap(a, "Maps", R.id.m_btn_cancel).isShowing());
        // Cancel closes the popup and starts nothing.
        assertNull(started(a));
    }

    @Test
    public void longPressMenuLaunchesShowsDetailsBacksUpAndOpensTheStore() throws Exception {
        File maps = install("x.maps", 1, "1.0", "Maps", 0);
        MainActivity a = start();
        ListView m = press(a, "Apps Backup");
        // Items are picked by position below, so reordering the dialog's list breaks these
        // indexes.
        assertEquals("Launch", m.getAdapter().getItem(1));
        pick(m, 1);
        assertEquals(new ComponentName(a, MainActivity.class), started(a).getComponent());
        // Picking an item dismisses the dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 2 shows an alert titled with the app name and starts the system details screen for
        // package:x.maps.
        pick(press(a, "Maps"), 2);
        assertEquals("Maps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Intent details = started(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:x.maps"), details.getData());
        // Item 3 backs up straight into Utils.getPath, and item 4 opens a market: Uri carrying the
        // package id.
        pick(press(a, "Maps"), 3);
        same(maps, backup("Maps"));
        pick(press(a, "Maps"), 4);
        Intent store = started(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=x.maps"), store.getData());
    }
}
