/*
 * Keeps a list of selected Option entries and runs hide/show, delete and share operations over
 * them, with subclasses supplying the per-file work and the UI updates. Hide/show is driven by
 * messages: notifyFinishHidingShowingfile posts a "next_file" message to a Handler. The Handler
 * calls startHidingShowingFilesSelected again while the list is non-empty and work is allowed;
 * otherwise it finishes by sharing or by refreshing the file list. Delete and share each run in an
 * AsyncTask that walks the list behind a horizontal progress dialog. Pressing back in that dialog
 * clears the shared hidingShowingCanWork flag, which stops both loops and the message chain.
 */
package com.talvovik.hidefile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import apps.util.Log;
import apps.util.MyDialog;
import apps.util.Sdcard;
import apps.util.Utils;

import com.talvovik.secretdiary.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class HideShowNext {
    protected List<Option> filesForHidingShowing;
    /**
     * Read and written only through synchronized accessors, because background loops check it on
     * every pass. It is never reset by initializeListForHidingShowing, so once back clears it, it
     * stays false until setHidingShowingCanWork(true) is called.
     */
    boolean hidingShowingCanWork = true;// per cancellare selezionati in hide and show fragment
    Context context1;// per cancellare selezionati in hide and show fragment
    Handler handler = null;//per cancellare selezionati in hide and show fragment
    /**
     * One Bundle is reused for every message, so keys put into it accumulate and are never
     * removed.
     */
    Bundle b = null;//per cancellare selezionati in hide and show fragment
    /**
     * Set to the list size by setMAXNumerodifilesSelezionati and reset to 0 by
     * initializeListForHidingShowing.
     */
    int numerodifilesSelezionati = 0;// conta numero di hide and show processed files per visualizzare progress dialog
  Sdcard sdutils;
  Utils utils;
    Activity  _activity;
    public HideShowNext(Context context,Activity a)
    {
        filesForHidingShowing = new ArrayList<Option>(); //hide and show
        context1 = context;// per cancellare selezionati in hide and show fragment
        // A Handler built without a Looper binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and handleMessage runs on that thread.
        handler = new HideShowFilesSelected(); //per cancellare selezionati in hide and show fragment
        b = new Bundle(); //per cancellare selezionati in hide and show fragment
        sdutils = new Sdcard();
        utils = new Utils(context);
        _activity = a;

    }
    public void insertToListForHidingShowing(Option option)
    {
        filesForHidingShowing.add(option);
    }

    public void removeFromListForHidingShowing(Option option)
    {
        // List.remove(Object) removes only the first entry that equals the argument.
        filesForHidingShowing.remove(option);
    }
    public void  initializeListForHidingShowing()
    {
       
        filesForHidingShowing.clear();
        numerodifilesSelezionati = 0;
    }

    public void  setMAXNumerodifilesSelezionati()
    {
       // Captures the size at the time of the call; entries added afterwards are not counted.
       numerodifilesSelezionati = getFilesForHidingShowingSize();
    }

    public void  setNumerodifilesSelezionati(int numerofiles)
    {
        numerodifilesSelezionati = numerofiles;
    }

    public int  getNumerodifilesSelezionati()
    {
        return numerodifilesSelezionati;
    }
    public synchronized boolean isHidingShowingCanWork()
    {
        return hidingShowingCanWork;
    }

    public synchronized void setHidingShowingCanWork(boolean mode)
    {
        hidingShowingCanWork = mode;
    }

    public synchronized void notifyFinishHidingShowingfile(String op) {
        notifyMessage("next_file",op);
    }


    protected synchronized void notifyMessage(String label,String value)
    {
        // Because b is shared, a value put here also replaces the one any still-queued message
        // will read under the same key.
        Message msg = handler.obtainMessage();

        b.putString(label, value);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public    abstract void   startHidingShowingFilesSelected(String op);

    /**
     * share files
     */
    public void startShareFilesSelected() {

        Log.d("chiamata startShareFilesSelected ");
        // With an empty selection nothing happens, unlike delete, which shows a toast.
        if (getFilesForHidingShowingSize() > 0) {


            // Passing "hide_activity" makes the controller collect Uris from each entry's path.
            share_controller calldeleteController = new share_controller("hide_activity");
            calldeleteController.execute();

        }
    }


    public void startDeleteFilesSelected(final String op) {

        if (getFilesForHidingShowingSize() > 0) {



            // The yes button starts deletion with the given op; the no button does nothing.
            MyDialog dialog = new MyDialog(context1, null, context1.getString(R.string.dialog_sei_sicuro_di_voler_cancellare), context1.getString(R.string.yes),
                    context1.getString(R.string.no)) {

                @Override
                public void positiveButton() {

                    avviaCacellazione(op);
                }

                @Override
                public void negativeButton() {

                }
            };
        } else {
            popToastNessunFileSelezionato();
        }

    }

    private void avviaCacellazione(String op)
    {


        delete_controller calldeleteController = new delete_controller(op);
        calldeleteController.execute();
    }




     protected abstract void notifyOfDeletedFile();


     public void printObjectsHidingShowingFilesSelected()
    {
        Iterator<Option> riga = filesForHidingShowing.iterator();
        Log.d("size " + filesForHidingShowing.size());
        while (riga.hasNext()) {
            Option o = riga.next();
            Log.d(o.getTipo() + " " + o.getPath());
        }
    }

    /**
     * Adding object to adapter covers the asynchronous between hidden or shown files
     * @param dir
     */
    synchronized public  void addObjecToAdapter(List<Option> dir)
    {

        // Synchronized on this, the same monitor used by the flag accessors and notifyMessage.
        filesForHidingShowing.addAll(dir);

    }

    /**
     * fill lists cartella/evento with cartelle and files
     * @param  directories
     */
    protected void fill_add(String directories) {
        // Lists the directory's children, skipping names that start with "." and sorting folders
        // and files separately. Folders are added with size "0" and files with their byte length
        // as a string. If the path cannot be listed, listFiles returns null, the loop throws, the
        // exception is caught, and nothing is added.
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();

        try {


            File f = new File(directories);
            Log.d("f.getname " + f.getName() + " " + f.getAbsolutePath());

            File[] files = f.listFiles();


            for (File ff : files) {

                if (!ff.getName().startsWith(".")) {
                    if (ff.isDirectory()) {
                        dir.add(new Option(ff.getName(), "Folder", ff.getCanonicalPath(), "0"));

                    } else {
                        fls.add(new Option(ff.getName(), "File", ff.getCanonicalPath(), "0", ""+ ff.length()));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        Collections.sort(dir);
        Collections.sort(fls);

        // Folders come before files: with folders [x, y] and file [z] already sorted, the result
        // appended to the selection is x, y, z.
        dir.addAll(fls);
        filesForHidingShowing.addAll(dir);
    }

    public int getFilesForHidingShowingSize() {
        return filesForHidingShowing.size();
    }

    protected    abstract void   popToastNessunFileSelezionato();

    protected   abstract void aggiornaListaFile();
    protected   abstract void collectFilexShare(int i);
    protected abstract void shareFiledaimageUris();


    protected abstract void fill_add_ShareFile(String path);
    protected abstract void fill_add_deleteFile(String path);
    protected abstract void hideShowFilefromSelectedFiles(Option o,String op);

    private class HideShowFilesSelected extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            // Only "next_file" messages are handled; since the bundle is shared and never cleared,
            // the key stays present once it has been set.
            if (bundle.containsKey("next_file")) {
                String op = bundle.getString("next_file");
                // Both an empty list and a cancelled run fall into the finishing branch below.
                if (HideShowNext.this.getFilesForHidingShowingSize() > 0 && isHidingShowingCanWork()) {

                    startHidingShowingFilesSelected(op);
                } // qui deve andare se sono nell'area di share con lista vuota
                else {

                    if(op.equals("share"))
                        shareFiledaimageUris();
                    else
                        aggiornaListaFile();
                }
            }

        }

    }

    /**
     * With op "hide_activity", each entry's path is deleted directly. Otherwise, a "File" entry
     * has both its encrypted file and its encrypted thumbnail deleted, and a "Folder" entry's path
     * is passed through getPathsenzaName to fill_add_deleteFile.
     */
    public class delete_controller  extends AsyncTask<Void,Integer, Boolean> {

        Iterator<Option> files ;
        Sdcard sdutil;
        boolean iscalledFromHideActivity = false;
        int numeroFilesDaCancellare = 0;
        private ProgressDialog dialog2 = new ProgressDialog(context1);
        public delete_controller(String op)
        {
            if(op.equals("hide_activity"))
                iscalledFromHideActivity = true;

        }

        @Override
        protected void onProgressUpdate(Integer... valore) {
            // aggiornamento della barra
            dialog2.setProgress(valore[0]);
        }

        @Override
        protected void onPreExecute() {
            files = filesForHidingShowing.iterator();
            // Taken before the loop starts and used as the denominator for every percentage.
            numeroFilesDaCancellare = filesForHidingShowing.size();
            dialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog2.setProgress(0);
            dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        HideShowNext.this.setHidingShowingCanWork(false);

                    }
                    // Returning true consumes every key, so back does not close the dialog; it
                    // only stops the loop, and onPostExecute dismisses the dialog.
                    return true;
                }
            });

            dialog2.setMax(100);
            dialog2.show();
            sdutil = new Sdcard();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            int valore_da_notificare = 0;
            int i = 1;
            // i is 1-based so that the percentage for the first entry is already above 0. The
            // bound re-reads size() on every pass, so entries added to the list during the loop
            // are visited too.
            while (i < filesForHidingShowing.size()+ 1 && HideShowNext.this.isHidingShowingCanWork()) {
                Option o = filesForHidingShowing.get(i - 1);
                valore_da_notificare = calcolaPercentuale(numeroFilesDaCancellare, i);
                publishProgress(valore_da_notificare);
                Log.d("Cancella path " + o.getName() + " tipo " + o.getTipo());
                if (iscalledFromHideActivity)
                    sdutil.deleteFile(o.getPath());


                else {
                    if (o.getTipo().equals("File")) {
                        Log.d("Cancella " + o.getPath_file_criptato());
                        sdutil.deleteFile(o.getPath_file_criptato());
                        sdutil.deleteFile(o.getPath_file_criptato_miniatura());
                    }
                    else if (o.getTipo().equals("Folder")) {
                       fill_add_deleteFile(sdutils.getPathsenzaName(o.getPath()));
                    }
                }
                i++;
            }

            // The result is always false, and onPostExecute ignores it.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (dialog2 != null && dialog2.isShowing())
                dialog2.dismiss();
             
            // Called whether the loop finished or was stopped by back.
            notifyOfDeletedFile();

        }

        private int calcolaPercentuale(int totaleFiles, int i) {
            // Integer division truncates: with 3 files, i gives 33, 66, then 100. The loop never
            // runs on an empty list, so totaleFiles is at least 1 whenever this is called.
            int percentuale = (i * 100) / totaleFiles;
            return percentuale;
        }
    }



    /**
     * share controller
     */

    public class share_controller  extends AsyncTask<Void,Integer, Boolean> {

        Iterator<Option> files ;
        Sdcard sdutil;
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        boolean iscalledFromHideActivity = false;
        int numeroFilesDaCancellare = 0;
        private ProgressDialog dialog2 ;
        public share_controller(String op)
        {
            if(op.equals("hide_activity"))
                iscalledFromHideActivity = true;
            // The progress dialog is built when the task is created, using the stored context.
            dialog2 = new ProgressDialog(context1);

        }

        @Override
        protected void onProgressUpdate(Integer... valore) {
            // aggiornamento della barra
            dialog2.setProgress(valore[0]);
        }

        @Override
        protected void onPreExecute() {
            files = filesForHidingShowing.iterator();
            numeroFilesDaCancellare = filesForHidingShowing.size();
            dialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog2.setProgress(0);
            dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //terminate process (thread)
                        HideShowNext.this.setHidingShowingCanWork(false);

                    }
                    return true;
                }
            });

            dialog2.setMax(100);
            dialog2.show();
            sdutil = new Sdcard();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            int valore_da_notificare = 0;
            int i = 1;
            // Follows the same 1-based, cancellable loop as delete_controller, re-reading size()
            // on every pass.
            while (i < filesForHidingShowing.size()+ 1&& HideShowNext.this.isHidingShowingCanWork()) {
                Option o = filesForHidingShowing.get(i - 1);
                valore_da_notificare = calcolaPercentuale(numeroFilesDaCancellare, i);
                publishProgress(valore_da_notificare);
                Log.d("share nome " + o.getName() + " tipo " + o.getTipo());


           if (iscalledFromHideActivity) {

               // Adds the Uris that utils produces for this entry's path to the list that is
               // shared at the end.
               imageUris.addAll(utils.getImageUrisFilesFolder(o.getPath()));

               Log.d("share path hidefragment  :" + o.getPath());

           }


                else {
                    if (o.getTipo().equals("File")) {
                        
                        Log.d("share path  showfragment" + o.getPath_file_criptato());


                    }
                    else if (o.getTipo().equals("Folder")) {
                       
                       Log.d("share folder " + sdutils.getPathsenzaName(o.getPath()));
                    }
                }
              
                i++;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (dialog2 != null && dialog2.isShowing())
                dialog2.dismiss();
           
            // Runs even after a back-press cancel, sharing only the Uris gathered up to that
            // point.
            utils.sharePhoto(_activity,imageUris);

        }

        private int calcolaPercentuale(int totaleFiles, int i) {
            // Uses the same truncating percentage as delete_controller, for example 2 files give
            // 50 and then 100.
            int percentuale = (i * 100) / totaleFiles;
            return percentuale;
        }
    }
}
