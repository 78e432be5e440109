/*
 * Static helpers shared by the app's lists and backups. Four comparators sort Listdata rows by
 * name, size or update date; the date ones parse text that loadlist writes in the same pattern as
 * sdf. getPref opens one private preference file, and the flag readers and getPath take their
 * values from it. getPath gives the folder that backups are written to and read from. loadlist
 * turns an installed app into a Listdata row, SendFiles shares the files of checked rows, and
 * startNotification and cancelNotification post and remove one ongoing notification under the same
 * id.
 */
package com.syvalix.appsbackup.application.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.MainActivity;
import com.syvalix.appsbackup.background.Listdata;
import com.syvalix.appsbackup.crouton.Crouton;
import com.syvalix.appsbackup.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Sorts by name ignoring case. Only names that are equal apart from case fall back to the
	 * case-sensitive order, so "Apps" comes before "apps" because 'A' sorts below 'a', and such
	 * pairs get a fixed order.
	 */
	public static Comparator<Listdata> ALPHABETICAL_ORDER = new Comparator<Listdata>() {
		
		public int compare(Listdata lhs, Listdata rhs) {
			int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getAppName(),
					rhs.getAppName());
			if (res == 0) {
				res = lhs.getAppName().compareTo(rhs.getAppName());
			}
			return res;
		}
	};

	/**
	 * Compares sizes as numbers parsed from the AppSize text, so "9.75" sorts before "10.5", which
	 * a text comparison would reverse. Each row needs a number there, as loadlist writes; other
	 * text makes parseFloat throw.
	 */
	public static Comparator<Listdata> SIZE_ORDER = new Comparator<Listdata>() {

		public int compare(Listdata lhs, Listdata rhs) {
			return Float.compare(Float.parseFloat(lhs.getAppSize()), Float.parseFloat(rhs.getAppSize()));
		
		}
	};
	
/**
 * Must match the pattern used to write getAppUpdateDate, or parsing fails. SimpleDateFormat is
 * not thread-safe, so this shared instance belongs to one thread at a time.
 */
