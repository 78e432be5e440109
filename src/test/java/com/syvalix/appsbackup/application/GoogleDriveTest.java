/*
 * Tests the Google Drive tab of MainActivity end to end under Robolectric, treating the files
 * under files/drive/<ACCOUNT> as that account's Drive contents. connect() starts the app, moves to
 * the third page and answers the platform account chooser with ACCOUNT. After that, put() seeds
 * files in the Drive folder and the reload action action_bbb makes the tab list them. The tests
 * then check listing, downloads into Utils.getPathDriveFiles, the row popup menu and uploads from
 * the installed-apps tab. One test builds GoogleAdapter directly to check what a reused row shows.
 */
package com.syvalix.appsbackup.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Utils;
import com.syvalix.appsbackup.background.Listdata;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GoogleDriveTest extends AppHost {
    /**
     * Every Drive path the tests check is built from this name, so it must match the
     * KEY_ACCOUNT_NAME that connect() hands back from the chooser.
     */
    private static final String ACCOUNT = "user@example.com";

    private File drive() {
        // Root of ACCOUNT's Drive as the tests see it: files written below it show up in the Drive
        // tab, and uploads land in it.
        return new File(app.getFilesDir(), "drive/" + ACCOUNT);
    }

    private static View select(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Lets the page change settle before the page's view is read for the account button.
        idle();
        return page(activity, 2).getView().findViewById(R.id.select_google_account);
    }

    /** Starts the app on the Drive tab and picks the account there, as the user does. */
    private MainActivity connect() {
        MainActivity activity = start();
        View select = select(activity);
        tap(select);
        // Tapping the button must start the platform account chooser; the class name is asserted,
        // so a change of picker fails here.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", picker.getComponent().getClassName());
        // Answers the chooser as a user would, with only KEY_ACCOUNT_NAME set in the result data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        idle();
        // Once an account is taken, the button is hidden as INVISIBLE, which is how the tests tell
        // that the connection took.
        assertEquals(View.INVISIBLE, select.getVisibility());
        return activity;
    }

    /**
     * Makes parent folders first so nested paths such as old/Apps Backup/Maps.apk work, and
     * returns the file so a test can later check that it was deleted.
     */
    private File put(String path, byte[] bytes) throws Exception {
        File file = new File(drive(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void pickingAnAccountMakesTheDriveFolderThatReloadThenLists() throws Exception {
        MainActivity activity = connect();
        // Connecting makes an Apps Backup folder at the Drive root and stores both the account
        // name and a non-empty Drive folder value in UserSessionPreferences.
        assertTrue(new File(drive(), "Apps Backup").isDirectory());
        assertEquals(ACCOUNT, new UserSessionPreferences(app).getAccountName());
        assertFalse(new UserSessionPreferences(app).getGoogleDrive().isEmpty());
        // The new folder is empty, so the list starts empty.
        assertEquals(Collections.emptyList(), rows(activity, 2));

        put("Apps Backup/Maps.apk", new byte[10]);
        // A file added after connecting is not shown until the reload action lists the folder
        // again.
        click(activity, R.id.action_bbb);
        assertEquals(Collections.singletonList("Maps.apk"), titles(activity, 2));
    }

    @Test
    public void cancellingTheAccountPickerLeavesTheButtonToTapAgain() {
        MainActivity activity = start();
        View select = select(activity);
        tap(select);
        // A cancelled result carries no data, and the app must not take it as a chosen account.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        tap(select);
        // The button still works after a cancel: a second tap starts another chooser.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRowBoundAgainForAFileWithNoBackupHereLosesTheDriveBackupLabel() throws Exception {
        new File(Utils.getPath(app)).mkdirs();
        // Only Maps.apk has a local backup of the same name, so only its row should carry the
        // label.
        new File(Utils.getPath(app), "Maps.apk").createNewFile();
        ArrayList<Listdata> files = new ArrayList<>();
        for (String name : new String[] {"Maps.apk", "Notes.apk"}) {
            Listdata file = new Listdata();
            file.setAppName(name);
            files.add(file);
        }
        GoogleAdapter adapter = new GoogleAdapter(files, app);
        // Both positions are bound into one holder, as a recycling list does; the label bound for
        // position 0 must be cleared when position 1 is bound.
        GoogleAdapter.Lst row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Drive Backup", row.subtitle4.getText().toString());
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.subtitle4.getText().toString());
    }

    @Test
    public void theFolderThatIsThereIsFoundAndListedAtOnceAndAtTheNextStart() throws Exception {
        // An Apps Backup folder already exists one level down under old; connecting must find and
        // use it rather than make a new one at the root.
        put("old/Apps Backup/Maps.apk", new byte[10]);
        put("old/Apps Backup/Notes.apk", new byte[20]);
        File backups = new File(Utils.getPath(app));
        backups.mkdirs();
        Files.write(new File(backups, "Maps.apk").toPath(), new byte[10]);
        MainActivity activity = connect();
        // The root still holds only old, so no second folder was made.
        assertEquals(Collections.singletonList("old"), Arrays.asList(drive().list()));
        String date = new java.text.SimpleDateFormat("MMM dd, yyyy").format(new java.util.Date());
        // Each row shows today's date in MMM dd, yyyy form, and 10 or 20 bytes show as Size :0.0M;
        // only Maps.apk has a local copy, so only it ends in Drive Backup.
        assertEquals(Arrays.asList("Maps.apk|" + date + "|Size :0.0M|Drive Backup", "Notes.apk|" + date + "|Size :0.0M|"),
                rows(activity, 2));
        // A fresh start lists the same two files without picking the account again, so the stored
        // account and folder are reused.
        assertEquals(2, rows(start(), 2).size());
    }

    @Test
    public void checkedFilesAreDownloaded() throws Exception {
        MainActivity activity = connect();
        byte[] maps = {1, 2, 3};
        put("Apps Backup/Maps.apk", maps);
        put("Apps Backup/Notes.apk", new byte[] {4});
        click(activity, R.id.action_bbb);
        // After action_ccc both rows are checked, so action_aaa downloads both files.
        click(activity, R.id.action_ccc);
        click(activity, R.id.action_aaa);
        // Maps is compared byte for byte; for Notes only existence is checked.
        assertArrayEquals(maps, Files.readAllBytes(new File(Utils.getPathDriveFiles(app), "Maps.apk").toPath()));
        assertTrue(new File(Utils.getPathDriveFiles(app), "Notes.apk").exists());
    }

    @Test
    public void rowMenuInstallsSendsAndDeletes() throws Exception {
        MainActivity activity = connect();
        byte[] maps = {1, 2, 3};
        put("Apps Backup/Maps.apk", maps);
        File notes = put("Apps Backup/Notes.apk", new byte[] {4});
        click(activity, R.id.action_bbb);
        ViewGroup list = (ViewGroup) page(activity, 2).getView().findViewById(R.id.listView1);
        rows(activity, 2);

        // A download that can't be written says so and opens no installer.
        File downloaded = new File(Utils.getPathDriveFiles(app), "Maps.apk");
        // A directory at the download target makes writing the file fail, which takes the error
        // path.
        downloaded.mkdirs();
        list.getChildAt(0).performClick();
        // The popup is fetched once here, and its buttons are clicked again after later row taps.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.m_btn_ginstall).performClick();
        idle();
        assertEquals("Error while downloading the file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With the directory gone, the same install succeeds: the file is downloaded and the
        // installer intent points at it with the APK MIME type.
        downloaded.delete();
        list.getChildAt(0).performClick();
        menu.getContentView().findViewById(R.id.m_btn_ginstall).performClick();
        idle();
        assertArrayEquals(maps, Files.readAllBytes(downloaded.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(downloaded), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        list.getChildAt(1).performClick();
        // Send on Notes downloads the file but starts no activity in this test.
        menu.getContentView().findViewById(R.id.m_btn_gsend).performClick();
        idle();
        assertTrue(new File(Utils.getPathDriveFiles(app), "Notes.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getChildAt(1).performClick();
        // Delete removes the file from Drive, reports it in a crouton and leaves one row.
        menu.getContentView().findViewById(R.id.m_btn_gdelete).performClick();
        idle();
        assertFalse(notes.exists());
        assertEquals("Deleted from Google Drive.", crouton(activity));
        assertEquals(1, rows(activity, 2).size());

        list.getChildAt(0).performClick();
        // Cancel only dismisses the popup.
        menu.getContentView().findViewById(R.id.m_btn_gcancel).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void backingUpToGoogleDriveUploadsTheApk() throws Exception {
        // The installed APK's bytes are what both the local and the Drive copy must match.
        File apk = install("com.example.notes", 1, "1.0", "Notes", 0);
        MainActivity activity = connect();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        tick(activity, 0, "Notes");
        click(activity, R.id.action_a);
        // A Drive folder is set after connect(), so backup asks where to save; the negative button
        // is Google Drive, and it also leaves a local copy under Utils.getPath.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(Utils.getPath(app), "Notes.apk").toPath()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(drive(), "Apps Backup/Notes.apk").toPath()));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        click(activity, R.id.action_bbb);
        // After a reload the upload is listed and labelled Drive Backup, because a local copy of
        // the same name exists.
        assertTrue(rows(activity, 2).get(0).startsWith("Notes.apk|"));
        assertTrue(rows(activity, 2).get(0).endsWith("|Drive Backup"));
    }
}
