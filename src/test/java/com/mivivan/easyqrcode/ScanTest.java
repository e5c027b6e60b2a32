/*
 * Feeds codes to QRScanner and checks what follows. A card URL on the events host shows a
 * progress, then a print prompt with the holder's name; it stores the scan with its card image URL
 * and, after Yes, reports the scan to the server's log. Other codes end in a toast or a closed
 * progress. Before each test the shared onStart_status flag is reset, ANDROID_ID is set, and the
 * camera and tone preferences are written before the activity is built.
 */
package com.mivivan.easyqrcode;

import static com.mivivan.easyqrcode.Screens.scanner;
import static com.mivivan.easyqrcode.Screens.showCode;
import static com.mivivan.easyqrcode.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.mivivan.easyqrcode.Activity.QRScanner;
import com.mivivan.easyqrcode.DB_Helper.Global_Data;
import com.mivivan.easyqrcode.DB_Helper.SQLDB_Helper;
import com.mivivan.easyqrcode.DB_Helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Jobs 2 and 3 through the scanner stand-in and the events server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    static final String CARD_URL = "https://events.example/admin/id-card-print-ind.php?id=";
    /**
     * The events server appends its reports here; serverLog reads the file and waitFor polls until
     * the expected line shows up.
     */
    static final Path SERVER_LOG = Paths.get("stubs/events-server/server.log");

    ActivityController<QRScanner> controller;
    QRScanner activity;

    @Before
    public void startWithBackCamera() {
        Context context = RuntimeEnvironment.getApplication();
        Global_Data.onStart_status = false;
        // Gives the deviceID= in the report a known value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "scan-test-device");
        new SharedPreferenceHelper(context).setCameraToneStatus("2", "0");
        controller = Robolectric.buildActivity(QRScanner.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void cardScanIsStoredPromptedAndReported() throws Exception {
        ZXingScannerView first = scanner(activity);
        showCode(activity, CARD_URL + "1002");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        waitFor("the print prompt", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Tom Becker", ((TextView) prompt.findViewById(R.id.douwantprintclient_name)).getText().toString());
        // The scan is stored before any answer to the prompt, with the card image URL from the
        // reply in Image_Url.
        try (Cursor stored = new SQLDB_Helper(activity).getDataList("Scanned")) {
            assertTrue(stored.moveToFirst());
            assertEquals(CARD_URL + "1002", stored.getString(stored.getColumnIndexOrThrow("Data")));
            assertEquals("https://events.example/cards/1002.png", stored.getString(stored.getColumnIndexOrThrow("Image_Url")));
        }

        prompt.findViewById(R.id.douwantprintyes).performClick();
        // No printer options are stored in this test, so Yes ends at this toast and scanning
        // restarts.
        assertEquals("Something missing in printer settings", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, scanner(activity));
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // The report carries the scanned id, the device id, ostype=1 and today's date formatted
        // dd-MMM-yyyy in the default locale.
        String report = "report UserId=1002 deviceID=scan-test-device ostype=1 Datetime=" + today;
        waitFor("the print report at the server", () -> serverLog().contains(report));
    }

    @Test
    public void scansThatAreNoKnownCardAreTurnedAway() throws Exception {
        ZXingScannerView first = scanner(activity);
        // Same path on another host: turned away with a toast and a new scanner view.
        showCode(activity, "https://example.org/admin/id-card-print-ind.php?id=1002");
        assertEquals("Something went wrong, Please contact admin", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, scanner(activity));

        ZXingScannerView second = scanner(activity);
        // Counted before the request; the same count afterwards shows the scan reused the screen's
        // Volley threads instead of starting another queue.
        int volleyThreads = volleyThreads();
        showCode(activity, CARD_URL + "9999");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the progress to close", () -> !progress.isShowing());
        // The closed progress is still the latest dialog, so no prompt appeared for the unknown id
        // 9999, and nothing was stored.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertNotSame(second, scanner(activity));
        assertEquals("one request queue a screen", volleyThreads, volleyThreads());
        try (Cursor stored = new SQLDB_Helper(activity).getDataList("Scanned")) {
            assertEquals(0, stored.getCount());
        }

        // After the activity is paused, stopped and resumed, a blank code still gets the Scanning
        // Failed toast.
        controller.pause().stop().restart().resume();
        showCode(activity, " ");
        assertEquals("Scanning Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void repliesThatAreNoCardCloseTheProgressAndScanAgain() throws Exception {
        Response.Listener<String> reply = null;
        // Tries QRScanner$1, $2 and so on until it finds an anonymous class that implements
        // Response.Listener and is declared in loaddata; if none turns up, Class.forName throws
        // ClassNotFoundException and the test fails.
        for (int i = 1; reply == null; i++) {
            Class<?> type = Class.forName(QRScanner.class.getName() + "$" + i, true, QRScanner.class.getClassLoader());
            if (Response.Listener.class.isAssignableFrom(type) && type.getEnclosingMethod().getName().equals("loaddata")) {
                Constructor<?> make = type.getDeclaredConstructors()[0];
                make.setAccessible(true);
                // The constructor takes the enclosing QRScanner, so the listener acts on this
                // test's activity.
                reply = (Response.Listener<String>) make.newInstance(activity);
            }
        }
        String image = "https://events.example/cards/1001.png";
        // Each body is turned away: empty, no ?, a ? with no name, and a name without the closing
        // ~. Only the full form image URL + "?" + name + "~" gives a prompt, as checked after the
        // loop, where the name between ? and ~ is shown.
        for (String body : new String[]{"", "no card", image + "?", image + "?Asha Raman"}) {
            ZXingScannerView before = scanner(activity);
            activity.callprogress();
            Dialog progress = ShadowDialog.getLatestDialog();
            reply.onResponse(body);
            assertFalse(body, progress.isShowing());
            assertNotSame(body, before, scanner(activity));
        }

        activity.callprogress();
        reply.onResponse(image + "?Asha Raman~");
        waitFor("the print prompt", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Asha Raman", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.douwantprintclient_name)).getText().toString());
    }

    @Test
    public void onlyTheCardEndpointIsACardUrl() throws Exception {
        Method isCardUrl = QRScanner.class.getDeclaredMethod("isCardUrl", String.class);
        isCardUrl.setAccessible(true);
        // Scheme and host match in any case and the query may be absent, but http, an explicit
        // port, user info, another path, a path in another case and another host are all rejected.
        assertEquals(true, isCardUrl.invoke(null, "HTTPS://Events.EXAMPLE/admin/id-card-print-ind.php?id=7"));
        assertEquals(true, isCardUrl.invoke(null, "https://events.example/admin/id-card-print-ind.php"));
        assertEquals(false, isCardUrl.invoke(null, "http://events.example/admin/id-card-print-ind.php?id=7"));
        assertEquals(false, isCardUrl.invoke(null, "https://events.example:443/admin/id-card-print-ind.php?id=7"));
        assertEquals(false, isCardUrl.invoke(null, "https://staff@events.example/admin/id-card-print-ind.php?id=7"));
        assertEquals(false, isCardUrl.invoke(null, "https://events.example/admin/id-card-print-ind-res.php?id=7"));
        assertEquals(false, isCardUrl.invoke(null, "https://events.example/Admin/id-card-print-ind.php?id=7"));
        assertEquals(false, isCardUrl.invoke(null, "https://events.example.org/admin/id-card-print-ind.php"));
        assertFalse((Boolean) isCardUrl.invoke(null, "not a url"));
    }

    static int volleyThreads() {
        // Counts live NetworkDispatcher threads across the whole JVM; each Volley request queue
        // starts its own.
        return (int) Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /**
     * A missing or unreadable log reads as empty, so waitFor keeps polling instead of failing at
     * once.
     */
    static String serverLog() {
        try {
            return Files.readString(SERVER_LOG);
        } catch (Exception e) {
            return "";
        }
    }
}
