/*
 * Shows Option entries as list rows, each with a name, a type line and an icon. getView reuses or
 * inflates the row layout and fills its views from the Option. The icon is chosen from the type
 * for folders and parent entries, and otherwise from the file-name extension via getestensione and
 * seticonaxTipo.
 */
package com.talvovik.hidefile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovik.secretdiary.free.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option>{
    
        private Context c;
        private int id;
        /**
         * The same list given to the superclass; getItem and getView read it directly by position.
         */
        private List<Option>items;
       
        public FileArrayAdapter(Context context, int textViewResourceId,List<Option> objects) {
                super(context, textViewResourceId, objects);
                c = context;
                id = textViewResourceId;
                items = objects;
        }
        @Override
        public Option getItem(int i)
         {
                 return items.get(i);
         }
 
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row view is reused, and the layout is inflated only when none is
                // supplied.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(id, null);
                }
                final Option o = items.get(position);
                if (o != null) {
                		ImageView icona = (ImageView) v.findViewById(R.id.Hidefilemain_icona_file);
                        TextView t1 = (TextView) v.findViewById(R.id.Hidefilemain_text1);
                        TextView t2 = (TextView) v.findViewById(R.id.Hidefilemain_text2);
 
                        if(t1!=null)
                              t1.setText(o.getName().toString());
                          // The icon and type line are set only when the layout has the second
                          // text view.
                          if (t2!=null){
                        String tipo = o.getTipo().toString();
                        if(tipo.equals("Folder"))
                        		icona.setImageResource(R.drawable.folder64x64);
                        else
                        if(tipo.equals("Parent Directory"))
                        	icona.setImageResource(R.drawable.parentfolder50x50);
                        else{
                        		// Example: "Song.MP3" is lowercased to "song.mp3", the extension
                        		// "mp3" is taken, and the audio icon is chosen.
                        		String estensione = getestensione(o.getName().toString().toLowerCase());
                        		icona.setImageResource(seticonaxTipo(estensione));
                        }
                        t2.setText(tipo);  
 
                    }
                    
                }
                
                return v;
        }

        // Picks the row icon for a file extension
        private int seticonaxTipo(String estensione) {
        	// Generic file icon returned when no extension below matches.
        	int valoreritornato=R.drawable.file1;
        	
        	if (estensione.equals("doc")||estensione.equals("docx")){
        		valoreritornato=R.drawable.doc;
        	}else if  (estensione.equals("ppt")||estensione.equals("pptx")){
        		valoreritornato=R.drawable.ppt;
            }else if  (estensione.equals("xls")||estensione.equals("xlsx")){
        		valoreritornato=R.drawable.xls;
            }else if  (estensione.equals("zip")||estensione.equals("rar")){
        		valoreritornato=R.drawable.rar;
            }else if  (estensione.equals("mp3")||estensione.equals("wav")){
        		valoreritornato=R.drawable.mp3;
            }else if  (estensione.equals("pdf")){
            	valoreritornato=R.drawable.pdf;
            }else if  (estensione.equals("3gp")||estensione.equals("mp4")||estensione.equals("avi")||estensione.equals("flv")||estensione.equals("mpg")||
            		estensione.equals("mov")||estensione.equals("wmv")||estensione.equals("swf")){
        		valoreritornato=R.drawable.vid1;
            }else if  (estensione.equals("jpg")||estensione.equals("png")||estensione.equals("gif")||estensione.equals("jpeg")||estensione.equals("bmp")||estensione.equals("tif")||
            		estensione.equals("tiff")){
        		valoreritornato=R.drawable.img;
            }else if  (estensione.equals("txt")||estensione.equals("rtf")){
        		valoreritornato=R.drawable.txt;
            }

			return valoreritornato;
		}

		/**
		 * Returns the text after the last dot; without a dot, lastIndexOf gives -1 and the whole
		 * string is returned.
		 */
		public String getestensione(String path) {

			int pos = path.lastIndexOf(".");

			return path.substring(pos + 1);

		}
}
