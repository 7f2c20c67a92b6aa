// Stand-in for a Drive file's contents (DriveContents) in the local Drive store: new contents collect the
// bytes written to getOutputStream() (closing it keeps them) until DriveFolder.createFile stores them;
// opened contents read the stored file through getInputStream().
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final InputStream in;

    DriveContents(InputStream in) {
        this.in = in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public InputStream getInputStream() {
        return in;
    }

    public void discard(GoogleApiClient client) {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            // already closed or unreadable: nothing left to release
        }
    }

    byte[] bytes() {
        return out.toByteArray();
    }
}
