package com.talvovik.grafica.UI_Elements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.util.App_Constant;
import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.hidefile.ImageFetcher_Crypted_images;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;
import com.talvovik.secretdiary.free.nota;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utility_bitmap.ImageCache;

/**
 * First tab of MainActivity_new: the notes, newest first, each with its cover thumbnail, title,
 * start of the body and date. The search item of the tab's menu filters the list as the user
 * types, and a tap on a row opens the note in Nota_update_Activity.
 */
public class List_note_fragment extends Fragment {
    public final static String ACTION_INTENT = "com.talvovik.broadcast_list_note"; //INTENT utilizzato
    private static final String IMAGE_CACHE_DIR = "_images_list_note";
    /**
     * ordinamento of database.getNOTA_filtrata: 3 is by date, newest first.
     */
    private static final int ORDINAMENTO_DATA_DESC = 3;
    private float maxsizeTumb = 60;
    private Context context1;
    private Toaster toaster;
    private ImageFetcher_Crypted_images mImageFetcher;
    private List<nota> note = new ArrayList<nota>();
    private String filtro = "";
    private ContentAdapter adapter;
    private RecyclerView recyclerView;
    private TextView norecord;
    private MenuItem searchItem;

    private BroadcastReceiver ActivityDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "position_on_list_note_fragment" is sent only by some senders, so it may be missing.
            if ("refresh".equals(intent.getStringExtra("comandi"))) {
                caricaNote();
                int position = intent.getIntExtra("position_on_list_note_fragment", -1);
                if (recyclerView != null && position >= 0 && position < note.size()) {
                    recyclerView.scrollToPosition(position);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        context1 = getActivity().getApplicationContext();
        toaster = new Toaster(getActivity());

        //registro il local broadcast; unregistered in onDestroy()
        LocalBroadcastManager.getInstance(context1).registerReceiver(ActivityDataReceiver, new IntentFilter(ACTION_INTENT));
        //Inizializzo la cache dei thumbnails
        try {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
            cacheParams.setMemCacheSizePercent(0.25f);
            mImageFetcher = new ImageFetcher_Crypted_images(getActivity(), Utils.convertDpToPixel(maxsizeTumb, context1),
                    ImageFetcher_Crypted_images.TYPE_IMG_VIEW_CIRCLE, true);
            mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast(getString(R.string.issue_with_cache_memory));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_note, container, false);
        norecord = (TextView) rootView.findViewById(R.id.no_record_found);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.NoteListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ContentAdapter();
        recyclerView.setAdapter(adapter);
        caricaNote();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list_note, menu);
        searchItem = menu.findItem(R.id.item_search_nota);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            // Closing the search view empties the query, which lists every note again.
            @Override
            public boolean onQueryTextChange(String newText) {
                filtro = newText;
                caricaNote();
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //eseguo l'unregister del local broadcast
        LocalBroadcastManager.getInstance(context1).unregisterReceiver(ActivityDataReceiver);
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
    }

    /**
     * Called by MainActivity_new on back: closes an open search and returns false, or returns true
     * when there is nothing to close (also on an instance whose menu was never made).
     */
    public boolean close_search_view_onBackPressed() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
            return false;
        }
        return true;
    }

    /**
     * Empties the thumbnail cache (memory and disk) of this list.
     */
    public void cancellacache() {
        if (mImageFetcher != null) {
            mImageFetcher.clearCache();
        }
    }

    /**
     * Reads the notes that match filtro, newest first, and redraws the list.
     */
    private void caricaNote() {
        List<nota> lette = new ArrayList<nota>();
        database db = new database(context1);
        db.open();
        // colonne: 0 _id, 1 nota, 2 data (millisecondi), 3 codice nota, 4 nome file copertina
        Cursor c = db.getNOTA_filtrata(filtro, ORDINAMENTO_DATA_DESC);
        while (c.moveToNext()) {
            lette.add(new nota(context1, c.getLong(0), c.getString(1), c.getLong(2), c.getString(3), c.getString(4)));
        }
        c.close();
        db.close();
        note = lette;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            norecord.setVisibility(note.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView copertina = (ImageView) itemView.findViewById(R.id.riga_nota_copertina);
        public TextView titolo = (TextView) itemView.findViewById(R.id.riga_nota_titolo);
        public TextView corpo = (TextView) itemView.findViewById(R.id.riga_nota_corpo);
        public TextView data = (TextView) itemView.findViewById(R.id.riga_nota_data);

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.riga_nota, parent, false));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Intent intent = new Intent(getActivity(), Nota_update_Activity.class);
                // Nota_update_Activity reads the id with getLongExtra, so it must go in as a long.
                intent.putExtra(Nota_update_Activity.EXTRA_ID_NOTA, note.get(position).getId_nota().longValue());
                startActivity(intent);
            }
        }
    }

    public class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            nota n = note.get(position);
            holder.titolo.setText(n.getTitolofromCorpoNota());
            holder.corpo.setText(n.getCorpo_notafromTitolo_CorpoNota());
            holder.data.setText(n.costruiscidata_string());
            // The thumbnail is the encrypted copy of the cover in the th/ folder of the note; a
            // cover "0" means none.
            String nome_copertina = n.getNota_file_nome_copertina();
            File miniatura = new File(App_Constant.getIstance().getDIRECTORY_FILE_NOTA_thumb(n.getNota_codice_nota())
                    + File.separator + nome_copertina);
            if (mImageFetcher != null && !nome_copertina.equals("0") && miniatura.exists()) {
                holder.copertina.setVisibility(View.VISIBLE);
                mImageFetcher.loadImage(miniatura, holder.copertina, true);
            } else {
                holder.copertina.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return note.size();
        }
    }
}
