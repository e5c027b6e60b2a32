/*
 * A Button that sets its typeface to the asset fonts/ABEAKRG.TTF through FontCache, whichever of
 * its three constructors the layout inflater or code calls.
 */
package com.mivivan.easyqrcode.styles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonMontserratRegular extends Button {
	Context con;
    public ButtonMontserratRegular(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        this.con = con;
        init();
    }

    public ButtonMontserratRegular(Context con, AttributeSet attrs) {
        super(con, attrs);
        init();
    }

    public ButtonMontserratRegular(Context con) {
        super(con);
        init();
    }

    private void init() {
        // getContext() is used rather than con, which only the three-argument constructor assigns.
        Typeface tf = FontCache.get("fonts/ABEAKRG.TTF",getContext());
        setTypeface(tf);
    }
    
}
