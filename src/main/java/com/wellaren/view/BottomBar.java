package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The main screen's bar of list buttons; it slides out below the screen and back.
 */
public class BottomBar extends HorizontalScrollView {

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        animate().translationY(getHeight());
    }

    public void show() {
        animate().translationY(0);
    }
}
