/*
 * Abstract two-button alert. The constructor builds the dialog and shows it at once, and
 * subclasses supply what the positive and negative buttons do. The optional setters act on the
 * dialog already shown and also update the builder.
 */
package apps.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public abstract class MyDialog
{
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	public abstract void negativeButton();
	public abstract void positiveButton();

	
	public MyDialog(Context context, String titolo,String messaggio,String bottone_sinistra,String bottone_destro)
	{
		builder = new AlertDialog.Builder(context);
		createDialog(titolo, messaggio, bottone_sinistra, bottone_destro);
	}
	
	public void createDialog(String titolo,String messaggio,String bottone_sinistra,String bottone_destro)
	{
		try
	    {
			builder.setMessage(messaggio).setTitle(titolo);
			// The left-labelled text goes on the positive button, which calls positiveButton(),
			// and the right-labelled text goes on the negative button.
			builder.setPositiveButton(bottone_sinistra,
			new DialogInterface.OnClickListener()
					{
				        public void onClick(DialogInterface dialog, int id)
						{
				           positiveButton();
				        }
					});
			
			builder.setNegativeButton(bottone_destro,
			new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							negativeButton();
						}
					});
	
		    dialog = builder.create();
		    dialog.show();
			
	    } catch (Exception e)
			{
			    e.printStackTrace();
			}
	}
	
	
	/**
	 * Both setters need dialog, which stays null if createDialog failed before create(). Changes
	 * to builder only affect dialogs created later.
	 */
	public void setCancellable(boolean isCancellable)
	{
		builder.setCancelable(isCancellable);
		dialog.setCancelable(isCancellable);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		// AlertDialog.Builder.setOnDismissListener exists only from API 17, so on older devices
		// the listener is set on the dialog alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			builder.setOnDismissListener(listener);
		dialog.setOnDismissListener(listener);
	}
	
	
}
