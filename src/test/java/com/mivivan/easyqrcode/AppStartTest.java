/*
 * Starts the launcher activity under Robolectric with native graphics and checks that the first
 * child of its content view is the ZXing scanner view. It saves the drawn window as a PNG, then
 * clicks the settings menu item and expects Settings to be the next started activity. saveScreen
 * draws any laid-out view into an ARGB bitmap and writes it out.
 */
package com.mivivan.easyqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.mivivan.easyqrcode.Activity.QRScanner;
import com.mivivan.easyqrcode.Activity.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Job 1, and the README's start command: the launcher's first screen is saved as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsScannerAndItsMenuOpensSettings() throws Exception {
        QRScanner activity = Robolectric.buildActivity(QRScanner.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ZXingScannerView);
        // Saved before the menu click, so the image shows the screen as first started.
        saveScreen(activity.getWindow().getDecorView(), new File("target/start.png"));

        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());
    }

    /** Draws a laid-out screen into a PNG file, as a user would see it. */
    static void saveScreen(View screen, File file) throws Exception {
        // Width and height come from layout; a view not yet laid out has 0, and createBitmap then
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
