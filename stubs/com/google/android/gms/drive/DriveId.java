// Stand-in for a Drive entry's id (DriveId) in the local Drive store: the entry's file or directory.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {

    final File file;

    DriveId(File file) {
        this.file = file;
    }
}
