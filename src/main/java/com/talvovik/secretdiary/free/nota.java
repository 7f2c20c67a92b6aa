/*
 * Holds one diary note in memory and converts it between its stored forms and display text. The
 * note text packs a title and a body as "&az&title&az&body&az&". setCorpo_notaPerDatabase builds
 * that form, and the title and body getters split it apart. A date arrives either as a millisecond
 * string, which getData parses into day, month and year fields for its getters, or as a Long,
 * which costruiscidata_string formats. Weekday names, month names and the fallback title come from
 * string resources, so those paths need a Context passed to a constructor. getnotaxbackup turns
 * the fields into a tagged text record.
 */
package com.talvovik.secretdiary.free;

import android.content.Context;

import apps.util.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class nota {
	private String corpo_nota;
	private Long data_long;
	private String data;
	/**
	 * Caches the last title computed. Both title methods overwrite it, and if they throw before
	 * assigning, they return the previous value.
	 */
	private String Titolo = "";
	private String giorno_a_lettere;
	private String giorno_a_numero;
	private String mese;
	private String mese_a_lettere;
	private String anno;
	private String id_notalong;
	private Long id_nota;
	private String nota_codice_nota;
	
	private String nota_file_nome_copertina;
	Context context1;

	/**
	 * Only the Long-date constructor creates this Calendar. With any other constructor it stays
	 * null, and costruiscidata_string then returns "error".
	 */
	Calendar datapubblicazioneNota;

	public nota() {
	}

	/**
	 * trasforma il nota da un tipo database a nota
	 * 
	 */
	public nota(String id_notalong, String intestazione, String data,
			String codice_nota, String nota_file_nome_copertina) {
		this.id_notalong = id_notalong;
		this.corpo_nota = intestazione;
		this.data = data;
		this.nota_codice_nota = codice_nota;
	

		this.nota_file_nome_copertina = nota_file_nome_copertina;
	}

	public nota(String corpo_nota, String data) {
		this.corpo_nota = corpo_nota;
		this.data = data;
	}

	public nota(Context context) {
		context1 = context;
	}

	public nota(Context context1, Long id_nota, String corpo_nota, String data) {
		this.id_nota = id_nota;
		this.context1 = context1;
		this.corpo_nota = corpo_nota;
		this.data = data;
		// getData is called here to fill anno, mese and the day fields, and its returned string is
		// discarded. context1 is assigned first because getData needs it for the weekday and month
		// names.
		getData();
	}

	public nota(Context context1, Long id_nota, String corpo_nota, String data,
			String codice_nota, String nota_file_nome_copertina) {
		this.id_nota = id_nota;
		this.context1 = context1;
		this.corpo_nota = corpo_nota;
		this.data = data;
		getData();
		this.nota_codice_nota = codice_nota;
	

		this.nota_file_nome_copertina = nota_file_nome_copertina;
	}

	/**
	 * Nota con la data in millisecondi, usata da costruiscidata_string().
	 */
	public nota(Context context1, Long id_nota, String corpo_nota,
			Long data_long, String codice_nota, String nota_file_nome_copertina) {
		this.id_nota = id_nota;
		this.context1 = context1;
		this.corpo_nota = corpo_nota;
		this.data_long = data_long;
		// data stays null here, so getData on this instance returns "0/0/0 0:0:0".
		datapubblicazioneNota = Calendar.getInstance();
	
		this.nota_codice_nota = codice_nota;
		this.nota_file_nome_copertina = nota_file_nome_copertina;
	}

	public String getCorpo_nota() {
		return corpo_nota;
	}

	public String getdatastring() {
		return data;
	}

	public String getId_notalong() {
		return id_notalong;
	}

	public void setId_notalong(String idNotalong) {
		id_notalong = idNotalong;
	}

	public String getTitolofromCorpoNota() {

		try {

			// "&az&Hi&az&text&az&" splits into ["", "Hi", "text"], so index 1 is the title. Text
			// without the leading marker gets the resource title. A null corpo_nota throws, and
			// the previous Titolo is returned.
			if (corpo_nota.startsWith("&az&") == true) {

				String[] tmp;
				tmp = corpo_nota.split("&az&");
				if (tmp.length >= 2)
					Titolo = tmp[1];
				else
					Titolo = context1.getString(R.string.title);
			} else
				Titolo = context1.getString(R.string.title);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return Titolo;
	}

	
	/**
	 * Applies the same rule to the argument instead of the field, and still updates the cached
	 * Titolo.
	 */
	public String getTitolofromCorpoNota(String corpo_nota) {

		try {

			if (corpo_nota.startsWith("&az&") == true) {

				String[] tmp;
				tmp = corpo_nota.split("&az&");
				if (tmp.length >= 2)
					Titolo = tmp[1];
				else
					Titolo = context1.getString(R.string.title);
			} else
				Titolo = context1.getString(R.string.title);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return Titolo;
	}
	
	
	public String getNota_codice_nota() {
		// Returns "0" in place of a missing code, so callers never get null.
		if (nota_codice_nota == null)
			return "0";
		else
			return nota_codice_nota;
	}

	public void setNota_codice_nota(String nota_codice_nota) {
		this.nota_codice_nota = nota_codice_nota;
	}

	
	
	public String getCorpo_notafromTitolo_CorpoNota() {

		String corpo = "";
		try {

			// "&az&Hi&az&text&az&" yields "text". With an empty body, "&az&Hi&az&&az&" splits to
			// ["", "Hi"] because split drops trailing empty strings, so the body is "". Text
			// without the marker is returned whole.
			if (corpo_nota.startsWith("&az&") == true) {

				String[] tmp;
				tmp = corpo_nota.split("&az&");
				if (tmp.length >= 3)
					corpo = tmp[2];
				else
					corpo = "";
			} else
				corpo = corpo_nota;

		} catch (Exception e) {
			e.printStackTrace();
			corpo = corpo_nota;

		}

		return corpo;
	}

	
	public String getCorpo_notafromTitolo_CorpoNota(String corpo_nota) {

		String corpo = "";
		try {

			if (corpo_nota.startsWith("&az&") == true) {

				String[] tmp;
				tmp = corpo_nota.split("&az&");
				if (tmp.length >= 3)
					corpo = tmp[2];
				else
					corpo = "";
			} else
				corpo = corpo_nota;

		} catch (Exception e) {
			e.printStackTrace();
			Log.d( "errore eccezione");
			corpo = corpo_nota;

		}

		return corpo;
	}
	
	
	public String setCorpo_notaPerDatabase(String titolo, String corpo) {

		String corpo_nota = "";
		String divisione = "&az&";

		// Builds the packed form without changing any field. For example, "Hi" and "text" give
		// "&az&Hi&az&text&az&".
		corpo_nota = divisione + titolo + divisione + corpo + divisione;

		return corpo_nota;
	}

	public Long getId_nota() {
		return id_nota;
	}

	public void setId_nota(Long idNota) {
		id_nota = idNota;
	}

	public String getGiorno_a_lettere() {
		return giorno_a_lettere;
	}

	public String getGiorno_a_numero() {
		return giorno_a_numero;
	}

	public String getMese() {
		return mese;
	}

	public String getAnno() {
		return anno;
	}

	
	public void setGiorno_a_lettere(String giornoALettere) {
		giorno_a_lettere = giornoALettere;
	}

	
	public void setGiorno_a_numero(String giornoANumero) {
		giorno_a_numero = giornoANumero;
	}

	
	public void setMese(String mese) {
		this.mese = mese;
	}

	
	public String getMese_a_lettere() {
		return mese_a_lettere;
	}

	
	public void setMese_a_lettere(String meseALettere) {
		mese_a_lettere = meseALettere;
	}

	
	public void setAnno(String anno) {
		this.anno = anno;
	}

	
	public String costruiscidata_string() {

		String data = "error";
		try {

			// Both dates use the same short locale format, so equal strings mean the note falls on
			// the current calendar day.
			String today = DateFormat.getDateInstance(DateFormat.SHORT).format(
					new Date(Calendar.getInstance().getTimeInMillis()));

			datapubblicazioneNota.setTimeInMillis(data_long);
			String s = DateFormat.getDateInstance(DateFormat.SHORT).format(
					new Date(data_long));
			int minuto = datapubblicazioneNota.get(Calendar.MINUTE);
			String minutostring = "" + minuto;
			// Minutes are padded to two digits so that 5 past 9 shows as 9:05. The hour is not
			// padded.
			if (minuto < 10) {
				minutostring = "0" + minuto;
			}

			// A note from today shows only the time, such as "14:05". Any other day shows "<short
			// date> 14:05". If data_long or the Calendar is null, the result stays "error".
			if (today.equals(s)) {
				data = datapubblicazioneNota.get(Calendar.HOUR_OF_DAY) + ":"
						+ minutostring;
			} else {
				data = s
						+ " "
						+ datapubblicazioneNota.get(Calendar.HOUR_OF_DAY)
						+ ":" + minutostring;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	
	public void setNota_file_nome_copertina(String nota_file_nome_copertina) {
		this.nota_file_nome_copertina = nota_file_nome_copertina;
	}

	
	public String getNota_file_nome_copertina() {
		if (nota_file_nome_copertina == null)
			return "0";
		else
			return nota_file_nome_copertina;
	}

	
	public String getData() {
		String datainString = "error";
		try {

			Calendar data1 = Calendar.getInstance();
			// data must hold milliseconds as text. If it is null or not numeric, parsing throws
			// before any field is set. If a resource lookup fails later, anno and mese are already
			// set.
			data1.setTimeInMillis(Long.parseLong(data));

			Integer
			year,
			monthOfYear, dayOfMonth, hourOfDay, minute, second;

			year = data1.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added for display and taken away again for
			// getMese_a_lettere.
			monthOfYear = data1.get(Calendar.MONTH) + 1;
			dayOfMonth = data1.get(Calendar.DAY_OF_MONTH);
			hourOfDay = data1.get(Calendar.HOUR_OF_DAY);
			minute = data1.get(Calendar.MINUTE);
			second = data1.get(Calendar.SECOND);
			anno = year.toString();
			mese = monthOfYear.toString();
			giorno_a_lettere = getGiorno(data1.get(Calendar.DAY_OF_WEEK));
			// Only giorno_a_numero is padded, so day 7 becomes "07" there. The returned string
			// uses the plain number, as in "7/3/…".
			if (dayOfMonth.toString().length() < 2)
				giorno_a_numero = "0" + dayOfMonth.toString();
			else
				giorno_a_numero = dayOfMonth.toString();

			mese_a_lettere = getMese_a_lettere(monthOfYear - 1);

			datainString = dayOfMonth.toString() + "/" + monthOfYear + "/"
					+ year + " " + hourOfDay + ":" + minute + ":" + second;
			return datainString;
		} catch (Exception e) {
			e.printStackTrace();
			return "0/0/0 0:0:0";
		}
	}

	
	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. Any other value gives "".
	 */
	private String getGiorno(int giorno_in_numero) {

		String giorno = "";

		switch (giorno_in_numero) {

		case 1:
			giorno = context1.getString(R.string.domenica);
			break;
		case 2:
			giorno =   context1.getString(R.string.lunedi);
			break;
		case 3:
			giorno = context1.getString(R.string.martedi);
			break;
		case 4:
			giorno = context1.getString(R.string.mercoledi);
			break;
		case 5:
			giorno = context1.getString(R.string.giovedi);
			break;
		case 6:
			giorno =   context1.getString(R.string.venerdi);
			break;
		case 7:
			giorno =   context1.getString(R.string.sabato);
			break;

		default:
			break;

		}

		return giorno;
	}

	
	/**
	 * Takes a 0-based month, where 0 is January and 11 is December, as Calendar.MONTH does. Any
	 * other value gives "".
	 */
	private String getMese_a_lettere(int mese_in_numero) {

		String mese = "";

		switch (mese_in_numero) {

		case 0:
			mese = context1.getString(R.string.gennaio);
			break;
		case 1:
			mese = context1.getString(R.string.febraio);
			break;
		case 2:
			mese = context1.getString(R.string.marzo);
			break;
		case 3:
			mese = context1.getString(R.string.aprile);
			break;
		case 4:
			mese = context1.getString(R.string.magio);
			break;
		case 5:
			mese = context1.getString(R.string.giugno);
			break;
		case 6:
			mese = context1.getString(R.string.luglio);
			break;
		case 7:
			mese = context1.getString(R.string.agosto);
			break;
		case 8:
			mese = context1.getString(R.string.settembre);
			break;
		case 9:
			mese =   context1.getString(R.string.ottobre);
			break;
		case 10:
			mese =   context1.getString(R.string.novembre);
			break;
		case 11:
			mese =   context1.getString(R.string.dicembre);
			break;

		default:
			break;

		}

		return mese;
	}

	public String getnotaxbackup() {

		// Each tag and each value is separated by "&%&%" with spaces, as in "<id_nota>  &%&% 5
		// &%&% </id_nota>". A null id or date is written as the text "null", while code and cover
		// go through getters that turn null into "0".
		String c = "&%&%";
		String bcorpo_nota = "<nota>  " + c + " <id_nota>  " + c + " " + id_nota
				+ " " + c + " </id_nota>  " + c + "  <corpo_nota>  " + c + " "
				+ corpo_nota + " " + c + " </corpo_nota>  " + c + "  <data>  " + c
				+ " " + data + " " + c + " </data>  " + c + "  <codice_nota>  "
				+ c + " " + getNota_codice_nota() + " " + c + " </codice_nota>  "
				+ c + "  <nome_file_copertina>  " + c + " "
				+ getNota_file_nome_copertina() + " " + c
				+ " </nome_file_copertina>  " + c + " </nota>";

		return bcorpo_nota;

	}

	
}
