/*
 * Drives the Settings activity under Robolectric through the Screens helpers: each test passes the
 * password gate, taps rows and the popups they open, then checks toasts, on-screen texts and the
 * values read back through SharedPreferenceHelper. Because the gate dialog is the latest dialog
 * right after setup, it must be answered before any row is tapped, since the helpers always act on
 * the latest dialog. Stored choices outlive one activity instance within a test, which the second
 * visits rely on.
 */
package com.mivivan.easyqrcode;

import static com.mivivan.easyqrcode.Screens.choose;
import static com.mivivan.easyqrcode.Screens.enterPassword;
import static com.mivivan.easyqrcode.Screens.idle;
import static com.mivivan.easyqrcode.Screens.joinWifi;
import static com.mivivan.easyqrcode.Screens.printerList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.easyqrcode.Activity.Settings;
import com.mivivan.easyqrcode.DB_Helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 7: the password gate and the printer settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** 192.0.2.1 as DhcpInfo packs it, first octet in the low byte. */
    static final int GATEWAY = 0x010200C0;

    /**
     * The password typed is whatever the settings_password string resource holds, so the tests
     * follow that resource rather than a fixed text.
     */
    static Settings openUnlocked() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        enterPassword(settings, settings.getString(R.string.settings_password));
        return settings;
    }

    @Test
    public void passwordGateLetsOnlyTheStoredPasswordIn() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Dialog gate = ShadowDialog.getLatestDialog();
        // An empty answer and a wrong one each give their own toast and leave the gate open; only
        // the resource password closes it.
        enterPassword(settings, "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        enterPassword(settings, "guess");
        assertEquals("You've entered the wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(gate.isShowing());
        enterPassword(settings, settings.getString(R.string.settings_password));
        assertFalse(gate.isShowing());

        // A fresh activity shows a fresh gate, and declining it finishes the activity instead of
        // leaving it open without access.
        Settings declined = Robolectric.buildActivity(Settings.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(declined.isFinishing());
    }

    @Test
    public void networkPrinterChoiceIsStoredAndShownOnTheNextVisit() {
        joinWifi("\"EventPrinters\"", GATEWAY);
        Settings settings = openUnlocked();
        // Choosing a port before any printer model only gives a toast, so the model must be picked
        // first.
        settings.findViewById(R.id.portlinear).performClick();
        assertEquals("Select printer model!", ShadowToast.getTextOfLatestToast());

        choose(settings, R.id.printermodellinear, R.id.ql820nwblinear);
        choose(settings, R.id.portlinear, R.id.net);
        // printerList answers NO to the question about system settings, which leaves the network
        // device list as the latest dialog.
        ListView printers = printerList(settings, R.id.netdeviceList);
        assertEquals("\"EventPrinters\" ( 192.0.2.1 )", printers.getItemAtPosition(0));
        printers.performItemClick(null, 0, 0);

        SharedPreferenceHelper prefs = new SharedPreferenceHelper(settings);
        assertEquals("QL_820NWB", prefs.getprintermodel());
        assertEquals("NET", prefs.getprinterport());
        assertEquals("\"EventPrinters\"", prefs.getConnectedPrinter());
        assertEquals("192.0.2.1", prefs.getIpaddress());
        // A second visit must show the stored model and printer, read back from preferences rather
        // than carried over from the first activity.
        Settings again = openUnlocked();
        assertEquals("QL_820NWB", again.printermodeltext.getText().toString());
        assertEquals("\"EventPrinters\"", again.choosedprintertext.getText().toString());
    }

    @Test
    public void pickedPaperSizeCarriesTheCheckMark() {
        Settings settings = openUnlocked();
        RecyclerView sizes = paperSizes(settings);
        // Tapping position 2 is expected to store and show "W23H23", so the list order decides
        // which size each row means.
        assertEquals(19, sizes.getAdapter().getItemCount());
        sizes.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("W23H23", new SharedPreferenceHelper(settings).getpaperSize());
        assertEquals("W23H23", settings.papersizetext.getText().toString());

        // The dialog is opened again so the check marks come from a newly bound adapter that reads
        // the stored size.
        sizes = paperSizes(settings);
        assertEquals(R.drawable.checked, markOf(sizes, 2));
        assertEquals(R.drawable.empty, markOf(sizes, 0));
    }

    @Test
    public void cancelledCopyCountIsNotKept() {
        Settings settings = openUnlocked();
        settings.findViewById(R.id.numberofcopieslinear).performClick();
        idle();
        Dialog copies = ShadowDialog.getLatestDialog();
        ((EditText) copies.findViewById(R.id.numberofcopiestext)).setText("7");
        // NO closes the dialog without saving the typed 7, so both the preference and the shown
        // text stay empty, as nothing was stored before.
        copies.findViewById(R.id.numberofcopiesno).performClick();
        assertFalse(copies.isShowing());
        assertEquals("", new SharedPreferenceHelper(settings).getNumberofCopies());
        assertEquals("", settings.numberofcopiestext.getText().toString());
    }

    static RecyclerView paperSizes(Settings settings) {
        settings.findViewById(R.id.setting_papersizelinear).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.papersizerecyclerview);
    }

    /**
     * Reads the resource id the check view's background was created from; this needs the row's
     * view holder to be bound, so it only works for rows laid out on screen.
     */
    static int markOf(RecyclerView sizes, int row) {
        View mark = sizes.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.papersizecheck);
        return shadowOf(mark.getBackground()).getCreatedFromResId();
    }
}
