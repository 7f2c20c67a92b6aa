// Stand-in for the searchable Drive fields (SearchableField) the app filters on: title and trashed.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class SearchableField {

    public static final SearchableMetadataField<String> TITLE = Metadata::getTitle;
    public static final SearchableMetadataField<Boolean> TRASHED = Metadata::isTrashed;

    private SearchableField() {
    }
}
