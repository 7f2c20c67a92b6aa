/*
 * Provides one shared AdMob AdRequest. getistanza creates the instance lazily while holding the
 * class lock, and the constructor builds a request that lists the emulator as a test device.
 */
package apps.util;

import com.google.android.gms.ads.AdRequest;

public class AdrequestAdmobSingleton
{
	
	private AdRequest adRequest;
	
	private static AdrequestAdmobSingleton istanza = null;
	
	public static AdrequestAdmobSingleton getistanza() 
	{  
	   synchronized(AdrequestAdmobSingleton.class) 
	   {  
	      if(istanza==null)  
	    	  istanza=new AdrequestAdmobSingleton();  
	   }  
	   return istanza;  
	}
	
	public AdrequestAdmobSingleton()
	{
		Log.d("admob creato adRequest");

		//test emulator 
		adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR ).build();
	
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}
	
	
	
}
