package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of ConfigTableView rows: the served com.kyleduo.switchbutton SwitchButton
 * (thumb margin, tint colour and thumb size setters, CompoundButton checked state).
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
