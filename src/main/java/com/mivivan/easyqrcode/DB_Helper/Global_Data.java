/*
 * Static fields holding shared state across screens, with no instances needed.
 */
package com.mivivan.easyqrcode.DB_Helper;

public class Global_Data {
    public static boolean onStart_status =false;
    public static String previos_page;

}
