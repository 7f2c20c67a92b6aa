// Stand-in for a Drive entry (DriveResource) in the local Drive store. trash() removes the entry, a folder
// with all it holds: the app never looks in the trash or takes anything back from it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveResource {

    private final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<Status> trash(GoogleApiClient client) {
        boolean ok = cancella(driveId.file);
        return new PendingResult<>(ok ? Status.RESULT_SUCCESS : new Status(8, "Unable to trash " + driveId.file.getName()));
    }

    private static boolean cancella(File f) {
        File[] figli = f.listFiles();
        if (figli != null) {
            for (File figlio : figli) cancella(figlio);
        }
        return f.delete();
    }
}
