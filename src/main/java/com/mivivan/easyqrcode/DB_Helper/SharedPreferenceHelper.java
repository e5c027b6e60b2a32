/*
 * Wraps the app's private preferences file "easyqrcode", storing every setting as a string. Each
 * setter writes its key or keys through apply, which updates memory at once and writes to disk in
 * the background. Each getter returns "" when its key was never set, so callers must treat an
 * empty string as unset.
 */
package com.mivivan.easyqrcode.DB_Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

    private String PREF_NAME = "easyqrcode";
    private Context context;
    /**
     * This field is static and is reassigned by every constructor, so all instances read through
     * the most recently obtained preferences object.
     */
    private static SharedPreferences pref;
    /**
     * One editor is created per instance and reused; each apply commits whatever puts were made
     * since the last one.
     */
    private SharedPreferences.Editor pref_editor;

    public SharedPreferenceHelper(Context context) {
        this.context=context;
        pref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref_editor = pref.edit();
    }

    /**
     * Writes both keys in a single apply, so they are saved together.
     */
    public void setCameraToneStatus(String tone,String camera){
        pref_editor.putString("Tone_status", tone).putString("Camera_status", camera).apply();
    }
    public void setPassword(String password){
        pref_editor.putString("password", password).apply();
    }
    public void setPrinterModel(String printer){
        pref_editor.putString("model", printer).apply();
    }
    public void setPrinterPort(String port){
        pref_editor.putString("port", port).apply();
    }
    public void setPrinterOrientation(String orientation){
        pref_editor.putString("orientation", orientation).apply();
    }
    public void setNumberofCopies(String copies){
        pref_editor.putString("numberofCopies", copies).apply();
    }
    public void setConnectedPrinter(String printer){
        pref_editor.putString("printer", printer).apply();
    }
    public void setIpaddress(String ipaddress){
        pref_editor.putString("ipaddress", ipaddress).apply();
    }
    public void setMacaddress(String macaddress){
        pref_editor.putString("macaddress", macaddress).apply();
    }
    public void setPaperSize(String papersize){
        pref_editor.putString("papersize", papersize).apply();
    }
    /**
     * Stores a list index as text, for example "2", which Papersize_Adapter compares against
     * String.valueOf(position).
     */
    public void setPosition(String position){
        pref_editor.putString("position", position).apply();
    }
    public void setVibration(String vibration){
        pref_editor.putString("vibration", vibration).apply();
    }
    public String getVibration(){
        return pref.getString("vibration","");
    }
    public String getPosition(){
        return pref.getString("position","");
    }
    public String getpaperSize(){
        return pref.getString("papersize","");
    }
    public String gettoneStatus(){
        return pref.getString("Tone_status","");
    }
    public String getcameraStatus(){
        return pref.getString("Camera_status","");
    }
    public String getpassword(){
        return pref.getString("password","");
    }
    public String getprintermodel(){
        return pref.getString("model","");
    }
    public String getprinterport(){
        return pref.getString("port","");
    }
    public String getprinterorientation(){
        return pref.getString("orientation","");
    }
    public String getNumberofCopies(){
        return pref.getString("numberofCopies","");
    }
    public String getConnectedPrinter(){
        return pref.getString("printer","");
    }
    public String getIpaddress(){
        return pref.getString("ipaddress","");
    }
    public String getMacaddress(){
        return pref.getString("macaddress","");
    }
}
