/*
 * Base screen that every activity can extend. It forces the app-chosen locale from ConfigMgr into
 * resources and configuration changes, plays the fade transitions given by the IAnimAdapter
 * getters, tracks visibility, and forwards resume, pause, stop and destroy to registered
 * ILifecycleListener objects in registration order. When a stop leaves the app in the background,
 * uiHandler schedules a check that disconnects the current camera device 30 seconds later; this
 * activity's onResume or finish cancels it. Unlocked orientation modes create a sensor listener
 * that shares isLockScreenOrientation and mOrientation with the activity and snaps readings to 0,
 * 90, 180 or 270 degrees.
 */
package com.dalterex.app.ui.activity.abs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity implements IAnimAdapter {
    /**
     * Holds the simple name of the runtime subclass, so log lines name the concrete screen rather
     * than BaseActivity.
     */
    public final String TAG = getClass().getSimpleName();
    protected ActionBar actionBar;
    /**
     * True from onResume until onPause; isShowing reports it.
     */
    protected boolean showing;
    /**
     * A dialog set here is dismissed and cleared in onDestroy.
     */
    public DefaultDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VLog.v(TAG, TAG + " onCreate...");
        // Subclasses change this open animation pair by overriding getOpenEnter and getOpenExit.
        overridePendingTransition(getOpenEnter(), getOpenExit());
        super.onCreate(savedInstanceState);
        // Null when the theme provides no support action bar; showBar dereferences it.
        actionBar = getSupportActionBar();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 the base context is replaced by a configuration context carrying
        // ConfigMgr.appInfo.curLocale, so resources resolve in the app language; older versions
        // keep the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.setLocale(ConfigMgr.appInfo.curLocale);
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    //语言等配置变化的callback
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the system reports a different locale, for example after a system language switch,
        // it is overwritten with the app locale before super sees the configuration.
        if (newConfig != null && !newConfig.locale.equals(ConfigMgr.appInfo.curLocale)) {
            VLog.v(TAG, "onConfigurationChanged newConfig.locale = " + newConfig.locale +
                    ", appInfo.curLocale = " + ConfigMgr.appInfo.curLocale);
            newConfig.locale = ConfigMgr.appInfo.curLocale;
        }
        super.onConfigurationChanged(newConfig);
        // Saved so that isPortrait and isLandscape use the latest change; until the first change
        // they read the resources configuration.
        this.newConfig = newConfig;
        if (newConfig != null) {
            VLog.v(TAG, "orientation:" + newConfig.orientation);
        }
    }

    protected InputMethodManager imm;
    protected Configuration newConfig;

    /**
     * Message code for the delayed background disconnect queued in onStop.
     */
    public static final int APP_BACKGROUND_CHECK = 9001;
    /**
     * Runs on the main looper whatever thread posts to it; APP_BACKGROUND_CHECK is handled here
     * and every other message goes to handleMsg.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == APP_BACKGROUND_CHECK) {
                VLog.v(TAG, "APP_BACKGROUND_CHECK device disconnected.");
                CameraService service = DalterexSDK.getModule(CameraService.class);
                if (service != null && service.curConnectedDevice != null) {
                    service.deviceDisconnect(service.curConnectedDevice);
                }
            } else {
                handleMsg(msg);
            }
        }
    };

    /**
     * Subclass hook for uiHandler messages other than APP_BACKGROUND_CHECK; the default ignores
     * them.
     */
    protected void handleMsg(Message msg) {
    }

    @Override
    protected void onStart() {
        VLog.v(TAG, TAG + " onStart...");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        VLog.v(TAG, TAG + " onRestart...");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        VLog.v(TAG, TAG + " onResume...");
        super.onResume();
        // 界面显示
        showing = true;
        // Cancels a pending background disconnect when this screen returns within the 30-second
        // window.
        uiHandler.removeMessages(APP_BACKGROUND_CHECK);
        // The detector exists only after an unlocked orientation mode was requested; it is
        // re-enabled here because onPause disables it.
        if (myOrientationDetector != null) {
            myOrientationDetector.enable();
        }
        for (ILifecycleListener l : lifes) {
            l.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        VLog.v(TAG, TAG + " onPause...");
        super.onPause();
        // 界面隐藏
        showing = false;
        if (myOrientationDetector != null) {
            myOrientationDetector.disable();
        }
        for (ILifecycleListener l : lifes) {
            l.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        VLog.v(TAG, TAG + " onStop...");
        super.onStop();
        for (ILifecycleListener l : lifes) {
            l.onStop(this);
        }
        // Waits 200 ms, then queues the disconnect if the app is in the background and this
        // activity is not destroyed; a stop at t=0 disconnects at about t=30.2 s unless onResume
        // or finish removes the message.
        uiHandler.postDelayed(() -> {
            if (!isDestroyed() && SystemUtils.isAppSentToBackground(getBaseContext())) {
                VLog.v(TAG, "send APP_BACKGROUND_CHECK msg");
                uiHandler.sendEmptyMessageDelayed(APP_BACKGROUND_CHECK, 30 * 1000);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        VLog.v(TAG, TAG + " onDestroy...");
        super.onDestroy();
        // Dismissed here so no dialog outlives its window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (myOrientationDetector != null) {
            // destroy drops the detector's activity reference and stops sensor updates.
            myOrientationDetector.destroy();
        }
        for (ILifecycleListener l : lifes) {
            l.onDestroy(this);
        }
        // Cleared after the final callback; addLifecycleListener also refuses new listeners once
        // the activity is finishing.
        lifes.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        VLog.v(TAG, TAG + " onWindowFocusChanged..." + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void finish() {
        VLog.v(TAG, TAG + " finish...");
        super.finish();
        // Close animations are applied right after super.finish, using the IAnimAdapter close
        // getters.
        overridePendingTransition(getCloseEnter(), getCloseExit());
        // Removes every queued runnable and message, including a pending APP_BACKGROUND_CHECK, so
        // a finished screen cannot trigger the disconnect.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes a View so it can serve as a click handler; it behaves exactly like the back key.
     */
    public void onActionBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        VLog.v(TAG, TAG + " onBackPressed");
        // Any Exception from the default back handling is logged and not rethrown.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 屏蔽 MENU 键
     *
     * @param keyCode {@link KeyEvent#getKeyCode()}
     * @param event   {@link KeyEvent}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽 MENU 键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the key, so the default handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * app是否隐藏状态栏
     *
     * @param show 隐藏与否
     */
    public void hideBar(boolean show) {
        // True adds FLAG_FULLSCREEN, which hides the status bar; false clears it again.
        if (show) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setStatusBarColor(int col, boolean isLightMode) {
        Window window = getWindow();
        // Fullscreen is cleared first, otherwise the colored status bar would stay hidden.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int vis = isLightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
        // Replaces the whole system UI visibility value: content is laid out behind the status and
        // navigation bars, and the light flag switches to dark status icons.
        getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(col);

    }

    public void setStatusBarVsibility(boolean visibility) {
        if (visibility) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // Showing clears FLAG_FULLSCREEN in the attributes and then FLAG_LAYOUT_NO_LIMITS;
            // hiding sets only FLAG_FULLSCREEN.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//隐藏状态栏
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * app设置为全屏无标题
     */
    public void removeStatus() {
        // requestWindowFeature must run before setContentView, so this method has to be called
        // before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 显示ActionBar
     */
    public void showBar() {
        actionBar.show();
    }

    /**
     * 界面是否显示
     *
     * @return true 显示
     */
    public boolean isShowing() {
        return this.showing;
    }

    /**
     * 入场转场动画
     */
    @Override
    public int getOpenEnter() {
        return R.anim.window_fade_open_enter;
    }

    /**
     * 入场转场动画
     */
    @Override
    public int getOpenExit() {
        return R.anim.window_fade_open_exit;
    }

    /**
     * 关闭界面转场动画
     */
    @Override
    public int getCloseEnter() {
        return R.anim.window_fade_close_enter;
    }

    /**
     * 关闭界面转场动画
     */
    @Override
    public int getCloseExit() {
        return R.anim.window_fade_close_exit;
    }

    /**
     * Fragment界面关闭回调
     */
    public void onFragmentFinish(BaseFragment fragment) {

    }

    /**
     * 判断竖屏模式
     */
    public boolean isPortrait() {
        // Reads the saved configuration when one exists, else the resources configuration.
        if (this.newConfig == null) {
            return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        return this.newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 判断横屏模式
     */
    public boolean isLandscape() {
        if (this.newConfig == null) {
            return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return this.newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 判断系统是否开启了自动旋转
     */
    public boolean isSystemAutoOrientation() {
        try {
            int autoRotate = Settings.System.getInt(this.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
            // The setting is 1 when system auto-rotate is on; a missing setting counts as off.
            return autoRotate != 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts locked, so the detector ignores sensor readings until an unlocked mode is requested.
     */
    private boolean isLockScreenOrientation = true;
    /**
     * Last snapped device angle; -1 means unknown, so the next valid reading always counts as a
     * change.
     */
    private int mOrientation = -1;

    /**
     * 界面根据当前调整方向自动切换
     */
    public void setOrientationFollowSystem() {
        isLockScreenOrientation = false;
        // UNSPECIFIED hands the choice to the system while the detector decides whether to force
        // it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        checkAutoOrientation();
    }

    /**
     * 设置界面为横屏
     */
    public void setOrientationLandscape() {
        // Keeps the current lock mode; the same holds for setOrientationPortrait().
        setOrientationLandscape(isLockScreenOrientation);
    }

    public void setOrientationLandscape(boolean lock) {
        isLockScreenOrientation = lock;
        // Locked: either landscape direction, picked by the sensor. Unlocked: this request is at
        // once replaced by UNSPECIFIED and the detector takes over.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (!lock) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            checkAutoOrientation();
        }
    }

    /**
     * 设置窗口竖屏显示
     */
    public void setOrientationPortrait() {
        setOrientationPortrait(isLockScreenOrientation);
    }

    public void setOrientationPortrait(boolean lock) {
        isLockScreenOrientation = lock;
        // Portrait mirrors the landscape path: locked means sensor portrait, unlocked means
        // UNSPECIFIED plus the detector.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (!lock) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            checkAutoOrientation();
        }
    }

    //自动根据传感器设置横竖屏
    private void checkAutoOrientation() {
        // Builds and enables at most one detector, and none while finishing; after that only
        // onResume, onPause and onDestroy switch it.
        if (!isLockScreenOrientation && !isFinishing()) {
            if (myOrientationDetector == null) {
                myOrientationDetector = new MyOrientationDetector(this);
                myOrientationDetector.enable();
            }
        }
    }

    private MyOrientationDetector myOrientationDetector;

    /**
     * Static, so it keeps the activity only through the field that destroy clears.
     */
    private static class MyOrientationDetector extends OrientationEventListener {
        BaseActivity activity;

        public MyOrientationDetector(BaseActivity context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
            activity = context;
        }

        public void destroy() {
            activity = null;
            disable();
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Skips readings while locked, finishing, detached or flat (-1), and resets
            // mOrientation so the next valid reading registers as a change.
            if (activity == null || activity.isLockScreenOrientation || activity.isFinishing()
                    || orientation == -1) {
                if (activity != null) {
                    activity.mOrientation = -1;
                }
                return;
            }
            int tempOrientation = activity.mOrientation;
            // Below 10 or above 350 snaps to 0; within 10 degrees of 90, 180 or 270 snaps to that
            // value; any other angle keeps the last value. For example 85 gives 90, 120 keeps the
            // previous value and 355 gives 0.
            if (orientation <= 350 && orientation >= 10) {
                if (orientation > 80 && orientation < 100) {
                    activity.mOrientation = 90;
                } else if (orientation > 170 && orientation < 190) {
                    activity.mOrientation = 180;
                } else if (orientation > 260 && orientation < 280) {
                    activity.mOrientation = 270;
                }
            } else {
                activity.mOrientation = 0;
            }
            // Acts only when the snapped angle changes. With system auto-rotate off it forces 90
            // to reverse landscape, 270 to landscape, 180 to reverse portrait and 0 or -1 to
            // portrait; with auto-rotate on it returns control to the system.
            if (tempOrientation != activity.mOrientation) {
                if (!activity.isSystemAutoOrientation()) {
                    if (activity.mOrientation != 90) {
                        if (activity.mOrientation == 270) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (activity.mOrientation == 180) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }
    }

    /**
     * 弹出Toast提示
     *
     * @param msgId 字符串资源ID
     */
    public void toastShort(int msgId) {
        VToast.makeShort(msgId);
    }

    /**
     * 弹出Toast提示
     *
     * @param info 提示显示信息
     */
    public void toastShort(String info) {
        VToast.makeShort(info);
    }

    /**
     * 弹出Toast提示
     *
     * @param msgId 字符串资源ID
     */
    public void toastLong(int msgId) {
        VToast.makeLong(msgId);
    }

    /**
     * 弹出Toast提示
     *
     * @param info 提示显示信息
     */
    public void toastLong(String info) {
        VToast.makeLong(info);
    }

    /**
     * Runs the runnable later on the main thread through uiHandler.
     */
    public void post(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long time) {
        // A zero or negative delay is treated as an immediate post.
        if (time <= 0) {
            // 没有延迟时间，直接在UI线程执行runnable
            post(runnable);
        } else {
            uiHandler.postDelayed(runnable, time);
        }
    }

    /**
     * Listeners notified by onResume, onPause, onStop and onDestroy, in insertion order.
     */
    private ArrayList<ILifecycleListener> lifes = new ArrayList<>();

    public void addLifecycleListener(ILifecycleListener l) {
        // Null, already registered or late (finishing) listeners are ignored, so each listener is
        // held at most once.
        if (l == null || lifes.contains(l) || isFinishing()) {
            return;
        }
        lifes.add(l);
    }

    public void removeLifecycleListener(ILifecycleListener l) {
        if (l == null) {
            return;
        }
        // An unregistered listener leaves the list unchanged.
        lifes.remove(l);
    }

}
