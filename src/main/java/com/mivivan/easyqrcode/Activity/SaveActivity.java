package com.mivivan.easyqrcode.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Adapter.MyItemRecyclerViewAdapter;
import com.mivivan.easyqrcode.Model.QR_Data;
import com.mivivan.easyqrcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored "Scanned" records. The adapter reads them again on every resume, so a record
 * that was downloaded in QR_Result opens with VIEW when the user comes back.
 */
public class SaveActivity extends AppCompatActivity {

    RecyclerView savedlist;
    List<QR_Data> scans = new ArrayList<>();
    MyItemRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        savedlist = findViewById(R.id.savedlist);
        savedlist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyItemRecyclerViewAdapter(scans, this);
        savedlist.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.Refresh_Page();
    }
}
