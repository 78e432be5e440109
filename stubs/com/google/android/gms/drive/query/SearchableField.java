// Stand-in for Google Play services' Drive API (not served here): metadata fields a query can filter on.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public enum SearchableField {
    TITLE, TRASHED;

    Object of(Metadata m) {
        return this == TITLE ? m.getTitle() : (Object) m.isTrashed();
    }
}
