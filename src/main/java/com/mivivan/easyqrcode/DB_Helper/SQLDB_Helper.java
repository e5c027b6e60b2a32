/*
 * Manages the SQLite database "QRDb" that stores saved QR records in one table with an
 * auto-incremented _id. Each write method opens a writable connection, runs its statement and
 * closes the connection. getDataList and Check_RecordExist instead return open cursors, which the
 * caller must close along with the helper. The public FIELD constants let readers such as the list
 * adapter find cursor columns by name.
 */
package com.mivivan.easyqrcode.DB_Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mivivan.easyqrcode.Model.QR_Data;

public class SQLDB_Helper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "QRDb";
    private static final String TABLE_NAME = "Savedlist";
    private static final int DATABASE_VERSION = 1;
    SQLiteDatabase fdb;
    public static final String FIELD_ID = "_id";
    public static final String FIELD_SAVE_TYPE = "save_Type";
    public static final String FIELD_DATETIME = "Date_Time";
    public static final String FIELD_DATA = "Data";
    public static final String FIELD_IMAGE = "Image";
    public static final String FIELD_IMAGE_TYPE = "Image_Type";
    public static final String FIELD_IMAGE_URL = "Image_Url";

    public SQLDB_Helper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The column order here differs from the order of the FIELD constants; this is harmless
        // because every reader looks columns up by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, save_Type TEXT, Date_Time TEXT, Data TEXT, Image TEXT, Image_Url TEXT, Image_Type TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Status(tone_status TEXT, camera_status Text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void Createtable() {

    }

    /**
     * The id comes from AUTOINCREMENT, so whatever id the record holds is not written. Any
     * exception, including a failed open, is logged and swallowed, so callers cannot tell whether
     * the insert happened.
     */
    public void InsertData(QR_Data qr_data) {

        try {
            Log.d("qr_data.getImage_URL()",qr_data.getImage_URL());
            fdb = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(FIELD_SAVE_TYPE, qr_data.getSave_type());
            values.put(FIELD_DATETIME, qr_data .getDate_Time());
            values.put(FIELD_DATA, qr_data .getData());
            values.put(FIELD_IMAGE, qr_data .getImage());
            values.put(FIELD_IMAGE_URL, qr_data .getImage_URL());
            values.put(FIELD_IMAGE_TYPE, qr_data .getImage_Type());
            fdb.insert(TABLE_NAME, null, values);
            fdb.close();
        } catch (Exception e) {
            Log.d("TableError", e.toString());
        }
    }

    /**
     * Matches rows by Date_Time, not by _id, so every row sharing that timestamp gets the new
     * image path; no other column changes.
     */
    public void updateRecord(String Date_Time, QR_Data qr_data) {
        fdb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FIELD_IMAGE, qr_data.getImage());
        fdb.update(TABLE_NAME, values, FIELD_DATETIME + "= ?", new String[]{String.valueOf(Date_Time)});
        fdb.close();
    }




    /**
     * The save type is passed as a bound argument. The returned cursor stays open on the readable
     * database until the caller closes it.
     */
    public Cursor getDataList(String type){
        String selectQuery ="SELECT * FROM "+TABLE_NAME+" WHERE "+FIELD_SAVE_TYPE+"=?";
        return getReadableDatabase().rawQuery(selectQuery,new String[]{type});
    }

    /**
     * First queries sqlite_master for a table named Savedlist. If that cursor reports no rows, it
     * returns that cursor. Otherwise it closes it and returns a cursor over the saved rows whose
     * _id equals id, which the caller must close.
     */
    public Cursor Check_RecordExist(String id)
    {
        Cursor cur=null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
        String[] params = new String[] { "table", TABLE_NAME };

        cur = db.rawQuery(query, params);
        int count = cur.getCount();
        Log.d("tablecount",""+count);
        db.close();
        if (count<=0) {
            return cur;
        }
        else {
            Cursor record = getReadableDatabase().rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE _id=?", new String[]{id});
            Log.d("Select query",""+record);
            Log.d("tablecount",""+cur.getCount());
            cur.close();
            return record;
        }
    }

    /**
     * Deletes the single row whose _id matches, passing the id as a bound argument.
     */
    public void UnFavour(String id)
    {
        fdb = getWritableDatabase();
        fdb.execSQL("DELETE FROM "+TABLE_NAME+" WHERE _id=?", new Object[]{id});
        fdb.close();
    }

    /**
     * Empties the saved table for every save type while keeping the table itself. Because the
     * table uses AUTOINCREMENT, ids of deleted rows are not handed out again.
     */
    public void DeleteAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        String Query="DELETE  FROM "+TABLE_NAME;
        db.execSQL(Query);
        db.close();
        Log.d("Record","Deleted");
    }
}
