/*
 * Modal message dialog with one or two buttons, built from one of two layouts and kept in a static
 * registry under an id the caller gives. Callers first call setCustomView, which inflates
 * rootView; the title, text and button setters all look their views up in rootView, so they have
 * to come after it. show registers the instance and marks it as the last shown. dismiss acts only
 * once: it cancels any auto-dismiss timer and removes the registry entry only if that entry is
 * still this instance. The constructors turn off closing on outside touch, and the back key closes
 * the dialog only when isBackCancel is set.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VTimer;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultDialog extends Dialog {
    public static final String TAG = "DefaultDialog";
    /**
     * Shown dialogs by id; a later show with the same id replaces the earlier entry. The map is
     * concurrent because dismiss can also be reached from the auto-dismiss timer task.
     */
    private static Map<String, DefaultDialog> dlgList = new ConcurrentHashMap<>();

    protected String id = "";
    /**
     * Layout choice for setCustomView; each constant carries its layout resource.
     */
    public enum ENUM_DIALOG_VIEW {
        ONE_BUTTON_VIEW(R.layout.dialog_view_1bt),
        TWO_BUTTON_VIEW(R.layout.dialog_view_2bt);

        private ENUM_DIALOG_VIEW(int viewRes) {
            this.viewRes = viewRes;
        }
        private int viewRes;
    }
    private View rootView = null;
    /**
     * Set by dismiss and never cleared, so once an instance has been dismissed every later dismiss
     * call on it returns at once.
     */
    private boolean isDismissed = false;
    public boolean isBackCancel = false;// 点击返回键时，是否自动dismiss(使用默认的onBackPressed()方法)
    private static DefaultDialog lastDialog = null;
    private VTimer timer;

    // -----界面相关-----
    private TextView titleTv = null;
    protected Context mContext;
    // --------------

    public DefaultDialog(Context context, int themeResId, String id) {
        super(context, themeResId);
        this.mContext = context;
        this.setCanceledOnTouchOutside(false);// 避免因为点击Dialog之外的部分导致Dialog退出
        this.id = id;
    }

    public DefaultDialog(Context context, String id) {
        super(context, R.style.widget_dialog_style);
        this.mContext = context;
        this.setCanceledOnTouchOutside(false);
        this.id = id;
    }

    /**
     * Returns the dialog registered under the id, or null if none is shown under it or it was
     * already dismissed.
     */
    public static DefaultDialog getDialog(String dialogId) {
        return dlgList.get(dialogId);
    }

    /** 设置标题(标题背景默认是隐藏的，调用此方法自动显示) */
    public void setTitle(String title) {
        titleTv = rootView.findViewById(R.id.des_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
    }

    /**
     * 设置内容(setView之后调用)
     */
    public void setContentText(String infoStr) {
        TextView tv = rootView.findViewById(R.id.info_text);
        tv.setText(infoStr);
    }

    /**
     * 设置提示内容(setView之后调用)
     */
    public void setHintText(String infoStr) {
        TextView tv = rootView.findViewById(R.id.hint_text);
        tv.setText(infoStr);
    }

    /**
     * 设置按钮文字(setView之后调用，ID需要明确指定是第一个btn)
     */
    public void setFirstBtnText(String text) {
        TextView tv = rootView.findViewById(R.id.first_btn);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * 设置按钮文字(setView之后调用，ID需要明确指定是第二个btn)
     */
    public void setSecondBtnText(String text) {
        TextView tv = rootView.findViewById(R.id.second_btn);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * color is a color resource id, resolved through the dialog's context.
     */
    public void setSecondBtnColor(int color) {
        TextView tv = rootView.findViewById(R.id.second_btn);
        if (tv != null) {
            tv.setTextColor(getContext().getResources().getColor(color));
        }
    }

    /**
     * 设置第一个按钮点击事件
     */
    public void setFirstBtnClickListener(View.OnClickListener listener) {
        TextView tv = rootView.findViewById(R.id.first_btn);
        if (tv != null) {
            tv.setOnClickListener(listener);
        }
    }

    /**
     * 设置第二个按钮点击事件
     */
    public void setSecondBtnTextClickListener(View.OnClickListener listener) {
        TextView tv = rootView.findViewById(R.id.second_btn);
        if (tv != null) {
            tv.setOnClickListener(listener);
        }
    }

    /**
     * 设置Dialog界面(之后只需要调用 setContentText() 方法设置要显示的内容即可)
     */
    public void setCustomView(DefaultDialog.ENUM_DIALOG_VIEW viewType) {
        // Size is 70% of the shorter side by 20% of the longer side: a 1080x1920 portrait screen
        // gives 756x384, and a 1920x1080 landscape screen gives the same 756x384.
        DisplayMetrics dm = DisplayUtils.getDisplaySize(mContext);
        int w = (int) (dm.widthPixels * 0.7);
        int h = (int) (dm.heightPixels * 0.2);
        if (dm.widthPixels > dm.heightPixels) {
            w = (int) (dm.heightPixels * 0.7);
            h = (int) (dm.widthPixels * 0.2);
        }
        final int dialogWidth = w, dialogHeight = h;

        rootView = View.inflate(mContext, viewType.viewRes, null);
        setContentView(rootView, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
        // The first button dismisses by default; setFirstBtnClickListener replaces this listener
        // rather than adding to it.
        rootView.findViewById(R.id.first_btn).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void show() {
        // Registered before super.show, so getDialog(id) already finds it.
        lastDialog = this;
        dlgList.put(id, this);

        super.show();
    }

    /** 显示指定的时长后自动退出(秒) */
    public void show(final int dismissTiming) {
        show();
        destroyTimer();
        try {
            timer = new VTimer("dialog_show_timer");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Lets a manual dismiss win over the timer; dismiss itself also returns early.
                    if (!isDismissed) {
                        dismiss();
                    }
                }
            }, dismissTiming * 1000);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public synchronized void dismiss() {
        if (isDismissed) {
            return;
        }

        VLog.d(TAG, "dimisss dialogId:" + id);

        isDismissed = true;
        lastDialog = null;// 这里一定要将lastDialog置空
        destroyTimer();

        // Identity check example: if dialog A and then dialog B are shown with id x, the map holds
        // B, so dismissing A leaves B registered.
        if (dlgList.get(id) != null) {// 只移除登记为当前实例的同ID Dialog
            if (dlgList.get(id) == this) {
                dlgList.remove(id);
            }
        }
        try {
            // Any exception from the platform dismiss is caught and dropped; the state above is
            // already cleared either way.
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the registry without calling dismiss on the dialogs it held.
     */
    public static synchronized void dismissAll() {
        VLog.d(TAG, "dismissAll HIDDialog.");

        for (Map.Entry<String, DefaultDialog> entry : dlgList.entrySet()) {
            DefaultDialog item = entry.getValue();
        }
        dlgList.clear();
    }

    private void destroyTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad and call/end-call keys are consumed by returning true before the base handler; all
        // other keys, back included, go to Dialog's default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless isBackCancel is true, and then it goes through this class's
        // dismiss.
        if (isBackCancel) {
            dismiss();
        }
    }
}
