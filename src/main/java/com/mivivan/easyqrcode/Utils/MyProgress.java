package com.mivivan.easyqrcode.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Class loading circle for progressbar.
 */
public class MyProgress {

    /**
     * Each MyProgress shows and hides its own dialog.
     */
    public ProgressDialog pDialog;

    public MyProgress(Context context, String message){
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        // The user cannot dismiss it; only hideProgress closes it.
        pDialog.setCancelable(false);
    }

    public void hideProgress(){
        if(pDialog.isShowing())
            pDialog.dismiss();
    }

    public void showProgress(){
        if(!pDialog.isShowing())
            pDialog.show();
    }
}
