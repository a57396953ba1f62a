/*
 * Starts the app for viewing rather than testing. It starts a backend server and its ingest, and
 * publishes the server URL through a system property. It then launches an activity under
 * Robolectric with native graphics. settle() runs the app's network callbacks, and save() draws
 * the window into a PNG. A drawer screen gets a second shot with the drawer open. The server is
 * stopped in finally.
 */
package com.beltavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.beltavia.server.BackendServer;
import com.ixsaria.jni.IxsaRia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a unit test: starts the app. Starts the local server replacement and its RTMP ingest, points server.url at it, runs the
 * LAUNCHER activity (or -Dstart.activity=FQCN) under Robolectric with native graphics and writes PNGs.
 * Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port in use is read back through url() instead of assumed.
        BackendServer server = BackendServer.start(0);
        // Set before any activity is built, so the app finds the local server.
        System.setProperty("server.url", server.url());
        try {
            System.out.println("ingest " + server.startIngest());
            // The native library is loaded before the activity is created.
            new IxsaRia().loadNativeLibrary();
            Context context = RuntimeEnvironment.getApplication();
            String wanted = System.getProperty("start.activity", "");
            // An empty start.activity means the package's launcher intent; otherwise the named
            // class is started.
            Intent launch = wanted.isEmpty()
                    ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : new Intent().setClassName(context, wanted);
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            settle();
            String name = cls.getSimpleName();
            System.out.println("started " + cls.getName());
            save(activity, name + ".png");

            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // Screens without drawer_layout get only the first screenshot.
            if (drawer != null) {
                drawer.openDrawer(GravityCompat.START);
                // Two seconds of looper time let the drawer finish opening before the shot.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                save(activity, name + "-drawer.png");
            }
        } finally {
            // Runs even when launching fails, so the server never outlives the run.
            server.stop();
        }
    }

    /** Lets the app's HTTP calls answer and their callbacks run on the main looper. */
    private static void settle() throws InterruptedException {
        // 40 rounds of a 100 ms real sleep plus 100 ms of looper time: the sleep lets background
        // requests answer, and idleFor runs the callbacks they posted.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void save(Activity activity, String fileName) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // screenshot.dir overrides the default target/screenshots.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, fileName);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + out.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
    }
}
