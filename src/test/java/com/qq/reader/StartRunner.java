/*
 * Runs the app's launch path under Robolectric and leaves readable output. The splash activity is
 * set up and its looper clock advanced, the activity it starts must be MainActivity, and that
 * screen is built from the same intent. The main screen's visible texts are printed by walking the
 * view tree, and its decor view is laid out at a fixed size and drawn to a PNG. Native graphics
 * mode is what makes the drawing produce real pixels.
 */
package com.qq.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.SplashActivity;
import com.qq.reader.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, run in Robolectric as the host: the application and the launcher
 * activity start, the splash hands on to the main screen, whose texts are printed and whose
 * picture is saved to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /** The backend stand-in, which the app reaches through the reader.server setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the printed base URL shows where requests go.
        System.out.println("Backend stand-in: " + StubServer.start().baseUrl());
    }

    @Test
    public void startReachesMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of looper time lets delayed work posted by the splash run before its next
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash went on to no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idles again so work posted during setup shows on screen before the texts and picture are
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        printTexts(root);
        savePicture(root, new File("target/main-screen.png"));
    }

    static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so texts inside
        // hidden groups never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    static void savePicture(View root, File file) throws Exception {
        // The decor view is given an exact 1080 by 1920 measure and layout before drawing, so the
        // drawn picture matches the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory if needed; the path is relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }
}
