/*
 * Runs the app the way the launcher would, against the shared server: it waits for the config,
 * lets 3 s of clock pass and prints the first screen's class name, the "vapi" preference and the
 * texts it shows. screenshot() then draws that screen at 540×960 into target/screens/<name>.png
 * and returns the file.
 */
package com.alroria.videostatus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, run by the README's command: the stand-in server, then the app from its launcher
 * intent. It writes the screen to target/screens/splash.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void run() throws Exception {
        // The launched activity is the first screen the launcher intent opens.
        Activity screen = AppTestSupport.launch().get();
        AppTestSupport.waitForConfig();
        // Three seconds on the clock gives delayed work started while the screen opens time to run
        // before anything is printed.
        AppTestSupport.pass(Duration.ofSeconds(3));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("MyPref vapi: " + MainApp.prefs.getString("vapi", ""));
        System.out.println("Texts: " + AppTestSupport.texts(screen.getWindow().getDecorView()));
        System.out.println("Wrote " + screenshot(screen, "splash"));
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 540×960, the size of the bitmap, so
        // the drawing fills it at a fixed size.
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 960);
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when it does not exist yet; otherwise opening the output stream
        // would fail.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
