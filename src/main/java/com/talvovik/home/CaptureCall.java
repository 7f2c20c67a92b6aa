/*
 * Watches outgoing calls. When the dialed number equals the one saved under "dialnumber", it
 * cancels the call and opens the pin screen. Every outgoing call also triggers a first-run check
 * that seeds the diary database when it has no login row.
 */
package com.talvovik.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import apps.util.sharedPreference_custom;

import com.talvovik.secretdiary.free.database;

import java.util.Calendar;

public class CaptureCall extends BroadcastReceiver
{
	private Context context1;
	private String numero_accesso;
    private static final String INTENT_PHONE_NUMBER = "android.intent.extra.PHONE_NUMBER";
	private static final String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";

	
	@Override
    public void onReceive(Context context, Intent intent)
	{
		
		context1=context;
		
        // Only the outgoing-call action is handled; other actions fall through without effect.
        if(intent.getAction().equalsIgnoreCase(OUTGOING_CALL_ACTION))
        {
          
        	// Runs on every outgoing call, but seeds data only while the login table is empty.
        	controlloPrimoAvvio();
        	//recuperiamo il numero digitato
           	String phoneNumber = intent.getExtras().getString(INTENT_PHONE_NUMBER);
           	//recupero il numero di accesso
			numero_accesso=new sharedPreference_custom(context).loadDataString("dialnumber");
	    	
           	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        		
           	 if(phoneNumber != null)
            {
            	// Other numbers are left alone, so the call goes through normally.
            	if(phoneNumber.equals(numero_accesso))
        		 {
            		//azzeriamo la chiamata
	            	 setResultData(null);
	            	 
	            	 //se il numero è corretto, apriamo la maschera per la digitazione del pin
	            	Intent startActivity = new Intent();
					startActivity.setClass(context, pin.class);
					startActivity.setAction(pin.class.getName());
					// NEW_TASK is needed because the activity is started from a receiver's
					// context, not from an activity.
					startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(startActivity);
		            // Stops lower-priority receivers of this ordered broadcast from handling the
		            // cancelled call.
		            abortBroadcast();
        		 }
            }           	
        }
   }   
	//#Replicabile----alla apertura della front activity -----------------
	private boolean controlloPrimoAvvio(){
		
		
		// Reads the login rows and closes the database. If there are none, popoloDB reopens the
		// database itself. The method returns true in both branches.
		database db = new database(context1);
		db.open();
		Cursor c = db.getLogin(); 
		c.moveToFirst();
		
		db.close();
		
		if (!(c.getCount()==0)){
			c.close();
			return true;
			}
		 else{
			c.close();
			//scrittura del popolamento database solo alla prima installazione
			popoloDB(db);
		 }
		
		
	 
		return true;
		
	}
	
	/**
	 * Inserts the default login row and three sample notes. Each note is stamped with the current
	 * time in milliseconds, as a string.
	 */
	private boolean popoloDB(database db){
		Calendar dataAttuale = Calendar.getInstance();
		String dataAttualeString = String.valueOf((dataAttuale.getTimeInMillis()));
		
		 	db.open();
		 	db.insertLogin("1111", "0000", "b","1");
		 	
		 	//-------------------------
		 	//inseriamo le templeyt o le prendiamo dalle stringhe
		 	db.insertNota("All my secret are here !", dataAttualeString, "0", "0");
		 	db.insertNota("Password Bank: qwerty ", dataAttualeString, "0", "0"); 
		 	db.insertNota("Touch on Menu key for other functionality. ", dataAttualeString, "0", "0"); 	 	
		 	
		 	db.close();
		
		return true;
	}
	
	//#Replicabile-----------------------------
	
	
}
