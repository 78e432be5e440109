package com.syvalix.appsbackup;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.syvalix.appsbackup.application.UserSessionPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads one app's APK to the Google Drive folder that AppsGoogleFragment set up. It blocks, so
 * CreateBackup calls it on its background thread.
 */
public class BackUp {

	private Context context;
	private String appName;
	private String appSrc;

	/**
	 * appVer is not used: the Drive file is titled like the local copy's plain name.
	 */
	public BackUp(Context context, String appName, String appSrc, String appVer) {
		this.context = context;
		this.appName = appName;
		this.appSrc = appSrc;
	}

	/**
	 * Copies the APK at appSrc into a new file titled appName.trim() + ".apk" in the saved folder
	 * of the saved account. A failure is printed and skips only this app.
	 */
	public void create_file_in_folder() {
		UserSessionPreferences session = new UserSessionPreferences(context);
		GoogleApiClient client = null;
		DriveContents contents = null;
		try {
			// Throws for an empty name, that is before an account is chosen.
			client = new GoogleApiClient.Builder(context)
					.addApi(Drive.API)
					.addScope(Drive.SCOPE_FILE)
					.addScope(Drive.SCOPE_APPFOLDER)
					.setAccountName(session.getAccountName())
					.build();
			if (!client.blockingConnect().isSuccess()) {
				throw new IOException("Cannot connect to Google Drive");
			}
			DriveApi.DriveContentsResult contentsResult = Drive.DriveApi.newDriveContents(client).await();
			if (!contentsResult.getStatus().isSuccess()) {
				throw new IOException("No new contents: " + contentsResult.getStatus());
			}
			contents = contentsResult.getDriveContents();
			try (InputStream in = new FileInputStream(appSrc); OutputStream out = contents.getOutputStream()) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle(appName.trim() + ".apk")
					.build();
			// Throws IllegalArgumentException when no folder id is saved yet.
			DriveFolder folder = Drive.DriveApi.getFolder(client, DriveId.decodeFromString(session.getDriveIds()));
			DriveFolder.DriveFileResult result = folder.createFile(client, changeSet, contents).await();
			if (!result.getStatus().isSuccess()) {
				throw new IOException("Upload failed: " + result.getStatus());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (contents != null) {
				contents.discard(client);
			}
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}
}
