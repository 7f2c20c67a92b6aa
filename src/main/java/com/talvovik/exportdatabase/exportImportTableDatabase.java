/*
 * Backs up every note in the local database to a single file, one encrypted line per note, and
 * restores notes from that file into the database. For a backup, task_backup reads all rows with
 * getNote, and write then replaces the old file with each note's backup string, encrypted by a
 * MyCrypto keyed on the account name. For a restore, task_Recovery_backup calls readfile to
 * decrypt and parse each line, and inportaindb inserts only notes whose date is not yet stored.
 * onPostExecute then shows the result, broadcasts a list refresh and posts a message to the
 * caller's Handler. recovery_backup_Errore and message_recovery_backup carry the outcome from the
 * worker thread to the UI thread. mycrypto and handler are set only by the two-argument
 * constructor.
 */
package com.talvovik.exportdatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import apps.util.App_Constant;
import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;

import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;
import com.talvovik.secretdiary.free.nota;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class exportImportTableDatabase {

	/**
	 * Encryption key, built from the account name plus a fixed suffix in the two-argument
	 * constructor; it stays empty with the one-argument constructor.
	 */
	String chiave = "";

	/**
	 * The one backup file, both written and read; its path is fixed when the object is created.
	 */
	File file = new File(App_Constant.getIstance().getPath_LocalBackup());
	String message_recovery_backup = "";
	/**
	 * Set on the worker thread by readfile and read in onPostExecute; nothing resets it, so once
	 * true it stays true for this object.
	 */
	boolean recovery_backup_Errore = false;
	MyCrypto mycrypto;

	Handler handler;
	private Context context1;
	/**
	 * Field separator that parseLinetonota splits each decrypted line on.
	 */
	private String caratteredisplit = "&%&%";

	/**
	 * Leaves mycrypto and handler unset, although backup and restore both encrypt or decrypt, and
	 * restore's onPostExecute posts to handler.
	 */
	public exportImportTableDatabase(Context cont) {
		context1 = cont;
	}

	public exportImportTableDatabase(Handler callbackHandlerUI, Context contex) {
		context1 = contex;
		MenageAccount meAccount = new MenageAccount(context1);
		chiave = meAccount.getAccount() + "a";

		mycrypto = new MyCrypto(chiave);
		handler = callbackHandlerUI;
	}

	/**
	 * modalita only picks the completion toast: "manual" gives a fixed text, and any other value
	 * gives the automatic-backup string.
	 */
	public void exportData(String modalita) {
		new task_backup(context1, modalita).execute();
	}

	/**
	 * If a backup file already exists the user is asked first; the task then deletes that file
	 * before writing.
	 */
	public void exportData_manuale() {
		if (file.exists()) {
			DialogAlertCancellaVecchioBackup();
		} else {
			/** Backup locale manuale **/
			new task_backup(context1, "manual").execute();
		}
	}

	/**
	 * "manuale" does not equal "manual", so the completion toast shows the automatic-backup text.
	 */
	public void exportData_porting() {
		new task_backup(context1, "manuale").execute();
	}

	/**
	 * Progress dialog shared with the restore task; its constructor sets it and onPreExecute shows
	 * it.
	 */
	ProgressDialog dialog;

	/**
	 * @param override_esistente       true se chiamato al primo avvio: in caso di errore non viene mostrato alcun messaggio
	 * @param circle_progress_recovery dialog di avanzamento mostrato durante il ripristino
	 */
	public AsyncTask importData(boolean override_esistente, ProgressDialog circle_progress_recovery) {
	return new task_Recovery_backup(override_esistente, circle_progress_recovery).execute();
	}

	/**
	 * Streams kept as fields but opened and closed inside readfile.
	 */
	FileInputStream fis = null;
	BufferedInputStream bis = null;
	DataInputStream dis = null;

	/**
	 * @return ArrayList<nota> tutte le note lette e decriptate dal file di backup
	 */
	private ArrayList<nota> readfile() {
		ArrayList<nota> tuttelenote = new ArrayList<nota>();
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);

			// Reads one encrypted line per note until available() reports no bytes left.
			while (dis.available() != 0) {
				String notacriptato = dis.readLine();
				String decriptato = mycrypto.dencrypt_String(notacriptato);
				// A line that does not decrypt to text containing the separator yields a default,
				// empty nota.
				nota n = parseLinetonota(decriptato);
				// una riga che non si decifra (es. backup di un altro account) non diventa una nota vuota
				if (n.getId_notalong() == null) {
					// Reading continues after a bad line, so the lines that do parse are still
					// restored while the error flag stays set.
					recovery_backup_Errore = true;
				} else {
					tuttelenote.add(n);
				}
			}//END WHILE

			fis.close();
			bis.close();
			dis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

			recovery_backup_Errore = true;
			// inportaindb later overwrites this text, choosing its own message with file.exists().
			message_recovery_backup = "Backup file not found !! ";

		} catch (IOException e) {
			e.printStackTrace();
			recovery_backup_Errore = true;
		} catch (Exception e) {
			e.printStackTrace();
			recovery_backup_Errore = true;
		}
		// After an exception the notes read so far are still returned.
		return tuttelenote;

	}

	/**
	 * @param line stringa da cui leggere le informazioni
	 * @return nota    oggeto appunto che contiene tutti i dati
	 */

	public nota parseLinetonota(String line) {

		// Returned unchanged for null, empty or unsplit lines; readfile spots it by its null id.
		nota nota1 = new nota();
		if (line != null && !line.isEmpty()) {
			Log.d("line " + line);
			String id_nota = "";
			String intestazione = "";
			String data = "";
			String codice_nota = "0";

			String nome_file_copertina = "";

			// split takes a regex, but these characters have no special meaning in Java regex, so
			// the separator matches literally.
			String[] elementi = line.split(caratteredisplit);

			// One element means the separator was absent, so the line is only logged and the
			// default nota is returned.
			if (elementi.length == 1) {
				Log.d("elementi splittati " + elementi.length + " linea " + elementi[0]);

			} else {
				// Fields sit at every third position: with 15 elements the id is at 2, heading at
				// 5, date at 8, code at 11 and cover at 14; with 11 or fewer, code stays "0" and
				// the cover name stays empty.
				id_nota = elementi[2];
				intestazione = elementi[5];
				data = elementi[8];
				/* i backup con meno campi non hanno codice nota e copertina */
				if (elementi.length >11) {
					codice_nota = elementi[11];
					nome_file_copertina = elementi[14];
				}

				// Creazione oggetto nota con tutti i campi
				Log.d("nota dentro split " + id_nota.trim());
				nota1 = new nota(id_nota.trim(), intestazione.trim(), data.trim(), codice_nota.trim(), nome_file_copertina.trim());
			}
		}
		return nota1;

	}

	/* *********************************AVVISO BACKUP ESISTENTE **************************************************/

	private void DialogAlertCancellaVecchioBackup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context1);
		// Not cancelable, so the user must choose: Yes starts a manual backup that replaces the
		// file, No closes the dialog and writes nothing.
		builder.setMessage(context1.getString(R.string.dialog_elimina_vecchio_backup))
				.setCancelable(false)
				.setPositiveButton(context1.getString((R.string.yes)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// si fa il backup cancellando vecchio file
						new task_backup(context1, "manual").execute();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

/* *********************************TASK BACKUP **************************************************/

	public class task_backup extends AsyncTask<Void, Void, Boolean> {

		private String modalita = "";
		/**
		 * Outcome set by write: "ok", "no_ok", or empty if write never finished; onPostExecute
		 * reads it because doInBackground returns null.
		 */
		private String tt = "";
		private Context contex;

		public task_backup(Context cont, String modal) {
			modalita = modal;
			contex = cont;

		}

		@Override
		protected Boolean doInBackground(Void... argomenti) {
			write(getNote());
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When tt holds neither value, no toast is shown.
			if (tt.equals("ok")) {
				String testo;
				if (modalita.equals("manual")) {
					testo = "Backup done ! ";
				} else {
					testo = contex.getString(R.string.automatic_backup_done);
				}
				Toast.makeText(contex, testo, Toast.LENGTH_SHORT).show();
			} else if (tt.equals("no_ok")) {
				String testo = " There was an error! No Backup Data ! ";
				Toast.makeText(contex, testo, Toast.LENGTH_LONG).show();
			}

		}

		public synchronized nota[] getNote() {

			database dataBase = new database(contex);
			dataBase.open();
			Cursor c = dataBase.getAllnote();
			int numeroNote = c.getCount();
			// One array slot per cursor row, filled in cursor order from columns 0 to 2 plus the
			// named columns campo1 and campo2.
			nota[] note = new nota[numeroNote];
			int i=0;


			while (c.moveToNext()) {
				note[i]=new nota(contex, c.getLong(0), c.getString(1), c.getString(2), c.getString(c.getColumnIndex("campo1")), c.getString(c.getColumnIndex("campo2")));
				i=i+1;
			}
			c.close();
			dataBase.close();
			return note;
		}


		public synchronized void write(nota[] tuttelenote) {

			int numeronote = tuttelenote.length;

			try {
				if (file.exists()) {
					// The writer below opens in append mode, so without this delete the new notes
					// would be added after the old contents.
					file.delete();
				}
				FileWriter fw = new FileWriter(file, true);

				BufferedWriter bw = new BufferedWriter(fw);

				for (int i = 0; i < numeronote; i++) {
					// Each note becomes one encrypted line, because readfile reads the file back
					// line by line.
					String criptato = mycrypto.encrypt_String(tuttelenote[i].getnotaxbackup());

					bw.write(criptato);
					bw.newLine();
				}
				// Closing the BufferedWriter flushes the buffered text to the file.
				bw.close();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
				tt = "no_ok";
				return;
			} catch (Exception e) {
				e.printStackTrace();
				tt = "no_ok";
				return;
			}

			// Reached only when every note was written without an exception.
			tt = "ok";
		}

	}



	/* *********************************TASK RECOVERY BACKUP **************************************************/

	public class task_Recovery_backup extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * True on first start; an error then shows no toast.
		 */
		boolean chiamata_da_primo_avvio_segreti_activity = false;

		public task_Recovery_backup(boolean prima, ProgressDialog circle_progress_recovery_) {
			chiamata_da_primo_avvio_segreti_activity = prima;
			// Stores the dialog in the outer field, which onPreExecute then configures and shows.
			dialog = circle_progress_recovery_;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("AAAAA  onPreExecute");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String messaggio = context1.getString(R.string.automatic_recovery_in_progress);
			dialog.setMessage(messaggio);
			dialog.setCancelable(false);
			// Not dismissed by this task; whoever receives the notifyMessage message closes it.
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// Always returns true; the real outcome travels through recovery_backup_Errore and
			// message_recovery_backup.
			inportaindb(readfile());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("AAAAA  onPostExecute");
			// On first start a toast appears only on success; otherwise the message is always
			// shown.
			if (chiamata_da_primo_avvio_segreti_activity) {
				if (recovery_backup_Errore) {

				} else {
					Toast.makeText(context1, message_recovery_backup, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context1, message_recovery_backup, Toast.LENGTH_SHORT).show();
			}

			// After the toast, a local refresh broadcast is sent and the handler gets a message
			// under the key "refresh".
			send_Refresh_command_to_listnote_fragment();
			notifyMessage("CIAO CIAO ");

		}

	}

	/**
	 * @param tuttelenote prende per parametro tutte le note lette dal file
	 * @return ritorna il messaggio con l'esito del ripristino
	 */
	public String inportaindb(ArrayList<nota> tuttelenote) {
		int numeronote = 0;
		int numeronotetotali = tuttelenote.size();
		try {
			database db = new database(context1);
			db.open();
			// Dates already in the database act as the duplicate key for restored notes.
			Cursor c = db.get_Data_For_all_Note();

			ArrayList<String> data_note = new ArrayList<String>();
			while (c.moveToNext()) {
				String data = c.getString(c.getColumnIndex("data"));
				data_note.add(data);
			}
			c.close();

			for (int i = 0; i < numeronotetotali; i++) {

				String data = tuttelenote.get(i).getdatastring();


				// A note is skipped when its date string equals a stored date, so restoring the
				// same file twice adds nothing the second time.
				if (findString_in_(data_note, data)) {

				} else {
					// si inseriscono solo le note con data non presente nel db
					String intestazione_nota = tuttelenote.get(i).getCorpo_nota();
					String codice_nota = tuttelenote.get(i).getNota_codice_nota();
					String nome_file_copertina = tuttelenote.get(i).getNota_file_nome_copertina();
					db.insertNota(intestazione_nota, data, codice_nota, nome_file_copertina);
					numeronote++;
				}
			}
			db.close();
		} catch (Exception e) {
			// The exception is swallowed; numeronote still counts the inserts done before it.
			e.printStackTrace();
		}

		// If the error flag is set, the message is "Backup file not found !!" when the file is
		// missing and "error" otherwise; without it, e.g. 3 new notes out of 5 read, the message
		// reports 3 added items.
		if(recovery_backup_Errore) {
			if (!file.exists()) {
				message_recovery_backup = "Backup file not found !!";
			} else {
				message_recovery_backup = "error";
			}
		}else{
				message_recovery_backup = context1.getString(R.string.added) + " " + numeronote + " " + context1.getString((R.string.items));
			}

		return message_recovery_backup;

	}

	private void notifyMessage(String message) {
		// Needs the handler from the two-argument constructor.
		Message completeMessage = handler.obtainMessage();
		Bundle b = new Bundle();
		// Receivers test for the "refresh" key; the text itself is only a label.
		b.putString("refresh", "" + message);
		completeMessage.setData(b);
		handler.sendMessage(completeMessage);
	}
	/**
	 * @param listStringa lista di stringhe da cui cercare
	 * @param stringa     stringa da cercare
	 * @return ritorna true se trova la stringa all'interno della lista, false altrimenti
	 */
	private boolean findString_in_(ArrayList<String> listStringa, String stringa) {
		Iterator<String> iterator = listStringa.listIterator();
		while (iterator.hasNext()) {
			String confronta = iterator.next();
			// Null entries or a null target never match, so a note with no date is always treated
			// as new.
			if (confronta != null && stringa != null) {
				if (confronta.equals(stringa)) {
					return true;
				}
			}
		}
		return false;
	}

	public void send_Refresh_command_to_listnote_fragment() {
		Log.d("send_Refresh_command_to_listnote_fragment da ExportImportTable");

		// Sent through LocalBroadcastManager, so only receivers in this app registered for this
		// action get it; the extras ask for a refresh at position 0.
		Intent i = new Intent("com.talvovik.broadcast_list_note");
		i.putExtra("comandi", "refresh");
		i.putExtra("position_on_list_note_fragment", 0);
		LocalBroadcastManager.getInstance(context1).sendBroadcast(i);
	}

}
