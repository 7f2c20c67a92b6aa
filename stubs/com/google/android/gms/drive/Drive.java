// Stand-in for Google Drive (Drive) of Play services: a small working store in the folder
// files/drive_stub of the app's private storage. A Drive folder is a directory there and a Drive file
// a file named by its title; see DriveApi.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("drive.appfolder");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
