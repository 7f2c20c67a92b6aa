// Stand-in for a list of Drive metadata (MetadataBuffer): the entries a query of the local Drive store found.
package com.google.android.gms.drive;

import com.google.android.gms.common.data.DataBuffer;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements DataBuffer<Metadata> {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Metadata get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    /** Play services frees the buffer's data here; the local store drops the entries it holds. */
    public void release() {
        items.clear();
    }
}
