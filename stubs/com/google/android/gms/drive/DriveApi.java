// Stand-in for Google Play services' Drive API (not served here): finds, lists and makes items in an account's Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveApi {
    DriveApi() {
    }

    /** Searches every folder of the Drive for items that match query. */
    public PendingResult<MetadataBufferResult> query(final GoogleApiClient client, final Query query) {
        return new PendingResult<>(client, () -> {
            List<Metadata> found = new ArrayList<>();
            search(DriveId.ROOT, DriveId.ROOT.file(client), query, found);
            return new MetadataBufferResult(Status.RESULT_SUCCESS, new MetadataBuffer(found));
        });
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(DriveId.ROOT);
    }

    /** Whether the folder is there is told by the calls made on it. */
    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return new DriveFolder(id);
    }

    /** Whether the file is there is told by the calls made on it. */
    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    /** Contents to write, for DriveFolder.createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(final GoogleApiClient client) {
        return new PendingResult<>(client, () -> {
            try {
                File scratch = File.createTempFile("drive", null, client.getContext().getCacheDir());
                return new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(scratch, false));
            } catch (IOException e) {
                return new DriveContentsResult(error(e.toString()), null);
            }
        });
    }

    /** 13 is Google's ERROR status code. */
    static Status error(String message) {
        return new Status(13, message);
    }

    /** The items in dir in name order, or null if dir is not a folder. */
    static File[] list(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    private static void search(DriveId folder, File dir, Query query, List<Metadata> found) {
        for (File f : list(dir)) {
            Metadata m = new Metadata(folder.child(f.getName()), f);
            if (query.getFilter().matches(m)) {
                found.add(m);
            }
            if (f.isDirectory()) {
                search(m.getDriveId(), f, query, found);
            }
        }
    }

    public static class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        /** null when the status is a failure. */
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        /** null when the status is a failure. */
        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
