/*
 * Shows a QR result passed in through intent extras and lets the user open it as a link, share its
 * text, view its stored image, or download it. initViews reads the "From" extra to choose which
 * extras to load and how the download button is labelled. Whether the result is a valid URL
 * decides if the download button shows and the text is tappable. A download passes the permission
 * check, then Download enqueues it with DownloadManager and keeps the queue id. The receiver,
 * registered between onResume and onPause, matches that id on completion, stores the local file
 * path in the record keyed by date_time, and opens the file in PdfViewerActivity.
 */
package com.mivivan.easyqrcode.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivivan.easyqrcode.DB_Helper.Global_Data;
import com.mivivan.easyqrcode.DB_Helper.SQLDB_Helper;
import com.mivivan.easyqrcode.Model.QR_Data;
import com.mivivan.easyqrcode.R;
import com.mivivan.easyqrcode.Utils.ConnectionDetector;
import com.mivivan.easyqrcode.Utils.MyProgress;
import com.mivivan.easyqrcode.styles.ButtonMontserratBold;
import com.mivivan.easyqrcode.styles.TextViewMontserratRegular;

import java.util.Random;

public class QR_Result extends AppCompatActivity {

    RelativeLayout back;
    Button view;
    ButtonMontserratBold download, share;
    TextViewMontserratRegular response;
    /**
     * date_time is also the key passed to updateRecord when a download completes, so it must be
     * set from extras first; path comes only from the "ScanSave" extras.
     */
    String date_time, result, Image_Url, path, uristring, filename;
    DownloadManager dm;
    ImageView img_result;
    /**
     * Id returned by enqueue; the completion receiver filters its query by it, so only the most
     * recently enqueued download is matched.
     */
    long queueid;
    ConnectionDetector connection;
    MyProgress myProgress;
    /**
     * Request code for the storage permission request in DownloadClickListener;
     * onRequestPermissionsResult resumes the download only for this code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Time of the last accepted download tap on the elapsedRealtime clock; later taps within 1000
     * ms of it are ignored.
     */
    private long mLastClickTime = 0;

    /**
     * One of these drawables is picked at random for img_result.
     */
    int[] photos = new int[]{R.drawable.image1, R.drawable.image2, R.drawable.image3};
    Random ran = new Random();

