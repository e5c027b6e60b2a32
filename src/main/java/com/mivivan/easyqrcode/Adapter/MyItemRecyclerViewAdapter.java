/*
 * Lists saved QR records in a RecyclerView and handles each row's open, delete and share actions.
 * Each row shows its date and time, plus either the image file name or the decoded data. Tapping a
 * row starts QR_Result with the record's fields. Deleting asks for confirmation in a dialog,
 * removes the row from SQLite by id, then rebuilds the whole list from the database. mValues is
 * the caller's own list object, so Refresh_Page clears and refills that same list in place.
 */
package com.mivivan.easyqrcode.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Activity.QR_Result;
import com.mivivan.easyqrcode.DB_Helper.Global_Data;
import com.mivivan.easyqrcode.DB_Helper.SQLDB_Helper;
import com.mivivan.easyqrcode.Model.QR_Data;
import com.mivivan.easyqrcode.R;
import com.mivivan.easyqrcode.styles.ButtonMontserratBold;
import com.mivivan.easyqrcode.styles.TextViewMontserratRegular;

import java.util.List;

/**
 * Keeps the Context passed in so it can start activities, build dialogs and open the database
 * helper from click handlers.
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the list the caller passed, not a copy; Refresh_Page clears and refills it.
     */
    private final List<QR_Data> mValues;
    private Context context;
    SQLDB_Helper dbhelper;
    String qr_url="";

    /**
     * The context is typed as Activity, which lets the startActivity calls below run without extra
     * intent flags.
     */
    public MyItemRecyclerViewAdapter(List<QR_Data> items, Activity context) {
        mValues = items;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // qr_data is captured by the click listeners below, so each listener acts on the record
        // bound at this position.
        QR_Data qr_data=mValues.get(position);
        holder.mdate_timeView.setText(qr_data.getDate_Time());
        // A null image path throws inside this block and is caught; the row then shows the data.
        try {
            // Keeps the text after the last "/", so "/storage/QR/code_12.png" becomes
            // "code_12.png". A path with no "/" gives lastIndexOf -1, so the substring starts at 0
            // and the whole string is kept.
            String fileName = qr_data.getImage().substring(qr_data.getImage().lastIndexOf("/") + 1);
            Log.d("ImagePath","Imagepath"+qr_data.getImage());
            // Records saved without an image have an empty path; those rows show the decoded data
            // instead of a file name.
            if(qr_data.getImage().equalsIgnoreCase(""))
            {
                holder.mContentView.setText(qr_data.getData());
            }
            else {
                holder.mContentView.setText(fileName);
            }
        }catch (Exception e){
            e.printStackTrace();
            holder.mContentView.setText(qr_data.getData());
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qr_url=qr_data.getData();
                Intent intent = new Intent(context, QR_Result.class);
                // "ScanSave" tells the result screen that it was opened from this saved list; the
                // remaining extras pass the stored record's fields unchanged.
                intent.putExtra("From","ScanSave");
                intent.putExtra("Date_Time",qr_data.getDate_Time());
                intent.putExtra("Result",qr_data.getData());
                intent.putExtra("Path",qr_data.getImage());
                intent.putExtra("Image_Url",qr_data.getImage_URL());
                context.startActivity(intent);
                // The previous-page marker is set only after startActivity returns, so it is in
                // place by the time the user comes back.
                Global_Data.previos_page="Saved";
            }
        });
        holder.lly_delete.setOnClickListener(new View.OnClickListener() { // To un favourate
            @Override
            public void onClick(View view) {
                // Reuses the dialog_download layout as a confirmation box; its btn_retry button
                // serves as the confirm button.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_download);
                RelativeLayout btnclose =  dialog.findViewById(R.id.btnclose);
                TextViewMontserratRegular txtalert =  dialog.findViewById(R.id.txtalertinfo);
                ButtonMontserratBold btnok =  dialog.findViewById(R.id.btn_retry);
                // With both cancel options off, the back key and outside taps do nothing, so only
                // the two buttons can close the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh helper is made on each confirm; UnFavour opens and closes its
                        // own database connection.
                        dbhelper=new SQLDB_Helper(context);
                        dbhelper.UnFavour(qr_data.getId());
                        // The list is rebuilt from the database rather than by removing one
                        // position, so every row is re-bound.
                        Refresh_Page();
                        dialog.dismiss();
                    }
                });
                btnclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        holder.lly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ShareIntent(qr_data.getData());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }
    /**
     * Looks up the row's views once per inflated row. The click handlers are attached to the two
     * LinearLayouts, not to the icon ImageViews.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextViewMontserratRegular mdate_timeView;
        public final TextViewMontserratRegular mContentView;
        public final ImageView img_delete,img_share;
        public final LinearLayout lly_delete,lly_share;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mdate_timeView = view.findViewById(R.id.datetime);
            mContentView = view.findViewById(R.id.data);
            img_delete = view.findViewById(R.id.img_delete);
            img_share = view.findViewById(R.id.img_share);
            lly_delete = view.findViewById(R.id.lly_delete);
            lly_share = view.findViewById(R.id.lly_share);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
    /**
     * Reloads the list with only the rows whose save type is "Scanned", whatever the list held
     * before. It reads each column by name, closes the cursor and helper, then notifies the
     * RecyclerView that all data changed.
     */
    public void Refresh_Page()
    {
        if (mValues.size() > 0) {
            mValues.clear();
        }
        // A new helper replaces the field's value each time; it is closed at the end of this
        // method.
        dbhelper=new SQLDB_Helper(context);
        QR_Data data;
        Cursor cur = dbhelper.getDataList("Scanned");
        if (cur != null && cur.moveToFirst()) {
            do {
                data=new QR_Data();
                data.setId(cur.getString(cur.getColumnIndexOrThrow(dbhelper.FIELD_ID)));
                data.setSave_type(cur.getString(cur.getColumnIndexOrThrow(dbhelper.FIELD_SAVE_TYPE)));
                data.setDate_Time(cur.getString(cur.getColumnIndexOrThrow(dbhelper.FIELD_DATETIME)));
                data.setData(cur.getString(cur.getColumnIndexOrThrow(dbhelper.FIELD_DATA)));
                data.setImage(cur.getString(cur.getColumnIndexOrThrow(dbhelper.FIELD_IMAGE)));
                data.setImage_Type(cur.getString(cur.getColumnIndexOrThrow(dbhelper.FIELD_IMAGE_TYPE)));
                data.setImage_URL(cur.getString(cur.getColumnIndexOrThrow(dbhelper.FIELD_IMAGE_URL)));
                mValues.add(data);
            }while(cur.moveToNext());
        } else {
            Log.e("TAG_CUR", "no values");
        }
        cur.close();
        dbhelper.close();
        notifyDataSetChanged();
    }

    /**
     * Shares the decoded text through the system chooser, prefixed with "Easy QR Code : ". Any
     * exception is printed and swallowed, so a failure to share never reaches the caller.
     */
    private void ShareIntent(String data)
    {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String shareBody = "Easy QR Code : " + data;
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy QR code Sharing!");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            shareIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(shareIntent, "Share from"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
