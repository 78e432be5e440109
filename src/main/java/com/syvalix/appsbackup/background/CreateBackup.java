/*
 * Copies the APKs of selected apps into the backup folder on a background thread, and passes each
 * one to BackUp when the first argument is "GoogleDrive". It runs from either an Activity or a
 * BackupService. In an Activity, a spinner dialog shows the current app name and the two list
 * fragments are refreshed at the end. A BackupService is instead told whether the run succeeded.
 * The failed flag is set in doInBackground and read in onPostExecute, which AsyncTask runs on the
 * main thread after the work ends.
 */
package com.syvalix.appsbackup.background;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.syvalix.appsbackup.BackUp;
import com.syvalix.appsbackup.application.AppsBackupFragment;
import com.syvalix.appsbackup.application.AppsInstallFragments;
import com.syvalix.appsbackup.application.BackupService;
import com.syvalix.appsbackup.application.util.Utils;
import com.syvalix.appsbackup.crouton.Crouton;
import com.syvalix.appsbackup.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CreateBackup extends AsyncTask<String, String, Void> {

	private ArrayList<Listdata> data;
	private ProgressDialog dialog;
	private Context context;
	private boolean failed = false;

	public CreateBackup(Context context, ArrayList<Listdata> data) {
		this.data = data;
		this.context=context;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only an Activity can host a dialog. From a service the task runs with no UI, and each
		// later use of dialog sits behind the same check.
		if(context instanceof Activity){
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		}
	}

	@Override
	protected Void doInBackground(String... params) {

		try {

			File backupFolder = new File(Utils.getPath(context));
			if (!backupFolder.exists()) {
				backupFolder.mkdirs();
			}
			for (int i = 0; i < data.size(); i++) {
				// A list with one entry is backed up even when that entry is not checked.
				if (data.get(i).getchecked()||data.size()==1) {
					publishProgress(data.get(i).getAppName());
					// getPath's default ends with a slash, so the trimmed app name joins it as the
					// file name.
					String filepath = Utils.getPath(context) + data.get(i).getAppName().trim();
					File file = new File(filepath + ".apk");

					if (file.exists()) {
						PackageInfo info = context
								.getPackageManager()
								.getPackageArchiveInfo(file.getAbsolutePath(),
										PackageManager.GET_ACTIVITIES);
						if (info != null) {
							ApplicationInfo appInfo = info.applicationInfo;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								appInfo.sourceDir = filepath;
								appInfo.publicSourceDir = filepath;
							}

							// Installed version is newer than the existing backup:
							// keep the old file and save under a versioned name.
							if (data.get(i).getAppCode() > info.versionCode) {
								// Example: installed versionCode 20, backup versionCode 15 and
								// versionName "2.0" give "Name2.0.apk". When the codes are equal
								// or the backup is newer, the same name is kept and the old file
								// is overwritten.
								filepath += data.get(i).getAppVer();

							}
						}

					} 

					File source = new File(data.get(i).getAppSrc());
					File target = new File(filepath + ".apk");
					copyFile(source, target);

			
					// params[0] picks the target, so execute needs at least one argument.
					// "GoogleDrive" also passes the app's name, installed path and version to
					// BackUp after the local copy.
					if("GoogleDrive".equals(params[0]))
					{
					BackUp bp = new BackUp(context,
							data.get(i).getAppName(), data.get(i).getAppSrc(),
							data.get(i).getAppVer());
					bp.create_file_in_folder();
					}

				}
			}
		} catch (Exception e) {
			// One exception ends the whole loop, so later apps are not backed up, and
			// onPostExecute reports the failure.
			e.printStackTrace();
			failed = true;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(context instanceof Activity){
		dialog.setMessage(values[0]);
		}
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (context instanceof Activity) {
			dialog.dismiss();
			try {
				FragmentManager fm = ((FragmentActivity) context)
						.getSupportFragmentManager();

				// Fragments are taken by position: index 1 as AppsBackupFragment and index 0 as
				// AppsInstallFragments. Any exception here is swallowed, after the dialog has been
				// dismissed.
				AppsBackupFragment frag = (AppsBackupFragment) fm
						.getFragments().get(1);
				frag.updateList();
				AppsInstallFragments frag2 = (AppsInstallFragments) fm
						.getFragments().get(0);
				frag2.refreshCB();
				Crouton.makeText((Activity) context,
						failed ? "Apps Backup failed!" : "Successfully Apps Backup completed!",
						failed ? Style.ALERT : Style.CONFIRM)
						.show();
			} catch (Exception e) {
			}
		} else if (context instanceof Service) {
			// A service context is cast to BackupService, so this task must be started only from
			// that service or from an Activity.
			BackupService service = (BackupService) context;
			service.completed(!failed);

		}
	}

	/**
	 * Copies a single file and overwrites the target. On an error the streams are closed, the
	 * partial target is deleted and the error goes on to doInBackground.
	 */
	private void copyFile(File sourceLocation, File targetLocation) throws IOException {
		InputStream in = new FileInputStream(sourceLocation);
		try (OutputStream out = new FileOutputStream(targetLocation)) {

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 only at end of file. Each pass writes just the len bytes read, so
			// the last partial buffer is not padded.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

		} catch (IOException e) {
			targetLocation.delete();
			throw e;
		} finally {
			in.close();
		}

	}
}
