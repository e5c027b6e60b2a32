/*
 * Shows the paper size choices inside the Settings screen's dialog and marks the one whose index
 * matches the stored "position" preference. Tapping a row saves its label and index to shared
 * preferences, updates the label on the Settings page, and dismisses that page's alertDialog. The
 * stored index is a string and is compared against String.valueOf(position); the default ""
 * matches no row, so no row is checked until a size is picked.
 */
package com.mivivan.easyqrcode.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Activity.Settings;
import com.mivivan.easyqrcode.DB_Helper.PaperSizeListItemHelper;
import com.mivivan.easyqrcode.DB_Helper.SharedPreferenceHelper;
import com.mivivan.easyqrcode.R;

import java.util.ArrayList;

public class Papersize_Adapter extends RecyclerView.Adapter<Papersize_Adapter.ViewHolder> {
    Context context;
    Settings settingspage;
    SharedPreferenceHelper sharedPreferenceHelper;

    private ArrayList<PaperSizeListItemHelper> data;

    /**
     * settingspage must already have its papersizetext view and alertDialog set up, because the
     * row click handler uses both.
     */
    public Papersize_Adapter(ArrayList<PaperSizeListItemHelper> strings, Context context, Settings settingspage) {
        this.data = strings;
        this.context = context;
        this.settingspage = settingspage;
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.papersizerow, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView papersize;
        ImageView checkbox;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            papersize = itemView.findViewById(R.id.papersizetext);
            checkbox = itemView.findViewById(R.id.papersizecheck);
            linearLayout = itemView.findViewById(R.id.papersizelinear1);

        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.papersize.setText(data.get(position).getPapersize());
        // For example, a stored position of "2" puts the checked drawable on the third row and the
        // empty drawable on every other row.
        if (sharedPreferenceHelper.getPosition().equals(String.valueOf(position))) {
            viewHolder.checkbox.setBackgroundResource(R.drawable.checked);

        } else {
            viewHolder.checkbox.setBackgroundResource(R.drawable.empty);
        }
        viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the row's displayed label with surrounding whitespace trimmed, then reads
                // it back to show on the Settings page.
                sharedPreferenceHelper.setPaperSize(viewHolder.papersize.getText().toString().trim());
                settingspage.papersizetext.setText(sharedPreferenceHelper.getpaperSize());
                // Saves the row index so the next bind of this list can mark it as checked.
                sharedPreferenceHelper.setPosition(String.valueOf(position));
                settingspage.alertDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
