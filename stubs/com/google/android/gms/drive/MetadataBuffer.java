// Stand-in for Google Play services' Drive API (not served here): the items a query or listing found.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    /** Empties the buffer. */
    public void release() {
        items.clear();
    }
}
