// Stand-in for a Drive folder (DriveFolder) in the local Drive store: a directory. createFile writes the
// bytes put into the DriveContents to a file named by the title; createFolder makes the sub-directory
// (or hands back the one of that title); queryChildren searches the folder's own entries.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder extends DriveResource {

    public static class DriveFileResult implements Result {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public static class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        File file = new File(getDriveId().file, changeSet.getTitle());
        // An existing file with this title is overwritten here, unlike Drive, where titles need
        // not be unique and both files are kept; the write also happens at once rather than when
        // the PendingResult is awaited.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(contents.bytes());
            return new PendingResult<>(new DriveFileResult(Status.RESULT_SUCCESS));
        } catch (IOException e) {
            return new PendingResult<>(new DriveFileResult(new Status(8, e.getMessage())));
        }
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File dir = new File(getDriveId().file, changeSet.getTitle());
        if (dir.isDirectory() || dir.mkdirs()) {
            return new PendingResult<>(new DriveFolderResult(Status.RESULT_SUCCESS, new DriveFolder(new DriveId(dir))));
        }
        return new PendingResult<>(new DriveFolderResult(new Status(8, "Unable to create " + dir.getName()), null));
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return DriveApi.cerca(getDriveId().file, query, false);
    }
}
