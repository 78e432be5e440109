package com.syvalix.appsbackup.background;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder helps to increase the performance of the ListView by caching and re-using views that are no longer visible.
 */

class ViewHolder {
        /**
         * Fields are package-private so adapters in this package set them directly.
         */
        TextView mAppTitle;
        TextView mVersion;
        TextView mSize;
        TextView subtitle3;
        TextView subtitle4;
        ImageView mAppIcon;
        CheckBox check;

    
}