    AlertDialog loadimage_alertdialog;
    View popupview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_qrresult);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so a download that finishes while this screen is
        // paused is not received here and its path is not saved.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    private void initViews() {

        connection = new ConnectionDetector(QR_Result.this);
        myProgress = new MyProgress(QR_Result.this, "Downloading..");

        back = findViewById(R.id.result_back);
        view = findViewById(R.id.view);
        download = findViewById(R.id.download);
        share = findViewById(R.id.share);
        response = findViewById(R.id.response);
        img_result = findViewById(R.id.img_codescan);
        img_result.setImageResource(photos[ran.nextInt(photos.length)]);

        // Without extras the fields stay null and the button and text keep their layout defaults.
        if (getIntent().getExtras() != null) {
            try {
                img_result.setImageResource(photos[ran.nextInt(photos.length)]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "From" selects the caller: GenerateRecycleAdapter sends "ScanGenerate", "ScanSave"
            // may carry an existing file path, and "QrScanner" uses different extra keys
            // ("scanResult", "Date").
            if (getIntent().getExtras().getString("From").equalsIgnoreCase("ScanGenerate")) {
                date_time = getIntent().getExtras().getString("Date_Time");
                result = getIntent().getExtras().getString("Result");
                response.setText("Date Time: " + date_time + "\n" + "Data: " + result);
            } else if (getIntent().getExtras().getString("From").equalsIgnoreCase("ScanSave")) {
                date_time = getIntent().getExtras().getString("Date_Time");
                result = getIntent().getExtras().getString("Result");
                Image_Url = getIntent().getExtras().getString("Image_Url");
                response.setText("Date Time: " + date_time + "\n" + "Data: " + result);
                path = getIntent().getExtras().getString("Path");
                // A non-empty path means a file was downloaded before, so share is hidden and the
                // download button becomes VIEW, which DownloadClickListener treats as "open path"
                // instead of downloading again.
                if (!path.equalsIgnoreCase("")) {
                    share.setVisibility(View.GONE);
                    download.setText("VIEW");
                }
            } else if (getIntent().getExtras().getString("From").equalsIgnoreCase("QrScanner")) {
                download.setText("DOWNLOAD");
                share.setVisibility(View.VISIBLE);
                result = getIntent().getExtras().getString("scanResult");
                date_time = getIntent().getExtras().getString("Date");
                // A fresh scan shows only the raw text, without the date prefix used by the other
                // two cases.
                response.setText(result);
            }
            // Runs for every "From" value: a result that is an http address shows the download
            // button and makes the text tappable, while plain text such as "hello" hides the
            // button and leaves the text inert.
            if (URLUtil.isValidUrl(result)) {
                download.setVisibility(View.VISIBLE);
                response.setClickable(true);
            } else {
                download.setVisibility(View.GONE);
                response.setClickable(false);
            }
        }


        download.setOnClickListener(new DownloadClickListener());
        response.setOnClickListener(new ResultTextClickListener());
        share.setOnClickListener(new ShareClickListener());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches finish; only when the previous page is not "Saved" is the shared
                // Global_Data.onStart_status flag set to true first.
                if (Global_Data.previos_page.equals("Saved")) {
                    finish();
                } else {
                    Global_Data.onStart_status = true;
                    finish();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadqrimage();
            }
        });
    }

    /**
     * Shows the image at the "Image_Url" extra in a dialog, loaded by Glide with a loading
     * placeholder and a fallback image on error; closing the dialog also finishes the activity.
     */
    public void loadqrimage() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        popupview = inflater.inflate(R.layout.viewqrcode, null);
        // Not cancelable, so the close view is the only way to leave the dialog.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(popupview);
        loadimage_alertdialog = dialogBuilder.create();
        loadimage_alertdialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        loadimage_alertdialog.getWindow().setGravity(Gravity.CENTER);
        loadimage_alertdialog.show();

        ImageView imageView = popupview.findViewById(R.id.qrimageView);
        LinearLayout close = popupview.findViewById(R.id.close);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.loading);
        requestOptions.error(R.drawable.noimage);
        // Reads the extra again rather than the Image_Url field; String.valueOf turns a missing
        // extra into the string "null" instead of passing null to Glide.
        Log.d("Image_URL", String.valueOf(getIntent().getExtras().getString("Image_Url")));
        Glide.with(QR_Result.this).load(String.valueOf(getIntent().getExtras().getString("Image_Url")))
                .apply(requestOptions)
                .into(imageView);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadimage_alertdialog.dismiss();
                finish();
            }

        });
    }

    class FinishOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            finish();
            return false;
        }

    }

    class ResultTextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only a link result is clickable; a tap opens it.
            if (URLUtil.isValidUrl(result)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
            }
        }
    }


    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String shareText = "Easy QR Code : " + result;
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy QR code Sharing!");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share from"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class DownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A second tap, say 400 ms after the last accepted one, returns here without moving
            // mLastClickTime, so the 1000 ms window counts from the accepted tap.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // DownloadManager takes only http and https addresses.
            if (URLUtil.isNetworkUrl(result)) {
                try {
                    // The label set in initViews picks the action: "DOWNLOAD" fetches the URL,
                    // "VIEW" opens the stored path.
                    if (download.getText().equals("DOWNLOAD")) {
                        // Before API 23, permissions are granted at install time. From API 23 on,
                        // onRequestPermissionsResult resumes the download for this request code.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            Download(result);
                        } else {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                            } else {
                                Download(result);
                            }
                        }
                    } else if (download.getText().equals("VIEW")) {
                        Log.i("Path", "Path"+path);
                        Intent intent = new Intent(QR_Result.this, PdfViewerActivity.class);
                        intent.putExtra("Path", path);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the progress dialog and enqueues the URL; DownloadCompleteReceiver hides the progress
     * again. Offline, only a toast appears and nothing is queued.
     */
    private void Download(String url) {
        if (connection.isConnectingToInternet()) {
            myProgress.showProgress();
            // The receiver queries through this same dm, so the field has to be set by a Download
            // call before a completion is handled.
            dm = (DownloadManager) QR_Result.this.getApplication().getSystemService(DOWNLOAD_SERVICE);
            Uri Download_Uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
            // No destination is set, so DownloadManager chooses the file location, which the
            // receiver reads back from COLUMN_LOCAL_FILENAME.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            queueid = dm.enqueue(request);
        } else {
            Toast.makeText(QR_Result.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    BroadcastReceiver receiver = new DownloadCompleteReceiver();

    class DownloadCompleteReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Hidden for every broadcast that reaches this receiver, before the action or download
            // id is checked.
            myProgress.hideProgress();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                DownloadManager.Query query = new DownloadManager.Query();
                // Filtering by queueid limits the cursor to at most one row, the download enqueued
                // by this activity.
                query.setFilterById(queueid);
                Cursor c = dm.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Only a successful download is saved and opened; any other status just closes
                    // the cursor.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        uristring = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        Log.d("QR_RESULT", "path  " + uristring);
                        SQLDB_Helper sqldb_helper = new SQLDB_Helper(QR_Result.this);
                        QR_Data qr_data = new QR_Data();
                        qr_data.setImage(String.valueOf(uristring));
                        // updateRecord gets date_time as the record key and a QR_Data carrying
                        // just the local file path as its image.
                        sqldb_helper.updateRecord(date_time, qr_data);
                        Intent intent1 = new Intent(QR_Result.this, PdfViewerActivity.class);
                        intent1.putExtra("Path", String.valueOf(uristring));
                        startActivity(intent1);
                    }
                }
                c.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same branching as the back button in initViews.
        if (Global_Data.previos_page.equals("Saved")) {
            finish();
        } else {
            Global_Data.onStart_status = true;
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Download(result);
                } else {
                    Toast.makeText(QR_Result.this, "Sorry unable to continue", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Requests camera and both storage permissions under code 1234; onRequestPermissionsResult
     * does not handle that code and passes it to super.
     */
    public void calllauncherpermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                },
                1234);
    }

}
