/*
 * Modal progress dialog for file operations, with a title, a progress bar, a description and a
 * close button, laid out once in the constructor at a width that depends on orientation. Callers
 * push progress and text through the setters, can switch to a finished look with
 * changeViewsWhenFinish, and can call dismissTimeOut to close it after mDismissTimeOut seconds.
 * The close button dismisses the dialog and then runs the close callback. The delayed close runs
 * on a DismissTimer, which clears mTimer under the dialog's lock before it dismisses and runs its
 * own callback.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.DrawableUtils;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VTimer;

import java.util.TimerTask;

public class FileOperateProgressDialog extends Dialog {

    protected Context mContext;
    private View mRootView;
    private TextView mProgressTitle, mProgressDes;
    private ImageView mBtnClose;
    private ProgressBar mProgressBar;
    private VCallBack mCallback;
    /**
     * setMax keeps this equal to the bar's max; getMax reads it back.
     */
    private int mMax = 100;
    private int mShowTimeOut = 90; // 自动显示时长超时时间
    /**
     * Seconds, read when dismissTimeOut is called; changing it later does not move a timer that is
     * already scheduled.
     */
    private int mDismissTimeOut = 1;// 进度达到Max后自动关闭超时时间
    private int mProgress;
    public boolean isBackCancel = false;// 点击返回键时，是否自动dismiss(使用默认的onBackPressed()方法)

    /**
     * At most one pending auto-close: createTimer cancels the old one before storing a new one,
     * and the task clears this field when it fires.
     */
    private DismissTimer mTimer;

    public FileOperateProgressDialog(Context context) {
        super(context, R.style.widget_dialog_style);
        this.mContext = context;

        mRootView = getLayoutInflater().inflate(R.layout.dialog_progress_operate_layout, null);
        mBtnClose = mRootView.findViewById(R.id.btn_close_dialog);
        mProgressTitle = mRootView.findViewById(R.id.progress_title);
        mProgressBar = mRootView.findViewById(R.id.progressBar);
        mProgressDes = mRootView.findViewById(R.id.progress_desc);

        // Dismiss runs before the callback, and the callback receives null.
        mBtnClose.setOnClickListener(v -> {
            dismiss();
            if (mCallback != null) {
                mCallback.callBack(null);
            }
        });

        final DisplayMetrics dm = DisplayUtils.getDisplaySize(context);
        int configOrientation = context.getResources().getConfiguration().orientation;
        // Landscape uses half the display width and portrait uses 70%: a width of 1080 px in
        // portrait gives 756 px, and 1920 px in landscape gives 960 px. The height wraps the
        // content.
        double wFactor = (configOrientation == Configuration.ORIENTATION_LANDSCAPE) ? 0.5 : 0.7;
        setViewLayoutParams((int) (dm.widthPixels * wFactor), ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);// 避免因为点击 Dialog 之外的部分导致 Dialog 退出
    }

    /**
     * Sets the content view again with new layout params, so it also resizes the dialog after
     * construction.
     */
    public void setViewLayoutParams(int width, int height) {
        setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
    }

    public void setProgressTitle(int resId) {
        setProgressTitle(mContext.getString(resId));
    }

    public void setProgressTitle(String title) {
        mProgressTitle.setText(title);
    }

    public void setProgressDes(int resId) {
        setProgressDes(mContext.getString(resId));
    }

    public void setProgressDes(String des) {
        mProgressDes.setText(des);
    }

    public void setProgressDesGravity(int gravity) {
        mProgressDes.setGravity(gravity);
    }

    /**
     * Updates both the stored max and the bar, so getMax matches the bar's range.
     */
    public void setMax(int max) {
        mMax = max;
        mProgressBar.setMax(max);
    }

    public int getMax() {
        return mMax;
    }

    public void setShowTimeOut(int showTimeOut) {
        mShowTimeOut = showTimeOut;
    }

    public void setDismissTimeOut(int dismissTimeOut) {
        mDismissTimeOut = dismissTimeOut;
    }

    /**
     * ProgressBar clamps the value to its range, while getProgress returns the stored value
     * unclamped.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        mProgressBar.setProgress(mProgress);
    }

    public void setProgress(int progress, String msg) {
        mProgress = progress;
        mProgressBar.setProgress(mProgress);
        mProgressTitle.setText(msg);
    }

    public int getProgress() {
        return mProgress;
    }

    public void dismissTimeOut() {
        dismissTimeOut(null);
    }

    public void dismissTimeOut(VCallBack dismissCallback) {
        // Uses the current mDismissTimeOut; a second call replaces any pending timer and restarts
        // the delay.
        createTimer(mDismissTimeOut, dismissCallback);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setCloseVisible(boolean visible) {
        mBtnClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void changeViewsWhenFinish(int resId) {
        changeViewsWhenFinish(mContext.getString(resId));
    }

    /**
     * Finished look: the close button is hidden, the title is emptied but keeps an ok icon on its
     * left, and the message goes into the description.
     */
    public void changeViewsWhenFinish(String msg) {
        mBtnClose.setVisibility(View.GONE);
        DrawableUtils.updateLeftDrawable(mContext, mProgressTitle, R.drawable.v_nav_icon_ok);
        mProgressTitle.setText("");
        mProgressDes.setText(msg);
    }

    public void setProgressTitleVisible(boolean visible) {
        mProgressTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgressDesVisible(boolean visible) {
        mProgressDes.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseCallback(VCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * Synchronized on the dialog, like the task's own mTimer check, so a task that is firing
     * cannot clear a newly created timer.
     */
    private synchronized void createTimer(int dismissTimeOut, VCallBack dismissCallBack) {
        destroyTimer();
        mTimer = new DismissTimer("dismiss_timer", dismissCallBack);
        mTimer.schedule(dismissTimeOut);
    }

    private void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (isBackCancel) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Any exception from the platform dismiss is caught and ignored.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * VTimer subclass that fires once after a delay and carries its own dismiss callback.
     */
    private final class DismissTimer extends VTimer {
        private VCallBack callBack;

        DismissTimer(String name, VCallBack dismissCallback) {
            super(name);
            this.callBack = dismissCallback;
        }

        /**
         * delay_time is in seconds and is multiplied by 1000, so the default timeout of 1 closes
         * the dialog after 1000 ms.
         */
        private void schedule(int delay_time) {
            this.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (FileOperateProgressDialog.this) {
                        // Clears mTimer only if it still refers to this timer; if createTimer has
                        // already replaced it, the newer timer is kept.
                        if (mTimer == DismissTimer.this) {
                            mTimer = null;
                        }
                    }
                    // Stops this one-shot timer, then dismisses and calls the callback with null
                    // on the task's own thread.
                    DismissTimer.this.cancel();
                    dismiss();

                    if (callBack != null) {
                        callBack.callBack(null);
                    }
                }
            }, delay_time * 1000);
        }
    }
}
