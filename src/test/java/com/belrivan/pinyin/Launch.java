/*
 * Drives MainActivity under Robolectric by hand rather than checking it. It may start a local ad
 * switch server from the storm property, launches the activity, and then passes each message in
 * the game property to the runtime's sendToNative bridge. After the launch and after each message
 * it prints the activities the app started and any new toast. Activities in the app's own package
 * are run until they finish, with MainActivity paused and stopped around them. MainActivityTest
 * reuses start, runtime and send.
 */
package com.belrivan.pinyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import storm.StormServer;

/**
 * The start, not a test: does the host's part for MainActivity under Robolectric.
 * mvn -q test -Dtest=Launch -Dstorm="1,app1,banner1,2,1,splash1,1,iad1" -Dgame="showXy|1;requestLessonInfo|1"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Kept as a field so that report can pause, stop and restart the activity around the ones it
     * starts.
     */
    private ActivityController<MainActivity> main;
    /**
     * The number of toasts already printed; report prints only when the count grows, and then only
     * the latest text.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        // Sends every Log call to the console, so the app's own logging shows alongside the
        // printed report.
        ShadowLog.stream = System.out;
        String storm = System.getProperty("storm");
        // Without the storm property no server runs, and the finally block has nothing to stop.
        HttpServer server = storm == null ? null : StormServer.start(storm);
        try {
            main = start();
            report();
            // The default empty string splits into one empty part, and "a;;b" has an empty middle
            // part; the check below skips both. For example, "showXy|1;requestLessonInfo|1" makes
            // two sends, each followed by a report.
            for (String message : System.getProperty("game", "").split(";")) {
                if (!message.isEmpty()) {
                    System.out.println("game -> sendToNative: " + message);
                    send(main.get(), message);
                    report();
                }
            }
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /**
     * Starts MainActivity as Android does, once the ad switch thread (unnamed) that it starts has ended;
     * an exception that ends that thread crashes the app, as on Android.
     */
    static ActivityController<MainActivity> start() {
        // Every data source is reported as 1000 ms long with no preparation delay, so any file the
        // app hands to MediaPlayer can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // A snapshot of the threads taken before onCreate runs, so the threads that onCreate
        // starts can be told apart afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // For now an uncaught exception in any thread is collected instead of being passed to the
        // host's handler; that handler is put back once the joins are done.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        controller.create();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default "Thread-N" name are awaited, because the ad switch
            // thread is unnamed; new threads with any other name are left running.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(host);
        if (!crashes.isEmpty()) {
            // The first crash is rethrown as the cause, so the caller fails as the app would
            // crash, before the rest of the lifecycle runs.
            throw new IllegalStateException("the app crashed", crashes.get(0));
        }
        // The rest of the lifecycle runs only after the switch thread has ended, so onStart and
        // onResume already see its outcome.
        controller.start().postCreate(null).resume().visible();
        // Runs the work the app posted to the main thread, such as banner callbacks, before the
        // controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static EgretNativeAndroid runtime(MainActivity activity) {
        // The runtime is held in the activity's private nativeAndroid field, which is read by
        // reflection.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** The game's side: a message to the app's sendToNative, then the main looper runs. */
    static void send(MainActivity activity, String message) {
        runtime(activity).callNative("sendToNative", message);
        // Idling runs whatever the handler posted in reply, so callers can assert on it at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the activities the app asked for and its toasts; runs its own activities until they finish. */
    private void report() throws ClassNotFoundException {
        Intent intent;
        // Takes every queued started-activity intent in order, so each report covers only what has
        // been started since the last one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + intent.toUri(0));
            ComponentName component = intent.getComponent();
            // Intents for other packages, such as market links, are only printed; only the app's
            // own activities are run.
            if (component != null && component.getPackageName().equals(main.get().getPackageName())) {
                // Matches Android's order for one activity opening another: the caller is paused,
                // the new one is created and resumed, and then the caller is stopped.
                main.pause();
                ActivityController<? extends Activity> started = Robolectric.buildActivity(
                        Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
                main.stop();
                // Moves the looper clock forward one second at a time, so delayed work such as a
                // splash countdown runs until the activity calls finish.
                while (!started.get().isFinishing()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
                System.out.println("activity finished: " + component.getShortClassName());
                // Going back follows the same order: the finished activity pauses, MainActivity
                // restarts and resumes, and only then is the other activity stopped and destroyed.
                started.pause();
                main.restart().resume();
                started.stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Comparing counts catches toasts shown by any step since the last report, including ones
        // shown inside started activities.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
