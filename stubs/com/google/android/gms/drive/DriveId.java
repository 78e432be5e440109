// Stand-in for Google Play services' Drive API (not served here): names a file or folder in an account's Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

/**
 * Its string form is "DriveId:" and the item's path under the Drive's root folder, "/" between
 * names: "DriveId:" is the root, "DriveId:AppsBackup/Maps.apk" a file in folder AppsBackup.
 */
public class DriveId {
    private static final String PREFIX = "DriveId:";
    static final DriveId ROOT = new DriveId("");

    private final String path;

    private DriveId(String path) {
        this.path = path;
    }

    /** Reads what toString gives. */
    public static DriveId decodeFromString(String s) {
        if (s == null || !s.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Not a DriveId: " + s);
        }
        return new DriveId(s.substring(PREFIX.length()));
    }

    DriveId child(String name) {
        return new DriveId(path.isEmpty() ? name : path + "/" + name);
    }

    /** Where the item is kept: the account's Drive is the folder drive/ACCOUNT in the app's files. */
    File file(GoogleApiClient client) {
        File root = new File(client.getContext().getFilesDir(), "drive/" + client.getAccountName());
        root.mkdirs();
        return path.isEmpty() ? root : new File(root, path);
    }

    @Override
    public String toString() {
        return PREFIX + path;
    }
}
