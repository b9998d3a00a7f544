/*
 * Restarts the app from inside its own process: a started service, shortly after it is created,
 * launches a splash activity in a new task, stops itself, and ends the process one second after it
 * is destroyed. The static reboot method picks the launch target by checking which splash
 * component is enabled and can be resolved, falling back step by step to a generic splash and
 * finally to a home intent, then copies optional parameters into the intent as extras.
 * startRebootService is the entry point that starts this sequence.
 */
package com.dalterex.app.ui.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import com.dalterex.libs.comnutils.utils.VLog;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 重启服务
 */
public class RebootService extends Service {

    /**
     * Created in onCreate on the thread that runs the service callbacks; it posts both the delayed
     * restart and, in onDestroy, the delayed process exit.
     */
    Handler handler;


    public RebootService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // The 100 ms delay lets onCreate return before the activity is launched and the service
        // stops itself.
        handler.postDelayed(() -> reboot(), 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.exit runs one second after destruction, so the launch intent sent by reboot() is
        // already dispatched when the process ends.
        handler.postDelayed(() -> {
            System.exit(0);
        }, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService.
        return null;
    }

    /**
     * Order matters: the activity is started first, then stopSelf triggers onDestroy, which
     * schedules the process exit.
     */
    private void reboot() {
        reboot(this, null);
        stopSelf();
    }

    /**
     * Builds a launcher-style MAIN intent aimed at one of the app's splash activities and starts
     * it from the given context; params may be null.
     */
    public static void reboot(Context context, Map<String,Object> params) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the caller may be a non-activity context such as this
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String packageName = context.getPackageName();
        // 获取默认启动的启动项
        final ComponentName defaultCom = new ComponentName(packageName, "com.dalterex.app.ui.activity.SplashDefaultActivity");
        final ComponentName updateCom = new ComponentName(packageName, "com.dalterex.app.ui.activity.SplashUpdateIconActivity");
        // Only an explicit ENABLED state selects the default splash; DEFAULT or DISABLED state
        // selects the update-icon splash.
        if (context.getPackageManager().getComponentEnabledSetting(defaultCom) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            intent.setComponent(defaultCom);
        } else {
            intent.setComponent(updateCom);
        }
        // Fallback chain: if the update-icon splash does not resolve, try the default splash, then
        // SplashActivity; if the default splash does not resolve, go straight to SplashActivity.
        // When nothing resolves, the intent gets the HOME category and its flags are reset to
        // CLEAR_TOP only.
        if (!isResolveActivity(context, intent)) {
            VLog.e("RebootService", "componentName = "+intent.getComponent().getClassName()+" not found");
            final ComponentName splashCom = new ComponentName(packageName, "com.dalterex.app.ui.activity.SplashActivity");
            if (intent.getComponent().getClassName().equals("com.dalterex.app.ui.activity.SplashUpdateIconActivity")) {
                intent.setComponent(defaultCom);
                if (!isResolveActivity(context, intent)) {
                    VLog.e("RebootService", "componentName = "+intent.getComponent().getClassName()+" not found");
                    intent.setComponent(splashCom);
                    if (!isResolveActivity(context, intent)) {
                        VLog.e("RebootService", "componentName = "+intent.getComponent().getClassName()+"not found, exit app");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addCategory(Intent.CATEGORY_HOME);
                    }
                }
            } else {
                intent.setComponent(splashCom);
                if (!isResolveActivity(context, intent)) {
                    VLog.e("RebootService", "componentName = "+intent.getComponent().getClassName()+" not found, exit app");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                }
            }
        }
        // Each value is put with the overload that matches its runtime type. Integer, Short, Long,
        // Byte and Boolean are checked before Serializable, so they are stored as primitive
        // extras. A value that is both Parcelable and Serializable is stored as Parcelable. A
        // Double or Float falls through to Serializable, and a null value or any other type is
        // skipped silently.
        if (params != null) {
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for(Map.Entry<String, Object> entry : entries) {
                Object value = entry.getValue();
                if (value instanceof Integer) { // Integer
                    intent.putExtra(entry.getKey(), (Integer)value);
                } else if (value instanceof Short) { // Short
                    intent.putExtra(entry.getKey(), (Short)value);
                } else if (value instanceof Long) { // Long
                    intent.putExtra(entry.getKey(), (Long)value);
                } else if (value instanceof Byte) { // Byte
                    intent.putExtra(entry.getKey(), (Byte)value);
                } else if (value instanceof Boolean) { // Boolean
                    intent.putExtra(entry.getKey(), (Boolean)value);
                } else if (value instanceof String) { // String
                    intent.putExtra(entry.getKey(), (String)value);
                } else if (value instanceof Parcelable) { // Object
                    intent.putExtra(entry.getKey(), (Parcelable)value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(entry.getKey(), (Parcelable)value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable)value);
                }
            }
        }
        context.startActivity(intent);
    }


    /**
     * resolveActivity with flags 0 returns null when no installed activity matches the intent's
     * component.
     */
    private static boolean isResolveActivity(Context context, Intent it) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(it, 0) != null;
    }

    /**
     * A null context is ignored; otherwise onCreate of the new service instance runs the restart.
     */
    public static void startRebootService(Context context) {
        if (context==null) return;
        Intent intent = new Intent(context, RebootService.class);
        context.startService(intent);
    }
}
