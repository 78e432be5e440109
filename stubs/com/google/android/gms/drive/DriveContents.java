// Stand-in for Google Play services' Drive API (not served here): the bytes of a Drive file, to read or to write.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contents opened read-only read the Drive file itself. New contents are written to a scratch
 * file in the cache, which createFile moves into Drive.
 */
public class DriveContents {
    private final File file;
    private final boolean readOnly;
    private OutputStream out;

    DriveContents(File file, boolean readOnly) {
        this.file = file;
        this.readOnly = readOnly;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        try {
            if (out == null) {
                out = new FileOutputStream(file);
            }
            return out;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops new contents; the Drive file of read-only contents stays. */
    public void discard(GoogleApiClient client) {
        if (!readOnly) {
            close();
            file.delete();
        }
    }

    /** Moves new contents to target; tells whether that worked. */
    boolean commitTo(File target) {
        return close() && file.renameTo(target);
    }

    private boolean close() {
        try {
            if (out != null) {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
