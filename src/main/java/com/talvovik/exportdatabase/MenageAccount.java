/*
 * Looks up the accounts known to AccountManager for the given context and returns the name of the
 * first one, or an empty string when the device has none.
 */
package com.talvovik.exportdatabase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class MenageAccount {
	private  Context context1;
	
	
	public MenageAccount(Context activit){
		context1 = activit;
	}

	public String getAccount() {
		String possibleEmail = "";
		Account[] accounts = AccountManager.get(context1).getAccounts();
		if(accounts.length!= 0) {
		  Account account = accounts[0]; 
		   possibleEmail = account.name; 
		}
		return possibleEmail;
	  }	
	
	
}
