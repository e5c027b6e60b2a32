/*
 * Scans a QR code with the camera and, when its text is the expected card-print URL, fetches that
 * URL, stores the scan locally, loads the card image the response names and offers to print it on
 * a label printer over network or Bluetooth. Control runs from handleResult through loaddata's
 * Volley request and a Glide load to the print prompt, and on "yes" through brotherprint to a
 * background PrinterThread, while senddata reports the card id, device id and timestamp. The steps
 * pass data through instance fields and the static URL_DATA and API_DATA, so each step reads what
 * the one before it wrote. Most outcomes end in QrScanner, which rebuilds the view to scan again.
 */
package com.mivivan.easyqrcode.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.Result;
import com.mivivan.easyqrcode.DB_Helper.Global_Data;
import com.mivivan.easyqrcode.DB_Helper.SQLDB_Helper;
import com.mivivan.easyqrcode.DB_Helper.SharedPreferenceHelper;
import com.mivivan.easyqrcode.Model.QR_Data;
import com.mivivan.easyqrcode.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    SQLDB_Helper datahelper;
    /**
     * One record reused for every scan; handleResult and loaddata overwrite its fields before
     * InsertData stores it.
     */
    QR_Data qrdata;
    /**
     * Static, so it holds the last scanned text across instances; handleResult writes it and
     * loaddata reads it.
     */
    static String URL_DATA = "";
    static final String API_BASE = "https://events.example/admin/id-card-print-ind-res.php";
    /**
     * Starts as the bare endpoint and is rebuilt for each card in loaddata; senddata sends
     * whatever was built last.
     */
    static String API_DATA = API_BASE;
    public ZXingScannerView mScannerView;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * imageurl, clientname and id are parsed from the fetch response; date is built in
     * handleResult.
     */
    String imageurl = "";
    String clientname = "";
    String id = "";
    String device_id = "";
    String date = "";
    String time = "";
    BluetoothAdapter bluetoothAdapter;
    /**
     * progressDialog covers the fetch in loaddata and printprogressDialog covers printing; each is
     * a new dialog per use.
     */
    ProgressDialog printprogressDialog, progressDialog;
    /**
     * Gateway address of the current Wi-Fi network, compared in brotherprint with the saved
     * printer IP.
     */
    String ip;
    AlertDialog alertDialog1;
    View douwantprintview;


    Printer printer;
    PrinterInfo printerInfo;
    PrinterStatus printerStatus;
    /**
     * Set by the Glide callbacks and read by PrinterThread; it is null after a failed image load.
     */
    Bitmap Imagetoprint;
    // One queue for this screen's requests, stopped when the screen is destroyed.
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        qrdata = new QR_Data();
        datahelper = new SQLDB_Helper(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Sent as the deviceID parameter of API_DATA.
        device_id=android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        requestQueue = Volley.newRequestQueue(this);

        QrScanner();
        openOptionsMenu();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.close();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.settings) {
            Intent i = new Intent(this, Settings.class);
            startActivity(i);
        }

        return true;
    }


    /**
     * A new scanner view replaces the content view on each call, so scanning resumes only through
     * this method. A camera status of "1" or "0" is passed to startCamera as the camera id; any
     * other value leaves the camera unstarted.
     */
    public void QrScanner() {
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        mScannerView.setResultHandler(this);
        if (sharedPreferenceHelper.getcameraStatus().equals("1")) {
            mScannerView.startCamera(1);
        } else if (sharedPreferenceHelper.getcameraStatus().equals("0")) {
            mScannerView.startCamera(0);
        }
    }


    public void ringtone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Setting the flag makes onStart rebuild the scanner when the screen comes back, for
        // example after Settings.
        mScannerView.stopCamera();
        Global_Data.onStart_status = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatchers, which also serve senddata's report.
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void handleResult(Result result) {


        // date ends up as day-month-year followed directly by the time with no separator, in the
        // form dd-MMM-yyyyHH:mm:ss; it goes unchanged into the Datetime parameter of API_DATA.
        time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        date = date + time;

        try {
            Log.e("handler", "SCAN TIME" + result.getRawBytes());
            Log.e("handler", result.getBarcodeFormat().toString());

            if (sharedPreferenceHelper.getVibration().equals("1")) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(400);
            }
            if (sharedPreferenceHelper.gettoneStatus().equals("1")) {
                ringtone();
            }


            // A separate, longer timestamp kept only in the stored record, not sent to the server.
            final String dateTimeString = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a").format(Calendar.getInstance().getTime());

            // A blank result only shows a toast and scans again; nothing is fetched or stored.
            if (result.getText().trim().equalsIgnoreCase("")) {

                Toast.makeText(QRScanner.this, "Scanning Failed", Toast.LENGTH_SHORT).show();
                QrScanner();

            } else {
                // The record is filled before the fetch; the image URL is added in loaddata and
                // the image type is the barcode format name.
                qrdata.setSave_type("Scanned");
                qrdata.setDate_Time(dateTimeString);
                qrdata.setData(result.getText().trim());
                URL_DATA = result.getText().trim();
                qrdata.setImage("");
                qrdata.setImage_Type(result.getBarcodeFormat().toString());
                // The progress dialog must exist before loaddata, since the paths in loaddata and
                // in its callbacks cancel it.
                callprogress();
                loaddata();
                Log.d("CODEQR", result.getText().trim());
                Global_Data.previos_page = "Scanner";
            }


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Global_Data.onStart_status) {
            QrScanner();
        }
    }




    /**
     * Sends a GET to the current API_DATA; the response is only logged and an error is only
     * printed, with no retry.
     */
    private void senddata() {
        Log.d("API_DATA", API_DATA);
        StringRequest request = new StringRequest(Request.Method.GET, API_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("apiresponse", s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();

            }
        });
        requestQueue.add(request);
    }

    /**
     * Only a non-empty URL_DATA that passes isCardUrl is fetched. The response is split on "?"
     * into image URL and a client/id part, then that part is split on "~". Each malformed case
     * cancels the progress dialog and restarts scanning. A complete response leads to the Glide
     * load and the print prompt.
     */
    public void loaddata() {
        if (!URL_DATA.equals("")) {

            if (isCardUrl(URL_DATA)) {
                Log.d("request_url", URL_DATA);
                StringRequest request = new StringRequest(Request.Method.GET, URL_DATA, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("RESPONSE", s);
                        if (!s.equals("")) {

                            // Response format: <image url>?<client name>~<id>
                            List<String> details = new ArrayList<String>();
                            if (s.contains("?")) {
                                // \Q quotes the "?", so it is split literally, and limit -1 keeps
                                // a trailing empty part. For example, "img?Ann~7" gives ["img",
                                // "Ann~7"] and "img?" gives ["img", ""]; parts after a second "?"
                                // are ignored.
                                Collections.addAll(details, s.split("\\Q?", -1));
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please contact administrator.", Toast.LENGTH_LONG).show();
                                progressDialog.cancel();
                                QrScanner();
                                return;
                            }
                            imageurl = details.get(0).trim();
                            qrdata.setImage_URL(imageurl);
                            // The scan is stored once the image URL is known, before the "~" part
                            // is checked. A response without "~" or with nothing after "?" is still
                            // saved but shows no print prompt; scanning starts again.
                            datahelper.InsertData(qrdata);

                            // Index 1 always exists here, since the text held a "?".
                            String client_vs_id = details.get(1);

                            if (!client_vs_id.equals("")) {
                                List<String> details1 = new ArrayList<String>();
                                if (client_vs_id.contains("~")) {
                                    // For example, "Ann~7" gives ["Ann", "7"], so clientname is
                                    // "Ann" and id is "7"; a third "~" part is ignored.
                                    Collections.addAll(details1, client_vs_id.split("~", -1));
                                } else {
                                    progressDialog.cancel();
                                    QrScanner();
                                    return;
                                }
                                clientname = details1.get(0);
                                id = details1.get(1);
                                // Glide delivers the bitmap asynchronously, so the progress closes
                                // and the print prompt shows once Imagetoprint holds this card. A
                                // card that fails to load leaves no image, and printing it fails.
                                Glide.with(QRScanner.this)
                                        .asBitmap()
                                        .load(imageurl)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                Imagetoprint = bitmap;
                                                progressDialog.cancel();
                                                calldouwantprintpopup();
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                Imagetoprint = null;
                                                progressDialog.cancel();
                                                calldouwantprintpopup();
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }
                                        });

                                // With id "7", the request carries UserId=7, this device's
                                // ANDROID_ID, ostype=1 and the combined date and time string.
                                API_DATA = API_BASE+"?UserId="+id+"&deviceID="+device_id+"&ostype=1&Datetime="+date;

                                Log.d("ssss", "model " + sharedPreferenceHelper.getprintermodel() + " port  " + sharedPreferenceHelper.getprinterport() + " orientation " + sharedPreferenceHelper.getprinterorientation() + " copy " + sharedPreferenceHelper.getNumberofCopies() + " ip " + sharedPreferenceHelper.getIpaddress() + " mac " + sharedPreferenceHelper.getMacaddress() + " papersize " + sharedPreferenceHelper.getpaperSize() + " baseurl " + URL_DATA + " imageurl " + imageurl + " clientname " + clientname + " id " + id + "datetime" + date + " deviceid " + device_id + " API " + API_DATA);
                            } else {
                                progressDialog.cancel();
                                QrScanner();
                            }

                        } else {
                            progressDialog.cancel();
                            QrScanner();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        Log.d("error", String.valueOf(volleyError));
                        progressDialog.cancel();
                        QrScanner();
                    }
                });
                requestQueue.add(request);
            } else {
                progressDialog.cancel();
                Toast.makeText(getApplicationContext(), "Something went wrong, Please contact admin", Toast.LENGTH_LONG).show();

                QrScanner();
            }
        }
    }


    /**
     * Accepts a URL only when its scheme and host match the expected card URL ignoring case, it
     * has no user info, its port matches and its path matches exactly. The query string is not
     * compared, so the card's own parameters pass. Port compares as -1 when absent, so the same
     * URL with an explicit :443 fails. A missing scheme or host fails because
     * equalsIgnoreCase(null) returns false.
     */
    private static boolean isCardUrl(String url) {
        Uri expected = Uri.parse("https://events.example/admin/id-card-print-ind.php");
        Uri actual = Uri.parse(url);
        return expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && actual.getUserInfo() == null
                && expected.getHost().equalsIgnoreCase(actual.getHost())
                && expected.getPort() == actual.getPort()
                && expected.getPath().equals(actual.getPath());
    }


    /**
     * Builds the printer settings from saved preferences, which must hold the exact enum constant
     * names, or valueOf throws. It then routes by port. NET prints only when Wi-Fi is on and its
     * gateway equals the saved IP. BLUETOOTH goes through callbluetooth, and any other port prints
     * nothing.
     */
    void brotherprint() {
        printer = new Printer();


        printerInfo = printer.getPrinterInfo();
        printerInfo.printerModel = PrinterInfo.Model.valueOf(sharedPreferenceHelper.getprintermodel());
        printerInfo.port = PrinterInfo.Port.valueOf(sharedPreferenceHelper.getprinterport());
        printerInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
        printerInfo.orientation = PrinterInfo.Orientation.valueOf(sharedPreferenceHelper.getprinterorientation());
        printerInfo.valign = PrinterInfo.VAlign.MIDDLE;
        printerInfo.align = PrinterInfo.Align.CENTER;
        printerInfo.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE;
        String inputdata = sharedPreferenceHelper.getNumberofCopies();
        Log.d("inputdata", inputdata);
        // An empty copy count becomes "1" and is saved, so later prints skip this step; a
        // non-numeric value makes parseInt throw.
        if (inputdata.equals("")) {
            inputdata = "1";
            sharedPreferenceHelper.setNumberofCopies("1");
        }
        printerInfo.numberOfCopies = Integer.parseInt(inputdata);
        if (sharedPreferenceHelper.getprinterport().equals("BLUETOOTH")) {
            printerInfo.macAddress = sharedPreferenceHelper.getMacaddress().trim();
            printer.setBluetooth(BluetoothAdapter.getDefaultAdapter());
        } else if (sharedPreferenceHelper.getprinterport().equals("NET")) {
            printerInfo.ipAddress = sharedPreferenceHelper.getIpaddress();
        }
        // The saved paper size is resolved by name in the QL700 label enum, and its position is
        // the index given to the printer.
        printerInfo.labelNameIndex = com.brother.ptouch.sdk.LabelInfo.QL700.valueOf(sharedPreferenceHelper.getpaperSize()).ordinal();
        printerInfo.isAutoCut = true;
        printerInfo.isCutAtEnd = false;
        printerInfo.isHalfCut = false;
        printerInfo.isSpecialTape = false;


        printer.setPrinterInfo(printerInfo);


        if (sharedPreferenceHelper.getprinterport().equals("NET")) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Printing is allowed only when the saved printer IP equals this network's gateway,
            // for example both being the same dotted address; otherwise a toast asks to join the
            // printer's network.
            if (wifiManager.isWifiEnabled()) {
                ip = getIpAddress(wifiManager);
                if (sharedPreferenceHelper.getIpaddress().equals(ip)) {
                    callprintprogress();
                    printing();

                } else {
                    Toast.makeText(getApplicationContext(), "Please connect Brother printer network!", Toast.LENGTH_LONG).show();
                    QrScanner();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please turn on WIFI!", Toast.LENGTH_LONG).show();
                QrScanner();
            }

        } else if (sharedPreferenceHelper.getprinterport().equals("BLUETOOTH")) {
            callbluetooth();
        }


    }

    /**
     * Printing runs off the UI thread, since the printer calls in PrinterThread block until the
     * job ends.
     */
    private void printing() {
        new PrinterThread().start();
    }



    /**
     * The dialog cannot be cancelled, so it closes only through "yes" or "no". Both buttons
     * dismiss it, and "no" goes straight back to scanning.
     */
    private void calldouwantprintpopup(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        douwantprintview = LayoutInflater.from(this).inflate(R.layout.douwantprintpopup, null);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(douwantprintview);
        alertDialog1 = dialogBuilder.create();
        alertDialog1.getWindow().setBackgroundDrawableResource(R.color.transparent);
        alertDialog1.getWindow().setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER );
        alertDialog1.show();

        TextView douwantprintclient_name = douwantprintview.findViewById(R.id.douwantprintclient_name);
        TextView douwantprintyes = douwantprintview.findViewById(R.id.douwantprintyes);
        TextView douwantprintno = douwantprintview.findViewById(R.id.douwantprintno);
        douwantprintclient_name.setText(clientname);


        douwantprintyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
                Log.d("yyy", "model " + sharedPreferenceHelper.getprintermodel() + " port  " + sharedPreferenceHelper.getprinterport() + " orientation " + sharedPreferenceHelper.getprinterorientation() + " copy " + sharedPreferenceHelper.getNumberofCopies() + " ip " + sharedPreferenceHelper.getIpaddress() + " mac " + sharedPreferenceHelper.getMacaddress() + " papersize " + sharedPreferenceHelper.getpaperSize() + " baseurl " + URL_DATA + " imageurl " + imageurl + " clientname " + clientname + " id " + id + "datetime" + date + " deviceid " + device_id + " API " + API_DATA);
                // All five printer settings must be non-empty, including the connected printer,
                // which brotherprint itself never reads.
                if (!sharedPreferenceHelper.getprintermodel().equals("") && !sharedPreferenceHelper.getprinterport().equals("") && !sharedPreferenceHelper.getConnectedPrinter().equals("") && !sharedPreferenceHelper.getpaperSize().equals("") && !sharedPreferenceHelper.getprinterorientation().equals("")) {
                    brotherprint();
                } else {
                    QrScanner();
                    Toast.makeText(getApplicationContext(), "Something missing in printer settings", Toast.LENGTH_LONG).show();
                }
                // Runs whether or not printing was attempted, so the server hears of every "yes".
                senddata();
            }
        });
        douwantprintno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
                QrScanner();
            }
        });
    }



    /**
     * Opens communication, prints Imagetoprint with the settings brotherprint applied, then closes
     * communication. UI work is posted back with runOnUiThread.
     */
    private class PrinterThread extends Thread {

        @Override
        public void run() {
            printer.startCommunication();
            printerStatus = printer.printImage(Imagetoprint);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog closes and scanning restarts before the error code is
                    // checked, so an error toast shows over the new scanner.
                    printprogressDialog.cancel();
                    QrScanner();

                }
            });
            if (printerStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please check printer settings!", Toast.LENGTH_SHORT).show();
                        Log.d("DEVLOG", String.valueOf(printerStatus.errorCode));
                    }
                });
            }
            // Ends communication even when printImage reported an error.
            printer.endCommunication();


        }
    }

    public void callprogress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching your details, please wait!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void callprintprogress() {
        printprogressDialog = new ProgressDialog(this);
        printprogressDialog.setMessage("Printing your card, please wait!");
        printprogressDialog.setCancelable(false);
        printprogressDialog.show();
    }

    /**
     * A disabled adapter triggers the system enable request under request code 1, and printing
     * waits for onActivityResult. With no adapter the method does nothing.
     */
    public void callbluetooth() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {

                callprintprogress();
                printing();
            }
        }
    }

    /**
     * Request code 1 is the one callbluetooth uses; any other code or result also restarts
     * scanning.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined request prints nothing and scanning starts again.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            callprintprogress();
            printing();
        } else {
            QrScanner();
        }
    }


    // Gateway address of the current Wi-Fi network
    public String getIpAddress(WifiManager wifiManager) {
        // DhcpInfo gives the gateway as an int; InetAddress.toString on an address built without a
        // host name starts with "/", which substring(1) removes.
        return intToInetAddress(wifiManager.getDhcpInfo().gateway).toString().substring(1);
    }

    /**
     * Takes the lowest byte as the first octet. For example, 0x04030201 gives the octets 1, 2, 3,
     * 4 in that order.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {(byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))};
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal array length, and four bytes is always
            // legal.
            throw new AssertionError();
        }
    }


}
