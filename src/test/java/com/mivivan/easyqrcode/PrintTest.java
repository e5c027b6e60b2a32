/*
 * Checks QRScanner's printing by reading the last "Printer" log line that starts with "print ",
 * which spells out model, port, address, copies, label, orientation and image size, along with
 * toasts and whether a new scanner view was made. The first test sets every option through the
 * Settings screens and prints a scanned card. The second writes the options to
 * SharedPreferenceHelper and calls the private brotherprint by reflection through Wi-Fi off, the
 * wrong network, Bluetooth declined and granted, and a missing card image.
 */
package com.mivivan.easyqrcode;

import static com.mivivan.easyqrcode.Screens.choose;
import static com.mivivan.easyqrcode.Screens.idle;
import static com.mivivan.easyqrcode.Screens.joinWifi;
import static com.mivivan.easyqrcode.Screens.printerList;
import static com.mivivan.easyqrcode.Screens.scanner;
import static com.mivivan.easyqrcode.Screens.showCode;
import static com.mivivan.easyqrcode.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.mivivan.easyqrcode.Activity.QRScanner;
import com.mivivan.easyqrcode.Activity.Settings;
import com.mivivan.easyqrcode.DB_Helper.Global_Data;
import com.mivivan.easyqrcode.DB_Helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Job 4: printing on the printer stand-in, which logs what it prints under the tag "Printer". */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    @Before
    public void scannerStartsAfresh() {
        // onStart_status is a static field, so a value left by one test would otherwise reach the
        // next test's QRScanner.
        Global_Data.onStart_status = false;
    }

    @After
    public void tearDown() {
        // Glide holds a process-wide instance; tearing it down keeps one test's requests and
        // caches out of the next.
        Glide.tearDown();
    }

    @Test
    public void cardPrintsOnTheNetworkPrinterChosenInSettings() throws Exception {
        joinWifi("\"EventPrinters\"", SettingsTest.GATEWAY);
        Settings settings = SettingsTest.openUnlocked();
        settings.findViewById(R.id.frontcamera).performClick();
        choose(settings, R.id.printermodellinear, R.id.ql820nwblinear);
        choose(settings, R.id.portlinear, R.id.net);
        // Picks the first network printer in the list; the print line asserted below carries its
        // address.
        printerList(settings, R.id.netdeviceList).performItemClick(null, 0, 0);
        choose(settings, R.id.orientationlinear, R.id.portrait);
        settings.findViewById(R.id.numberofcopieslinear).performClick();
        idle();
        Dialog copies = ShadowDialog.getLatestDialog();
        ((EditText) copies.findViewById(R.id.numberofcopiestext)).setText("2");
        copies.findViewById(R.id.numberofcopiesyes).performClick();
        // Adapter position 4 of the paper sizes is what shows up as label=4 in the expected print
        // line.
        SettingsTest.paperSizes(settings).findViewHolderForAdapterPosition(4).itemView.performClick();
        settings.findViewById(R.id.setting_back).performClick();

        QRScanner activity = Robolectric.buildActivity(QRScanner.class).setup().get();
        showCode(activity, ScanTest.CARD_URL + "1001");
        waitFor("the print prompt", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertNotNull("the prompt waits for the card image", cardImage(activity));
        // Kept to compare by identity: after printing, QRScanner holds a different scanner view,
        // which these tests take as scanning having started again.
        ZXingScannerView before = scanner(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.douwantprintyes).performClick();
        // The Yes click leaves the printing progress as the latest dialog; the cast fails if any
        // other dialog is on top.
        ProgressDialog printing = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the print to end", () -> !printing.isShowing());

        // copies=2 and label=4 come from the choices above, and image=300x190 is the size of the
        // card image loaded for the prompt.
        assertEquals("print model=QL_820NWB port=NET address=192.0.2.1 copies=2 label=4 orientation=PORTRAIT image=300x190",
                lastPrint());
        assertNotSame(before, scanner(activity));
    }

    @Test
    public void printingFollowsThePortTheRadiosAndThePrinter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(context);
        prefs.setPrinterModel("QL_1110NWB");
        prefs.setPrinterOrientation("LANDSCAPE");
        prefs.setPaperSize("W62");
        prefs.setPrinterPort("NET");
        prefs.setIpaddress("192.0.2.1");
        QRScanner activity = Robolectric.buildActivity(QRScanner.class).setup().get();

        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        print(activity);
        assertEquals("Please turn on WIFI!", ShadowToast.getTextOfLatestToast());
        // A different SSID, so the NET print is refused with the network toast, and the refusal
        // also replaces the scanner view.
        joinWifi("\"Elsewhere\"", 0x020200C0);
        ZXingScannerView before = scanner(activity);
        print(activity);
        assertEquals("Please connect Brother printer network!", ShadowToast.getTextOfLatestToast());
        assertNotSame(before, scanner(activity));

        // Bluetooth off: the enable request first; declined, scanning starts again
        prefs.setPrinterPort("BLUETOOTH");
        // With its leading space, this address still appears in the print line below without the
        // space, so it is trimmed before printing.
        prefs.setMacaddress(" 00:11:22:33:44:55");
        // The card image is set to a 30×19 bitmap, which reappears in the print line as
        // image=30x19.
        setCardImage(activity, Bitmap.createBitmap(30, 19, Bitmap.Config.ARGB_8888));
        print(activity);
        // With Bluetooth off, print starts the system enable request for a result instead of
        // printing.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        before = scanner(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotSame(before, scanner(activity));

        // granted, the print goes ahead; no copy count prints 1
        print(activity);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitForPrint(activity);
        // label=15 is what paper size W62 gives on this model, and orientation follows the
        // LANDSCAPE preference.
        assertEquals("print model=QL_1110NWB port=BLUETOOTH address=00:11:22:33:44:55 copies=1 label=15 orientation=LANDSCAPE image=30x19",
                lastPrint());
        assertEquals("1", prefs.getNumberofCopies());

        // Bluetooth on: prints at once; a printer error adds a toast
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        setCardImage(activity, null);
        print(activity);
        waitForPrint(activity);
        assertEquals("Something went wrong, Please check printer settings!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * brotherprint is private and takes no arguments, so it is reached by reflection; anything it
     * throws arrives wrapped in InvocationTargetException.
     */
    static void print(QRScanner activity) throws Exception {
        Method brotherprint = QRScanner.class.getDeclaredMethod("brotherprint");
        brotherprint.setAccessible(true);
        brotherprint.invoke(activity);
        idle();
    }

    /**
     * Takes the latest dialog as the printing progress and polls until it closes; the cast fails
     * if another dialog is on top.
     */
    static void waitForPrint(QRScanner activity) throws InterruptedException {
        ProgressDialog printing = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the print to end", () -> !printing.isShowing());
    }

    /**
     * Keeps the last matching message, so earlier prints in the same test are passed over; returns
     * null when nothing was printed.
     */
    static String lastPrint() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Printer")) {
            if (item.msg.startsWith("print ")) {
                last = item.msg;
            }
        }
        return last;
    }

    /**
     * An access failure becomes an AssertionError, so callers need no throws clause.
     */
    static Bitmap cardImage(QRScanner activity) {
        try {
            return (Bitmap) imageField().get(activity);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void setCardImage(QRScanner activity, Bitmap image) throws Exception {
        imageField().set(activity, image);
    }

    /**
     * Looked up on each call and opened with setAccessible; a renamed or missing field fails the
     * test with an AssertionError.
     */
    static Field imageField() {
        try {
            Field field = QRScanner.class.getDeclaredField("Imagetoprint");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
