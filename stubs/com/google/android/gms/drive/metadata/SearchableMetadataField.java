// Stand-in for a searchable Drive metadata field (SearchableMetadataField): reads the field's value from
// an entry's Metadata, so the local Drive store can match query filters.
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

public interface SearchableMetadataField<T> {
    T valueIn(Metadata metadata);
}
