package com.mivivan.easyqrcode.styles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

// To change the style of activities create proper class and pass to setting in xml. Class must extend certain view class for proper work.
public class ButtonMontserratBold extends Button {
    /**
     * Set only by the three-argument constructor; init uses getContext(), so it works from every
     * constructor.
     */
    Context con;
    public ButtonMontserratBold(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        this.con = con;
        init();
    }

    public ButtonMontserratBold(Context con, AttributeSet attrs) {
        super(con, attrs);
        init();
    }

    public ButtonMontserratBold(Context con) {
        super(con);
        init();
    }

    private void init() {
        // If the asset fails to load, FontCache returns null and that null is passed to
        // setTypeface.
        Typeface tf = FontCache.get("fonts/Roboto-Regular.ttf",getContext());
        setTypeface(tf);
    }
}
