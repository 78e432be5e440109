package com.syvalix.appsbackup.fabmenu;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Holds its FloatingActionButtons above a main button that opens and closes them.
 */
public class FloatingActionsMenu extends LinearLayout {
    private Button mMainButton;
    private boolean mExpanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMainButton = new AppCompatButton(getContext());
        mMainButton.setText("Actions");
        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!mExpanded);
            }
        });
        addView(mMainButton);
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mMainButton) {
                getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Called when the menu's page comes to the front: it starts closed.
     */
    public void togglefragmentchange() {
        setExpanded(false);
    }
}
