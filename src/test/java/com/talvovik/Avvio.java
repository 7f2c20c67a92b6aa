/*
 * main turns its first argument into the "activity" property and runs the single test avvia
 * through JUnitCore. avvia picks the activity, builds it through its whole start-up, then prints
 * its view tree as indented text lines and draws it into a PNG, and does the same for a dialog
 * that is still showing.
 */
package com.talvovik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app's launcher activity (or the activity named in the system property
 * "activity") in Robolectric, prints what is on screen and writes target/screen.png.
 * Not a test: its name keeps it out of surefire's run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

    public static void main(String[] args) {
        // Set before the run starts so avvia can read it; with no argument, an "activity" property
        // given on the command line is kept.
        if (args.length > 0) System.setProperty("activity", args[0]);
        Result r = JUnitCore.runClasses(Avvio.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) System.out.println(f.getTrace());
        // The exit status is 0 only when the run reported no failure.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void avvia() throws Exception {
        String nome = System.getProperty("activity");
        // An empty property counts as unset.
        if (nome == null || nome.isEmpty()) nome = launcher();
        // a phone's SD card is mounted; Robolectric's is not unless told
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // asSubclass throws ClassCastException when the named class is not an Activity, before
        // anything is built.
        Class<? extends Activity> cls = Class.forName(nome).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and have sizes to print.
        Activity activity = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        System.out.println("== " + nome);
        stampa(activity.getWindow().getDecorView(), "");
        salva(activity.getWindow().getDecorView(), new File("target/screen.png"));
        // getLatestDialog is null when no dialog was made; one already dismissed is skipped by
        // isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog showing");
            stampa(dialog.getWindow().getDecorView(), "");
            salva(dialog.getWindow().getDecorView(), new File("target/screen-dialog.png"));
        }
    }

    private static String launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo ri : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            ActivityInfo ai = ri.activityInfo;
            // Only the first launcher entry is used; for an activity-alias targetActivity holds
            // the real class name that Class.forName needs.
            return ai.targetActivity != null ? ai.targetActivity : ai.name;
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    private static void stampa(View v, String rientro) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id with no resource entry, such as one set in
            // code, and then the bare number is printed.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = " #" + v.getId(); }
        }
        String testo = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // A line reads, for example, TextView #title "Notes" 720x96, with " INVISIBLE" or " GONE"
        // added when the view is not visible.
        String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
        System.out.println(rientro + v.getClass().getSimpleName() + id + testo + " " + v.getWidth() + "x" + v.getHeight() + vis);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level down adds two spaces of indentation.
            for (int i = 0; i < g.getChildCount(); i++) stampa(g.getChildAt(i), rientro + "  ");
        }
    }

    private static void salva(View v, File f) throws Exception {
        // Bitmap.createBitmap throws on a zero width or height, so a view that was never laid out
        // gets no screenshot.
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out because the class runs in native graphics mode.
        v.draw(new Canvas(b));
        // Creates the target folder when missing, since FileOutputStream cannot create it.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("screenshot: " + f.getPath());
    }
}
