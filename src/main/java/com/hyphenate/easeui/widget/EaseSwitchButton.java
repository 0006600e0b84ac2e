package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: a plain view whose colour tells the state (green = open, grey = closed). Not clickable
 * itself, so a click reaches the row that holds it.
 */
public class EaseSwitchButton extends View {
    private static final int COLOR_OPEN = Color.rgb(0x4c, 0xaf, 0x50);
    private static final int COLOR_CLOSE = Color.rgb(0xbd, 0xbd, 0xbd);

    private boolean open;

    public EaseSwitchButton(Context context) {
        this(context, null);
    }

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(COLOR_CLOSE);
    }

    public void openSwitch() {
        open = true;
        setBackgroundColor(COLOR_OPEN);
    }

    public void closeSwitch() {
        open = false;
        setBackgroundColor(COLOR_CLOSE);
    }

    public boolean isSwitchOpen() {
        return open;
    }
}
