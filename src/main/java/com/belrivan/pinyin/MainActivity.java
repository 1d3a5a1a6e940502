/*
 * Runs an Egret game inside the activity and serves its native requests: banner, splash and
 * interstitial ads, microphone recording and playback in three slots, a lesson list kept in a text
 * file, screen orientation and app-store jumps. onCreate starts a background fetch of a
 * comma-separated ad configuration, and that thread hands the banner load to the main-thread
 * handler. The game sends pipe-separated commands through "sendToNative" and gets replies through
 * "sendToJS". A per-day banner click count in shared preferences, compared with the server limit,
 * switches banners off, and each banner show rebuilds the view in a static container laid over the
 * game.
 */
package com.belrivan.pinyin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.interstitial3.ExpressInterstitialAD;
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity implements UnifiedBannerADListener, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    /**
     * Message code the handler reacts to; checkAd sends it after it has read the ad configuration.
     */
    public static final int SHOW_AD = 0;
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    private MediaRecorder mediaRecorder;
    private RecordPlayer player;

    /**
     * Fixed external-storage folder holding the three recording slots and the lesson file;
     * writeTxtToFile joins it to a file name by plain concatenation, so it must keep its trailing
     * slash.
     */
    private final String recordDir = "/mnt/sdcard/studyDogLetter/";
    /**
     * recordFile points at the slot being recorded and is null when no recording runs, and
     * stopRecording uses that null as its test. The numbered fields remember each slot's file so a
     * new recording can delete the old one.
     */
    private File recordFile, recordFile1, recordFile2, recordFile3;

    //存放课程信息
    private final String lessonFileName = "lesson.txt";
    private File lessonFile;

    /**
     * Cached copy of the "isShowXy" preference, re-read from storage in showXy and closeXy before
     * each use.
     */
    private boolean isShowXy;

    /**
     * Banner width in pixels, 1000 in landscape and 800 in portrait as set by orientationChange;
     * the banner height is derived from it.
     */
    private int bannerWidth = 1000;
    private UnifiedBannerView bv;
    /**
     * Whether showAd may load a banner; set by the date check in onCreate, the server limit in
     * checkAd and the click count in onADClicked.
     */
    public boolean isShowAd = false;
    public boolean isShowSplashAd = true;
    /**
     * Set by checkAd when the seventh configuration field is "1"; it decides the reply to the
     * game's "isShowAppMarket" query.
     */
    public boolean isShowIADAd = false;
    /**
     * Static, so the container reference outlives one activity instance; getBanner detaches the
     * previous container from its parent before creating a new one.
     */
    private static FrameLayout bannerContainer;
    private String bannerAppid = "";
    private String bannerPosId = "";

    private String splashPosId = "";

    private String iadPosId = "";
    /**
     * Daily banner click limit read from the server; 0 means no limit, since both checkAd and
     * onADClicked keep isShowAd true when it is 0.
     */
    private int adShowNum = 0;
    /**
     * Click count for the current day, persisted under the "adClickNum" preference and reset to 0
     * when onCreate sees a new date.
     */
    private int adClickNum = 0;

    private UnifiedInterstitialAD iad;

    private final String deviceBrandName = "oppo";

    private ExpressInterstitialAD mExpressInterstitialAD;

    /**
     * Set only by onAdLoaded and cleared before each load in the "loadIAD" command; showIAD
     * refuses to show until it is true.
     */
    private boolean mIsLoaded;

    /**
     * Set when the video material has been cached; cleared together with mIsLoaded before each
     * load.
     */
    private boolean mIsCached;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there; this lets the checkAd background thread trigger the banner, whose views must be built
     * on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_AD:
                    Log.e(TAG, "dev handler open ad true");
                    if(isShowAd){
                        getBanner().loadAD();
                    }
                    break;
            }
        }
    };

    /**
     * Replaces any earlier unified interstitial with a fresh one bound to iadPosId and to this
     * activity as listener, closing and destroying the old instance first.
     */
    private UnifiedInterstitialAD getIAD() {
        Log.e(TAG, "iad getIAD");
        // 1. 销毁原使用的实例，减少内存占用（可选）
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        // 2. 创建UnifiedInterstitialAD实例
        iad = new UnifiedInterstitialAD(this, "YOUR_APP_ID", iadPosId, this);

        return iad;
    }

    /**
     * Builds a muted, always-autoplay video option and applies it to iad with a duration range of
     * 0 to 5, so iad must already exist from getIAD; the play-policy value is derived from the
     * same option through getVideoPlayPolicy.
     */
    private void setIADVideoOption() {
        Log.e(TAG, "iad setVideoOption");
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption option = builder
                .setAutoPlayMuted(true) // 设置为静音播放
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setDetailPageMuted(true) // 设置为静音播放
                .build();
        iad.setVideoOption(option);
        iad.setMinVideoDuration(0);
        iad.setMaxVideoDuration(5);
        iad.setVideoPlayPolicy(getVideoPlayPolicy(option.getAutoPlayPolicy(), MainActivity.this));
    }

    /**
     * 为了播放代码的兼容性，获取视频的自动播放策略
     *
     * @param autoPlayPolicy VideoOption中设置
     * @param context        context
     * @return VideoPlayPolicy（1：自动播放，2：手动播放，0：未知）
     */
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        // The WIFI policy is resolved at call time: a connected wifi network gives 1, while
        // missing wifi network info or a disconnected one gives 2; a policy value matching none of
        // the three falls through to 0.
        if (autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS) {
            return 1;
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                return 1;
            }
            return 2;
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.NEVER) {
            return 2;
        }
        return 0;
    }

    /**
     * The express interstitial must have been created and loaded through the "loadIAD" command
     * first; otherwise only a toast is shown.
     */
    private void showIAD() {
        String message = null;
        Log.e(TAG, "dev showIAD");
        if (mExpressInterstitialAD == null || !mIsLoaded) {
            showToast("广告未拉取成功！");
            return;
        }
        // OVERDUE and SHOWED abort with the SDK's message. NONE_CACHE toasts only for video ads
        // and then falls through to VALID, so the ad is still shown without cached material.
        VideoAdValidity videoAdValidity = mExpressInterstitialAD.checkValidity();
        switch (videoAdValidity) {
            case OVERDUE:
            case SHOWED:
                message = videoAdValidity.getMessage();
                showToast(message);
                Log.i(TAG, "onClick: " + message);
                return;
            case NONE_CACHE:
                message = "广告素材未缓存成功！";
                if (mExpressInterstitialAD.isVideoAd()) {
                    showToast(message);
                }
            case VALID:
                Log.i(TAG, "onClick: " + videoAdValidity.getMessage());
                break;
        }
        mExpressInterstitialAD.showHalfScreenAD(MainActivity.this);
    }


    /**
     * Time of the last back press that showed the exit toast; onKeyDown measures the next press
     * against it.
     */
    private long exitTime = 0;


    /**
     * 启动SplashActivity的intent
     *
     * @return Intent
     */
    private Intent getSplashActivityIntent() {
        // The app ID comes from bannerAppid, which checkAd sets only when the first configuration
        // field is "1".
        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
        intent.putExtra("pos_id", splashPosId); // 广告位ID
        intent.putExtra("app_id", bannerAppid); // 应用ID

        intent.putExtra("need_logo", false); // 控制是否需要角标
        intent.putExtra("need_start_demo_list", false); // 控制是否需要返回按钮

        intent.putExtra("custom_skip_btn", false); // 控制是否需要自定义跳过按钮
        return intent;
    }

    /**
     * Starts a background thread that fetches the ad configuration with a GET request and returns
     * at once; the random t parameter makes each request URL distinct.
     */
    private void checkAd() throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://api.vendor.example/storm.php?type=" + deviceBrandName + "&classType=pinyin" + "&t=" + Math.random());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    conn.disconnect();
                    // The reply is one comma-separated line: field 0 enables banners, with app ID,
                    // position ID and daily click limit in fields 1 to 3; field 4 enables the
                    // splash screen with its position ID in 5; field 6 enables the interstitial
                    // with its position ID in 7. For example "1,A,B,3,0,,1,C" with 2 stored clicks
                    // gives a limit of 3, shows banners, skips the splash and stores C as
                    // iadPosId.
                    String action[] = sb.toString().split(",");
                    if (action[0].equals("1")) {
                        Log.e(TAG, "dev open ad true");
                        bannerAppid = action[1];
                        bannerPosId = action[2];
                        adShowNum = Integer.parseInt(action[3]);
                        Log.e(TAG, "adRequest adShowNum:" + Integer.parseInt(action[3]));
                        // Reads the persisted count itself rather than the field, since this
                        // thread may get here before or after onCreate loads it.
                        adClickNum = getSharedPreferences("adClickNum", Context.MODE_PRIVATE).getInt("adClickNum", 0);
                        // With a positive limit, reaching it turns banners off; a limit of 0 or a
                        // count below it turns them on. For example limit 3 and count 3 gives
                        // false, and limit 0 gives true.
                        if (adShowNum > 0 && adClickNum >= adShowNum) {
                            isShowAd = false;
                        }
                        if (adShowNum == 0 || adClickNum < adShowNum) {
                            isShowAd = true;
                        }
                        // Banner views must be created on the main thread, so the load is handed
                        // to the handler instead of being run here.
                        handler.sendEmptyMessage(SHOW_AD);
                    }
                    // Checked even when banners are off. A reply shorter than eight fields stops
                    // at the first missing index, and the catch below ends the thread there,
                    // leaving the later settings unchanged.
                    if (action[4].equals("1")) {
                        splashPosId = action[5];
                        startActivity(getSplashActivityIntent());
                    }
                    if (action[6].equals("1")) {
                        iadPosId = action[7];
                        isShowIADAd = true;
                    }
                } catch (IOException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each call tears down the previous banner and its container and builds new ones, so every
     * showAd produces a fresh banner at the current bannerWidth. The container is laid over the
     * game view with addContentView, anchored top center.
     */
    private UnifiedBannerView getBanner() {
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        bv = new UnifiedBannerView(this, bannerAppid, bannerPosId, this);
        bv.setRefresh(2);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Without detaching the old container from its parent, every call would stack one more
        // overlay on the content view.
        if (bannerContainer != null && bannerContainer.getParent() != null) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
        }
        bannerContainer = new FrameLayout(this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        this.addContentView(bannerContainer, params);
        return bv;
    }

    /**
     * Height keeps a 6.4 to 1 ratio with bannerWidth: 1000 gives round(156.25) = 156, and 800
     * gives 125.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bannerWidth, Math.round(bannerWidth / 6.40f));
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before the game is initialised so the configuration request runs while the rest
        // of onCreate proceeds.
        try {
            checkAd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //获取权限（如果没有可以申请）
        int hasReadPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // The four permissions are requested together under request code 10000 when any one of
        // them is not granted.
        int hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasReadPhonePermission != PackageManager.PERMISSION_GRANTED ||
                hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED ||
                hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED ||
                hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10000);
        }

        Log.e(TAG, "dev test");
        Log.e(TAG, "wocao");
        // Needs OpenGL ES 2.0; without it the activity stops here, leaving the content view unset
        // and the date and click state below unread.
        nativeAndroid = new EgretNativeAndroid(this);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        //设置是否显示运行时FPS
        nativeAndroid.config.showFPS = false;
        //设置显示FPS的命令间隔（如果需要的话）。如：
        nativeAndroid.config.fpsLogTime = 30;
        //设置是否禁用原生渲染
        nativeAndroid.config.disableNativeRender = false;
        //设置是否清除缓存
        nativeAndroid.config.clearCache = false;
        //设置加载超时的超时时长
        nativeAndroid.config.loadingTimeout = 0;

        //设置与游戏通信的外部接口
        setExternalInterfaces();

        //游戏入口，调用initialize方法启动Egret
        if (!nativeAndroid.initialize("https://tool.egret-labs.org/Weiduan/game/index.html")) {
            // A failed initialize ends onCreate the same way, so the day-change check below runs
            // only once the game view is in place.
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        //将egret的RootLayout对象的view添加到当前activity中，替换setContentView
        setContentView(nativeAndroid.getRootFrameLayout());
        //判断上次请求日期
        SharedPreferences sharedDate = this.getSharedPreferences("currDate", Context.MODE_PRIVATE);
        // The stored date is month and day joined by an underscore with no year, e.g. 5 March
        // becomes "3_5"; Calendar months start at 0, hence the +1.
        String savedDate = sharedDate.getString("currDate", "");
        Calendar c = Calendar.getInstance();
        int Month = c.get(Calendar.MONTH) + 1;
        int Day = c.get(Calendar.DAY_OF_MONTH);
        String nowDate = Month + "_" + Day;

        SharedPreferences sharedAdClickNum = this.getSharedPreferences("adClickNum", Context.MODE_PRIVATE);
        adClickNum = sharedAdClickNum.getInt("adClickNum", 0);
        Log.e(TAG, "SharedDate:" + savedDate + "---nowDate:" + nowDate);
        Log.e(TAG, "adClickNum:" + adClickNum);
        // A new day clears the click count and enables banners. On the same day banners are
        // enabled only if the count is below adShowNum, which holds whatever checkAd's thread has
        // set by now and is 0 before that, so 0 < 0 leaves isShowAd unchanged.
        if (!savedDate.equals(nowDate)) {
            isShowAd = true;
            SharedPreferences.Editor editor = sharedDate.edit();
            editor.putString("currDate", nowDate);
            editor.commit();
            SharedPreferences.Editor adClickNumEditor = sharedAdClickNum.edit();
            adClickNumEditor.putInt("adClickNum", 0);
            adClickNumEditor.commit();
        } else if (adClickNum < adShowNum) {
            isShowAd = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //游戏进入后台时，需要调用此方法，暂停游戏。
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "dev test onResume");
        super.onResume();
        //游戏进入前台时，需要调用此方法，继续游戏
        nativeAndroid.resume();
        // Every return to the foreground rebuilds and reloads the banner when isShowAd is true;
        // this also runs right after onCreate.
        showAd();
    }

    /*如果游戏项目需要调用Native方法，需要调用setExternalInterface接口。
     * 第一个参数为Egret项目中调用的方法名，调用Native方法：this.callExternalInterface("sendToNative", "abc");
     *
     * 第二个参数为取到的String数据回调接口。
     *
     * 调用上面的abc方法传递的String数据会通过这个回调返回，
     */
    private void setExternalInterfaces() {
        // Commands arrive as "name|arg|arg"; for example "record|1|2" starts recording into slot
        // 2, and "screenOrientation|0" switches to portrait. Branches that log action[1] need a
        // second field even when they ignore it, and numeric fields must parse as integers.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get message: " + message);
                String action[] = message.split("\\|");
                if (action[0].equals("record")) {
                    Log.e(TAG, action[0] + action[1] + action[2]);
                    record(Integer.parseInt(action[1]), Integer.parseInt(action[2]));
                }else if(action[0].equals("screenOrientation")) {
                    Log.e(TAG, action[0] + action[1]);
                    orientationChange(Integer.parseInt(action[1]));
                }else if(action[0].equals("requestLessonInfo")){
                    getLessonInfo();
                } else if(action[0].equals("addOpenLesson")) {
                    Log.e(TAG, action[0] + action[1]);
                    addOpenLesson(Integer.parseInt(action[1]));
                } else if(action[0].equals("showXy")) {
                    Log.e(TAG, action[0] + action[1]);
                    showXy();
                } else if(action[0].equals("closeXy")) {
                    Log.e(TAG, action[0] + action[1]);
                    closeXy();
                } else if(action[0].equals("showAd")) {
                    Log.e(TAG, action[0] + action[1]);
                    showAd();
                } else if(action[0].equals("loadIAD")) {
                    // Order matters: initAdManager creates mExpressInterstitialAD, which
                    // setVideoOption then configures, and both flags are cleared before loading so
                    // showIAD waits for the new onAdLoaded.
                    initAdManager(iadPosId);
                    setVideoOption();
                    mIsLoaded = false;
                    mIsCached = false;
                    mExpressInterstitialAD.loadHalfScreenAD();
                } else if(action[0].equals("showIAD")) {
                    showIAD();
                } else if(action[0].equals("intentMarket")) {
                    intentMarket(action[1]);
                } else if(action[0].equals("isShowAppMarket")) {
                    // Replies with 1 or 0 from isShowIADAd, e.g. "isShowAppMarket|1" once checkAd
                    // has seen field 6 as "1".
                    if (isShowIADAd) {
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|" + 1);
                    } else {
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|" + 0);
                    }
                } else {
                    Log.e(TAG, "根本读不出" + action[0]);
                }
            }
        });
    }

    /**
     * Destroys any previous express interstitial and creates a new one for posId; the anonymous
     * listener records load and cache state in mIsLoaded and mIsCached and reports errors by
     * toast.
     */
    private void initAdManager(String posId) {
        if (mExpressInterstitialAD != null) {
            mExpressInterstitialAD.destroy();
        }
        mExpressInterstitialAD = new ExpressInterstitialAD(MainActivity.this, posId,
                new ExpressInterstitialAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Marks the ad ready, which showIAD requires before showing.
                        mIsLoaded = true;
                        Log.i(TAG, "onAdLoaded: VideoDuration " + mExpressInterstitialAD.getVideoDuration()
                                + ", ECPMLevel " + mExpressInterstitialAD.getECPMLevel());
                        Log.e(TAG, "iad 广告拉取成功");
                    }

                    @Override
                    public void onVideoCached() {
                        // 视频类广告的素材缓存成功
                        mIsCached = true;
                        Log.i(TAG, "onVideoCached: ");
                    }

                    @Override
                    public void onShow() {
                        Log.i(TAG, "onShow: ");
                    }

                    @Override
                    public void onExpose() {
                        Log.i(TAG, "onExpose: ");
                    }

                    @Override
                    public void onClick() {
                        Log.i(TAG, "onClick: ");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete: ");
                    }

                    @Override
                    public void onClose() {
                        Log.i(TAG, "onClose: ");
                    }

                    @Override
                    public void onError(AdError error) {
                        showToast("广告错误: " + error.getErrorMsg());
                        Log.i(TAG, "onError: code = " + error.getErrorCode() + " msg = " + error.getErrorMsg());
                    }
                });
    }

    private void showToast(String msg) {
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置插屏广告的视频选项
     */
    private void setVideoOption() {
        // The local values fix the option: autoPlayPolicy 1 selects ALWAYS in the switch,
        // replacing the WIFI initial value, and the video duration range is 5 to 15.
        boolean volumeOn = true;
        boolean detailPageMuted = true;
        int autoPlayPolicy = 1;

        VideoOption2.AutoPlayPolicy aPP = VideoOption2.AutoPlayPolicy.WIFI;
        switch (autoPlayPolicy) {
            case 0:
                aPP = VideoOption2.AutoPlayPolicy.WIFI;
                break;
            case 1:
                aPP = VideoOption2.AutoPlayPolicy.ALWAYS;
                break;
            case 2:
                aPP = VideoOption2.AutoPlayPolicy.NEVER;
                break;
        }

        int min = 5;
        int max = 15;

        VideoOption2 option = new VideoOption2.Builder()
                .setAutoPlayMuted(volumeOn) // 设置为静音播放
                .setDetailPageMuted(detailPageMuted) // 设置详情页是否静默开始播放
                .setAutoPlayPolicy(aPP)    // 设置何种网络环境下自动播放视频
                .setMaxVideoDuration(max) // 设置插屏视频广告的最大时长
                .setMinVideoDuration(min) // 设置插屏视频广告的最小时长
                .build();
        // Applied to mExpressInterstitialAD, so this must run after initAdManager has created it.
        mExpressInterstitialAD.setVideoOption(option);
    }

    /**
     * 应用市场跳转
     *
     * @param appPkg
     */
    public void intentMarket(String appPkg) {
        // An installed target app is launched through its component named package +
        // ".MainActivity", e.g. "com.example.app" becomes "com.example.app.MainActivity".
        // Otherwise an app store is chosen: first the one matching deviceBrandName, then the first
        // of four known store packages that is installed, else MarketUtils' default call.
        if (MarketUtils.getTools().checkApkExist(this, appPkg)) {
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName cn = new ComponentName(appPkg, appPkg + ".MainActivity");
            intent.setComponent(cn);
            intent.putExtra("", "");
            startActivity(intent);
        } else {
            // deviceBrandName is a constant, so only the branch whose upper-cased brand equals it
            // can match; every other case falls to the generic search below.
            if (("HUAWEI").equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.huawei.appmarket");
            } else if (("XIAOMI").equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.xiaomi.market");
            } else if (("OPPO").equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.oppo.market");
            } else if (("VIVO").equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.bbk.appstore");
            } else {
                if (MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.huawei.appmarket");
                } else if (MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.xiaomi.market");
                } else if (MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.oppo.market");
                } else if (MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.bbk.appstore");
                } else {
                    MarketUtils.getTools().startMarket(this, appPkg);
                }
            }
        }
    }

    /**
     * The "isShowXy" preference defaults to true, so the first call asks the game to show its
     * popup with "popXy|1"; after closeXy stores false, calls go straight to showAd.
     */
    public void showXy() {
        SharedPreferences sharedIsShowXy = this.getSharedPreferences("isShowXy", Context.MODE_PRIVATE);
        isShowXy = sharedIsShowXy.getBoolean("isShowXy", true);
        if (isShowXy) {
            nativeAndroid.callExternalInterface("sendToJS", "popXy|" + 1);
        } else {
            showAd();
        }
    }

    public void showAd() {
        Log.e(TAG, "showAd:" + isShowAd);
        if (isShowAd) {
            getBanner().loadAD();
        }
    }

    /**
     * Shows the banner first, then records that the popup has been dismissed so showXy skips it
     * from then on; the write happens only while the flag is still true.
     */
    public void closeXy() {
        showAd();
        SharedPreferences sharedIsShowXy = this.getSharedPreferences("isShowXy", Context.MODE_PRIVATE);
        isShowXy = sharedIsShowXy.getBoolean("isShowXy", true);
        if (isShowXy) {
            SharedPreferences.Editor editor = sharedIsShowXy.edit();
            editor.putBoolean("isShowXy", false);
            editor.commit();
        }
    }

    /**
     * Sends the whole lesson file to the game as "lessonInfo|" plus its text, e.g.
     * "lessonInfo|,3,7" after lessons 3 and 7 were added; a missing file sends nothing after the
     * separator.
     */
    public void getLessonInfo() {
        lessonFile = new File(recordDir, lessonFileName);
        String Lessons = getFileContent(lessonFile);
        String cmdString = "lessonInfo|" + Lessons;
        nativeAndroid.callExternalInterface("sendToJS", cmdString);
    }

    /**
     * Appends ",id" to the lesson file, so ids build up as ",3,7"; ids of 0 or below are ignored,
     * and repeated ids are appended again.
     */
    public void addOpenLesson(int lessonId) {
        if (lessonId > 0) {
            String newlesson = "," + lessonId;
            writeTxtToFile(newlesson, recordDir, lessonFileName);
        }
    }

    /**
     * Returns an empty string for directories, names not ending in "txt", missing files and read
     * errors. Lines are joined with no separator, so line breaks in the file are dropped.
     */
    private String getFileContent(File file) {
        String content = "";
        if (!file.isDirectory()) {
            if (file.getName().endsWith("txt")) {
                try {
                    InputStream instream = new FileInputStream(file);
                    if (instream != null) {
                        InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        while (((line = buffreader.readLine()) != null)) {
                            content += line;
                        }
                        instream.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.e("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.e("TestFile", e.getMessage());
                }
            }
        }
        return content;
    }

    //将字符串追加写入到文本文件中
    private void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // Appends by opening the file in "rwd" mode and seeking to its current length; "rwd" makes
        // each content write reach the device synchronously. The path is filePath + fileName with
        // no separator added, missing parent folders are created first, getBytes uses the platform
        // default charset, and errors are only logged.
        Log.e(TAG, "writeTxtToFile:" + strcontent);

        String strFilePath = filePath + fileName;
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.e("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strcontent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 0 locks portrait with an 800-pixel banner and 1 locks landscape with 1000; other ids change
     * nothing, but showAd still rebuilds the banner at the current width.
     */
    public void orientationChange(int actionId) {
        Log.e(TAG, "orientationChange actionId:" + actionId);
        switch (actionId) {
            case 0:
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                bannerWidth = 800;
                break;
            case 1:
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                bannerWidth = 1000;
                break;
        }
        showAd();
    }

    /**
     * A new RecordPlayer replaces the previous one on every call, so pausePlayer and stopPlayer
     * act only on the latest. Action 1 records into slot fileIndex, 2 stops, 3 plays the slot, and
     * other actions do nothing.
     */
    public void record(int actionId, int fileIndex) {
        Log.e(TAG, "record actionId:" + actionId + "------fileIndex: " + fileIndex);
        player = new RecordPlayer(this);
        switch (actionId) {
            case 1:
                startRecording(fileIndex);
                break;
            case 2:
                stopRecording();
                break;
            case 3:
                playRecording(fileIndex);
                break;
        }
    }

    private void startRecording(int fileIndex) {
        Log.e(TAG, "startRecording fileIndex" + fileIndex);
        // Any running recording is finished first so only one MediaRecorder is active at a time.
        stopRecording();
        // Set up below in the order MediaRecorder requires: source, output format, encoder, output
        // file, then prepare and start.
        mediaRecorder = new MediaRecorder();
        // fileIndex picks slot 1, 2 or 3, each a fixed file gameVoice<n>.mp3 under recordDir whose
        // earlier recording is deleted first; with any other index recordFile stays null after
        // stopRecording and no output file can be set.
        if (fileIndex == 1) {
//如果已经存在文件，删除以前的文件
            if (recordFile1 != null && recordFile1.exists()) {
                recordFile1.delete();
            }
            recordFile1 = new File(recordDir, "gameVoice" + "1" + ".mp3");
            recordFile = recordFile1;
        } else if (fileIndex == 2) {
            //如果已经存在文件，删除以前的文件
            if (recordFile2 != null && recordFile2.exists()) {
                recordFile2.delete();
            }
            recordFile2 = new File(recordDir, "gameVoice" + "2" + ".mp3");
            recordFile = recordFile2;
        } else if (fileIndex == 3) {
            //如果已经存在文件，删除以前的文件
            if (recordFile3 != null && recordFile3.exists()) {
                recordFile3.delete();
            }
            recordFile3 = new File(recordDir, "gameVoice" + "3" + ".mp3");
            recordFile = recordFile3;
        }
//第一步，设置录音的来源，麦克风输入
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
//第二部，设置输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
//第三部，设置编码格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
//第四部，设置输出文件
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        // A prepare or start failure is only printed; recordFile stays set, so the next
        // stopRecording still calls stop and release on this recorder.
        try {
//第五部，准备捕获声音
            mediaRecorder.prepare();
//第六部，开始捕获
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null recordFile marks an active recorder. stop throws a RuntimeException when nothing
     * was captured, for example right after start, so it is caught to let release still run;
     * clearing recordFile keeps a second call from touching the released recorder.
     */
    private void stopRecording() {
        Log.e(TAG, "stopRecording");
//如果文件不存在，为了防止崩溃，判断一下
        if (recordFile != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            recordFile = null;
        }
    }

    /**
     * Rebuilds the slot's File from its fixed name rather than trusting the field, so a recording
     * made in an earlier session can still be played; other indexes play nothing.
     */
    private void playRecording(int fileIndex) {
        Log.e(TAG, "playRecording fileIndex：" + fileIndex);
        if (fileIndex == 1) {
            recordFile1 = new File(recordDir, "gameVoice" + "1" + ".mp3");
            player.playRecordFile(recordFile1);
        } else if (fileIndex == 2) {
            recordFile2 = new File(recordDir, "gameVoice" + "2" + ".mp3");
            player.playRecordFile(recordFile2);
        } else if (fileIndex == 3) {
            recordFile3 = new File(recordDir, "gameVoice" + "3" + ".mp3");
            player.playRecordFile(recordFile3);
        }
    }

    /**
     * Acts on the player created by the last record call; player is null before any record command
     * has arrived.
     */
    private void pausePlayer() {
        player.pausePlayer();
    }

    private void stopPlayer() {
        player.stopPlayer();
    }

    /**
     * Two back presses within 2000 ms close the activity: a press at 0 ms shows the toast, one at
     * 1500 ms finishes, but one at 2500 ms shows the toast again and restarts the window. Other
     * keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * The empty callbacks from here to onADClosed satisfy the banner and interstitial listener
     * interfaces and take no action.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADOpened() {

    }
    @Override
    public void onADReceive() {

    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long l) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError(AdError adError) {

    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {

    }

    /**
     * A click removes the banner, then increments and persists the day's click count. With a limit
     * of 3 and 2 earlier clicks the count becomes 3 and banners stay off until a new day; with a
     * limit of 0 they stay on. The game is sent "requestAd|1", and no banner is loaded here, so
     * the next showAd decides.
     */
    @Override
    public void onADClicked() {
        Log.e(TAG, "onADClicked");
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        bv = null;

        SharedPreferences sharedAdClickNum = this.getSharedPreferences("adClickNum", Context.MODE_PRIVATE);
        adClickNum = sharedAdClickNum.getInt("adClickNum", 0);
        adClickNum++;
        if (adClickNum >= adShowNum && adShowNum > 0) {
            isShowAd = false;
        }
        if (adShowNum == 0) {
            isShowAd = true;
        }
        SharedPreferences.Editor adClickNumEditor = sharedAdClickNum.edit();
        adClickNumEditor.putInt("adClickNum", adClickNum);
        adClickNumEditor.commit();
        nativeAndroid.callExternalInterface("sendToJS", "requestAd|1");
        Log.e(TAG, "adClickNum:" + adClickNum);
        Log.e(TAG, "isShowAd:" + isShowAd);
    }

    /**
     * The remaining overlay and pointer callbacks only log.
     */
    @Override
    public void onADLeftApplication() {
        Log.e(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.e(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.e(TAG, "onADCloseOverlay");
    }

    @Override
    public void onPointerCaptureChanged(boolean b) {
        Log.e(TAG, "onPointerCaptureChanged");

    }
}
