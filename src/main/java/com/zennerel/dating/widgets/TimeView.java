package com.zennerel.dating.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A time badge that floats over a list: setOffset moves it to y pixels below its laid-out place. */
public class TimeView extends TextView {

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int y) {
        setTranslationY(y);
    }
}
