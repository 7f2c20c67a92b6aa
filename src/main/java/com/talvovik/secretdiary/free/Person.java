/*
 * Value holder with no setters for a name, surname, phone number, duration, millisecond timestamp
 * and int photo id, which formats the timestamp on request.
 */
package com.talvovik.secretdiary.free;

import java.util.Calendar;

public class Person {

	private String name;
	private String surname;	
	private String phonenumber;
	private long data;
	private int durata;
	private int photoRes;

	/**
	 * The arguments do not follow field order: cgn becomes the surname, fname the name, msisdn the
	 * phone number, time the duration and date the timestamp.
	 */
	public Person(String cgn, String msisdn, int time, long date, String fname, int generic_face) {

		this.name = fname;
		this.surname = cgn;
		this.photoRes = generic_face;
		this.phonenumber=msisdn;
		this.durata=time;
		this.data=date;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}
	
	public int getPhotoRes() {
		return photoRes;
	}
		
	public String getPhoneNumber() {
		return phonenumber;
	}
	public int getDurata(){
		return durata;
	}
	public String getData(){
		Calendar cal=Calendar.getInstance(); 
		cal.setTimeInMillis(data);
		int year=cal.get(Calendar.YEAR);
		// Uses the default time zone. Calendar months start at 0, hence the +1, and no part is
		// zero-padded, so 9 hours 7 minutes 3 seconds prints as 9:7:3.
		int month=cal.get(Calendar.MONTH)+1;
		int day=cal.get(Calendar.DAY_OF_MONTH);
		int ora=cal.get(Calendar.HOUR_OF_DAY);
		int minuti=cal.get(Calendar.MINUTE);
		int secondi=cal.get(Calendar.SECOND);
		String datainString=day+"/"+month+"/"+year+" "+ora+":"+minuti+":"+secondi;
		return datainString;
	}
}