static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
	
	/**
	 * Sorts oldest update first by parsing both rows' update text through sdf. Dates in the same
	 * month and year compare by day, and the time of day is lost at that pattern.
	 */
	public static Comparator<Listdata> DATE_ORDER = new Comparator<Listdata>() {
		
		public int compare(Listdata lhs, Listdata rhs) {
			Date d1 = null;
			Date d2 = null;
			
			try {
				d1 = sdf.parse(lhs.getAppUpdateDate());
				d2 = sdf.parse(rhs.getAppUpdateDate());
			} catch (Exception e) {
				e.printStackTrace();
			}
		  return d1.compareTo(d2);
		}	
	};
	
	/**
	 * Sorts newest first: the same parse as DATE_ORDER, with the operands swapped in the final
	 * comparison.
	 */
	public static Comparator<Listdata> DATE_ORDER_REVERSE = new Comparator<Listdata>() {

		
		public int compare(Listdata lhs, Listdata rhs) {
			Date d1 = null;
			Date d2 = null;
			
			try {
				d1 = sdf.parse(lhs.getAppUpdateDate());
				d2 = sdf.parse(rhs.getAppUpdateDate());
			} catch (Exception e) {
				e.printStackTrace();
			}
		  return d2.compareTo(d1);
		}
	};

	//getting sharedpreferences
	public static SharedPreferences getPref(Context context) {
		return context
				.getSharedPreferences(Constants.Key_Pref, Context.MODE_PRIVATE);
	}

	//get back up boolean
	public static boolean isBackUp(Context context) {
		return Utils.getPref(context).getBoolean(Constants.Key_Auto_Backup, false);
	}

	//get Notification boolean
	public static boolean isNotify(Context context) {
		return Utils.getPref(context).getBoolean(Constants.Key_Notification, false);
	}
	
	/**
	 * A path saved under Key_Path is returned as it stands. Otherwise the default is an "Apps
	 * Backup" folder on external storage, or under the system root when external storage does not
	 * exist. The default ends in a slash because callers append a file name directly; a saved path
	 * is returned without a check for one.
	 */
	public static String getPath(Context context) {
		
		if(Utils.getPref(context).getString(Constants.Key_Path, null)!=null)
		{
			return Utils.getPref(context).getString(Constants.Key_Path, null);
		}else {
			String defaultpath=null;
			if(Environment.getExternalStorageDirectory().exists()){
			  defaultpath= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Apps Backup/";
			}else {
			  defaultpath= Environment.getRootDirectory().getAbsolutePath()+ "/Apps Backup/";
			}
			return defaultpath;
		}
	}
	
	
	
	/**
	 * Uses the same saved path as getPath when one is set, so the "gDrive Downloaded" subfolder
	 * applies only to the default location.
	 */
	public static String getPathDriveFiles(Context context) {

		if (Utils.getPref(context).getString(Constants.Key_Path, null) != null) {
			return Utils.getPref(context).getString(Constants.Key_Path, null);
		} else {
			String defaultpath = null;
			if (Environment.getExternalStorageDirectory().exists()) {
				defaultpath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Apps Backup/gDrive Downloaded/";
			} else {
				defaultpath = Environment.getRootDirectory().getAbsolutePath()
						+ "/Apps Backup/gDrive Downloaded/";
			}
			return defaultpath;
		}
	}
	

	// sending files
	public static void SendFiles(ArrayList<Listdata> data, Context context) {
		ArrayList<Uri> listDumpedFileUris = new ArrayList<Uri>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getchecked()) {

			
				// AppSrc holds the archive's path, so each checked app is sent as its file.
				listDumpedFileUris.add(Uri.fromFile(new File(data.get(i).getAppSrc())));
			}
		}
		if (listDumpedFileUris.size() > 0) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					listDumpedFileUris);
			context.startActivity(Intent
					.createChooser(intent, "Send these files using..."));
		} else {
			Crouton.makeText((Activity) context, "Nothing Selected!",
					Style.ALERT).show();
		}
	}

	// build a list item for an app, null on failure
	public static Listdata loadlist(Context context, ApplicationInfo app) {
		PackageManager pm = context.getPackageManager();

		Listdata listdata = null;
		try {

			FileInputStream apk = openApk(app);
			// Size in MiB from the archive's byte count: 3,300,000 bytes divided by 1,048,576
			// gives about 3.147, which the format below cuts to 3.15.
			float size = apk.getChannel().size() / 1048576f;
			apk.close();
			// The package name, not the process name, which an app may set to something else.
			String ver = (pm
					.getPackageInfo(app.packageName, 0).versionName);
			listdata = new Listdata();
			listdata.setAppName(pm
					.getApplicationLabel(
							pm.getApplicationInfo(app.packageName,
									PackageManager.GET_META_DATA))
							.toString());
			// Rounds to at most two decimals through text, e.g. 3.14159 becomes "3.14". The point is
			// the decimal separator in every locale, as Float.valueOf reads it.
			DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			listdata.setAppSize(Float.toString(Float.valueOf(twoDForm.format((size)))));
			listdata.setAppSrc(app.publicSourceDir);
			listdata.setAppVer(ver);
			listdata.setDrawable(app.loadIcon(pm));
			listdata.setPackname(app.packageName);
			listdata.setchecked(false);

			listdata.setAppCode(pm
					.getPackageInfo(app.packageName, 0).versionCode);
			// A fixed label shown before the date; the date itself goes into AppUpdateDate.
			listdata.setAppDate("Updated :");

			long updated = context.getPackageManager().getPackageInfo(app.packageName, 0).lastUpdateTime;
			// Same pattern as sdf, which the date comparators parse.
			listdata.setAppUpdateDate(new SimpleDateFormat("MMM dd, yyyy").format(new Date(updated)));
		} catch (Exception e) {
			// Any failure, such as an unreadable archive or a package that is no longer installed,
			// gives null, so callers must check the result.
			listdata = null;
		}
		return listdata;
	}

	/**
	 * The caller owns the returned stream and must close it, as loadlist does once it has read the
	 * size.
	 */
	public static FileInputStream openApk(ApplicationInfo app)
			throws FileNotFoundException {
		return new FileInputStream(new File(app.sourceDir));
	}

	//start notification
	public static void startNotification(Context context) {

		BitmapDrawable bitmap = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.logo);
		// Scales the large icon to about 50 dp: at density 2.0 this is 50 × 2.05 = 102.5, cast
		// down to 102 pixels square; the 0.05 nudges the result upward.
		int h = (int) (50 * (context.getResources().getDisplayMetrics().density + 0.05f));
		int w = h;

		Bitmap bit = Bitmap.createScaledBitmap(bitmap.getBitmap(), w, h, true);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.logo).setLargeIcon(bit)
				.setContentTitle("AppsBackup").setContentText("");
		Intent resultIntent = new Intent(context, MainActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates it
		// instead of making another; a tap opens MainActivity.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		// An ongoing notification can't be swiped away, so it stays until cancelNotification
		// removes it by the same Notify_Id.
		mBuilder.setOngoing(true);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(Constants.Notify_Id, mBuilder.build());

	}

	//cancel notification
	public static void cancelNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(Constants.Notify_Id);

	}
	
	

}
