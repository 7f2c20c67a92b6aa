// Stand-in for a Drive file (DriveFile) in the local Drive store: open() gives its contents to read.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DriveFile extends DriveResource {

    public static final int MODE_READ_ONLY = 1;

    /** Reading is local, so no progress is reported. */
    public interface DownloadProgressListener {
    }

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /** Only reading is offered: the app opens files with MODE_READ_ONLY alone. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                           DownloadProgressListener listener) {
        try {
            DriveContents contents = new DriveContents(new FileInputStream(getDriveId().file));
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.RESULT_SUCCESS, contents));
        } catch (FileNotFoundException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(8, e.getMessage()), null));
        }
    }
}
