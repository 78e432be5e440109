package com.syvalix.appsbackup.fab;

import android.content.Context;

/**
 * A sub action button; AppsInstallFragments makes a Builder and calls nothing else on it.
 */
public class SubActionButton {

    public static class Builder {
        public Builder(Context context) {
        }
    }
}
