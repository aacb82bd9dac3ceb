/*
 * Renders ActivityMain's decor view into an ARGB_8888 bitmap under native graphics and writes it
 * out as a PNG. It asserts nothing, so it fails only if setup, drawing or the file write throws.
 */
package com.galrerel.rec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrerel.rec.ui.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, and saves what the screen shows to
 * target/screens/start.png (README: mvn -B -ntp test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        View screen = Robolectric.buildActivity(ActivityMain.class).setup().get().getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup(); a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream below
        // throws instead.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
