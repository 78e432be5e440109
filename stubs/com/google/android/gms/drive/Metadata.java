// Stand-in for Google Play services' Drive API (not served here): what a file or folder in Drive holds.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {
    private final DriveId driveId;
    private final File file;

    Metadata(DriveId driveId, File file) {
        this.driveId = driveId;
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Items are written once, so the time they were last written is when they were made. */
    public Date getCreatedDate() {
        return new Date(file.lastModified());
    }

    /** 0 for a folder. */
    public long getFileSize() {
        return file.isFile() ? file.length() : 0;
    }

    /** This Drive has no trash: delete removes an item for good. */
    public boolean isTrashed() {
        return false;
    }
}
