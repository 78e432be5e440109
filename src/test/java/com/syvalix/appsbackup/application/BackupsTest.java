package com.syvalix.appsbackup.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackupsTest extends AppHost {

    private File backup(String pkg, String version, String name) throws Exception {
        new File(Utils.getPath(app)).mkdirs();
        File file = new File(Utils.getPath(app) + name + ".apk");
        Files.copy(apk(pkg, 1, version, name).toPath(), file.toPath());
        return file;
    }

    private MainActivity backups() {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        return activity;
    }

    private static List<Boolean> checks(MainActivity activity) {
        List<Boolean> checks = new ArrayList<>();
        for (String title : titles(activity, 1)) {
            checks.add(((CheckBox) row(activity, 1, title).findViewById(R.id.checkBox1)).isChecked());
        }
        return checks;
    }

    @Test
    @Config(qualifiers = "de")
    public void listsTheApkFilesWithVersionSizeAndInstalled() throws Exception {
        install("com.example.notes", 2, "2.0", "Notes", 0);
        backup("com.example.notes", "1.0", "Notes");
        File maps = backup("com.example.maps", "3.1", "Maps");
        try (FileSystem zip = FileSystems.newFileSystem(maps.toPath(),
                Collections.singletonMap("compressionMethod", "STORED"))) {
            Files.write(zip.getPath("big"), new byte[3 << 19]);
        }
        new File(Utils.getPath(app) + "notes.txt").createNewFile();
        // An APK that can't be read, such as a torn copy, leaves the others listed.
        new File(Utils.getPath(app) + "Torn.apk").createNewFile();
        MainActivity activity = backups();
        List<String> rows = rows(activity, 1);
        Collections.sort(rows);
        assertEquals(Arrays.asList("Maps.apk|Version :3.1|Size :1.5M|",
                "Notes.apk|Version :1.0|Size :0.0M|Installed"), rows);
        assertEquals("Backup Apps :2", text(activity, R.id.textView2));
    }

    @Test
    public void searchSortSelectAllAndReload() throws Exception {
        install("com.example.beta", 1, "1.0", "Beta", 0);
        backup("com.example.beta", "1.0", "Beta");
        backup("com.example.alpha", "1.0", "Alpha");
        backup("com.example.gamma", "1.0", "Gamma");
        MainActivity activity = backups();
        AppsBackupFragment fragment = (AppsBackupFragment) page(activity, 1);
        fragment.onQueryTextChange("ET");
        assertEquals(Arrays.asList("Beta.apk"), titles(activity, 1));
        assertEquals("Backup Apps :1", text(activity, R.id.textView2));
        fragment.onQueryTextChange(" ");
        assertEquals(3, titles(activity, 1).size());

        shadowOf(activity).clickMenuItem(R.id.name_desc);
        // Rows bound again in new places: only the installed Beta says so.
        assertEquals(Arrays.asList("Gamma.apk|Version :1.0|Size :0.0M|", "Beta.apk|Version :1.0|Size :0.0M|Installed",
                "Alpha.apk|Version :1.0|Size :0.0M|"), rows(activity, 1));
        click(activity, R.id.action_cc);
        assertEquals(Arrays.asList(true, true, true), checks(activity));
        click(activity, R.id.action_cc);
        assertEquals(Arrays.asList(false, false, false), checks(activity));

        backup("com.example.delta", "1.0", "Delta");
        click(activity, R.id.action_bb);
        assertEquals(4, titles(activity, 1).size());
        assertTrue(titles(activity, 1).contains("Delta.apk"));
        assertEquals("Backup Apps :4", text(activity, R.id.textView2));
    }

    @Test
    public void restoreOpensTheInstallerForEachCheckedBackupOnly() throws Exception {
        File beta = backup("com.example.beta", "1.0", "Beta");
        backup("com.example.alpha", "1.0", "Alpha");
        MainActivity activity = backups();
        tick(activity, 1, "Beta.apk");
        click(activity, R.id.action_aa);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(beta), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void sendsAndDeletesTheCheckedBackups() throws Exception {
        File alpha = backup("com.example.alpha", "1.0", "Alpha");
        File beta = backup("com.example.beta", "1.0", "Beta");
        File gamma = backup("com.example.gamma", "1.0", "Gamma");
        MainActivity activity = backups();
        tick(activity, 1, "Alpha.apk");
        tick(activity, 1, "Gamma.apk");
        shadowOf(activity).clickMenuItem(R.id.send);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> sent = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, sent.size());
        assertTrue(sent.containsAll(Arrays.asList(Uri.fromFile(alpha), Uri.fromFile(gamma))));

        shadowOf(activity).clickMenuItem(R.id.delete);
        assertFalse(alpha.exists() || gamma.exists());
        assertTrue(beta.exists());
        assertEquals(Arrays.asList("Beta.apk"), titles(activity, 1));
        assertEquals("Backup Apps :1", text(activity, R.id.textView2));
        assertEquals("Successfully deleted apps", crouton(activity));
        ((AppsBackupFragment) page(activity, 1)).onQueryTextChange("");
        assertEquals(Arrays.asList("Beta.apk"), titles(activity, 1));
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertEquals("Please select some apps.", crouton(activity));
        assertTrue(beta.exists());
    }

    @Test
    public void rowMenuInstallsSendsDeletesAndCloses() throws Exception {
        File alpha = backup("com.example.alpha", "1.0", "Alpha");
        File beta = backup("com.example.beta", "1.0", "Beta");
        MainActivity activity = backups();
        row(activity, 1, "Beta.apk").performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.m_btn_install).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(beta), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertFalse(menu.isShowing());

        row(activity, 1, "Alpha.apk").performClick();
        menu.getContentView().findViewById(R.id.m_btn_send).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(Uri.fromFile(alpha), intent.getParcelableExtra(Intent.EXTRA_STREAM));

        row(activity, 1, "Beta.apk").performClick();
        menu.getContentView().findViewById(R.id.m_btn_delete).performClick();
        assertFalse(beta.exists());
        assertEquals(Arrays.asList("Alpha.apk"), titles(activity, 1));
        assertEquals("Backup Apps :1", text(activity, R.id.textView2));
        assertEquals("Beta.apk Successfully Deleted", crouton(activity));

        row(activity, 1, "Alpha.apk").performClick();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.m_btn_cancel).performClick();
        assertFalse(menu.isShowing());
        assertTrue(alpha.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
