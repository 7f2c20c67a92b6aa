// Stand-in for a Drive entry's metadata (Metadata) in the local Drive store, read from the entry itself:
// the title is its name, the created date its last-modified time.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {

    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public Date getCreatedDate() {
        return new Date(file.lastModified());
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    /** trash() removes the entry from its folder, so that folder must be writable. */
    public boolean isTrashable() {
        return file.getParentFile().canWrite();
    }

    /** A trashed entry is gone from the store. */
    public boolean isTrashed() {
        return !file.exists();
    }
}
