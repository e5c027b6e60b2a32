package com.mivivan.easyqrcode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.mivivan.easyqrcode.Activity.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** What the tests do as a user would: hold a code before the camera, wait for the screen. */
final class Screens {

    private Screens() {
    }

    /** The scanner view that the activity shows now. */
    static ZXingScannerView scanner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ZXingScannerView) content.getChildAt(0);
    }

    /** Shows the scanner's camera one preview frame (640x480 NV21) holding a QR code of the text. */
    static void showCode(Activity activity, String text) throws Exception {
        Field field = ZXingScannerView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner(activity));
        int width = 640, height = 480;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while other threads (network, printer) work. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Joins a Wi-Fi network (a saved one) whose gateway is the given address, as DhcpInfo packs it. */
    static void joinWifi(String ssid, int gateway) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = ssid;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(wifi.addNetwork(network));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Answers the settings' password gate. */
    static void enterPassword(Settings settings, String password) {
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.password)).setText(password);
        gate.findViewById(R.id.yes).performClick();
        idle();
    }

    /** Taps a settings row, then the choice with this id in the popup it opens. */
    static void choose(Settings settings, int row, int choice) {
        settings.findViewById(row).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }

    /** Taps the printer row, answers NO (no system settings first) and returns the list of printers shown. */
    static ListView printerList(Settings settings, int list) {
        settings.findViewById(R.id.choosedprinterlinear).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(list);
    }
}
