/*
 * Works in the background to back up each app as soon as it is installed, when Utils.isBackUp
 * allows it. A receiver registered in onCreate gets package-added broadcasts, turns the new
 * package into a Listdata, posts a progress notification and starts CreateBackup for that single
 * app. The item is kept in backupItem, which startNotification and completed read, so a second
 * install replaces it. All notifications share one id, so each replaces the previous one.
 */
package com.syvalix.appsbackup.application;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.syvalix.appsbackup.R;
import com.syvalix.appsbackup.application.util.Constants;
import com.syvalix.appsbackup.application.util.Utils;
import com.syvalix.appsbackup.background.CreateBackup;
import com.syvalix.appsbackup.background.Listdata;

import java.util.ArrayList;

public class BackupService extends Service {

    AppsGoogleFragment A_Google;
    private NotificationManager mNotificationManager = null;
    private Listdata backupItem;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once for the service's life, however often it is started, and unregistered
        // in onDestroy. Package broadcasts carry "package:" URIs, so without the data scheme the
        // filter matches nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        registerReceiver(install, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY has the system recreate the service after killing it.
        return START_STICKY;
    }

    // Backs up newly installed apps when automatic backup is enabled
    BroadcastReceiver install = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the automatic backup setting, read through Utils.isBackUp, is on.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && Utils.isBackUp(context)) {
                String pack = null;
                // The package name is the part of the package: URI after the scheme. It stays null
                // when the broadcast carries no data.
                if (intent.getData() != null)
                    pack = intent.getData().getSchemeSpecificPart();
                PackageManager packageManager = context.getPackageManager();
                try {
                    ApplicationInfo app = packageManager.getApplicationInfo(pack, 0);
                    backupItem = Utils.loadlist(context, app);
                } catch (Exception ex) {
                    backupItem = null;
                }
                // A package that is gone or can't be read is not backed up.
                if (backupItem == null) {
                    return;
                }
                startNotification(backupItem.getAppName(), "Backup in progress..", true);
                ArrayList<Listdata> items = new ArrayList<>();
                items.add(backupItem);
                // The list holds only the newly installed app.
                CreateBackup backup = new CreateBackup(context, items);
                backup.execute("");
            }
        }
    };

    private void startNotification(String title, String content,
                                   boolean isProgress) {
        // If the package can't be found, no notification is posted.
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(
                    backupItem.getPackname(), 0);
            // The icon is drawn into a bitmap, since it may be an adaptive or vector drawable.
            Drawable icon = app.loadIcon(getPackageManager());
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title).setContentText(content);
            Intent resultIntent = new Intent(BackupService.this,
                    MainActivity.class);
            // Tapping the notification opens MainActivity. FLAG_UPDATE_CURRENT reuses one
            // PendingIntent for every post.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                    0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            // A maximum of zero with indeterminate set gives a moving bar with no percentage.
            if (isProgress)
                mBuilder.setProgress(0, 0, true);
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id makes each post replace the current notification rather than add one.
            mNotificationManager.notify(Constants.backup_Notify_Id, mBuilder.build());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the progress notification with the completion or failure text and no bar.
     */
    public void completed(boolean success) {
        startNotification(backupItem.getAppName(),
                success ? "Backup competed successfully" : "Backup failed", false);
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in onCreate.
        unregisterReceiver(install);
        super.onDestroy();
    }

}
