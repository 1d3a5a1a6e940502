/*
 * Checks MainActivity from the outside: the permissions and runtime set up at start, the daily ad
 * click count kept in shared preferences, the banner's presence and width, recording and playback,
 * market links, and the replies that game messages produce in the runtime's sent list. Each test
 * starts the activity through Launch.start, so the unnamed switch thread has ended before anything
 * is asserted. Tests that start no StormServer see how the app behaves without a switch answer.
 * Those that start one stop it in stopStorm, so no server outlives its test.
 */
package com.belrivan.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.VideoAdValidity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import storm.StormServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric gives each test a fresh application, so preferences written here start empty in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer storm;

    @After
    public void stopStorm() {
        if (storm != null) {
            storm.stop(0);
        }
    }

    /**
     * The messages logged under the tag since ShadowLog was last cleared, in the order they were
     * logged.
     */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The switch server answering each start only once MainActivity's onCreate has run, as over a real network. */
    private void startStormAfterCreate(String line) throws IOException {
        // Each created activity adds one permit, and each switch answer takes one, so one answer
        // is sent for each start within the test.
        Semaphore created = new Semaphore(0);
        // The dynamic proxy implements the whole callback interface, and every call returns null,
        // which suits its void methods. It acts only on onActivityPostCreated, which runs once
        // onCreate has returned.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityPostCreated")) {
                        created.release();
                    }
                    return null;
                }));
        // Each answer from the server arrives as a Runnable, and it runs only after a permit is
        // taken, so the app gets the switch reply only after its onCreate has finished.
        storm = StormServer.start(line, answer -> {
            created.acquireUninterruptibly();
            answer.run();
        });
    }

    /** The banner view in the window, or null. */
    static UnifiedBannerView banner(MainActivity activity) {
        // The content view's first child is the runtime's root layout, as the first test asserts,
        // so the search starts at index 1.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 1; i < content.getChildCount(); i++) {
            ViewGroup container = (ViewGroup) content.getChildAt(i);
            // The first later container that holds any view gives the banner. If none holds one,
            // the result is null, as it is once a click has removed the banner.
            if (container.getChildCount() > 0) {
                return (UnifiedBannerView) container.getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void startAsksPermissionsStartsTheGameResetsTheDayAndShowsTheBanner() {
        // A past date, "0_0", with five clicks stored, so the test can see both values reset at
        // start.
        app.getSharedPreferences("currDate", Context.MODE_PRIVATE).edit().putString("currDate", "0_0").commit();
        app.getSharedPreferences("adClickNum", Context.MODE_PRIVATE).edit().putInt("adClickNum", 5).commit();

        MainActivity activity = Launch.start().get();

        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(log("EgretNativeAndroid").contains("initialize https://tool.egret-labs.org/Weiduan/game/index.html"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(Launch.runtime(activity).getRootFrameLayout(), content.getChildAt(0));
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; on March 7 the stored key is "3_7".
        assertEquals((c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH),
                app.getSharedPreferences("currDate", Context.MODE_PRIVATE).getString("currDate", ""));
        assertEquals(0, app.getSharedPreferences("adClickNum", Context.MODE_PRIVATE).getInt("adClickNum", -1));
        assertNotNull(banner(activity));
    }

    @Test
    public void pauseAndResumeReachTheRuntime() {
        ActivityController<MainActivity> controller = Launch.start();
        // Clears the start-up logs, so only the lifecycle calls passed on to the runtime remain.
        ShadowLog.clear();
        controller.pause();
        assertEquals(List.of("pause"), log("EgretNativeAndroid"));
        controller.resume();
        assertEquals(List.of("pause", "resume"), log("EgretNativeAndroid"));
    }

    @Test
    public void backKeyToastsThenClosesWithinTwoSeconds() {
        MainActivity activity = Launch.start().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press is consumed and only shows a toast; a second press with the clock not
        // moved is within the two seconds and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlayPolicyFollowsTheOptionAndWifi() {
        // Policies map ALWAYS to 1 and NEVER to 2, and an unknown value such as 99 to 0. WIFI
        // depends on the network: it gives 1 when Wi-Fi is connected and 2 when it is not.
        assertEquals(1, MainActivity.getVideoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS, app));
        assertEquals(2, MainActivity.getVideoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER, app));
        assertEquals(0, MainActivity.getVideoPlayPolicy(99, app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, MainActivity.getVideoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI, app));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(2, MainActivity.getVideoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI, app));
    }

    @Test
    public void bannerIs1000WideInLandscapeAnd800InPortrait() {
        MainActivity activity = Launch.start().get();
        // The banner is 1000 wide in the default landscape. screenOrientation|0 switches to
        // portrait with an 800-wide banner, and screenOrientation|1 switches back.
        Launch.send(activity, "showAd|1");
        assertEquals(1000, banner(activity).getLayoutParams().width);
        Launch.send(activity, "screenOrientation|0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(800, banner(activity).getLayoutParams().width);
        Launch.send(activity, "screenOrientation|1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1000, banner(activity).getLayoutParams().width);
    }

    @Test
    public void bannerClickIsCountedAndBannersStopAtTheLimitButNotForZero() {
        MainActivity activity = Launch.start().get();
        // The click is posted, so the looper must run before its effects show: the banner is gone,
        // one click is stored, and the game is sent requestAd|1.
        banner(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner(activity));
        assertEquals(1, app.getSharedPreferences("adClickNum", Context.MODE_PRIVATE).getInt("adClickNum", 0));
        assertEquals(List.of("requestAd|1"), Launch.runtime(activity).sent);

        // With adShowNum still 0 and one click stored, this shows a banner again, so zero sets no
        // limit.
        Launch.send(activity, "showAd|1");
        // A limit of 2 is set directly; the second click reaches it, and the next showAd|1 adds no
        // banner.
        ReflectionHelpers.setField(activity, "adShowNum", 2);
        banner(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, app.getSharedPreferences("adClickNum", Context.MODE_PRIVATE).getInt("adClickNum", 0));
        Launch.send(activity, "showAd|1");
        assertNull(banner(activity));
    }

    @Test
    public void voiceIsRecordedFromTheMicrophoneAndPlayedBack() {
        MainActivity activity = Launch.start().get();
        File voice = new File("/mnt/sdcard/studyDogLetter/gameVoice2.mp3");
        // record|1|2 starts recording from the microphone into gameVoice2.mp3, record|2|2 releases
        // the recorder, and record|3|2 plays that same file.
        Launch.send(activity, "record|1|2");
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediaRecorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(voice.getPath(), recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        Launch.send(activity, "record|2|2");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        Launch.send(activity, "record|3|2");
        // The MediaPlayer inside the activity's RecordPlayer, read by reflection; it can play only
        // because Launch.start gave every source a length.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "player"), "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(voice)), shadowOf(player).getDataSource());
    }

    @Test
    public void openedLessonsAreKeptAndReported() throws IOException {
        File lessons = new File("/mnt/sdcard/studyDogLetter/lesson.txt");
        // Any existing lesson file is saved and deleted so the test starts with no lessons, and
        // the finally block puts it back.
        byte[] before = lessons.exists() ? Files.readAllBytes(lessons.toPath()) : null;
        lessons.delete();
        try {
            MainActivity activity = Launch.start().get();
            Launch.send(activity, "addOpenLesson|3");
            Launch.send(activity, "addOpenLesson|0");
            Launch.send(activity, "addOpenLesson|7");
            Launch.send(activity, "requestLessonInfo|1");
            // Lessons 3 and 7 are reported in the order they were added; 0 is not listed, and the
            // list starts with a comma.
            assertEquals(List.of("lessonInfo|,3,7"), Launch.runtime(activity).sent);
        } finally {
            if (before != null) {
                Files.write(lessons.toPath(), before);
            } else {
                lessons.delete();
            }
        }
    }

    @Test
    public void agreementPopsUpUntilClosedThenTheBannerShowsInstead() {
        MainActivity activity = Launch.start().get();
        Launch.send(activity, "showXy|1");
        // The first showXy asks the game to pop the agreement. After closeXy, the banner is
        // replaced, and a later showXy replaces it again without asking a second time.
        assertEquals(List.of("popXy|1"), Launch.runtime(activity).sent);
        UnifiedBannerView shown = banner(activity);
        Launch.send(activity, "closeXy|1");
        assertNotSame(shown, banner(activity));
        shown = banner(activity);
        Launch.send(activity, "showXy|1");
        assertNotSame(shown, banner(activity));
        assertEquals(List.of("popXy|1"), Launch.runtime(activity).sent);

        // What closeXy recorded outlives the activity, so a fresh one does not ask either.
        MainActivity again = Launch.start().get();
        Launch.send(again, "showXy|1");
        assertEquals(List.of(), Launch.runtime(again).sent);
    }

    @Test
    public void interstitialShowsOnceLoadedAndOnlyOnce() {
        MainActivity activity = Launch.start().get();
        Launch.send(activity, "showIAD|1");
        // Showing before any load gives this failure toast. After loadIAD, the show produces only
        // the onShow log and no second toast.
        assertEquals("广告未拉取成功！", ShadowToast.getTextOfLatestToast());
        Launch.send(activity, "loadIAD|1");
        Launch.send(activity, "showIAD|1");
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(log("MainActivity").contains("onShow: "));
        Launch.send(activity, "showIAD|1");
        // A third show finds the ad already shown, and the toast carries the validity message.
        assertEquals(VideoAdValidity.SHOWED.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketOpensTheAppOrItsPageInTheFirstInstalledMarket() {
        MainActivity activity = Launch.start().get();
        // Drops intents queued during start, so the next one taken is the market link.
        shadowOf(app).clearNextStartedActivities();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());

        Launch.send(activity, "intentMarket|com.example.game");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        // With no market package installed, the link is left unpinned.
        assertNull(intent.getPackage());
        packages.addPackage("com.bbk.appstore");
        packages.addPackage("com.xiaomi.market");
        Launch.send(activity, "intentMarket|com.example.game");
        // The app prefers the market package added second over the first, and once the third is
        // added it prefers that one.
        assertEquals("com.xiaomi.market", shadowOf(app).getNextStartedActivity().getPackage());
        packages.addPackage("com.oppo.market");
        Launch.send(activity, "intentMarket|com.example.game");
        assertEquals("com.oppo.market", shadowOf(app).getNextStartedActivity().getPackage());
        packages.addPackage("com.example.game");
        Launch.send(activity, "intentMarket|com.example.game");
        // Once the target package itself is installed, the app launches that package's
        // MainActivity instead of a market page.
        assertEquals("com.example.game/.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
    }

    @Test
    public void appMarketIsOffUnlessTheSwitchTurnedTheInterstitialOn() {
        MainActivity activity = Launch.start().get();
        Launch.send(activity, "isShowAppMarket|1");
        // Without a switch answer, the app reports the market as off.
        assertEquals(List.of("isShowAppMarket|0"), Launch.runtime(activity).sent);
    }

    @Test
    public void unknownMessageIsLoggedAndChangesNothing() {
        MainActivity activity = Launch.start().get();
        UnifiedBannerView shown = banner(activity);
        Launch.send(activity, "dance|1");
        // An unknown message is logged with its name and gives no reply, no new banner and no
        // toast.
        assertTrue(log("MainActivity").contains("根本读不出dance"));
        assertEquals(List.of(), Launch.runtime(activity).sent);
        assertSame(shown, banner(activity));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void adSwitchStartsTheSplashLoadsTheBannerAndTurnsTheAppMarketOn() throws IOException {
        // The ids in this switch line reach the splash intent, as pos_id and app_id, and the
        // banner's load. With this line the market is reported on; the line "0" turns it off.
        storm = StormServer.start("1,app1,banner1,2,1,splash1,1,iad1");
        MainActivity activity = Launch.start().get();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("splash1", splash.getStringExtra("pos_id"));
        assertEquals("app1", splash.getStringExtra("app_id"));
        assertTrue(log("MainActivity").contains("dev handler open ad true"));
        assertTrue(log("UnifiedBannerView").contains("loadAD Banner ad banner1"));
        Launch.send(activity, "isShowAppMarket|1");
        assertEquals(List.of("isShowAppMarket|1"), Launch.runtime(activity).sent);

        // The first server is stopped before the second one starts, so only one answers the next
        // start.
        storm.stop(0);
        storm = StormServer.start("0");
        MainActivity adsOff = Launch.start().get();
        Launch.send(adsOff, "isShowAppMarket|1");
        assertEquals(List.of("isShowAppMarket|0"), Launch.runtime(adsOff).sent);
    }

    @Test
    public void bannerShowsUntilTodaysClicksReachTheSwitchLimit() throws IOException {
        Calendar c = Calendar.getInstance();
        app.getSharedPreferences("currDate", Context.MODE_PRIVATE).edit().putString("currDate", (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH)).commit();
        app.getSharedPreferences("adClickNum", Context.MODE_PRIVATE).edit().putInt("adClickNum", 2).commit();
        // The answer is held until onCreate has run, as over a real network. With two clicks
        // already stored for today, this switch gives no banner and no banner load, yet
        // isShowIADAd is true.
        startStormAfterCreate("1,app1,banner1,2,0,splash1,1,iad1");
        MainActivity activity = Launch.start().get();
        assertTrue(activity.isShowIADAd);
        assertNull(banner(activity));
        assertTrue(log("UnifiedBannerView").isEmpty());

        // One click today is under the limit, so a fresh start shows the banner.
        app.getSharedPreferences("adClickNum", Context.MODE_PRIVATE).edit().putInt("adClickNum", 1).commit();
        assertNotNull(banner(Launch.start().get()));

        // A past date makes start reset the stored count, so even five old clicks leave the banner
        // showing.
        app.getSharedPreferences("currDate", Context.MODE_PRIVATE).edit().putString("currDate", "0_0").commit();
        app.getSharedPreferences("adClickNum", Context.MODE_PRIVATE).edit().putInt("adClickNum", 5).commit();
        assertNotNull(banner(Launch.start().get()));
    }
}
