/*
 * Looks up the name of the device's first Google account through AccountManager. It returns
 * no_account when there is no such account or when, from Android M on, the GET_ACCOUNTS permission
 * has not been granted.
 */
package apps.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class MenageAccount
{
	private Context context1;
	
	public MenageAccount(Context c)
	{
		context1 = c;
	}
	
	public String getAccount()
	{
		AccountManager am = AccountManager.get(context1);
		
		String account_specifico = "no_account";
		
		// from Android M on, accounts are only readable with the GET_ACCOUNTS permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ActivityCompat.checkSelfPermission(context1, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
		{
			account_specifico = "no_account";
		}
		else
		{
			// Only accounts of type com.google are considered; if there are several, the first one
			// in the returned array is used.
			Account[] accounts = am.getAccountsByType("com.google");
			if (accounts.length > 0)
				account_specifico = accounts[0].name;
		}

		
		
		
		return account_specifico;
	}

}
