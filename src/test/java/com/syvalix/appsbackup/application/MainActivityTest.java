/*
 * Tests MainActivity as a whole: the three pager tabs with one floating menu per tab, recreation,
 * the uninstall result, auto-backup, the notification setting and the storage bar. The auto-backup
 * test runs BackupService by hand through a ServiceController built from the intent the activity
 * started. It then broadcasts ACTION_PACKAGE_ADDED and counts the service's registered receiver
 * with listeners() before and after destroy.
 */
package com.syvalix.appsbackup.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Constants;
import com.syvalix.appsbackup.application.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppHost {

    @Test
    public void opensWithThreeTabsLabelsAndEachTabsOwnButtons() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Installed Apps", "Backups", "Google Drive"), titles);
        assertTrue(page(activity, 0) instanceof AppsInstallFragments);
        assertTrue(page(activity, 1) instanceof AppsBackupFragment);
        assertTrue(page(activity, 2) instanceof AppsGoogleFragment);
        // The app itself is the one installed app that is not a system app.
        assertEquals("Installed Apps :1", text(activity, R.id.textView1));
        assertTrue(rows(activity, 0).get(0).startsWith("Apps Backup|Version :1.0|"));
        assertEquals("Backup Apps :0", text(activity, R.id.textView2));
        // Each tab has its own menu view; for every tab, only the menu at the same index as the
        // current page may be VISIBLE.
        int[] menus = {R.id.multiple_actions_left, R.id.multiple_actions_left1, R.id.multiple_actions_left2};
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            idle();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == tab, activity.findViewById(menus[i]).getVisibility() == View.VISIBLE);
            }
        }
        // Turned or restored from its saved state, the screen is built again with its pages.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle();
        assertEquals("Installed Apps :1", text(again, R.id.textView1));
    }

    @Test
    public void uninstallResultRemovesTheRowOnceThePackageIsGone() throws Exception {
        install("com.example.maps", 3, "3.0", "Maps", 0);
        MainActivity activity = start();
        row(activity, 0, "Maps").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = (ListView) shadowOf(dialog).getView();
        // Item 0 of the long-press list starts an uninstall for a result, with a package: Uri.
        items.performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("package:com.example.maps"), uninstall.getData());

        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        // A cancelled result keeps both rows, Maps and Apps Backup.
        assertEquals(2, rows(activity, 0).size());
        // The package is removed from the package manager before the OK result, since the row goes
        // only once the package is gone.
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertFalse(rows(activity, 0).contains("Maps|Version :3.0|Size :0.0M|"));
        assertEquals("Installed Apps :1", text(activity, R.id.textView1));
    }

    @Test
    @Config(qualifiers = "de")
    public void autoBackupCopiesANewInstallAndSaysItIsDone() throws Exception {
        MainActivity activity = start();
        // Each start of the app starts the service again; it listens once, and not after it ends.
        ServiceController<BackupService> controller = Robolectric.buildService(BackupService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
        BackupService service = controller.get();
        File backup = new File(Utils.getPath(app) + "Notes.apk");
        // A size with a decimal comma in this locale, and the default icon, which is no bitmap.
        File apk = install("com.example.notes", 1, "1.0", "Notes", 0);
        Files.write(apk.toPath(), new byte[10000]);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.notes").applicationInfo.icon = 0;
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
        app.sendBroadcast(added);
        idle();
        // Auto backup is off by default, so an install broadcast copies nothing.
        assertFalse(backup.exists());

        shadowOf(activity).clickMenuItem(R.id.auto_backup);
        // The menu item turns auto backup on, and Utils.isBackUp reports it.
        assertTrue(Utils.isBackUp(app));
        // A package that is gone again before it is looked up is passed over.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gone")));
        idle();
        assertFalse(backup.exists());
        app.sendBroadcast(added);
        idle();
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(backup.toPath())));
        // On a device the receiver gets the service as its context, to which CreateBackup reports.
        service.install.onReceive(service, added);
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under backup_Notify_Id carries the finished-backup text in its
        // android.text extra.
        assertEquals("Backup competed successfully", shadowOf(manager)
                .getNotification(Constants.backup_Notify_Id).extras.getString("android.text"));
        assertEquals(1, listeners(service));
        controller.destroy();
        // Destroying the service unregisters its receiver, so the count drops from 1 to 0.
        assertEquals(0, listeners(service));
    }

    private long listeners(BackupService service) {
        // Counts registered receivers that are the service's install receiver, matched by
        // identity.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver == service.install).count();
    }

    @Test
    public void notificationSettingShowsAndCancelsTheNotification() {
        MainActivity activity = start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(Constants.Notify_Id));
        // The menu item toggles: the first press sets the preference and posts a notification
        // titled AppsBackup under Notify_Id, and the second press cancels it.
        shadowOf(activity).clickMenuItem(R.id.notification);
        assertTrue(Utils.isNotify(app));
        assertEquals("AppsBackup", shadowOf(manager).getNotification(Constants.Notify_Id).extras.getString("android.title"));
        shadowOf(activity).clickMenuItem(R.id.notification);
        assertNull(shadowOf(manager).getNotification(Constants.Notify_Id));

        Utils.getPref(app).edit().putBoolean(Constants.Key_Notification, true).apply();
        // With the preference already true, a new start posts the notification without any click.
        start();
        assertTrue(shadowOf(manager).getNotification(Constants.Notify_Id) != null);
    }

    @Test
    public void storageBarShowsUsedAndFreeSpace() {
        // 1,000,000 blocks of 4096 bytes: 3906 MB in all, 1000 MB of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 256000, 256000);
        MainActivity activity = start();
        final List<String> labels = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.memory_info)).getChildAt(0).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        // Free is 256000 × 4096 = 1048576000 bytes = 1000 M. Used is 744000 × 4096 = 3047424000
        // bytes ≈ 2.838 G, shown as 2.83, so the value is cut rather than rounded.
        assertEquals(Arrays.asList("Free: 1000 M", "Used: 2.83 G"), labels);
    }
}
