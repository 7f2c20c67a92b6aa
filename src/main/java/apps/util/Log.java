/*
 * Wraps android.util.Log with one fixed tag and drops every message unless the static Debug flag
 * has been set to true.
 */
package apps.util;

public class Log
{
	public static boolean Debug = false;
	
	private static final String TAG = "Wiz_app";  
	  
	  public static void d(String msg)
	  {
		  if (Debug)
			  
		  
		  	android.util.Log.d(TAG, msg);  
	  }

	  public static void e(String msg)
	  {
		  if (Debug)
		  
		  	android.util.Log.e(TAG, msg);  
	  }

}
