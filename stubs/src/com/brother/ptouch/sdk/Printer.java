/*
 * Stand-in for the label printer maker's SDK (the printer is a device, not rebuilt here). It
 * prints nothing: it logs what it would print, under the tag "Printer", and answers
 * ERROR_NO_IMAGE when it is given no image.
 */
package com.brother.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.util.Log;

public class Printer {

    private static final String TAG = "Printer";

    private PrinterInfo printerInfo = new PrinterInfo();
    private BluetoothAdapter bluetoothAdapter;

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }

    public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public boolean startCommunication() {
        Log.i(TAG, "connect " + printerInfo.port + " " + address());
        return true;
    }

    public PrinterStatus printImage(Bitmap image) {
        PrinterStatus status = new PrinterStatus();
        if (image == null) {
            Log.e(TAG, "no image to print");
            status.errorCode = PrinterInfo.ErrorCode.ERROR_NO_IMAGE;
            return status;
        }
        Log.i(TAG, "print model=" + printerInfo.printerModel + " port=" + printerInfo.port
                + " address=" + address() + " copies=" + printerInfo.numberOfCopies
                + " label=" + printerInfo.labelNameIndex + " orientation=" + printerInfo.orientation
                + " image=" + image.getWidth() + "x" + image.getHeight());
        return status;
    }

    public boolean endCommunication() {
        Log.i(TAG, "disconnect");
        return true;
    }

    private String address() {
        return printerInfo.port == PrinterInfo.Port.BLUETOOTH ? printerInfo.macAddress : printerInfo.ipAddress;
    }
}
