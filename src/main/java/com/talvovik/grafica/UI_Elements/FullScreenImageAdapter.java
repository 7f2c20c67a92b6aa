/*
 * Shows a note's hidden, encrypted images in a ViewPager, one page per Option in optionList, with
 * each page's decrypted file name as its label. Each page's buttons set the note cover, share a
 * decrypted copy behind a pro-version check, restore the image to a plain file, or delete it. The
 * long decryption jobs run as Show_img_note tasks. Their progress dialog and the info alert sit in
 * static fields, so the host's onPause, onResume and onDestroy calls can hide, reshow and drop
 * them when the screen is recreated. Changes reach the rest of the app through local broadcasts,
 * and the static cover name is shared with fill().
 */
package com.talvovik.grafica.UI_Elements;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.util.App_Constant;
import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.MyDialog;
import apps.util.Sdcard;
import apps.util.Utils;

import com.talvovik.hidefile.ImageFetcher_Crypted_images;
import com.talvovik.hidefile.Option;
import com.talvovik.hidefile.Show_img_note;
import com.talvovik.secretdiary.free.R;
import com.talvovik.service.Countdown_service;
import com.talvovik.util.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private Utils utils;
	private MyCrypto mycrypto;
	/**
	 * While true, onPause starts the cleanup service. Each path that hands a decrypted temp copy
	 * to another app or viewer clears it, so leaving the screen does not start the cleanup while
	 * that file is still being read.
	 */
	boolean possocancellare = true;
	/**
	 * Built in the constructor from the account plus a fixed suffix. It decrypts both the file
	 * names and the file contents, so every decryption here depends on the same account.
	 */
	private String chiave = "";

	private LayoutInflater inflater;
	/**
	 * Static so that fill() can read it; every new adapter overwrites it with its own note's
	 * folder.
	 */
	static String directorynascosta_img_nota = "";
	String directorynascosta_miniature = "";
	String directorynascosta_temp = "";
	/**
	 * The task and its dialog are static so they outlive a recreated activity. onResume shows the
	 * dialog again only while the task is still running.
	 */
	private static AsyncTask task;

	Context context1;
	List<Option> optionList;
	String nomeFileChiaro = "";
	public boolean canHideDialog = false;
	private static ProgressDialog dialog;
	TouchImageView imgDisplay;
	TextView etichetta;
	App_Constant cost;
	/**
	 * A non-null builder means the restore info alert is open and not yet answered, which lets
	 * onResume rebuild it.
	 */
	private static AlertDialog.Builder builder_info_picture_path;
	private static AlertDialog alert_info_picture_path;
	/**
	 * Set by the owner of the pager. MyShowFile reads it to show its dialog only for the page on
	 * screen.
	 */
	private int currentPostion = 0;
	private Sdcard sdcardUtils;
	boolean is_updating_mode = false;
	String codice_nota;
	/**
	 * Static, read by fill() and by every page's cover button; sendRefresh_coperitna_command
	 * replaces it, with "0" used for no cover.
	 */
	static String nome_copertina;
	ImageFetcher_Crypted_images mImageFetcher;

	public FullScreenImageAdapter(Context context, Activity activity, String codice_nota, String nome_copertina,
			List<Option> optionList) {
		this._activity = activity;
		context1 = context;
		utils = new Utils(context);
		FullScreenImageAdapter.nome_copertina = nome_copertina;
		this.codice_nota = codice_nota;
		cost = App_Constant.getIstance();
		sdcardUtils = new Sdcard();
		directorynascosta_img_nota = cost.getDIRECTORY_FILE_NOTA(codice_nota);
		directorynascosta_miniature = cost.getDIRECTORY_FILE_NOTA_thumb(codice_nota);
		this.directorynascosta_temp = cost.get_path_Directory_Temp();
		this.optionList = optionList;
		this.chiave = new MenageAccount(context1).getAccount() + "a";
		this.mycrypto = new MyCrypto(chiave);

		// Only a FullScreenViewActivity host supplies the fetcher that both caricaBitmap overloads
		// load through.
		if (FullScreenViewActivity.class.isInstance(activity)) {
			mImageFetcher = ((FullScreenViewActivity) activity).getImageFetcher();
		}

	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of an exception.
		return optionList == null ? 0 : optionList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root layout itself as the key, so an identity check
		// is enough.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

		// The full name is the file's name on disk. The name without the orientation metadata is
		// the part that decrypts to the readable file name.
		final String nome_file_criptato = optionList.get(position).getName();
		final String nome_file_criptato_without_orientation_metatag = optionList.get(position)
				.get_name_file_without_orientation_metada();

		final RelativeLayout rl1 = (RelativeLayout) viewLayout.findViewById(R.id.rl1);
		// imgDisplay and etichetta keep only the last page built. The pager builds neighbouring
		// pages ahead of time, so this may not be the page on screen.
		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		imgDisplay.setAnimationForOneTouch(rl1, false);

		final ImageView btnPlayVideo = (ImageView) viewLayout.findViewById(R.id.btn_play_video);
		etichetta = (TextView) viewLayout.findViewById(R.id.textView_fullScreen);
		ImageView btnDelete = (ImageView) viewLayout.findViewById(R.id.btnDelete);
		ImageView btnRecovery = (ImageView) viewLayout.findViewById(R.id.btnHideRecovery);
		final ImageView btn_set_copertina = (ImageView) viewLayout.findViewById(R.id.btn_set_copertina);

		ImageView btnshare = (ImageView) viewLayout.findViewById(R.id.btnShare);

		// On the current cover page the button is dimmed and gets no listener, so it cannot be set
		// again.
		if (nome_copertina.equals(nome_file_criptato)) {
			btn_set_copertina.setAlpha(0.2f);

		} else {
			btn_set_copertina.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					utils.vibrate();
					sendRefresh_coperitna_command(nome_file_criptato);

				}
			});
		}

		try {
			// If the name fails to decrypt, the catch below skips both the label and the image
			// load, so that page shows neither.
			nomeFileChiaro = mycrypto.dencrypt_String(nome_file_criptato_without_orientation_metatag);
			etichetta.setText(nomeFileChiaro);

			String estensione = ".jpg";

			if (estensione.equals(".jpg")) {

				btnPlayVideo.setVisibility(View.INVISIBLE);
				// The image is loaded from the hidden note folder under its full on-disk name,
				// metadata included.
				String tmp_path = directorynascosta_img_nota + File.separator
						+ optionList.get(position).getName();
				caricaBitmap(imgDisplay, tmp_path);

			} else {

				caricaBitmap(imgDisplay, caricaMiniaturaVideo(nome_file_criptato));
				btnPlayVideo.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		btnshare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				utils.vibrate();
				utils.avviaAnonymusAnalitics("Share_img_gallery_nota", _activity);

				// Sharing needs the stored pro flag to decrypt to "ok"; any other value opens the
				// unlock dialog instead.
				if (loadDataProVersionPurchased().equals("ok")) {
					try {

                        String filename_criptato = optionList.get(position).getName();
                        String filename_criptato_without_orientation_metadata =optionList.get(position)
								.get_name_file_without_orientation_metada();

						String nomeFileChiaro = mycrypto
								.dencrypt_String(filename_criptato_without_orientation_metadata);
						String estensione = ".jpg";

						if (estensione.equals(".jpg")) {

							// A decrypted copy named <encrypted name>.jpg may already be in the
							// temp folder. It is reused and copied to the readable name, so the
							// receiving app sees a meaningful file name. Otherwise
							// MyShowVideoShare decrypts it first.
							if (existFileinDirFileChiaro(filename_criptato, true)) {

								String pathFilecriptato_in_chiaro = directorynascosta_temp + File.separator + filename_criptato
										+ ".jpg";
								String pathFiledaCondividere = "";
								// The shared name always carries .jpg. For example, "holiday"
								// becomes "holiday.jpg", while "Pic.JPG" is kept because the check
								// runs on the lowercased name.
								if (nomeFileChiaro.toLowerCase().contains(".jpg"))
									pathFiledaCondividere = directorynascosta_temp + File.separator + nomeFileChiaro;

								else
									pathFiledaCondividere = directorynascosta_temp + File.separator + nomeFileChiaro + ".jpg";
								sdcardUtils.copyFile(pathFilecriptato_in_chiaro, pathFiledaCondividere);
								possocancellare = false;
								utils.sharePhoto(_activity, pathFiledaCondividere);

							} else {

								dialog = new ProgressDialog(context1);

								task = new MyShowVideoShare(dialog, context1, filename_criptato,
										filename_criptato_without_orientation_metadata, codice_nota)
												.execute();
							}

						}

						else {
							if (existFileinDirFileChiaro(filename_criptato, false)) {

								String pathFilecriptato_in_chiaro = directorynascosta_temp + File.separator + filename_criptato
										+ ".mp4";
								String pathFiledaCondividere = directorynascosta_temp + File.separator + nomeFileChiaro;
								sdcardUtils.copyFile(pathFilecriptato_in_chiaro, pathFiledaCondividere);
								possocancellare = false;

								utils.sharePhoto(_activity, pathFiledaCondividere);
							}

							else {

								dialog = new ProgressDialog(context1);

								task = new MyShowVideoShare(dialog, context1, optionList.get(position).getName(),
										optionList.get(position).get_name_file_without_orientation_metada(), codice_nota)
												.execute();
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.d("ERRORRR");
					}
					// This is Utils' own cleanup, separate from this class's cancellaTempFiles,
					// which starts the countdown service.
					utils.cancellaTempFiles(context1);
				} else
					utils.dialogUnlockProVersion(_activity);

			}
		});

		btnPlayVideo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!existFileinDirFileChiaro(optionList.get(position).getName(), false)) {

					dialog = new ProgressDialog(context1);
					task = new MyShowVideo(dialog, context1, optionList.get(position).getName(), codice_nota)
							.execute();
				}

				else {
					possocancellare = false;
					String path = directorynascosta_temp + File.separator + optionList.get(position).getName() + ".mp4";
					openFile(path);

				}

			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				utils.vibrate();
				// Nothing is deleted until the user confirms in deleteSelectedFiles' dialog.
				deleteSelectedFiles(position);

			}
		});

		btnRecovery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				utils.vibrate();
				utils.avviaAnonymusAnalitics("Decripta_img_gallery_nota", _activity);

				String estensione = ".jpg";

				if (estensione.equals(".jpg")) {

					dialog = new ProgressDialog(context1);

					// The last argument marks the file as an image. The task decrypts the file
					// into the restored-files folder and, in onPostExecute, moves the pager off
					// this page.
					task = new MyShowFile_monoFile(position, dialog, context1, optionList.get(position).getName(),
							optionList.get(position).get_name_file_without_orientation_metada(), imgDisplay,
							codice_nota, true).execute();

				}

				else {
					if (estensione.equals(".mp4")) {

						dialog = new ProgressDialog(context1);

						task = new MyShowFile_monoFile(position, dialog, context1, optionList.get(position).getName(),
								optionList.get(position).get_name_file_without_orientation_metada(), imgDisplay,
								codice_nota, false).execute();

					}

					else {
						Toast.makeText(context1, context1.getString(R.string.filenonsupportato), Toast.LENGTH_LONG)
								.show();
					}

				}

			}
		});

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	// POSITION_NONE: every page is recreated when the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

	/**
	 * Returns the decrypted thumbnail bytes, or null when no thumbnail exists or decryption
	 * throws.
	 */
	protected byte[] caricaMiniaturaVideo(String nome_file_criptato) {
		byte[] byteimage = null;
		try {
			File nn = new File(directorynascosta_miniature + File.separator + nome_file_criptato);

			if (nn.exists())
				byteimage = mycrypto.decrypt(new FileInputStream(nn));

		} catch (Exception e) {
			e.printStackTrace();
			byteimage = null;
		}

		return byteimage;
	}

	/**
	 * The dialogs are dismissed but their static references are kept, so onResume can show them
	 * again after a rotation.
	 */
	public void onPause() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (alert_info_picture_path != null && alert_info_picture_path.isShowing()) {
			alert_info_picture_path.dismiss();
		}
		setCanHideDialog(false);

		// Cleanup runs only when the activity is not finishing and no decrypted copy has been
		// handed out (possocancellare).
		if (this._activity.isFinishing() == false && possocancellare) {

			cancellaTempFiles();
		}

	}

	public void onResume() {

		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING && dialog != null) {
			dialog.show();
		}

		// show() builds a fresh dialog from the kept builder, replacing the one onPause dismissed.
		if (builder_info_picture_path != null)
			alert_info_picture_path = builder_info_picture_path.show();

	}

	public void onDestroy() {

		// The dialogs belong to this window: a screen made again after a rotation must not show
		// them.
		dialog = null;
		builder_info_picture_path = null;
		alert_info_picture_path = null;
	}

	/**
	 * The path overload hands the encrypted file's path to the fetcher; the byte overload below
	 * passes already-decrypted bytes.
	 */
	public void caricaBitmap(final TouchImageView v, String pathFile) {


        mImageFetcher.loadImage(pathFile, v,false);

	}

	public void caricaBitmap(final TouchImageView v, final byte[] bitmap_byte) {
		mImageFetcher.loadImage(bitmap_byte, v,false);
	}

	/**
	 * Restores one hidden image as a plain file named after its decrypted name in the
	 * restored-files folder. On success it deletes the hidden copies and moves the pager on.
	 */
	public class MyShowFile_monoFile extends Show_img_note {

		final int position;
		// plain name of this task's own file, not of the last page built by the pager
		final String nomeFileRipristinato;

		@Override
		public String recuperaBitmap() {

			try {
				MyCripto_ShowFile mcrypto = new MyCripto_ShowFile(chiave);
				// buonfine, inherited from Show_img_note, records whether decryption succeeded;
				// onPostExecute reads it.
				buonfine = mcrypto
						.decrypt(new FileInputStream(new File(directorynascosta_img_nota + File.separator
								+ nome_filecriptato)),
								new FileOutputStream(new File(cost.getDirectory_file_ripristinati() + File.separator
										+ nomeFileRipristinato)));

				if (buonfine) {
					// The full image and its thumbnail are removed only after a successful
					// decryption, so a failed restore leaves both hidden files in place.
					sdcardUtils.deleteFile(directorynascosta_img_nota + File.separator + nome_filecriptato);
					sdcardUtils.deleteFile(directorynascosta_miniature + File.separator + nome_filecriptato);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The encrypted name is returned whether or not the restore worked; buonfine carries
			// the outcome.
			return nome_filecriptato;
		}

		public MyShowFile_monoFile(int position, ProgressDialog dialog, Context context, String nome_file_criptato,
				String nome_file_criptato_without_orientation_metadata, TouchImageView imageView, String codice_nota,
				boolean isImage) {
			super(dialog, context, nome_file_criptato, nome_file_criptato_without_orientation_metadata, imageView,
					codice_nota, isImage);
			this.position = position;
			this.nomeFileRipristinato = mycrypto.dencrypt_String(nome_file_criptato_without_orientation_metadata);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog5.show();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog5 != null && dialog5.isShowing()) {
				dialog5.dismiss();
			}
			// A failed or cancelled restore keeps the hidden image, the cover and the page.
			if (!buonfine)
				return;

			refreshGallery(cost.getDirectory_file_ripristinati() + File.separator + nomeFileRipristinato);
			sendRefresh_gallery_nota();

			// Restoring the cover image clears the note's cover by sending "0".
			if (nome_filecriptato.equals(nome_copertina)) {
				Toast.makeText(context1, context1.getString(R.string.main_photo_decrypted), Toast.LENGTH_SHORT).show();

				sendRefresh_coperitna_command("0");

			} else
				Toast.makeText(context1, context1.getString(R.string.decriptato), Toast.LENGTH_SHORT).show();

			// "no" or "not_used" shows the info alert before leaving the page. The alert's Yes
			// stores "no", so it appears again next time; its No stores "ok", so later restores go
			// straight to remove_view.
			String tmp = utils.loadDataString("pst_button");

			if (tmp.equals("no") || tmp.equals("not_used"))
				DialogAlertInfo_picture_path(position);

			else {
				remove_view(position);
			}

		}

	}

	/**
	 * Does not touch optionList; the refresh broadcast is what rebuilds the list. With one item
	 * left the activity finishes. Otherwise the host slides to the next page, or to the previous
	 * one on the last page. For example, with 3 items, position 2 gives 3 > 2, so it slides to 1.
	 */
	private void remove_view(int position) {
		if (optionList.size() == 1)
			_activity.finish();

		if (position + 1 <= optionList.size() - 1)
			((FullScreenViewActivity) _activity).viewPagerFakeSlide(position, position + 1);

		else
			((FullScreenViewActivity) _activity).viewPagerFakeSlide(position, position - 1);

	}

	/**
	 * Decrypts a hidden image for display and loads the result into its view when done.
	 */
	public class MyShowFile extends Show_img_note {

		public MyShowFile(ProgressDialog dialog, Context context, String nome_file_criptato, TouchImageView imageview,
				String codice_nota) {
			super(dialog, context, nome_file_criptato, imageview, codice_nota, true);

		}

		public MyShowFile(Context context, String nome_file_criptato, TouchImageView imageView, String codice_nota) {
			super(context, nome_file_criptato, imageView, codice_nota, true);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog appears only if this task's file is the page currently on screen; tasks
			// for pages built ahead run without it.
			if (optionList.get(getCurrentPosition()).getName().equals(nome_filecriptato))
				dialog5.show();

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The result is passed on as a path for the fetcher to load.
			caricaBitmap(imageView, result);
		}

	}

	public class MyShowVideo extends Show_img_note {

		public MyShowVideo(ProgressDialog dialog, Context context, String nome_file_criptato, String codice_nota) {
			super(dialog, context, nome_file_criptato, null, codice_nota, false);
		}

		public MyShowVideo(ProgressDialog dialog, Context context, String nome_file_criptato, TouchImageView imageview,
				String codice_nota) {
			super(dialog, context, nome_file_criptato, imageview, codice_nota, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog5.show();
		}

		protected void onPostExecute(String nomeFileCriptato) {
			super.onPostExecute(nomeFileCriptato);

			// When the base task reports it can work, the temp video is kept on pause because the
			// player is about to read it.
			if (isHidingShowingCanWork()) {
				possocancellare = false;
			}

			// The decrypted video sits in the temp folder under a leading-dot name built from the
			// returned encrypted name.
			openFile(directorynascosta_temp + File.separator + "." + nomeFileCriptato + ".mp4");
		}

	}

	public class MyShowVideoShare extends Show_img_note {

		public MyShowVideoShare(ProgressDialog dialog, Context context, String nome_file_criptato,
				String nome_file_criptato_withoutorientation_metadata, String codice_nota) {
			super(dialog, context, nome_file_criptato, nome_file_criptato_withoutorientation_metadata, null,
					codice_nota, true);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog5.show();
		}

		protected void onPostExecute(String nomeFileCriptato) {
			super.onPostExecute(nomeFileCriptato);

			if (isHidingShowingCanWork()) {
				possocancellare = false;
			}

			// The share task leaves its decrypted output in the temp folder under the returned
			// name. It is copied to the readable name, with .jpg ensured as at the share button.
			String pathFilecriptato_in_chiaro = directorynascosta_temp + File.separator + nomeFileCriptato;
			String pathFiledaCondividere = "";

			if (super.sNomeFileChiaro.toLowerCase().contains(".jpg"))
				pathFiledaCondividere = directorynascosta_temp + File.separator + sNomeFileChiaro;

			else
				pathFiledaCondividere = directorynascosta_temp + File.separator + sNomeFileChiaro + ".jpg";
			sdcardUtils.copyFile(pathFilecriptato_in_chiaro, pathFiledaCondividere);

			utils.sharePhoto(_activity, pathFiledaCondividere);

		}

	}

	/**
	 * Opens a file in whatever app handles its MIME type, which is taken from the extension after
	 * the last dot.
	 */
	private void openFile(String path) {

		File filetemp = new File(path);

		String ext = "";
		String nome_files = "";

		try {
			// For ".x.mp4" the extension is "mp4" and the rest is ".x.", so the file opens as
			// video/mp4. A name of just "mp4" has no dot, so the extension is the whole name, the
			// rest is empty, and nothing is opened.
			ext = filetemp.getName().substring(filetemp.getName().lastIndexOf(".") + 1).toLowerCase();
			nome_files = filetemp.getName().replace(ext, "");
			if (nome_files.length() != 0) // nome fatto solo dell'estensione: non aprire nulla
			{

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String type = mime.getMimeTypeFromExtension(ext.toLowerCase());
				intent.setDataAndType(Uri.fromFile(filetemp), type);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_activity.startActivityForResult(intent, 90);

			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Checks for an existing decrypted temp copy named <name>.jpg for images or <name>.mp4
	 * otherwise.
	 */
	private boolean existFileinDirFileChiaro(String nomeFile, boolean isImage) {

		if (isImage) {
			File f = new File(directorynascosta_temp + File.separator + nomeFile + ".jpg");
			if (f.exists())
				return true;
		}

		else {
			File f = new File(directorynascosta_temp + File.separator + nomeFile + ".mp4");
			if (f.exists())
				return true;
		}

		return false;
	}

	public void setCurrentPosition(int position) {
		currentPostion = position;
	}

	public int getCurrentPosition() {

		return currentPostion;
	}

	/**
	 * Removes the thumbnail and then the full hidden image for one encrypted name.
	 */
	private void cancellafilexNome(String nomeFile) {

		sdcardUtils.deleteFile(directorynascosta_miniature + File.separator + nomeFile);
		sdcardUtils.deleteFile(directorynascosta_img_nota + File.separator + nomeFile);

	}

	/**
	 * After confirmation, deletes the files, broadcasts a gallery refresh, clears the cover if
	 * this was the cover, and moves the pager on.
	 */
	public void deleteSelectedFiles(final int position) {

		new MyDialog(context1, null, context1.getString(R.string.dialog_elimina_nota_dalla_lista_note), context1
				.getString(R.string.yes), context1.getString(R.string.no)) {

			@Override
			public void positiveButton() {

				cancellafilexNome(optionList.get(position).getName());
				sendRefresh_gallery_nota();

				// se è stata cancellata la copertina, la si azzera

				if (optionList.get(position).getName().equals(nome_copertina)) {
					Toast.makeText(context1, context1.getString(R.string.main_photo_deleted), Toast.LENGTH_SHORT)
							.show();

					sendRefresh_coperitna_command("0");

				}

				remove_view(position);
				Toast.makeText(context1, context1.getString(R.string.cancellato_con_successo), Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void negativeButton() {

			}

		};

	}

	public boolean isCanHideDialog() {
		return canHideDialog;
	}

	public void setCanHideDialog(boolean canHideDialog) {
		this.canHideDialog = canHideDialog;

	}

	/**
	 * Tells the user where the restored photo went. It cannot be cancelled, so one of the two
	 * buttons must both store the choice and move off the page.
	 */
	private void DialogAlertInfo_picture_path(final int position) {

		String messaggio = context1.getString(R.string.messaggio_path_photo_decrypted) + " \n "
				+ cost.getDirectory_file_ripristinati();

		builder_info_picture_path = new AlertDialog.Builder(context1);
		builder_info_picture_path.setMessage(messaggio).setTitle(context1.getString(R.string.shows_the_next_time))
				.setCancelable(false)

				.setPositiveButton(context1.getString(R.string.yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						utils.saveData(context1, "pst_button", "no");
						remove_view(position);
						// Clearing the builder stops onResume from showing the answered alert
						// again.
						builder_info_picture_path = null;
					}
				})

				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						utils.saveData(context1, "pst_button", "ok");
						remove_view(position);
						dialog.cancel();
						builder_info_picture_path = null;
					}
				});

		alert_info_picture_path = builder_info_picture_path.create();
		alert_info_picture_path.show();
	}

	/**
	 * Reads the "hidefiles" value from the "hide" preferences. The default "not_used" is returned
	 * as is; any stored value is decrypted with chiave before it is returned.
	 */
	public String loadDataProVersionPurchased() {

		SharedPreferences pref = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
		String traccia_come_viene_usato_ProVersion = pref.getString("hidefiles", "not_used");
		if (traccia_come_viene_usato_ProVersion.equals("not_used"))
			Log.d("Loaded DataItempurchased: hidefiles = " + traccia_come_viene_usato_ProVersion);

		else {
			Log.d("Loaded DataItempurchased: hidefiles = "
					+ mycrypto.dencrypt_String(traccia_come_viene_usato_ProVersion));
			traccia_come_viene_usato_ProVersion = mycrypto.dencrypt_String(traccia_come_viene_usato_ProVersion);
		}
		return traccia_come_viene_usato_ProVersion;
	}

	/**
	 * Asks the media scanner to index the restored file so gallery apps can list it.
	 */
	private void refreshGallery(String mCurrentPhotoPath) {

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);

		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context1.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Starts Countdown_service; onPause calls this only under the conditions noted there.
	 */
	public void cancellaTempFiles() {

		Intent starterviceIntent = new Intent(context1, Countdown_service.class);
		context1.startService(starterviceIntent);

	}

	/**
	 * Static, so it reads the image folder of the most recently built adapter. It lists that
	 * folder's "th" subfolder, skips the cover, and sorts by Option's natural order. If the folder
	 * is missing, listFiles returns null, and the caught exception leaves an empty list.
	 */
	public static List<Option> fill() {
		List<Option> fls = new ArrayList<Option>();

		try {

			File f = new File(directorynascosta_img_nota + File.separator
					+ "th");
			File[] dirs = f.listFiles();
			for (File ff : dirs) {
				if (!ff.getName().equals(nome_copertina)) {
					fls.add(new Option(ff.getName(), "File", ff.getCanonicalPath(), "" + ff.length(), ff));

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.sort(fls);
		return fls;

	}

	/**
	 * Tells listeners of the note-update broadcast to reload the note's gallery; the extra's key
	 * is the signal and its value is empty.
	 */
	public void sendRefresh_gallery_nota() {

		Intent intent = new Intent("com.talvovik.broadcast_nota_update");
		intent.putExtra("refresh_gallery_nota", "");
		LocalBroadcastManager.getInstance(context1).sendBroadcast(intent);
	}

	public void sendRefresh_coperitna_command(String nome_file) {

		// The static cover is updated before broadcasting, so pages built later and fill() already
		// see the new cover; "0" means no cover.
		FullScreenImageAdapter.nome_copertina = nome_file;

		Intent intent = new Intent("com.talvovik.broadcast_nota_update");
		intent.putExtra("set_copertina_nome_file_", nome_file);
		LocalBroadcastManager.getInstance(context1).sendBroadcast(intent);

	}

}
