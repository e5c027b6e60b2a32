/*
 * Turns each page of the file at the "Path" extra into a bitmap as wide as the display and appends
 * it, in page order, as an ImageView to the pages layout. The file descriptor and renderer share
 * one try-with-resources, so both close after the loop or on failure. Any exception, including the
 * NullPointerException that new File throws for a missing extra, is logged, shown as a toast and
 * ends the screen.
 */
package com.mivivan.easyqrcode.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.easyqrcode.R;

import java.io.File;

/**
 * Shows the pages of the document named by the "Path" extra, one image per page, with the
 * platform's PdfRenderer. A file that can't be opened gives a toast and closes the screen.
 */
public class PdfViewerActivity extends AppCompatActivity {

    LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        pages = findViewById(R.id.pages);
        String path = getIntent().getStringExtra("Path");
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Height keeps the page's aspect ratio in whole pixels: a 612×792 page on a
                // 1080-pixel-wide display gives 1080 * 792 / 612 = 1397.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows one open page at a time, so openPage for the next page throws
                // if this one stays open.
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
        } catch (Exception e) {
            Log.e("PdfViewer", "can't open " + path, e);
            Toast.makeText(this, "Unable to open the document", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
