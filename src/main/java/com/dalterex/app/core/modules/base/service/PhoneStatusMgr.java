/*
 * Tracks battery, screen and keyguard state and this app's foreground state, and publishes changes
 * on the default EventBus as PhoneEventBusMsg events. init must run before the other methods: it
 * fetches the system services, creates the shared BatteryInfo and ScreenLockInfo, registers the
 * two receivers and queues an initial screen-lock event. destroy releases the wake lock and
 * unregisters both receivers. The receivers update the shared info objects on the main thread.
 * Screen-lock and run-scene events are posted from background tasks after a one-second delay, and
 * the getters hand out fresh copies rather than the shared objects.
 */
package com.dalterex.app.core.modules.base.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.model.BatteryInfo;
import com.dalterex.app.core.modules.base.model.ScreenLockInfo;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadPool;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhoneStatusMgr extends AbsMgr {

    private PhoneService phoneService;
    private Context context;
    private KeyguardManager keyguardMgr;
    public PowerManager powerMrg;
    private ActivityManager activityMgr;
    private BatteryInfo batteryInfo;
    private ScreenLockInfo screenLockInfo;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Last foreground state seen by updateRunSceneStatus. It starts true, so isLastBgRun() reports
     * background until the first delayed check has run.
     */
    private boolean isLastBgRun = true;

    /**
     * These static toggles are shared by every instance. They let a delayed task tell whether a
     * newer update call came after it; see updateLockScreenStatus.
     */
    private static boolean tagLockScene = true;
    private static boolean tagRunScene = true;
    private static final String TAG = ":phoneStatusMgr";

    public PhoneStatusMgr(PhoneService phoneService, Context context) {
        this.phoneService = phoneService;
        this.context = context;
    }

    @Override
    public void init() {
        keyguardMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        powerMrg = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        batteryInfo = new BatteryInfo();
        screenLockInfo = new ScreenLockInfo();

        IntentFilter intentFilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registration instead of waiting for the next change.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // 注册电池变化的广播接受者
        IntentFilter ifScreen = new IntentFilter();
        ifScreen.addAction(Intent.ACTION_SCREEN_OFF);
        ifScreen.addAction(Intent.ACTION_SCREEN_ON);
        ifScreen.addAction(Intent.ACTION_USER_PRESENT);
        ifScreen.setPriority(800);
        context.registerReceiver(batteryBroadRev, intentFilter);
        context.registerReceiver(lockStateRecv, ifScreen);
        // Runs after both receivers are registered and screenLockInfo exists, because it writes
        // into screenLockInfo and queues the first PHONE_SCRREN_LOCK_CHANGE post.
        initLockScreenStatus();
    }

    private void initLockScreenStatus() {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isScreenOn is looked up by reflection. Any failure here is only logged, which leaves
            // screenLockInfo unset and queues no initial event.
            Method method = PowerManager.class.getMethod("isScreenOn");
            screenLockInfo.isScrrenOn = (boolean) method.invoke(pm);
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
            updateLockScreenStatus();
        }catch (Exception e){
            VLog.e(TAG,e);
        }
    }

    @Override
    public void destroy() {
        // Only valid after init: unregisterReceiver throws IllegalArgumentException for a receiver
        // that was never registered, and the second unregister would then not run.
        releaseWakeLock();
        context.unregisterReceiver(batteryBroadRev);
        context.unregisterReceiver(lockStateRecv);
    }

    /**
     * 获取唤醒锁
     */
    public void acquireWakeLock() {
        if (mWakeLock == null) {
            // The lock is created once and reused by later acquire calls until releaseWakeLock
            // drops it; PARTIAL_WAKE_LOCK keeps the CPU running while the screen may be off.
            mWakeLock = powerMrg.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | android.os.PowerManager.ON_AFTER_RELEASE, TAG);
            // Not reference counted, so any number of acquire calls are undone by a single
            // release.
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire();
    }

    /**
     * 释放唤醒锁
     */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            // Cleared so the next acquireWakeLock builds a new lock, and a repeated
            // releaseWakeLock does nothing.
            mWakeLock = null;
        }
    }

    /**
     * 返回电池信息的副本
     */
    public BatteryInfo getBatteryInfo(){
        // A copy, so callers and EventBus subscribers can't change the shared object that the
        // battery receiver writes into.
        return new BatteryInfo(batteryInfo.level,batteryInfo.scale,batteryInfo.status);
    }

    public ScreenLockInfo getScreenLockInfo(){
        // Screen-on comes from the flag cached by the receiver, but the lock state is read live
        // from KeyguardManager at call time.
        return new ScreenLockInfo(screenLockInfo.isScrrenOn,keyguardMgr.inKeyguardRestrictedInputMode());
    }

    public boolean isBgRunning(){
        // A null process name makes isBgRun check the process named after this app's package.
        return isBgRun(false,null);
    }

    public boolean isProcessBgRunning(String processName){
        if(StringUtils.isEmpty(processName)){
            return false;
        }
        return isBgRun(true,processName);
    }

    public boolean isProcessLive(String processName){
        if(StringUtils.isEmpty(processName)){
            return false;
        }
        // Matches by exact process name and returns false when the list is null or empty.
        List<RunningAppProcessInfo> appProcesses = activityMgr.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator();
            while (iterator.hasNext()) {
                RunningAppProcessInfo appProcess = iterator.next();
                if (appProcess.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the running entry whose process name equals the package name, or null if there is
     * none.
     */
    public RunningAppProcessInfo getProcessInfo(){
        String pkgName = context.getPackageName();
        RunningAppProcessInfo info = null;
        List<RunningAppProcessInfo> appProcesses = activityMgr.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator();
            while (iterator.hasNext()) {
                RunningAppProcessInfo appProcess = iterator.next();
                if (appProcess.processName.equals(pkgName)) {
                    info = appProcess;
                    return info;
                }
            }
        }
        return null;
    }

    public boolean isProcessBgRunning(){
        return isBgRun(true,null);
    }

    /**
     * Looks up the named process, using the package name when the name is null or empty. It
     * returns true if the importance is anything but IMPORTANCE_FOREGROUND or the keyguard is
     * restricting input, so a foreground process behind the lock screen still yields true. If the
     * process isn't listed, it returns false without checking the keyguard.
     */
    private boolean isBgRun(boolean checkProcess,String processName){
        if(StringUtils.isEmpty(processName)){
            processName = context.getPackageName();
        }
        List<RunningAppProcessInfo> appProcesses = activityMgr.getRunningAppProcesses();
        boolean isBgRun = false;
        if (appProcesses != null && !appProcesses.isEmpty()) {
            Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator();
            while (iterator.hasNext()) {
                RunningAppProcessInfo appProcess = iterator.next();
                if (appProcess.processName.equals(processName)) {
                    if(checkProcess){
                        isBgRun = (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    }else{
                        isBgRun = (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    }
                    boolean currKey = keyguardMgr.inKeyguardRestrictedInputMode();
                    VLog.i(TAG,"process.importance: " + appProcess.importance
                            +"  RestrictedInputMode: " +currKey);

                    return isBgRun || currKey;
                }
            }
        }
        return isBgRun;
    }

    private BroadcastReceiver batteryBroadRev = new BroadcastReceiver() {

        // A scratch object reused for each broadcast, so a new reading can be compared with the
        // stored one before the stored one is touched.
        BatteryInfo realInfo = new BatteryInfo();

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                // Defaults when an extra is missing: level 0, scale 100 and unknown status.
                realInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                realInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                realInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Compared with BatteryInfo.equals, so an unchanged reading posts nothing. The
                // shared object is updated in place so that getBatteryInfo returns the new values.
                if(!realInfo.equals(batteryInfo)) {
                    batteryInfo.level = realInfo.level;
                    batteryInfo.scale = realInfo.scale;
                    batteryInfo.status = realInfo.status;
                    EventBus.getDefault().post(new PhoneEventBusMsg<BatteryInfo>(
                            PhoneEventBusMsg.PHONE_PATTERY_CHANGE,
                            getBatteryInfo()));
                }
            }

        }

    };

    private BroadcastReceiver lockStateRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenLockInfo.isScrrenOn = false;
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenLockInfo.isScrrenOn = true;
            }
            // The lock state is re-read for every action, including ACTION_USER_PRESENT, which
            // leaves isScrrenOn unchanged.
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            }
            updateLockScreenStatus();
        }
    };

    private void updateLockScreenStatus(){
        // Debounce: flip the flag, capture it in the task, and post only if the flag is unchanged
        // after a one-second sleep. For example, SCREEN_OFF flips true to false and task A
        // captures false; SCREEN_ON half a second later flips it back to true and task B captures
        // true. A wakes, sees true and skips, while B posts one event with the state read at post
        // time.
        tagLockScene = !tagLockScene;
        VThreadPool.start(new VRunnable("update_lock_scene_status") {

                boolean need = tagLockScene;

                @Override
                public void vrun() {
                    TimeUtils.sleep(1000);
                    if(tagLockScene == need){
                        EventBus.getDefault().post(new PhoneEventBusMsg<ScreenLockInfo>(
                                PhoneEventBusMsg.PHONE_SCRREN_LOCK_CHANGE,
                                getScreenLockInfo()));
                    }
                }
            });
    }

    public void updateRunSceneStatus(){
        // Same one-second debounce as updateLockScreenStatus. The payload is the negation of a
        // fresh isBgRunning result, so true means foreground with no lock screen.
        tagRunScene = !tagRunScene;
        try {
            new VRunnable("update_run_scene_status") {

                boolean need = tagRunScene;

                @Override
                public void vrun() {
                    TimeUtils.sleep(1000);
                    if(tagRunScene == need){
                        boolean currStatus = isBgRunning();
                        boolean prevStatus = isLastBgRun;
                        isLastBgRun = currStatus;
                        EventBus.getDefault().post(new PhoneEventBusMsg<Boolean>(
                                PhoneEventBusMsg.PHONE_APP_RUN_SCENE_CHANGE,
                                !isLastBgRun));
                    }
                }
            }.start();
        }catch (Exception e){
            VLog.e(TAG,e);
        }
    }

    /**
     * Reflects the last debounced check, not the live state; isBgRunning gives the live state.
     */
    public boolean isLastBgRun(){
        return isLastBgRun;
    }
}
