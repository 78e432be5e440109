package com.syvalix.appsbackup.fabmenu;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button of a FloatingActionsMenu: its word, with an icon beside it.
 */
public class FloatingActionButton extends AppCompatButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }
}
