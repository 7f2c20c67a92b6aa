// Stand-in for the Drive entry point (DriveApi) of the local Drive store: the root is the folder
// files/drive_stub of the client's app; query() searches the whole tree, the other calls give handles
// on entries. Each call does its work at once; PendingResult hands the result over.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveApi {

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    DriveApi() {
    }

    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        return cerca(root(client), query, true);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(null)));
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return new DriveFolder(id);
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId(root(client)));
    }

    private static File root(GoogleApiClient client) {
        // The store is a folder in the app's private storage, created on first use. The real Drive
        // API reaches the Drive service through the signed-in account instead.
        File root = new File(client.getContext().getFilesDir(), "drive_stub");
        root.mkdirs();
        return root;
    }

    /** The entries of dir (and, if deep, of its sub-folders) that match the query, by name. */
    static PendingResult<MetadataBufferResult> cerca(File dir, Query query, boolean deep) {
        if (!dir.isDirectory()) {
            return new PendingResult<>(new MetadataBufferResult(new Status(8, "No such folder"), null));
        }
        List<Metadata> trovati = new ArrayList<>();
        aggiungi(dir, query, deep, trovati);
        return new PendingResult<>(new MetadataBufferResult(Status.RESULT_SUCCESS, new MetadataBuffer(trovati)));
    }

    private static void aggiungi(File dir, Query query, boolean deep, List<Metadata> trovati) {
        File[] entries = dir.listFiles();
        if (entries == null) return;
        // Entries come back sorted by path within each folder, visited depth-first. No order of
        // results is implied for the real Drive.
        Arrays.sort(entries);
        for (File f : entries) {
            Metadata m = new Metadata(f);
            if (query.matches(m)) trovati.add(m);
            if (deep && f.isDirectory()) aggiungi(f, query, true, trovati);
        }
    }
}
