/*
 * Adapter that shows each Google Drive Metadata item as one row, with its title and its creation
 * date and time. The date text is the locale's short date followed by the 24-hour time, and every
 * formatted value is logged.
 */
package com.talvovik.exportdatabase;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.util.Log;

import com.talvovik.secretdiary.free.R;
import com.talvovik.util.ListImageView;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.util.Calendar;
import java.util.Date;

public class ResultsAdapter extends DataBufferAdapter<Metadata> {
    Context context1;
    Calendar data;
    public ResultsAdapter(Context context) {
        super(context, R.layout.riga_googledrive_import);
        context1=context;
        data = Calendar.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row layout only when the list gives no view to recycle.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.riga_googledrive_import, null);
        }
        Metadata metadata = getItem(position);
        TextView titleTextView = (TextView)
                convertView.findViewById(R.id.text1);
        titleTextView.setText(metadata.getTitle());

        TextView TextView2 = (TextView)
                convertView.findViewById(R.id.text2);

        TextView2.setText(costruiscidata(metadata.getCreatedDate()));

        ListImageView b1 = (ListImageView) convertView.findViewById(R.id.rbutton1);

        return convertView;
    }

    /**
     * Uses the shared data Calendar in the default time zone. A file created at 14:07 gives the
     * locale date, two spaces, then "14:07"; at 3:04 it gives "3:04", because the hour is not
     * padded but the minute is.
     */
    private String costruiscidata(java.util.Date dataData) {
        data.setTimeInMillis(dataData.getTime());
        Integer anno = data.get(Calendar.YEAR);
        Integer mese = data.get(Calendar.MONTH) + 1;
        Integer giorno = data.get(Calendar.DAY_OF_MONTH);
        Integer ora = data.get(Calendar.DAY_OF_WEEK);

        String t2 = DateFormat.getDateFormat(context1).format(new Date(dataData.getTime()));

        // minuti sempre a due cifre
        int minuto = data.get(Calendar.MINUTE);
        String minutostring = "" + minuto;
        if (minuto < 10) {
            minutostring = "0" + minuto;
        }

        // The hour comes from HOUR_OF_DAY, so it ranges from 0 to 23 and no AM/PM marker is added.
        String datatemp = t2 + "  " + data.get(Calendar.HOUR_OF_DAY) + ":" + minutostring;
        Log.d("data secondo ora " + t2 + " " + datatemp);

        return datatemp;
    }

    }
