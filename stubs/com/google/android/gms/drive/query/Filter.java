// Stand-in for a Drive query filter (Filter): a test on an entry's Metadata in the local Drive store.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
