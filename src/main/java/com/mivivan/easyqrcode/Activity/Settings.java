/*
 * Builds a settings screen that reads saved preferences, shows them in rows, and writes each
 * change back through the shared-preference helper the moment the user makes it. A password dialog
 * that cannot be cancelled opens at the end of setup, and its cancel action finishes the activity.
 * Tapping a row sets clickedsettingrow, and for some rows alreadyuserchoosed, before calling
 * callprintersettingpopup. That method inflates a matching layout, wires its click handlers and
 * marks the current choice, and all popups share the alertDialog field. The printer row first asks
 * whether to open the system Bluetooth or Wi-Fi settings; onStart then reopens the device list
 * when the user comes back.
 */
package com.mivivan.easyqrcode.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Adapter.Papersize_Adapter;
import com.mivivan.easyqrcode.DB_Helper.PaperSizeListItemHelper;
import com.mivivan.easyqrcode.DB_Helper.SharedPreferenceHelper;
import com.mivivan.easyqrcode.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Handles its own row clicks through onClick. Checkbox, radio-group and popup listeners are
 * anonymous classes that write to sharedPreferenceHelper directly.
 */
public class Settings extends Activity implements View.OnClickListener {

    LinearLayout printermodellinear,portlinear,choosedprinterlinear,orientationlinear,numberofcopieslinear,
            model1,model2,model3,net,bluetooth,portrait,landscape,fileslinear,papersizelinear;
    /**
     * Public, so code outside this class can reach these rows, for example the paper-size adapter,
     * which is handed this activity.
     */
    public TextView printermodeltext,porttext,choosedprintertext,orientationtext,numberofcopiestext,papersizetext;
    TextView model1text,model2text,model3text,net_text,bluetooth_text,text_portrait,text_landscape;
    RadioGroup radioGroup;
    RadioButton frontcamera,backcamera;
    ImageView model1check,model2check,model3check,net_check,bluetooth_check,portrait_check,landscape_check;

    CheckBox tone,vibration;
    EditText popup_numberofcopiestext;
    Button ok,cancel;

    /**
     * alertDialog always holds the most recently created settings popup, so each popup's handlers
     * dismiss whichever popup is current. bluetoothpopupalert holds the yes/no prompt shown before
     * the device lists.
     */
    public AlertDialog alertDialog,bluetoothpopupalert;
    AlertDialog passwordpopupalertdialog;

    View modelview;
    View popupview;

    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * clickedsettingrow picks the layout and handlers in callprintersettingpopup;
     * alreadyuserchoosed is the current value the popup marks as checked; bt_net is "bt" or "net"
     * for the device prompt; bluetoothactivitystatus records which system settings screen was
     * opened so onStart can resume.
     */
    String clickedsettingrow = "",alreadyuserchoosed = "",bluetoothactivitystatus = "",bt_net = "";

    //bluetooth
    BluetoothAdapter bluetoothAdapter;
    ListView bluetoothlist;
    ArrayAdapter<String> bluetooth_array_adapter;
    /**
     * Overwritten for each bonded device during the listing loop, so after the loop it holds the
     * last device's address; the chosen address is stored separately on click.
     */
    String macaddress;

    //net
    ListView netlist;
    ArrayAdapter<String> net_array_adapter;
    /**
     * Set when the Wi-Fi list is built and read later by the list's click handler, so the stored
     * values match the single entry shown.
     */
    String ipaddress,ssid;

    RelativeLayout back;

