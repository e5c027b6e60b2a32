package com.mivivan.easyqrcode.Activity;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Adapter.MyItemRecyclerViewAdapter;
import com.mivivan.easyqrcode.DB_Helper.SQLDB_Helper;
import com.mivivan.easyqrcode.Model.QR_Data;
import com.mivivan.easyqrcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored "Scanned" records. The list is read again on every resume, so a record that
 * was downloaded in QR_Result opens with VIEW when the user comes back.
 */
public class SaveActivity extends AppCompatActivity {

    RecyclerView savedlist;
    List<QR_Data> scans = new ArrayList<>();
    MyItemRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        savedlist = (RecyclerView) findViewById(R.id.savedlist);
        savedlist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyItemRecyclerViewAdapter(scans, this);
        savedlist.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadScans();
    }

    private void loadScans() {
        scans.clear();
        SQLDB_Helper dbhelper = new SQLDB_Helper(this);
        Cursor cur = dbhelper.getDataList("Scanned");
        while (cur.moveToNext()) {
            QR_Data data = new QR_Data();
            data.setId(cur.getString(cur.getColumnIndexOrThrow(SQLDB_Helper.FIELD_ID)));
            data.setSave_type(cur.getString(cur.getColumnIndexOrThrow(SQLDB_Helper.FIELD_SAVE_TYPE)));
            data.setDate_Time(cur.getString(cur.getColumnIndexOrThrow(SQLDB_Helper.FIELD_DATETIME)));
            data.setData(cur.getString(cur.getColumnIndexOrThrow(SQLDB_Helper.FIELD_DATA)));
            data.setImage(cur.getString(cur.getColumnIndexOrThrow(SQLDB_Helper.FIELD_IMAGE)));
            data.setImage_Type(cur.getString(cur.getColumnIndexOrThrow(SQLDB_Helper.FIELD_IMAGE_TYPE)));
            data.setImage_URL(cur.getString(cur.getColumnIndexOrThrow(SQLDB_Helper.FIELD_IMAGE_URL)));
            scans.add(data);
        }
        cur.close();
        adapter.notifyDataSetChanged();
    }
}
