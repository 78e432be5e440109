// Stand-in for Google Play services' Drive API (not served here): a file in an account's Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /**
     * Only MODE_READ_ONLY is served. The file is already on this machine, so listener, if any, hears
     * once that all of a non-empty file is downloaded.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(final GoogleApiClient client, int mode,
            final DownloadProgressListener listener) {
        return new PendingResult<>(client, () -> {
            File file = driveId.file(client);
            if (!file.isFile()) {
                return new DriveApi.DriveContentsResult(DriveApi.error("No file " + driveId), null);
            }
            if (listener != null && file.length() > 0) {
                listener.onProgress(file.length(), file.length());
            }
            return new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(file, true));
        });
    }

    /** Removes the file for good. */
    public PendingResult<Status> delete(final GoogleApiClient client) {
        return new PendingResult<>(client, () -> {
            File file = driveId.file(client);
            return file.isFile() && file.delete() ? Status.RESULT_SUCCESS : DriveApi.error("Cannot delete " + driveId);
        });
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
