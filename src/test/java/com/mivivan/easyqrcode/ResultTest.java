/*
 * Tests the saved-scans list, the result screen, downloads and the PDF viewer under Robolectric.
 * store writes a QR_Data row through SQLDB_Helper with an empty Image, and openSavedScans reaches
 * SaveActivity through the Settings files row. rows lays the list out so view holders exist, and
 * openResult taps a row and builds the QR_Result it started. The tests check started intents,
 * dialogs, toasts and database rows; only the generated-records test builds its own adapter, over
 * a list it can inspect.
 */
package com.mivivan.easyqrcode;

import static com.mivivan.easyqrcode.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Activity.PdfViewerActivity;
import com.mivivan.easyqrcode.Activity.QR_Result;
import com.mivivan.easyqrcode.Activity.SaveActivity;
import com.mivivan.easyqrcode.Activity.Settings;
import com.mivivan.easyqrcode.Adapter.GenerateRecycleAdapter;
import com.mivivan.easyqrcode.DB_Helper.SQLDB_Helper;
import com.mivivan.easyqrcode.Model.QR_Data;
import com.mivivan.easyqrcode.Utils.FileDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 to 12: saved scans, the result screen, its download and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * Scan data for the download test: a result with this value shows the download button, while
     * plain text does not, as asserted below.
     */
    static final String DOC_URL = "https://events.example/docs/programme.pdf";

    /**
     * Image is left empty, the state of a record whose result was never downloaded; the download
     * test later finds the local file name there. Image_Type and Image_URL are the same for every
     * stored record.
     */
    static QR_Data store(String type, String dateTime, String data) {
        QR_Data record = new QR_Data();
        record.setSave_type(type);
        record.setDate_Time(dateTime);
        record.setData(data);
        record.setImage("");
        record.setImage_Type("QR_CODE");
        record.setImage_URL("https://events.example/cards/1001.png");
        new SQLDB_Helper(RuntimeEnvironment.getApplication()).InsertData(record);
        return record;
    }

    /** Settings' files row, as a user opens the saved scans. */
    static ActivityController<SaveActivity> openSavedScans() {
        Settings settings = SettingsTest.openUnlocked();
        settings.findViewById(R.id.filelinear).performClick();
        return Robolectric.buildActivity(SaveActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    /**
     * findViewHolderForAdapterPosition only returns holders the layout has bound, so the list is
     * measured and laid out at 320×470 first. A position outside that area gives null, and row
     * then throws NullPointerException.
     */
    static RecyclerView rows(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.savedlist);
        rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 320, 470);
        return rows;
    }

    static View row(Activity activity, int position) {
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a saved scan and opens the result screen it starts, past its one-second tap guard. */
    static QR_Result openResult(SaveActivity saved, int position) {
        row(saved, position).performClick();
        QR_Result result = Robolectric.buildActivity(QR_Result.class, shadowOf(saved).getNextStartedActivity()).setup().get();
        // Two seconds of main-looper time is more than the guard needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return result;
    }

    @Test
    public void savedScansOpenAndAreDeletedAfterTheConfirm() {
        store("Scanned", "17:December:2026 10:00:00 AM", "first scan");
        store("Scanned", "17:December:2026 10:05:00 AM", "second scan");
        store("Generated", "17:December:2026 11:00:00 AM", "not a scan");
        SaveActivity saved = openSavedScans().get();
        // Three records are stored, but only the two of type Scanned are listed.
        assertEquals(2, rows(saved).getAdapter().getItemCount());

        row(saved, 1).findViewById(R.id.lly_delete).performClick();
        idle();
        // btnclose dismisses without deleting, so the count stays 2; btn_retry then confirms, and
        // one row is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnclose).performClick();
        assertEquals(2, rows(saved).getAdapter().getItemCount());
        row(saved, 1).findViewById(R.id.lly_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry).performClick();
        assertEquals(1, rows(saved).getAdapter().getItemCount());

        // After row 1 is removed, the remaining row 0 holds first scan.
        row(saved, 0).findViewById(R.id.lly_share).performClick();
        // The share starts a chooser, and the plain-text intent rides in its EXTRA_INTENT.
        Intent shared = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        assertEquals("Easy QR Code : first scan", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The record's Image is empty, so nothing is attached as a stream.
        assertNull("no file to share", shared.getExtras().get(Intent.EXTRA_STREAM));

        row(saved, 0).performClick();
        Intent opened = shadowOf(saved).getNextStartedActivity();
        assertEquals(QR_Result.class.getName(), opened.getComponent().getClassName());
        // From=ScanSave marks a result opened from the saved scans; the generated-records test
        // expects ScanGenerate instead.
        assertEquals("ScanSave", opened.getStringExtra("From"));
        assertEquals("first scan", opened.getStringExtra("Result"));
        assertEquals("https://events.example/cards/1001.png", opened.getStringExtra("Image_Url"));
    }

    @Test
    public void downloadCompletesIntoTheRecordAndOpensInTheViewer() throws Exception {
        QR_Data record = store("Scanned", "17:December:2026 10:00:00 AM", DOC_URL);
        ActivityController<SaveActivity> savedScans = openSavedScans();
        QR_Result result = openResult(savedScans.get(), 0);
        Button download = result.findViewById(R.id.download);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // The tap first asks for storage permission; the grant is then delivered by hand with
        // request code 1, and the downloading dialog appears.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(result).getLastRequestedPermission().requestedPermissions[0]);
        result.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        // A second QR_Result for the same intent is only created, not resumed; the intents started
        // so far are then cleared, so the next one read comes from the completion.
        Robolectric.buildActivity(QR_Result.class, result.getIntent()).create();
        shadowOf(result).clearNextStartedActivities();
        DownloadManager downloads = (DownloadManager) result.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request was enqueued, for the document URL.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(DOC_URL, shadowOf(request).getUri().toString());
        // Marking the request successful lets the DownloadManager query report its local file
        // name.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        String localFile;
        try (Cursor done = downloads.query(new DownloadManager.Query().setFilterById(0))) {
            done.moveToFirst();
            localFile = done.getString(done.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        // The completion broadcast is sent with no download id extra.
        result.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();

        // After the broadcast, the progress closes, the viewer starts exactly once with the local
        // file as Path, and the stored record's Image column holds that file.
        assertFalse("its own progress closes", downloading.isShowing());
        Intent viewer = shadowOf(result).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(localFile, viewer.getStringExtra("Path"));
        assertNull("the viewer opens once", shadowOf(result).getNextStartedActivity());
        try (Cursor stored = new SQLDB_Helper(result).getDataList("Scanned")) {
            stored.moveToFirst();
            assertEquals(localFile, stored.getString(stored.getColumnIndexOrThrow("Image")));
        }

        // Cycling SaveActivity back to resume makes its adapter reload the records, which now
        // carry the file, so the result opens with VIEW.
        savedScans.pause().stop().restart().start().resume();
        QR_Result again = openResult(savedScans.get(), 0);
        Button view = again.findViewById(R.id.download);
        assertEquals("VIEW", view.getText().toString());
        view.performClick();
        // VIEW starts the viewer with the stored path.
        assertEquals(localFile, shadowOf(again).getNextStartedActivity().getStringExtra("Path"));

        // offline, a download is not even asked for
        shadowOf((ConnectivityManager) result.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A fresh screen after the network is removed; the permission is granted beforehand, so
        // the tap goes on to the connection check.
        QR_Result offline = Robolectric.buildActivity(QR_Result.class, result.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(offline.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offline.findViewById(R.id.download).performClick();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkResultOpensOnTapAndPlainTextStaysPut() {
        store("Scanned", "17:December:2026 10:00:00 AM", DOC_URL);
        store("Scanned", "17:December:2026 10:05:00 AM", "plain words");
        SaveActivity saved = openSavedScans().get();

        QR_Result link = openResult(saved, 0);
        // The response text opens the link with ACTION_VIEW; for plain text the download button is
        // gone and the tap starts nothing.
        link.findViewById(R.id.response).performClick();
        Intent opened = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(DOC_URL, opened.getDataString());

        QR_Result text = openResult(saved, 1);
        assertEquals(View.GONE, text.findViewById(R.id.download).getVisibility());
        text.findViewById(R.id.response).performClick();
        assertNull(shadowOf(text).getNextStartedActivity());
    }

    @Test
    public void viewerClosesWithAToastWhenItCannotOpenTheDocument() throws Exception {
        // Robolectric's PdfRenderer can't open a file (ParcelFileDescriptor.detachFd), so a real
        // PDF takes this path here too.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "programme.pdf");
        // Writes a minimal file with a PDF header and end-of-file marker.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, new Intent().putExtra("Path", pdf.getPath())).setup().get();
        // The toast and the finishing come from the catch branch in PdfViewerActivity's onCreate.
        assertEquals("Unable to open the document", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void generatedRecordsOpenShareAndDeleteByReloading() {
        store("Generated", "17:December:2026 11:00:00 AM", "made here");
        store("Generated", "17:December:2026 11:05:00 AM", "made later");
        // The SaveActivity only hosts the list here; its own adapter is replaced below.
        SaveActivity host = Robolectric.buildActivity(SaveActivity.class).setup().get();
        List<QR_Data> records = new ArrayList<>();
        // Records are read from the Generated rows by hand, with id, date, data and image, in
        // cursor order.
        try (Cursor cur = new SQLDB_Helper(host).getDataList("Generated")) {
            while (cur.moveToNext()) {
                QR_Data record = new QR_Data();
                record.setId(cur.getString(cur.getColumnIndexOrThrow("_id")));
                record.setDate_Time(cur.getString(cur.getColumnIndexOrThrow("Date_Time")));
                record.setData(cur.getString(cur.getColumnIndexOrThrow("Data")));
                record.setImage(cur.getString(cur.getColumnIndexOrThrow("Image")));
                records.add(record);
            }
        }
        RecyclerView list = host.findViewById(R.id.savedlist);
        list.setAdapter(new GenerateRecycleAdapter(records, host));

        row(host, 0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("ScanGenerate", opened.getStringExtra("From"));
        assertEquals("made here", opened.getStringExtra("Result"));
        row(host, 1).findViewById(R.id.lly_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
        row(host, 0).findViewById(R.id.lly_delete).performClick();
        // Deleting row 0 removes it from the same list handed to the adapter, leaving made later.
        assertEquals(1, records.size());
        assertEquals("made later", records.get(0).getData());
    }

    @Test
    public void fileDownloaderWritesTheBodyOfAUrl() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png");
        // Downloads the URL into the file; the bytes must equal stubs/events-server/cards/1003.png
        // exactly.
        FileDownloader.downloadFile("https://events.example/cards/1003.png", file);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/events-server/cards/1003.png")), Files.readAllBytes(file.toPath()));
    }
}
