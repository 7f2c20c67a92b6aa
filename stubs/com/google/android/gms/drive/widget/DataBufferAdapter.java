// Stand-in for Play services' list adapter over data buffers (DataBufferAdapter): shows the items of the
// buffers appended to it, in order; by default each row is the given layout, with the item's text if it
// is a TextView.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

public class DataBufferAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int resource;
    private final List<DataBuffer<T>> buffers = new ArrayList<>();

    public DataBufferAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    public Context getContext() {
        return context;
    }

    public void append(DataBuffer<T> buffer) {
        buffers.add(buffer);
        notifyDataSetChanged();
    }

    public void clear() {
        buffers.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (DataBuffer<T> b : buffers) count += b.getCount();
        return count;
    }

    @Override
    public T getItem(int position) {
        for (DataBuffer<T> b : buffers) {
            if (position < b.getCount()) return b.get(position);
            position -= b.getCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        if (row instanceof TextView) ((TextView) row).setText(String.valueOf(getItem(position)));
        return row;
    }
}
