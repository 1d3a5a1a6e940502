package com.belrivan.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    static List<String> runtimeLog() {
        return ShadowLog.getLogsForTag("EgretNativeAndroid").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The banner view in the window, or null. */
    static UnifiedBannerView banner(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 1; i < content.getChildCount(); i++) {
            ViewGroup container = (ViewGroup) content.getChildAt(i);
            if (container.getChildCount() > 0) {
                return (UnifiedBannerView) container.getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void startAsksPermissionsStartsTheGameResetsTheDayAndShowsTheBanner() {
        app.getSharedPreferences("currDate", 0).edit().putString("currDate", "0_0").commit();
        app.getSharedPreferences("adClickNum", 0).edit().putInt("adClickNum", 5).commit();

        MainActivity activity = Launch.start().get();

        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(runtimeLog().contains("initialize http://tool.egret-labs.org/Weiduan/game/index.html"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(Launch.runtime(activity).getRootFrameLayout(), content.getChildAt(0));
        Calendar c = Calendar.getInstance();
        assertEquals((c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH),
                app.getSharedPreferences("currDate", 0).getString("currDate", ""));
        assertEquals(0, app.getSharedPreferences("adClickNum", 0).getInt("adClickNum", -1));
        assertTrue(banner(activity) != null);
    }

    @Test
    public void pauseAndResumeReachTheRuntime() {
        ActivityController<MainActivity> controller = Launch.start();
        ShadowLog.clear();
        controller.pause();
        assertEquals(List.of("pause"), runtimeLog());
        controller.resume();
        assertEquals(List.of("pause", "resume"), runtimeLog());
    }

    @Test
    public void backKeyToastsThenClosesWithinTwoSeconds() {
        MainActivity activity = Launch.start().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlayPolicyFollowsTheOptionAndWifi() {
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
}
