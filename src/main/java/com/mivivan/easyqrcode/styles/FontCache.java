/*
 * Loads typefaces from the app's assets by path and keeps each loaded one in a static table, so
 * every view asking for the same path shares one Typeface.
 */
package com.mivivan.easyqrcode.styles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class FontCache {

	 /**
	  * Keys are asset paths. The table lives for the whole process, and Hashtable synchronizes its
	  * get and put calls.
	  */
	 private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
	  
	  public static Typeface get(String name,Context con) {
	    Typeface tf = fontCache.get(name);
	    if(tf == null) {
	      try {
	        tf = Typeface.createFromAsset(con.getAssets(), name);
	      }
	      catch (Exception e) {
	        Log.e("font exception",e.toString());
	        // A failed load is not stored, so later calls with that path try the asset again.
	        return null;
	      }
	      fontCache.put(name, tf);
	    }
	    return tf;
	  }
}
