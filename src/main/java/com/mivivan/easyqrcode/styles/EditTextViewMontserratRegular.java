/*
 * An EditText whose constructors each end in init, which fetches fonts/Roboto-Regular.ttf from
 * FontCache and sets it as the typeface.
 */
package com.mivivan.easyqrcode.styles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextViewMontserratRegular extends EditText {
	Context con;
    public EditTextViewMontserratRegular(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        this.con = con;
        init();
    }

    public EditTextViewMontserratRegular(Context con, AttributeSet attrs) {
        super(con, attrs);
        init();
    }

    public EditTextViewMontserratRegular(Context con) {
        super(con);
        init();
    }

    private void init() {
        // getContext() gives the same context in every constructor, unlike con, which stays null
        // unless the defStyle constructor runs.
        Typeface tf = FontCache.get("fonts/Roboto-Regular.ttf",getContext());
        setTypeface(tf);
    }
    
}
