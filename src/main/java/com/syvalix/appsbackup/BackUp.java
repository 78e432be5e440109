package com.syvalix.appsbackup;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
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
 * Uploads one app's APK into the Google Drive folder that AppsGoogleFragment set up. It blocks, so
 * CreateBackup calls it on its background thread.
 */
public class BackUp {

	private Context context;
	private String appName;
	private String appSrc;

	public BackUp(Context context, String appName, String appSrc, String appVer) {
		this.context = context;
		this.appName = appName;
		this.appSrc = appSrc;
	}

	/**
	 * Copies the APK at appSrc into a new file of the saved account's saved folder, titled as
	 * CreateBackup names the local copy.
	 */
	public void create_file_in_folder() throws IOException {
		UserSessionPreferences session = new UserSessionPreferences(context);
		GoogleApiClient client = new GoogleApiClient.Builder(context)
				.addApi(Drive.API)
				.addScope(Drive.SCOPE_FILE)
				.setAccountName(session.getAccountName())
				.build();
		client.blockingConnect();
		try {
			DriveContents contents = Drive.DriveApi.newDriveContents(client).await().getDriveContents();
			try (InputStream in = new FileInputStream(appSrc);
					OutputStream out = contents.getOutputStream()) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			DriveFolder folder = Drive.DriveApi.getFolder(client,
					DriveId.decodeFromString(session.getDriveIds()));
			folder.createFile(client, new MetadataChangeSet.Builder()
					.setTitle(appName.trim() + ".apk").build(), contents).await();
		} finally {
			client.disconnect();
		}
	}
}
