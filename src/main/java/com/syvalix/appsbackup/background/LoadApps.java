/*
 * Builds the Listdata rows for one of two lists on a background thread: installed non-system apps,
 * or the APK files in the backup folder. The constructor's flag picks the source and rows collect
 * in data. onPostExecute then hands the finished list to the listener on the main thread. Rows
 * that fail to load are left out, so the list can be shorter than the source.
 */
package com.syvalix.appsbackup.background;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.syvalix.appsbackup.application.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoadApps extends AsyncTask<Void, Void, Void> {

	private ArrayList<Listdata> data = null;
	private boolean IsInstalled = false;

	private Context context;
	private OnListUpdateListener onListUpdateListener;

	/**
	 * IsInstalled true reads the package manager; false scans the folder from Utils.getPath.
	 */
	public LoadApps(Context context, boolean IsInstalled) {

		this.context = context;
		this.data = new ArrayList<Listdata>();
		this.IsInstalled = IsInstalled;

	}

	@Override
	protected Void doInBackground(Void... params) {
		if (IsInstalled) {
			List<ApplicationInfo> apps = context.getPackageManager()
					.getInstalledApplications(0);
			for (ApplicationInfo app : apps) {
				if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1
						&& (app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
					loadlist(app);
				}
			}
		} else {
			loadBackupApps();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The listener must be set before the task finishes; without one the result is dropped.
		if (onListUpdateListener != null) {
			onListUpdateListener.onDataSet(data);
		}

	}

	private FileInputStream openApk(ApplicationInfo app)
			throws FileNotFoundException {
		return new FileInputStream(new File(app.sourceDir));
	}

	/**
	 * Works like Utils.loadlist, but it adds the row to data and silently drops an app that fails
	 * to load instead of returning null.
	 */
	void loadlist(ApplicationInfo app) {
		PackageManager pm = context.getPackageManager();

		try {

			FileInputStream apk = openApk(app);
			// Size in MiB of the installed archive, from its byte count.
			float size = apk.getChannel().size() / 1048576f;
			apk.close();
			// The package name, not the process name, which an app may set to something else.
			String ver = pm.getPackageInfo(app.packageName, 0).versionName;

			Listdata listdata = new Listdata();
			listdata.setAppName(pm
					.getApplicationLabel(
							pm.getApplicationInfo(app.packageName,
									PackageManager.GET_META_DATA))
							.toString());
			// The point is the decimal separator in every locale, as Float.valueOf reads it.
			DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			// Example: 0.004 MiB formats to "0", which reads back as 0.0 and is stored as "0.0";
			// 2.5 stays "2.5".
			listdata.setAppSize(Float.toString(Float.valueOf(twoDForm
					.format((size)))));
			listdata.setAppSrc(app.publicSourceDir);
			listdata.setAppVer(ver);
			listdata.setDrawable(app.loadIcon(pm));
			listdata.setPackname(app.packageName);
			listdata.setchecked(false);

			listdata.setAppCode(pm.getPackageInfo(app.packageName, 0).versionCode);
			// Dates are set only above Froyo; otherwise AppUpdateDate keeps its initial value.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

				listdata.setAppDate("Updated :");

				long updated = context.getPackageManager()
						.getPackageInfo(app.packageName, 0).lastUpdateTime;
				listdata.setAppUpdateDate(new SimpleDateFormat("MMM dd, yyyy")
						.format(new Date(updated)));
			}
			data.add(listdata);

		} catch (Exception e) {

		}
	}

	public void setOnListUpdateListener(OnListUpdateListener onListUpdateListener) {
		this.onListUpdateListener = onListUpdateListener;
	}

	private void loadBackupApps() {

		try {
			
			// The backup folder is created when missing, so the scan of a new install finds it
			// empty instead of absent.
			File directory = new File(Utils.getPath(context));
			if (!directory.exists()) {
			   directory.mkdirs();
			}
			
			String[] fileNames = directory.list();
			File[] Files = directory.listFiles();
			// fileNames[i] and Files[i] are used at the same index, so both listings are taken to
			// be in the same order.
			if (fileNames != null) {
				for (int i = 0; i < fileNames.length; i++) {

					// The suffix test has no dot. A file that is not a real archive then fails to
					// parse and is dropped below.
					if (fileNames[i].endsWith("apk")) {
						String file_path = Files[i].getPath();
						PackageInfo packageInfo = context
								.getPackageManager()
								.getPackageArchiveInfo(file_path,
										PackageManager.GET_ACTIVITIES);
						ApplicationInfo appInfo = null;
						String ver = null;
						if (packageInfo != null) {
							appInfo = packageInfo.applicationInfo;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								// The archive's ApplicationInfo gets its paths set to the file so
								// that loadIcon below can read the icon from it.
								appInfo.sourceDir = file_path;
								appInfo.publicSourceDir = file_path;
							}

							ver = (packageInfo.versionName);
						} else {
							// An archive that can't be parsed, such as a broken copy, is not listed.
							continue;
						}
						float size = Files[i].getAbsoluteFile()
								.length() / 1048576f;

						Listdata listdata = new Listdata();
						// The row's name is the file name with ".apk" included, not the app's
						// label.
						listdata.setAppName(fileNames[i]);
						listdata.setAppVer(ver);
						DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
						listdata.setAppSize(Float.toString(Float.valueOf(twoDForm.format((size)))));
						listdata.setDrawable(appInfo.loadIcon(context
								.getPackageManager()));
						listdata.setPackname(appInfo.packageName);
						listdata.setchecked(false);
						listdata.setAppSrc(file_path);
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

							listdata.setAppDate("Updated :");
							// Version code and date are set only above Froyo; otherwise AppCode
							// stays 0 and the date stays empty.
							listdata.setAppCode(packageInfo.versionCode);
							// The date is the file's last-modified time, which is when the backup
							// was written, not when the app was updated.
							listdata.setAppUpdateDate(new SimpleDateFormat(
									"MMM dd, yyyy").format(new Date(new File(
									file_path).lastModified())));
						}
						data.add(listdata);

					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the scan; rows added before it are still delivered.
			e.printStackTrace();
		}
	}
}
