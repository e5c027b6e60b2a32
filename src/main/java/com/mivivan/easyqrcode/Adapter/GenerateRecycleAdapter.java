/*
 * Binds QR_Data records to rows that show date-time and data, and gives each row three actions.
 * Tapping a row opens QR_Result with "From" set to "ScanGenerate" plus the record's date-time and
 * data. The delete view calls UnFavour on the record id, then reloads the whole list from the
 * database's "Generated" rows. The share view sends the record's image path as a file stream.
 * Refresh clears and refills the list passed to the constructor, so the caller's list changes too.
 */
package com.mivivan.easyqrcode.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Activity.QR_Result;
import com.mivivan.easyqrcode.DB_Helper.SQLDB_Helper;
import com.mivivan.easyqrcode.Model.QR_Data;
import com.mivivan.easyqrcode.R;
import com.mivivan.easyqrcode.styles.TextViewMontserratRegular;

import java.util.List;

public class GenerateRecycleAdapter extends RecyclerView.Adapter<GenerateRecycleAdapter.ViewHolder> {

    /**
     * Held by reference from the caller, not copied; Refresh_Page clears and refills this same
     * list.
     */
    private final List<QR_Data> mValues;
    private Context context;
    SQLDB_Helper dbhelper;

    /**
     * The activity serves as the context for starting activities, showing toasts and opening the
     * database.
     */
    public GenerateRecycleAdapter(List<QR_Data> items, Activity activity) {
        mValues = items;
        this.context = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Final so the click listeners capture the record bound here rather than a position that
        // may shift after a refresh.
        final QR_Data qr_data = mValues.get(position);

        holder.mdate_timeView.setText(qr_data.getDate_Time());
        holder.mContentView.setText(qr_data.getData());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QR_Result.class);
                // These extras match the "ScanGenerate" branch of QR_Result, which reads
                // "Date_Time" and "Result".
                intent.putExtra("From", "ScanGenerate");
                intent.putExtra("Date_Time", qr_data.getDate_Time());
                intent.putExtra("Result", qr_data.getData());
                context.startActivity(intent);
            }
        });
        holder.lly_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbhelper = new SQLDB_Helper(context);
                // After UnFavour the list is rebuilt from the database instead of removing one
                // item, so it shows exactly what getDataList("Generated") now returns.
                dbhelper.UnFavour(qr_data.getId());
                Refresh_Page();
            }
        });
        holder.lly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareIntent(qr_data.getImage());
            }
        });
    }

    /**
     * Rebuilds mValues from getDataList("Generated"), copying six columns per row into new QR_Data
     * objects, then closes the cursor and helper and notifies a full change. No rows leaves the
     * list empty and logs "no values".
     */
    private void Refresh_Page() {
        if (mValues.size() > 0)
            mValues.clear();
        Cursor mCursor;
        dbhelper = new SQLDB_Helper(context);
        mCursor = dbhelper.getDataList("Generated");
        if (mCursor != null && mCursor.moveToFirst()) {
            Log.d("count", mCursor.getCount() + " post rows");
            do {
                QR_Data qr_data = new QR_Data();
                qr_data.setId(mCursor.getString(mCursor.getColumnIndexOrThrow("_id")));
                qr_data.setSave_type(mCursor.getString(mCursor.getColumnIndexOrThrow("save_Type")));
                qr_data.setDate_Time(mCursor.getString(mCursor.getColumnIndexOrThrow("Date_Time")));
                qr_data.setData(mCursor.getString(mCursor.getColumnIndexOrThrow("Data")));
                qr_data.setImage(mCursor.getString(mCursor.getColumnIndexOrThrow("Image")));
                qr_data.setImage_Type(mCursor.getString(mCursor.getColumnIndexOrThrow("Image_Type")));
                mValues.add(qr_data);
            } while (mCursor.moveToNext());

        } else {
            Log.e("TAG_CUR", "no values");
        }
        mCursor.close();
        dbhelper.close();
        // A delete can change rows anywhere in the list, so a full data-set change is signalled.
        notifyDataSetChanged();
    }

    private void ShareIntent(String location) {
        try {
            if (location.equalsIgnoreCase("")) {
                Toast.makeText(context, "Unable to find the QRCode Generated", Toast.LENGTH_SHORT).show();
                Uri myUri = Uri.parse("file://" + location);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // activity.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Code Track Sharing");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi,Hello.. Check out the QRCode which is selected to share !!!!");
                shareIntent.setType("image/jpeg");
                context.startActivity(Intent.createChooser(shareIntent, "Share from"));
            } else {
                Uri myUri = Uri.parse("file://" + location);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Code Track Sharing");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi,Hello.. Check out the QRCode which is selected to share !!!!");
                shareIntent.setType("image/jpeg");
                context.startActivity(Intent.createChooser(shareIntent, "Share from"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        /**
         * Filled in onBindViewHolder from getDate_Time and getData.
         */
        public final TextViewMontserratRegular mdate_timeView, mContentView;
        public final ImageView img_delete, img_share;
        /**
         * Only the two layouts get click listeners; the two image views are looked up but not used
         * in this adapter.
         */
        public final LinearLayout lly_delete, lly_share;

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
            // Appends the row's data text so a logged holder shows which record it holds.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
