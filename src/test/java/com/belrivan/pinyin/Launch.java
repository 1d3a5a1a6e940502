package com.belrivan.pinyin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

/**
 * The start, not a test: does the host's part for MainActivity under Robolectric.
 * mvn -q test -Dtest=Launch -Dgame="showXy|1;requestLessonInfo|1"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private int toastsSeen;

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        MainActivity activity = start().get();
        report();
        for (String message : System.getProperty("game", "").split(";")) {
            if (!message.isEmpty()) {
                System.out.println("game -> sendToNative: " + message);
                send(activity, message);
                report();
            }
        }
    }

    /** Starts MainActivity as Android does: create, start, resume, visible. */
    static ActivityController<MainActivity> start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static EgretNativeAndroid runtime(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** The game's side: a message to the app's sendToNative, then the main looper runs. */
    static void send(MainActivity activity, String message) {
        runtime(activity).callNative("sendToNative", message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void report() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + intent.toUri(0));
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
