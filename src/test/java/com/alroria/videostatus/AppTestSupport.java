package com.alroria.videostatus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import videoserver.VideoServer;

/** What the app's tests share: the stand-in server, the launcher start and looper waits. */
public final class AppTestSupport {

    /** The port that the config address in R.string.dec names. */
    public static final int PORT = Integer.getInteger("videoserver.port", 8089);

    private AppTestSupport() {
    }

    public static VideoServer server() {
        return VideoServer.start(PORT);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, letting background work finish. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            SystemClock.sleep(20);
        }
    }

    /**
     * Opens a screen while its background tasks wait, then runs them on a thread of their own; what
     * they hand to the main thread is not yet delivered when this returns.
     */
    public static <T extends Activity> T openThenRunItsBackgroundWork(Callable<T> open) throws Exception {
        List<Runnable> work = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        T screen;
        try {
            screen = open.call();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        Thread worker = new Thread(() -> work.forEach(Runnable::run));
        worker.start();
        worker.join();
        return screen;
    }

    /** The app opens its database once per process; a test that reads it starts as a fresh install. */
    public static void freshDatabase() throws Exception {
        java.lang.reflect.Field db = VideoDatabase.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** The storage permissions are granted, as on a device where the user allowed them before. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** MainApp has stored the server's addresses from its config paths. */
    public static SharedPreferences waitForConfig() {
        SharedPreferences prefs = app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        waitFor("the config", () -> prefs.getString("vapi", "").contains("127.0.0.1") && prefs.contains("main_list"));
        return prefs;
    }

    /** Steps that may throw, as a test's body does. */
    public interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps while the config gives the lists an empty ad interval; the app must start
     * inside them (a test marked {@code @LazyApplication(LazyLoad.ON)}).
     */
    public static void withEmptyAdInterval(Steps steps) throws Exception {
        server().setConfig("main_list", "");
        try {
            steps.run();
        } finally {
            server().setConfig("main_list", null);
        }
    }

    /** Starts the activity that the manifest's launcher intent resolves to, as a home screen would. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup();
    }

    /** Runs the main looper's clock forward, as time passing on a device would. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The texts that the view tree shows. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
