// Stand-in for the Drive query filters (Filters) the app uses: eq, a field equal to a value.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class Filters {

    private Filters() {
    }

    public static <T> Filter eq(final SearchableMetadataField<T> field, final T value) {
        return metadata -> value.equals(field.valueIn(metadata));
    }
}
