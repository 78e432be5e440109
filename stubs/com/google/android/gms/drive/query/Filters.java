// Stand-in for Google Play services' Drive API (not served here): makes query filters.
package com.google.android.gms.drive.query;

public final class Filters {
    private Filters() {
    }

    /** Matches items whose field equals value. */
    public static Filter eq(final SearchableField field, final Object value) {
        return m -> value.equals(field.of(m));
    }

    /** Matches items that every filter matches. */
    public static Filter and(final Filter... filters) {
        return m -> {
            for (Filter f : filters) {
                if (!f.matches(m)) {
                    return false;
                }
            }
            return true;
        };
    }
}
