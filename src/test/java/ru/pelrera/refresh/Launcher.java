/*
 * main starts a BackendServer and applies its settings, then runs the nested Screen test through
 * JUnitCore. It prints the trace of each failure, stops the server and exits with 0 or 1. launch
 * and idle are shared with the tests: launch builds the activity the manifest marks as launcher,
 * and idle lets queued work run. visibleTexts walks a view tree and collects the texts of the
 * shown views. Screen prints those texts, then measures and draws the window into a 720 by 1280
 * bitmap that it saves as a PNG.
 */
package ru.pelrera.refresh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.stub.BackendServer;

/**
 * The README's start command: starts the replacement backend, then opens the manifest's launcher
 * activity under Robolectric, prints the texts the screen shows and writes target/start.png.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument, defaulting to 8089. A non-numeric argument
        // throws NumberFormatException.
        BackendServer server = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        // The settings are applied before the test runs, so the app's clients are built against
        // this server.
        server.applySettings();
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        // The exit code is 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the activity that the launcher intent names, and lets its first calls come back. */
    public static Activity launch(long waitMillis) throws Exception {
        // Retrofit delivers callbacks on the main thread only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        Context context = RuntimeEnvironment.getApplication();
        // This is the manifest's MAIN/LAUNCHER intent. If the package declares none it is null,
        // and the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(waitMillis);
        return activity;
    }

    /** Runs the main looper for a while, so that answers from the backend reach the screen. */
    public static void idle(long millis) throws InterruptedException {
        // Each round advances the looper clock by 50 ms and also sleeps 50 ms of real time. That
        // gives other threads time to answer, and their posted callbacks run in the next round.
        // 2000 ms makes 40 rounds, and 120 ms makes 3, since the count rounds up to a multiple of
        // 50.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The texts of the visible views, top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown fails if the view or any ancestor is not visible, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) return texts;
        // Empty texts are skipped. The order is tree order: a view's own text comes first, then
        // its children's by index.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * NATIVE graphics mode makes drawing to the bitmap render real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Activity activity = launch(3000);
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName());
            for (String text : visibleTexts(root)) {
                System.out.println(text);
            }
            // Measure and layout at exactly 720 by 1280 px must come first, so that draw has sizes
            // and positions to paint.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. If target does not exist, opening the
            // file throws.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== window written to target/start.png");
        }
    }
}
