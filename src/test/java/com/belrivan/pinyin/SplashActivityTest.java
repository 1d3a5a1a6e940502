/*
 * Starts SplashActivity with splash1 and app1 as extras and checks that the splash ad's
 * placeholder text appears in the activity's container. It then checks that the activity finishes
 * only after the main looper's clock has moved past SplashAD.COUNTDOWN_MS.
 */
package com.belrivan.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void showsTheSplashAdAndFinishesWhenItIsDismissed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("pos_id", "splash1").putExtra("app_id", "app1");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The activity's own FrameLayout is the content view's first child, and the ad puts its
        // view as that layout's first child.
        ViewGroup splash = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Splash ad splash1", ((TextView) splash.getChildAt(0)).getText().toString());
        // Until the looper clock moves, nothing has dismissed the ad.
        assertFalse(activity.isFinishing());
        // Moving the paused main looper's clock by the countdown runs the delayed work, after
        // which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAD.COUNTDOWN_MS));
        assertTrue(activity.isFinishing());
    }
}
