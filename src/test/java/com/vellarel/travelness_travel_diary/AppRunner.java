package com.vellarel.travelness_travel_diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.DiaryDatabase;
import app.util.AppSettings;

import com.android.billingclient.api.BillingClientImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start: the launcher intent from the manifest, the main looper, each activity
 * that the app starts built in turn, and a picture of the screen it ends on. The app's own classes do
 * the rest.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Starts the launcher activity (with a boolean extra of that name, if given) and follows each activity it starts. */
    public static Activity start(String extra) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) intent.putExtra(extra, true);
        Activity current = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
            intent = nextStarted(app);
        }
        return current;
    }

    /** Called as a test that bought in the billing stand-in ends: also forgets its purchases. */
    public static void forgetRecordedPurchases() throws Exception {
        finishBackgroundWork();
        Field recorded = BillingClientImpl.class.getDeclaredField("recordedPurchases");
        recorded.setAccessible(true);
        ((List<?>) recorded.get(null)).clear();
    }

    /** Called as a test ends, so that tests that follow in this JVM start from their own first run. */
    public static void leaveNoSettings() throws InterruptedException {
        finishBackgroundWork();
        AppSettings.installationDate = null;
        DiaryDatabase.instance = null;
    }

    /** Runs the main looper, while background tasks run, until an activity is started or all has been quiet for a while. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Called as a test ends: lets the background tasks it started finish and runs what they post to the main looper. */
    public static void finishBackgroundWork() throws InterruptedException {
        settle(() -> false);
    }

    /** Runs the main looper, while background tasks run, until the check holds or all has been quiet for a while. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            quiet = background.getActiveCount() == 0 && background.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The text view under root whose text is the text, or null. */
    static View labelled(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = labelled(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Writes the activity's window as a PNG, and its view tree as text, into the folder. */
    public static File capture(Activity activity, File folder) throws IOException {
        folder.mkdirs();
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String name = activity.getClass().getSimpleName();
        File png = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(folder, name + ".txt"), "UTF-8")) {
            dump(root, "", out);
        }
        return png;
    }

    private static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() == View.GONE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view.getVisibility() == View.INVISIBLE) line.append(" (invisible)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
