/*
 * Startup screen that waits for the privacy agreement, runs the staged resource setup in UiResInit
 * and may show a boot-screen ad before leaving. It runs the first step on the main thread and the
 * second and third steps in background VTasks. The flow runs onResume, then
 * initAndCheckShowSplashImage, doSecondUi, showAd and finally gotoNextActivity. That last call
 * opens MainActivity, or a WebActivity for a clicked ad, or detours through AppPolicyActivity if
 * the policy flags are not both satisfied. The static isIniting flag makes a second launch finish
 * at once while another instance is alive. In the test-tool package, a spinner chooses an AppMode
 * before setup continues.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.UiResInit;
import com.dalterex.app.ui.fw.weak.WeakTimerTask;
import com.dalterex.app.ui.widget.dialogs.PrivacyDialog;
import com.dalterex.app.ui.widget.progress.CircleProgressView;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VTimer;
import com.dalterex.libs.comnutils.utils.async.VTask;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends BaseActivity {
    public static final String TAG = "SplashActivity";

    public static final String SPLASH_ACTIVITY = "com.dalterex.app.ui.activity.SplashActivity";
    public static final String SPLASH_ACTIVITY_DEFAULT = "com.dalterex.app.ui.activity.SplashDefaultActivity";
    public static final String SPLASH_ACTIVITY_UPDATE_ICON = "com.dalterex.app.ui.activity.SplashUpdateIconActivity";

    /**
     * Shared across instances: set by the first instance's onCreate and cleared only in onDestroy
     * of an instance that got past the guard, since such an instance is the only kind with a
     * non-null uiResInit.
     */
    private static boolean isIniting = false;
    private long startTime;

    private RelativeLayout adAreaLayout;
    private GifImageView adImage;
    private RelativeLayout adSkipBtn;
    private CircleProgressView adSkipProgress;

    private long adStartShowTime;
    /**
     * Milliseconds the ad stays up; showAd replaces it with the boot screen's showTime in seconds
     * times 1000, and startSkipProgressTimer resets a zero back to 2000.
     */
    private long adShowDuration = 2000;

    /**
     * Current value of the skip ring, counted from 1 up to 100 by the timer task.
     */
    private int stepProgressCount = 0;

    private VTimer stepProgressTimer;
    private AppBootScreen appBootScreen;

    /**
     * Set once navigation has happened, so later calls from the skip button, ad click or delayed
     * post do nothing.
     */
    private boolean isFinished = false;
    private UiResInit uiResInit;

    /**
     * debug快捷开发使用
     */
    private LinearLayout customAppSpinnerLayout;
    private Spinner customAppSpinner;
    private TextView customAppBtn;
    /**
     * Index into AppMode.names(), kept in step with the spinner by its listener; stays 0 until a
     * selection event arrives.
     */
    private int spinnerPostion = 0;
    private boolean isTestTool = false;

    /**
     * Lets onResume run the startup flow only once; later resumes, for example after the privacy
     * dialog or AppPolicyActivity, return early.
     */
    private boolean isFirstShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the logged start-up costs include the base class setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        setStatusBarColor(Color.TRANSPARENT, true);

        // A second instance launched while the first is still alive closes immediately. Because it
        // finishes before uiResInit is assigned, its onDestroy leaves the flag untouched.
        if (isIniting) {
            finish();
            return;
        } else {
            isIniting = true;
        }


        // VParams must be ready before onResume reads the policy flags.
        VParams.init(this, getPackageName() + "_dalterex_params");
        ConfigMgr.initLanguageForSplash(this);
        setContentView(R.layout.splash_activity_layout);
        initView();
        uiResInit = new UiResInit(MyApplication.getApplication());
        Log.v(TAG, "APP start cost--- onCreate：" + (System.currentTimeMillis() - startTime));
    }

    private void initView() {
        adAreaLayout = findViewById(R.id.ad_area_ly);
        adImage = findViewById(R.id.ad_img);
        adSkipBtn = findViewById(R.id.ad_skip_btn);
        adSkipProgress = findViewById(R.id.ad_step_pro);

        customAppSpinnerLayout = findViewById(R.id.custom_appid_layout);
        // The mode picker is shown only when the running package is the test tool; otherwise it is
        // hidden and isTestTool stays false.
        if(SystemUtils.getPackageName(this).equalsIgnoreCase("com.dalterex.testtool")){
            isTestTool = true;
            customAppSpinnerLayout.setVisibility(View.VISIBLE);
            customAppSpinner = findViewById(R.id.custom_appid_spinner);
            customAppBtn = findViewById(R.id.custom_app_btn);
            final String[] modes = AppMode.names();
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.my_simple_spinner_item,modes);
            customAppSpinner.setAdapter(arrayAdapter);
            VParams.init(this,getPackageName() + "_dalterex_params");
            // Restores the last chosen mode; if the stored name is empty or matches no mode, the
            // spinner keeps its first entry.
            String modeName = VParams.getParam(VParams.APP_LAST_TESTTOOL_MODEL, "");
            if(!StringUtils.isEmpty(modeName)){
                for(int i=0;i<modes.length;i++) {
                    if (modes[i].equals(modeName)) {
                        customAppSpinner.setSelection(i);
                        break;
                    }
                }
            }
            customAppSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    spinnerPostion = i;
                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Stores the chosen mode for AppLib and goes straight to doSecondUi. The button is
            // disabled so it can start setup only once. This path does not call doFirstStepInit.
            customAppBtn.setOnClickListener(v->{
                AppLib.testToolSelectAppMode = modes[spinnerPostion];
                customAppBtn.setText(R.string.comm_loading_simple);
                customAppBtn.setEnabled(false);
                doSecondUi();
            });
        } else {
            customAppSpinnerLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirstShow){
            return;
        } else {
            isFirstShow = false;
        }
        Log.v(TAG, "APP start cost--- onResume：" + (System.currentTimeMillis() - startTime));

        // The flow continues only when the user has agreed and no newer policy is flagged.
        // Otherwise the privacy dialog is shown. Its confirm button sets only the agree flag, so
        // if the has-new flag is set, gotoNextActivity later routes through AppPolicyActivity.
        if (VParams.getParam("APP_POLICY_AGREE_tagboolean", false)
                && !VParams.getParam("app_policy_hasnew_tagboolean", false)) {
            initAndCheckShowSplashImage();
        } else {
            final PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setConfirmBtnListener(v->{
                VParams.setParam("APP_POLICY_AGREE_tagboolean", true);
                dialog.dismiss();
                initAndCheckShowSplashImage();
            });
            dialog.show();
        }
    }

    private void initAndCheckShowSplashImage() {
        // In the test tool, setup pauses here until the mode button is pressed; the skip button
        // stays hidden.
        if(isTestTool){
            adAreaLayout.setVisibility(View.VISIBLE);
            adSkipBtn.setVisibility(View.GONE);
            customAppSpinnerLayout.setVisibility(View.VISIBLE);
        } else {
            uiResInit.doFirstStepInit();
            MyApplication.getApplication().isInited = true;
            doSecondUi();
        }
    }

    private void doSecondUi(){
        // Second-step setup and the boot-screen lookup run off the main thread. A null result
        // means there is no ad, and showAd still moves on after the third step.
        new VTask<Void, AppBootScreen>() {
            @Override
            protected AppBootScreen doBackground(Void aVoid) {
                uiResInit.doSecondStepInit();
                return AppLib.getInstance().skinService.hasSplashNeedShow();
            }
            @Override
            protected void doPost(AppBootScreen appBootScreen) {
                showAd(appBootScreen);
            }
        }.start();
    }

    private void showAd(AppBootScreen appBootScreen){
        if (appBootScreen != null) {
            this.appBootScreen = appBootScreen;
            adImage.setImageURI(Uri.parse("file://" + appBootScreen.adResLocalPath));
            adAreaLayout.setVisibility(View.VISIBLE);
            // For example, a showTime of 3 gives 3000 ms, which also sets the timer period to 30
            // ms.
            adShowDuration = appBootScreen.showTime * 1000;
            adSkipProgress.setMaxProgress(100);
            startSkipProgressTimer();
        }
        // Timing starts after the ad is put on screen (or now, if there is none), so the third
        // setup step's time is counted against the display duration.
        adStartShowTime = System.currentTimeMillis();

        new VTask<Void, Long>() {
            @Override
            protected Long doBackground(Void aVoid) {
                uiResInit.doThirdStepInit();
                // Remaining wait: with 2000 ms and a 500 ms third step this is 1500. If the step
                // took 2500 ms it is -500, and doPost navigates at once.
                long del = adShowDuration - (System.currentTimeMillis() - adStartShowTime);
                return del;
            }

            @Override
            protected void doPost(Long del) {

                if (del > 0) {
                    if (appBootScreen != null) {
                        adSkipBtn.setVisibility(View.VISIBLE);
                        adSkipBtn.setOnClickListener(v -> {
                            // Clears every pending callback on the shared global handler,
                            // including the delayed auto-advance, before leaving.
                            MyApplication.getApplication().globalUiHanlder.removeCallbacksAndMessages(null);
                            gotoNextActivity(false);
                        });
                        if (appBootScreen.isAdLinkVaild()) {
                            adImage.setOnClickListener(v -> {
                                MyApplication.getApplication().globalUiHanlder.removeCallbacksAndMessages(null);
                                gotoNextActivity(true);
                            });
                        }
                    }
                    // Auto-advance when the remaining time runs out; a click that already
                    // navigated has cleared this callback.
                    MyApplication.getApplication().globalUiHanlder.postDelayed(
                            () -> gotoNextActivity(false), del);
                } else {
                    gotoNextActivity(false);
                }
            }
        }.start();
    }

    /**
     * Fills the skip ring in 100 ticks spaced adShowDuration/100 ms apart, so it finishes at about
     * the same time as the ad. Any previous timer is cancelled first.
     */
    private void startSkipProgressTimer() {
        stopSkipProgressTimer();
        stepProgressTimer = new VTimer("step_pro_time");
        // Keeps the tick period from becoming zero when the boot screen gave a showTime of 0.
        if (adShowDuration == 0) {
            adShowDuration = 2000;
        }
        stepProgressCount = 1;
        stepProgressTimer.schedule(new WeakTimerTask<SplashActivity>(this) {
            @Override
            protected void weakRun(SplashActivity activity) {
                // The task runs on the timer thread, hence the not-in-UI-thread progress setter;
                // at 100 it cancels its own timer.
                if (activity.stepProgressCount < 100) {
                    activity.stepProgressCount++;
                    activity.adSkipProgress.setProgressNotInUiThread(activity.stepProgressCount);
                } else {
                    activity.stopSkipProgressTimer();
                }
            }
        }, 0, adShowDuration / 100);
    }

    /**
     * May be called with no timer running; nulling the field lets startSkipProgressTimer create a
     * fresh one.
     */
    private void stopSkipProgressTimer() {
        if (stepProgressTimer != null) {
            stepProgressTimer.cancel();
            stepProgressTimer.purge();
            stepProgressTimer = null;
        }
    }

    /**
     * Synchronized and guarded by isFinished, so only the first of several triggers navigates.
     */
    private synchronized void gotoNextActivity(boolean adClicked) {
        if(isFinished){
            return;
        }
        // The policy is checked again because the user may reach here without a fully accepted
        // policy. Failing that, it opens AppPolicyActivity, whose static callback re-enters with
        // the same adClicked value.
        if (VParams.getParam("APP_POLICY_AGREE_tagboolean", false) && !VParams.getParam("app_policy_hasnew_tagboolean", false)) {
            Intent intent;
            // An ad click opens the ad link in WebActivity; otherwise MainActivity is opened with
            // CLEAR_TOP and NEW_TASK.
            if (adClicked) {
                VLog.d(TAG, "ad recyclerImage on clicked.");
                intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", appBootScreen.adLink);
                intent.putExtra("title", "");
                intent.putExtra("extra_from_where", WebActivity.FROM_SPLASH_AD);
                MyApplication.getApplication().globalUiHanlder.removeCallbacksAndMessages(null);
                startActivity(intent);
                finish();
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            isFinished = true;
            finish();
        } else {
            Intent intent = new Intent(this, AppPolicyActivity.class);
            startActivity(intent);
            AppPolicyActivity.callBack = new VCallBack() {
                @Override
                public Object callBack(Object object) {
                    gotoNextActivity(adClicked);
                    return null;
                }
            };
        }
    }

    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        super.onDestroy();
        // A non-null uiResInit marks the instance that passed the isIniting guard, so only it
        // releases the flag for the next launch.
        if (uiResInit != null) {
            isIniting = false;
        }
    }

}
