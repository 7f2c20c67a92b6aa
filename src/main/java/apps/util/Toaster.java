package apps.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster
{
	private Context context1;

	public Toaster(Context context)
	{
		context1 = context;
	}

	// toast breve per i messaggi
	public void popToast(String msg)
	{
		Toast.makeText(context1, msg, Toast.LENGTH_SHORT).show();
	}

	// toast per avvisi ed errori: resta piu' a lungo
	public void popBurntToast(String msg)
	{
		Toast.makeText(context1, msg, Toast.LENGTH_LONG).show();
	}

}
