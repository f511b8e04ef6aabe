/*
 * Drives the app as a launch does: builds the splash activity, advances the main looper so the
 * splash can start its next activity, then builds MainActivity from that captured intent. It waits
 * until the wallpaper grid has children, prints the visible texts of each screen, and draws the
 * main window's decor view into an ARGB bitmap saved as a PNG under target. Nothing is asserted
 * beyond that wait; the run is read from standard output and the image.
 */
package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvovik.btsworld.activities.ActivitySplash;
import com.torvovik.btsworld.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the app from its launcher under Robolectric, against the backend replacement. Not
 * part of the test run; `mvn -q test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called before buildActivity so the backend is in place when setup() starts the screens'
        // loads.
        TestSupport.backend();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        System.out.println("== splash: " + TestSupport.texts(splash.getWindow().getDecorView()));
        // Three seconds of main-looper time lets the splash's delayed start run;
        // getNextStartedActivity reads the intent it queued and returns null if it has not fired
        // yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final View screen = main.getWindow().getDecorView();
        TestSupport.waitUntil("the loaded wallpapers", () -> {
            RecyclerView grid = screen.findViewById(R.id.recycler_view);
            return grid != null && grid.getChildCount() > 0;
        });
        System.out.println("== main screen: " + TestSupport.texts(screen));
        // Width and height come from the laid-out decor view, so the bitmap is only made after the
        // grid has rows; the quality value 100 is ignored for lossless PNG.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
