/*
 * Runs the app once as a JUnit test under Robolectric with native graphics. AppDriver.server
 * starts the backend, LogoActivity is launched, and AppDriver.follow waits up to 5000 ms for the
 * screen it settles on. That screen's decor view is measured and laid out at a fixed 480 by 800
 * pixels, its visible texts are written to a .txt file and its drawing to a PNG, both named after
 * the screen's class. main runs the test through JUnitCore outside a build tool and exits with 0
 * on success and 1 otherwise.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the backend stand-in on 127.0.0.1, then the app under
 * Robolectric as Android starts it (the Application, then the manifest's launcher), its own flow,
 * and the screen it reaches: its texts printed and a PNG of it written to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.server();
        Activity screen = AppDriver.follow(AppDriver.launch(LogoActivity.class), 5000);
        View root = screen.getWindow().getDecorView();
        int width = 480, height = 800;
        // No display sizes this window, so the view is measured with EXACTLY specs and laid out
        // before drawing; an unlaid view has zero size and would leave the bitmap empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        File dir = new File("target/start");
        dir.mkdirs();
        String name = screen.getClass().getSimpleName();
        String texts = AppDriver.visibleTexts(root);
        Files.write(new File(dir, name + ".txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== the app shows " + name + " ===\n" + texts + "picture: " + png.getAbsolutePath());
    }

    public static void main(String[] args) {
        // The property is set only when the caller gave none, so a -D value on the command line
        // takes precedence.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
