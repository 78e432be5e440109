// Stand-in for Google Play services' Drive API (not served here): a folder in an account's Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A title is the item's file name, so one folder holds one item of a title: createFile replaces a
 * file, and createFolder gives the folder already there.
 */
public class DriveFolder {
    private final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(final GoogleApiClient client) {
        return new PendingResult<>(client, () -> {
            File[] files = DriveApi.list(driveId.file(client));
            if (files == null) {
                return new DriveApi.MetadataBufferResult(DriveApi.error("No folder " + driveId), null);
            }
            List<Metadata> children = new ArrayList<>();
            for (File f : files) {
                children.add(new Metadata(driveId.child(f.getName()), f));
            }
            return new DriveApi.MetadataBufferResult(Status.RESULT_SUCCESS, new MetadataBuffer(children));
        });
    }

    public PendingResult<DriveFolderResult> createFolder(final GoogleApiClient client,
            final MetadataChangeSet changeSet) {
        return new PendingResult<>(client, () -> {
            File dir = child(client, changeSet);
            if (dir == null || !(dir.isDirectory() || dir.mkdir())) {
                return new DriveFolderResult(cannotCreate(changeSet), null);
            }
            return new DriveFolderResult(Status.RESULT_SUCCESS, new DriveFolder(driveId.child(dir.getName())));
        });
    }

    /** Moves contents, from DriveApi.newDriveContents, into a new file. */
    public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changeSet,
            final DriveContents contents) {
        return new PendingResult<>(client, () -> {
            File file = child(client, changeSet);
            if (file == null || file.isDirectory() || !contents.commitTo(file)) {
                return new DriveFileResult(cannotCreate(changeSet));
            }
            return new DriveFileResult(Status.RESULT_SUCCESS);
        });
    }

    /** Where the item titled by changeSet goes; null if this folder is not there. */
    private File child(GoogleApiClient client, MetadataChangeSet changeSet) {
        File dir = driveId.file(client);
        return dir.isDirectory() ? new File(dir, changeSet.getTitle()) : null;
    }

    private Status cannotCreate(MetadataChangeSet changeSet) {
        return DriveApi.error("Cannot create " + changeSet.getTitle() + " in " + driveId);
    }

    public static class DriveFolderResult {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        public Status getStatus() {
            return status;
        }

        /** null when the status is a failure. */
        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
