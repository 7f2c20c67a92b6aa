// Stand-in for Play services' data buffer (DataBuffer): a list of results that can be counted, read and walked.
package com.google.android.gms.common.data;

public interface DataBuffer<T> extends Iterable<T> {
    int getCount();

    T get(int position);
}