    RecyclerView papersizerecyclerview;
    Papersize_Adapter papersize_adapter;
    ArrayList<PaperSizeListItemHelper> papersizearraylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The helper has to exist before the password check and before init, because both read
        // stored values through it.
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The password the gate asks for comes from the app's resources, stored on first use.
        if (sharedPreferenceHelper.getpassword().equals("")) {
            sharedPreferenceHelper.setPassword(getString(R.string.settings_password));
        }
        // getDefaultAdapter returns null on a device without Bluetooth. call_paireddevices checks
        // for that, but the Bluetooth branch in init calls isEnabled without a check.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Everything else happens in init, including opening the password dialog, so the screen is
        // fully filled before the dialog covers it.
        init();//get ids
    }

    /**
     * Finds the row views, copies stored values into them, checks that the saved printer still
     * fits the current connection, attaches the listeners, and then shows the password dialog.
     */
    private void init() {

        fileslinear = findViewById(R.id.filelinear);

        printermodellinear = findViewById(R.id.printermodellinear);
        portlinear = findViewById(R.id.portlinear);
        choosedprinterlinear = findViewById(R.id.choosedprinterlinear);
        orientationlinear = findViewById(R.id.orientationlinear);
        numberofcopieslinear = findViewById(R.id.numberofcopieslinear);

        printermodeltext = findViewById(R.id.printermodeltext);
        porttext = findViewById(R.id.porttext);
        choosedprintertext = findViewById(R.id.choosedprintertext);
        orientationtext = findViewById(R.id.orientationtext);
        numberofcopiestext = findViewById(R.id.numberofcopiestext);

        radioGroup = findViewById(R.id.radioGroup);
        frontcamera = findViewById(R.id.frontcamera);
        backcamera = findViewById(R.id.backcamera);

        tone = findViewById(R.id.tonesetting);
        vibration = findViewById(R.id.vibratesetting);

        back = findViewById(R.id.setting_back);

        papersizetext = findViewById(R.id.setting_papersize);
        papersizelinear = findViewById(R.id.setting_papersizelinear);

        // Tone is stored as "1" for on and "2" for off, so only "1" ticks the box; an empty or
        // unknown value shows it unticked.
        if(sharedPreferenceHelper.gettoneStatus().equals("1")){
            tone.setChecked(true);
        }else{
            tone.setChecked(false);
        }

        if(sharedPreferenceHelper.getVibration().equals("1")){
            vibration.setChecked(true);
        }else{
            vibration.setChecked(false);
        }

        // Only "1" selects the front camera, and any other value, empty included, selects the back
        // camera. Checking a button here fires the group listener and writes the same value back.
        if(sharedPreferenceHelper.getcameraStatus().equals("1")){
            frontcamera.setChecked(true);
        }else{
            backcamera.setChecked(true);
        }

        // An empty stored value gives an empty row. The same pattern repeats for port,
        // orientation, copies and paper size.
        if(sharedPreferenceHelper.getprintermodel().equals("")){
            printermodeltext.setText("");
        }else{
            printermodeltext.setText(sharedPreferenceHelper.getprintermodel());
        }
        if(sharedPreferenceHelper.getprinterport().equals("")){
            porttext.setText("");
        }else{
            porttext.setText(sharedPreferenceHelper.getprinterport());
        }
        if(sharedPreferenceHelper.getprinterorientation().equals("")){
            orientationtext.setText("");
        }else{
            orientationtext.setText(sharedPreferenceHelper.getprinterorientation());
        }
        if(sharedPreferenceHelper.getNumberofCopies().equals("")){
            numberofcopiestext.setText("");
        }else{
            numberofcopiestext.setText(sharedPreferenceHelper.getNumberofCopies());
        }

        if(sharedPreferenceHelper.getpaperSize().equals("")){
            papersizetext.setText("");
        }else{
            papersizetext.setText(sharedPreferenceHelper.getpaperSize());
        }

        if(porttext.getText().equals("NET")){
            ConnectivityManager connManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(mWifi.isConnected()){
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                // getIpAddress returns the DHCP gateway, the same value checkWifiOnAndConnected
                // stores on selection, so the two sides of the comparison come from the same
                // source.
                String wifiip = getIpAddress(wifiManager);//wifi
                if(wifiip.equals(sharedPreferenceHelper.getIpaddress())){
                    choosedprintertext.setText(sharedPreferenceHelper.getConnectedPrinter());
                }else{
                    choosedprintertext.setText("");
                    sharedPreferenceHelper.setIpaddress("");
                }
            }
        }else if(porttext.getText().equals("BLUETOOTH")){
            // Nothing is matched for Bluetooth: the stored printer name is shown whenever the
            // adapter is on and hidden when it is off, and the stored value is kept either way.
            if(bluetoothAdapter.isEnabled()){
                choosedprintertext.setText(sharedPreferenceHelper.getConnectedPrinter());
            }else{
                choosedprintertext.setText("");
            }
        }else{
            choosedprintertext.setText("");
        }

        // The helper saves camera and tone together, so each branch passes the current tone back
        // unchanged and replaces only the camera value ("1" front, "0" back).
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = group.findViewById(checkedId);
                if (null != rb) {
                    switch (rb.getId()){
                        case R.id.frontcamera:
                            sharedPreferenceHelper.setCameraToneStatus(sharedPreferenceHelper.gettoneStatus(),"1");//front
                            break;
                        case R.id.backcamera:
                            sharedPreferenceHelper.setCameraToneStatus(sharedPreferenceHelper.gettoneStatus(),"0");//back
                            break;
                    }

                }
            }
        });

        // isChecked is read from buttonView, not from the parameter; the two agree when the
        // listener fires.
        tone.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    // The camera value is read back and passed through so that saving the tone
                    // does not reset it.
                    sharedPreferenceHelper.setCameraToneStatus("1",sharedPreferenceHelper.getcameraStatus());//on
                }else{
                    sharedPreferenceHelper.setCameraToneStatus("2",sharedPreferenceHelper.getcameraStatus());//off
                }
            }
        });

        // Vibration uses the same "1" on and "2" off encoding that init reads.
        vibration.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    sharedPreferenceHelper.setVibration("1");//on
                }else{
                    sharedPreferenceHelper.setVibration("2");//off
                }

            }
        });

        fileslinear.setOnClickListener(this);

        back.setOnClickListener(this);

        printermodellinear.setOnClickListener(this);
        portlinear.setOnClickListener(this);
        choosedprinterlinear.setOnClickListener(this);
        orientationlinear.setOnClickListener(this);
        numberofcopieslinear.setOnClickListener(this);

        papersizelinear.setOnClickListener(this);

        // The dialog is shown after every listener is attached. It is built with
        // setCancelable(false), so back or an outside tap cannot close it; only the right password
        // or the activity finishing removes it.
        passwordpopup();//passwordpopup
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.setting_back://back
                finish();
                break;

            case R.id.setting_papersizelinear:
                v.setPressed(true);
                // alreadyuserchoosed is not updated here, so the mark step in the popup works on
                // whatever value a previous row left.
                clickedsettingrow = "papersize";
                callprintersettingpopup();
                break;

            case R.id.filelinear:
                startActivity(new Intent(Settings.this,SaveActivity.class));
                break;

            case R.id.printermodellinear:
                v.setPressed(true);
                // The row text is trimmed and compared later with the stored constants; the mark
                // switch places a check only when the shown text equals one of them exactly.
                alreadyuserchoosed = printermodeltext.getText().toString().trim();
                clickedsettingrow = "printermodel";
                callprintersettingpopup();//printer model row
                break;

            case R.id.numberofcopieslinear:
                v.setPressed(true);
                alreadyuserchoosed = numberofcopiestext.getText().toString().trim();
                clickedsettingrow = "numberofcopies";
                callprintersettingpopup();//numberofcopies row
                break;

            case R.id.orientationlinear:
                v.setPressed(true);
                alreadyuserchoosed = orientationtext.getText().toString().trim();
                clickedsettingrow = "orientation";
                callprintersettingpopup();//orientation row
                break;

            case R.id.portlinear:
                v.setPressed(true);
                alreadyuserchoosed = porttext.getText().toString().trim();
                clickedsettingrow = "port";//port row
                // The port popup waits for a model because the choices depend on it: one model
                // hides the Bluetooth row. Without a model only a toast appears.
                if(!printermodeltext.getText().toString().equals("")){
                    callprintersettingpopup();//model select first later call port settings
                }else{
                    Toast.makeText(getApplicationContext(),"Select printer model!",Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.choosedprinterlinear:
                v.setPressed(true);
                alreadyuserchoosed = choosedprintertext.getText().toString().trim();
                // Only NET and BLUETOOTH open the device prompt; an empty port makes this tap do
                // nothing. bt_net carries the choice into the prompt's buttons.
                if(porttext.getText().toString().equals("NET")){
                    bt_net = "net";
                    callbluetoothpopup();
                }else if(porttext.getText().toString().equals("BLUETOOTH")){
                    bt_net = "bt";
                    callbluetoothpopup();
                }
                break;


        }
    }

    //ip address
    public String getIpAddress(WifiManager wifiManager) {
        return intToInetAddress(wifiManager.getDhcpInfo().gateway).toString().substring(1);
    }

    /**
     * The int holds the address low byte first. For example 0x0101A8C0 gives the bytes C0, A8, 01,
     * 01, which is 192.168.1.1. The byte order is reversed here so the dotted form reads in
     * network order.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only when the array length is wrong, and the array here always
            // has four bytes, so this branch is not expected to run.
            throw new AssertionError();
        }
    }

    //call password
    public void passwordpopup(){

        AlertDialog.Builder alertdialogbuilder=new AlertDialog.Builder(Settings.this);
        // The view is kept in the popupview field, but only the local references found below are
        // used by the handlers.
        popupview= LayoutInflater.from(Settings.this).inflate(R.layout.passwordpopup, null);

        // Not cancellable, so the dialog can be left only by a correct password (dismiss) or the
        // No button (finish).
        alertdialogbuilder.setCancelable(false);

        alertdialogbuilder.setView(popupview);

        passwordpopupalertdialog =alertdialogbuilder.create();
        passwordpopupalertdialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        passwordpopupalertdialog.getWindow().setGravity(Gravity.CENTER);
        passwordpopupalertdialog.show();

        final EditText pass = popupview.findViewById(R.id.password);
        Button ok = popupview.findViewById(R.id.yes);
        LinearLayout no = popupview.findViewById(R.id.no);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry gets its own toast and is never compared with the stored
                // password.
                if(!pass.getText().toString().equals("")){
                    // Compared with whatever the helper returns now, which onCreate filled from
                    // resources when it was empty.
                    if(pass.getText().toString().equals(sharedPreferenceHelper.getpassword())){

                        passwordpopupalertdialog.dismiss();
                    }else{
                        Toast.makeText(getApplicationContext(),"You've entered the wrong password",Toast.LENGTH_LONG).show();//wrong password...
                    }

                }else{
                    Toast.makeText(getApplicationContext(),"Please enter password",Toast.LENGTH_LONG).show();//please enter password...
                }

            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the gate closes the whole settings screen, not just the dialog.
                finish();
            }
        });
    }

    //call printer setting popup
    private void callprintersettingpopup() {

        // A new builder and a new dialog are made on every call; the previous alertDialog
        // reference is replaced, not reused.
        AlertDialog.Builder alertdialogbuilder=new AlertDialog.Builder(Settings.this);

        // First pass: inflate the layout for the chosen row and keep its child views in fields,
        // because the handler and mark passes below run after show() and need them. An unknown row
        // value leaves modelview as the last inflated view.
        switch (clickedsettingrow){

            case "printermodel":
                modelview= LayoutInflater.from(Settings.this).inflate(R.layout.printermodelpopup, null);

                model1 = modelview.findViewById(R.id.ql810wlinear);//QL-810W
                model2 = modelview.findViewById(R.id.ql820nwblinear);//QL-820NWB
                model3 = modelview.findViewById(R.id.ql1110nwblinear);//QL-1110NWB
                model1text = modelview.findViewById(R.id.ql810wtext);//QL-810W
                model2text = modelview.findViewById(R.id.ql820nwbtext);//QL-820NWB
                model3text = modelview.findViewById(R.id.ql1110nwbtext);//QL-1110NWB
                model1check = modelview.findViewById(R.id.ql810wcheck);
                model2check = modelview.findViewById(R.id.ql820nwbcheck);
                model3check = modelview.findViewById(R.id.ql1110nwbcheck);
                break;

            case "port":
                modelview= LayoutInflater.from(Settings.this).inflate(R.layout.portpopup, null);

                net = modelview.findViewById(R.id.net);//net
                bluetooth = modelview.findViewById(R.id.bluetooth);//bluetooth
                net_text = modelview.findViewById(R.id.nettext);//net
                net_check = modelview.findViewById(R.id.netcheck);//net check
                bluetooth_text = modelview.findViewById(R.id.bluetoothtext);//bluetooth
                bluetooth_check = modelview.findViewById(R.id.bluetoothcheck);//bluetooth
                break;

            case "orientation":
                modelview= LayoutInflater.from(Settings.this).inflate(R.layout.orientationpopup, null);

                portrait = modelview.findViewById(R.id.portrait);//portrait
                text_portrait = modelview.findViewById(R.id.portraittext);//portrait
                landscape = modelview.findViewById(R.id.landscape);//landscape
                text_landscape = modelview.findViewById(R.id.landscapetext);//landscape
                portrait_check = modelview.findViewById(R.id.portraitcheck);//portrait
                landscape_check = modelview.findViewById(R.id.landscapecheck);//landscape

                break;

            case "numberofcopies":
                modelview= LayoutInflater.from(Settings.this).inflate(R.layout.numberofcopiespopup, null);

                popup_numberofcopiestext = modelview.findViewById(R.id.numberofcopiestext);//numberofcopiestext
                ok = modelview.findViewById(R.id.numberofcopiesyes);//yes
                cancel = modelview.findViewById(R.id.numberofcopiesno);//no

                break;

            case "net":
                modelview= LayoutInflater.from(Settings.this).inflate(R.layout.netprinters, null);
                netlist = modelview.findViewById(R.id.netdeviceList);

                break;

            case "bluetooth":
                modelview= LayoutInflater.from(Settings.this).inflate(R.layout.bluetoothprinters, null);
                bluetoothlist = modelview.findViewById(R.id.bludeviceList);

                break;

            case "papersize":
                modelview= LayoutInflater.from(Settings.this).inflate(R.layout.papersizepopup, null);
                papersizerecyclerview = modelview.findViewById(R.id.papersizerecyclerview);
                break;
        }

        // Settings popups can be closed by back or an outside tap, which leaves the stored value
        // unchanged.
        alertdialogbuilder.setCancelable(true);

        alertdialogbuilder.setView(modelview);

        // The window can only be styled after create(). show() comes before the handlers are
        // attached, which is fine because they are set in the same call, before any tap can be
        // handled.
        alertDialog =alertdialogbuilder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

        //hide bluetooth row if model is QL-810w
        if(clickedsettingrow.equals("port")){
            // The hidden row is only a display change. The bluetooth click handler below checks
            // the model again before accepting the choice.
            if(sharedPreferenceHelper.getprintermodel().equals("QL_810W")){
                bluetooth.setVisibility(View.GONE);//don't support bluetooth
            }
        }

        //set on click
        switch (clickedsettingrow){

            case "printermodel":

                model1.setOnClickListener(new View.OnClickListener() {//QL-810W
                    @Override
                    public void onClick(View v) {
                        // The helper stores a fixed constant, while the row shows the popup's
                        // label text, so the saved value and the shown text can differ.
                        sharedPreferenceHelper.setPrinterModel("QL_810W");
                        printermodeltext.setText(model1text.getText().toString().trim());
                        // Changing the model clears the port and the chosen printer, both in the
                        // row and in storage, so a port the new model cannot use is not kept.
                        clear_port_connectedprinter();
                        // This model's warning is shown on each selection, not only when Bluetooth
                        // is later tried.
                        Toast.makeText(getApplicationContext(),"This model not support bluetooth",Toast.LENGTH_LONG).show();
                        alertDialog.dismiss();
                    }
                });

                model2.setOnClickListener(new View.OnClickListener() {//QL-820NWB
                    @Override
                    public void onClick(View v) {
                        sharedPreferenceHelper.setPrinterModel("QL_820NWB");
                        printermodeltext.setText(model2text.getText().toString().trim());
                        clear_port_connectedprinter();
                        alertDialog.dismiss();
                    }
                });

                model3.setOnClickListener(new View.OnClickListener() {//QL-1110NWB
                    @Override
                    public void onClick(View v) {
                        sharedPreferenceHelper.setPrinterModel("QL_1110NWB");
                        printermodeltext.setText(model3text.getText().toString().trim());
                        clear_port_connectedprinter();
                        alertDialog.dismiss();
                    }
                });

                break;

            case "port":

                net.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a port always drops the saved printer, since a printer picked
                        // over the other transport no longer applies.
                        sharedPreferenceHelper.setPrinterPort("NET");
                        porttext.setText(net_text.getText().toString().trim());
                        choosedprintertext.setText("");
                        sharedPreferenceHelper.setConnectedPrinter("");
                        alertDialog.dismiss();
                    }
                });

                bluetooth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model is checked again here, so even a visible Bluetooth row cannot
                        // be stored for the model that does not support it.
                        if(!sharedPreferenceHelper.getprintermodel().equals("QL_810W")){
                            porttext.setText(bluetooth_text.getText().toString().trim());
                            sharedPreferenceHelper.setPrinterPort("BLUETOOTH");
                            choosedprintertext.setText("");
                            sharedPreferenceHelper.setConnectedPrinter("");
                            alertDialog.dismiss();
                        }else{
                            bluetooth.setEnabled(false);//not support bluetooth
                            Toast.makeText(getApplicationContext(),"This model not support bluetooth",Toast.LENGTH_LONG).show();
                        }

                    }
                });

                break;

            case "orientation":

                portrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedPreferenceHelper.setPrinterOrientation("PORTRAIT");
                        orientationtext.setText(text_portrait.getText().toString().trim());
                        alertDialog.dismiss();
                    }
                });

                landscape.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sharedPreferenceHelper.setPrinterOrientation("LANDSCAPE");
                        orientationtext.setText(text_landscape.getText().toString().trim());
                        alertDialog.dismiss();
                    }
                });

                break;

            case "numberofcopies":

                // The edit field starts from the row text, not from storage; the two match because
                // every save writes both.
                popup_numberofcopiestext.setText(numberofcopiestext.getText().toString().trim());//set number

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numberofcopiestext.setText(popup_numberofcopiestext.getText().toString().trim());
                        // The trimmed text is saved without conversion, so an empty field stores
                        // an empty string and a later init shows an empty row.
                        sharedPreferenceHelper.setNumberofCopies(popup_numberofcopiestext.getText().toString().trim());
                        alertDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edited count is dropped; the stored one stays.
                        alertDialog.dismiss();
                    }
                });

                break;

            case "net":

                // The net and bluetooth layouts have no tap handlers of their own; their lists are
                // filled and wired by these helpers.
                checkWifiOnAndConnected();

                break;

            case "bluetooth":

                call_paireddevices();

                break;

            case "papersize":

                // The list is rebuilt on each open, so the adapter always gets a fresh list of
                // nineteen fixed size names in this order.
                papersizearraylist = new ArrayList<>();
                ArrayList<PaperSizeListItemHelper> list = new ArrayList<>();
                list.add(new PaperSizeListItemHelper("W17H54"));
                list.add(new PaperSizeListItemHelper("W17H87"));
                list.add(new PaperSizeListItemHelper("W23H23"));
                list.add(new PaperSizeListItemHelper("W29H42"));
                list.add(new PaperSizeListItemHelper("W29H90"));
                list.add(new PaperSizeListItemHelper("W38H90"));
                list.add(new PaperSizeListItemHelper("W39H48"));
                list.add(new PaperSizeListItemHelper("W52H29"));
                list.add(new PaperSizeListItemHelper("W62H29"));
                list.add(new PaperSizeListItemHelper("W62H100"));

                list.add(new PaperSizeListItemHelper("W12"));
                list.add(new PaperSizeListItemHelper("W29"));
                list.add(new PaperSizeListItemHelper("W38"));
                list.add(new PaperSizeListItemHelper("W50"));
                list.add(new PaperSizeListItemHelper("W54"));
                list.add(new PaperSizeListItemHelper("W62"));

                list.add(new PaperSizeListItemHelper("W60H86"));
                list.add(new PaperSizeListItemHelper("W62RB"));

                list.add(new PaperSizeListItemHelper("W54H29"));

                papersizearraylist.addAll(list);//complete size list

                papersizerecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                // The adapter gets the list together with this activity, so it can reach the
                // public row views and alertDialog.
                papersize_adapter = new Papersize_Adapter(papersizearraylist,this,Settings.this);
                papersizerecyclerview.setAdapter(papersize_adapter);


                break;
        }

        //set previously selected row mark
        switch (alreadyuserchoosed){

            // Second pass: put the check mark on the popup row that matches the current value.
            // Each case touches only the icons of one popup type, so it relies on
            // alreadyuserchoosed having been taken from the row that opened this popup.
            case "QL_810W":
                model1check.setBackgroundResource(R.drawable.checked);
                model2check.setBackgroundResource(R.drawable.empty);
                model3check.setBackgroundResource(R.drawable.empty);
                break;

            case "QL_820NWB":
                printermodeltext.setText(model2text.getText().toString().trim());
                model1check.setBackgroundResource(R.drawable.empty);
                model2check.setBackgroundResource(R.drawable.checked);
                model3check.setBackgroundResource(R.drawable.empty);
                break;

            case "QL_1110NWB":
                model1check.setBackgroundResource(R.drawable.empty);
                model2check.setBackgroundResource(R.drawable.empty);
                model3check.setBackgroundResource(R.drawable.checked);
                break;

            case "NET":
                net_check.setBackgroundResource(R.drawable.checked);
                bluetooth_check.setBackgroundResource(R.drawable.empty);
                break;

            case "BLUETOOTH":
                net_check.setBackgroundResource(R.drawable.empty);
                bluetooth_check.setBackgroundResource(R.drawable.checked);
                break;

            case "PORTRAIT":
                landscape_check.setBackgroundResource(R.drawable.empty);
                portrait_check.setBackgroundResource(R.drawable.checked);
                break;

            case "LANDSCAPE":
                landscape_check.setBackgroundResource(R.drawable.checked);
                portrait_check.setBackgroundResource(R.drawable.empty);
                break;

            // No value matched, for example a first visit with empty rows, so every icon of the
            // open popup is cleared. For copies, network, Bluetooth and paper size the inner
            // switch has no case, so nothing is changed for them.
            default://not selected any row now

                switch (clickedsettingrow){

                    case "printermodel":
                        model1check.setBackgroundResource(R.drawable.empty);
                        model2check.setBackgroundResource(R.drawable.empty);
                        model3check.setBackgroundResource(R.drawable.empty);
                        break;

                    case "port":
                        net_check.setBackgroundResource(R.drawable.empty);
                        bluetooth_check.setBackgroundResource(R.drawable.empty);
                        break;

                    case "orientation":
                        landscape_check.setBackgroundResource(R.drawable.empty);
                        portrait_check.setBackgroundResource(R.drawable.empty);
                        break;
                }
                break;
        }

    }

    /**
     * The on-screen text and the stored value are cleared together, so a later init shows the same
     * empty rows.
     */
    private void clear_port_connectedprinter() {

        porttext.setText("");//set empty
        sharedPreferenceHelper.setPrinterPort("");

        choosedprintertext.setText("");//set empty
        sharedPreferenceHelper.setConnectedPrinter("");
    }


    /*----------------------BLUETOOTH,NET POPUP---------------------*/

    private void callbluetoothpopup(){

        // bt_net was set by onClick; the prompt wording follows it, and the buttons below branch
        // on it as well.
        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

        //set message
        if(bt_net.equals("bt")){
            builder.setMessage("Do you want to check available devices?");
        }else if(bt_net.equals("net")){
            builder.setMessage("Do you want to check available networks?");
        }

        // Yes opens the system settings, and the list appears later through onStart. The prompt
        // cannot be cancelled, so one of the two buttons has to be pressed.
        builder.setCancelable(false).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if(bt_net.equals("bt")){
                    callbluetoothsettings();//go bluetooth settings
                }else{
                    callnetsettings();//go net settings
                }
                bluetoothpopupalert.dismiss();

            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            // No skips the system settings and opens the paired or Wi-Fi list straight away,
            // through the same popup builder used by the rows.
            public void onClick(DialogInterface dialog, int id) {

                if(bt_net.equals("bt")){
                    //go bluetooth list
                    clickedsettingrow = "bluetooth";//bluetooth list
                    callprintersettingpopup();
                }else{
                    //go net list
                    clickedsettingrow = "net";//net list
                    callprintersettingpopup();
                }

                bluetoothpopupalert.dismiss();
            }

        });

        //Creating dialog box
        bluetoothpopupalert = builder.create();
        // Only the window position is set; unlike the settings popups, this prompt keeps the
        // default background.
        bluetoothpopupalert.getWindow().setGravity(Gravity.CENTER);
        bluetoothpopupalert.show();

    }

    private void callbluetoothsettings() {
        // The flag has to be set before startActivity, because onStart reads it when this screen
        // comes back to the front.
        bluetoothactivitystatus = "bluetooth";
        Intent intentOpenBluetoothSettings = new Intent();
        intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intentOpenBluetoothSettings);
    }

    private void callnetsettings() {
        // Same handshake as Bluetooth: onStart reads "net" and opens the Wi-Fi list.
        bluetoothactivitystatus = "net";
        Intent intentOpenWifiSettings = new Intent();
        intentOpenWifiSettings.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intentOpenWifiSettings);
    }

    //back from the system settings: show the device list
    @Override
    protected void onStart() {
        // onStart also runs once after onCreate; the flag is empty then, so nothing opens beyond
        // the password dialog.
        super.onStart();
        // The flag is cleared right after the list opens, so later returns to this screen do not
        // reopen it.
        if(bluetoothactivitystatus.equals("bluetooth")){
            //go bluetooth list
            clickedsettingrow = "bluetooth";
            callprintersettingpopup();
            bluetoothactivitystatus = "";
        }else if(bluetoothactivitystatus.equals("net")){
            //go net list
            clickedsettingrow = "net";
            // Unlike the Bluetooth path, the network path clears the saved printer before the list
            // appears, so backing out of it leaves no printer selected.
            sharedPreferenceHelper.setConnectedPrinter("");
            choosedprintertext.setText("");
            callprintersettingpopup();
            bluetoothactivitystatus = "";
        }

    }

    private void call_paireddevices() {

        // A null adapter means the device has no Bluetooth. Only a toast appears and the list
        // popup stays empty.
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth Not Supported", Toast.LENGTH_SHORT).show();
        }else{

            // Only already-bonded devices are listed; no discovery scan is started.
            Set<BluetoothDevice> bt=bluetoothAdapter.getBondedDevices();

            ArrayList list = new ArrayList();

            if(bt.size() > 0) {
                for(BluetoothDevice device : bt) {
                    String devicename = device.getName();
                    macaddress = device.getAddress(); // MAC address

                    // Each entry is "name => address". The click handler below splits on "=>" to
                    // get the two parts back.
                    String macname = devicename+ " => " +macaddress;
                    list.add(macname); //Add the details in the arraylist
                }
                bluetooth_array_adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, list);

                bluetoothlist.setAdapter(bluetooth_array_adapter);


                bluetoothlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // The empty-list placeholder never reaches this handler, because the
                        // listener is attached only in the branch that has devices.
                        String item = (String) parent.getItemAtPosition(position);

                        if(!item.equals("")){

                            ArrayList<String> nameAndMac = new ArrayList<>();//for  split array

                            if(item.contains("=>")){
                                // The split keeps the spaces around the arrow. For example
                                // "Printer => 00:11:22:33:44:55" stores "Printer " as the name and
                                // " 00:11:22:33:44:55" as the address. Only the first two parts
                                // are used.
                                Collections.addAll(nameAndMac, item.split("=>"));

                                //set vlaues
                                choosedprintertext.setText(nameAndMac.get(0));
                                sharedPreferenceHelper.setConnectedPrinter(nameAndMac.get(0));
                                sharedPreferenceHelper.setMacaddress(nameAndMac.get(1));
                                // Choosing a Bluetooth printer clears the stored network address,
                                // so only one transport's address stays set.
                                sharedPreferenceHelper.setIpaddress("");

                                alertDialog.dismiss();
                            }
                        }
                    }
                });
            }else{
                // The placeholder text is shown as a list row with no click handler.
                ArrayList empty = new ArrayList();
                empty.add("No paired devices available");
                bluetooth_array_adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, empty);
                bluetoothlist.setAdapter(bluetooth_array_adapter);
            }
        }
    }

    /**
     * Shows at most one entry, the current Wi-Fi connection. When Wi-Fi is on but not connected
     * to a network, the list stays empty.
     */
    private void checkWifiOnAndConnected() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // With Wi-Fi off, the list shows a placeholder and all stored printer details are cleared,
        // not just the ones the list shows.
        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON

            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            ArrayList net = new ArrayList();
            // A network id of -1 means no current connection, so no adapter is set and the list
            // stays blank.
            if( wifiInfo != null && wifiInfo.getNetworkId() != -1 ){ // Got a wifi connection
                // The address stored for this printer is the gateway, as derived in getIpAddress,
                // not the phone's own address.
                ipaddress = getIpAddress(wifiMgr);
                ssid = findSSIDForWifiInfo(wifiMgr, wifiInfo);
                // The single entry reads "ssid ( address )". If findSSIDForWifiInfo finds no
                // match, string joining writes "null" in place of the name.
                net.add(ssid+" ( "+ ipaddress+" )");

                net_array_adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, net);

                netlist.setAdapter(net_array_adapter);


                netlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        //set values
                        choosedprintertext.setText(ssid);
                        // Stores the SSID as the printer name and the gateway address, and clears
                        // the MAC address, mirroring what the Bluetooth handler does for the other
                        // transport.
                        sharedPreferenceHelper.setConnectedPrinter(ssid);
                        sharedPreferenceHelper.setIpaddress(ipaddress);
                        sharedPreferenceHelper.setMacaddress("");

                        alertDialog.dismiss();
                    }
                });

            }

        }else{

            // Only reached when Wi-Fi is switched off; a connected-but-idle adapter uses the
            // branch above.
            ArrayList empty = new ArrayList();
            empty.add("No network devices available");
            net_array_adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, empty);
            netlist.setAdapter(net_array_adapter);

            sharedPreferenceHelper.setMacaddress("");
            sharedPreferenceHelper.setIpaddress("");
            sharedPreferenceHelper.setConnectedPrinter("");
            choosedprintertext.setText("");
        }
    }

    public String findSSIDForWifiInfo(WifiManager wifiMgr, WifiInfo wifiInfo){

        // Looks up the saved network whose id matches the current connection.
        // WifiConfiguration.SSID is normally wrapped in double quotes, and this method returns it
        // as is.
        List<WifiConfiguration> configuredWifis = wifiMgr.getConfiguredNetworks();
        for(int i=0; i<configuredWifis.size(); i++){
            WifiConfiguration thisWifi = configuredWifis.get(i);
            if(thisWifi.networkId == wifiInfo.getNetworkId()){
                return thisWifi.SSID;
            }
        }
        // null when no saved network has the current id; the caller puts it into the list text and
        // stores it as it is.
        return null;
    }
}
