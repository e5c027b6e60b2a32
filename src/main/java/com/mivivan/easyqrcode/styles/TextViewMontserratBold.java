/*
 * A TextView that sets its typeface to fonts/Roboto-Bold.ttf from the shared FontCache as soon as
 * any of its three constructors runs.
 */
package com.mivivan.easyqrcode.styles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewMontserratBold extends TextView {
	Context con;
    public TextViewMontserratBold(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        this.con = con;
        init();
    }

    public TextViewMontserratBold(Context con, AttributeSet attrs) {
        super(con, attrs);
        init();
    }

    public TextViewMontserratBold(Context con) {
        super(con);
        init();
    }

    private void init() {
        // Only the first view to ask for this path reads the asset; later views get the cached
        // Typeface.
        Typeface tf = FontCache.get("fonts/Roboto-Bold.ttf",getContext());
        setTypeface(tf);
    }
    
}
