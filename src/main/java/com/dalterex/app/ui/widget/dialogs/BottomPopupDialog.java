/*
 * Shows a view as a PopupWindow pinned to the bottom of an activity and dims the activity window
 * while it is up. show only posts a message. The handler later dims the window, calls
 * OnDisplayListener.onShow and shows the popup at the bottom of the decor view. onDismiss undoes
 * the dim and calls OnDisplayListener.onDismiss. The content view is made focusable and handles
 * its own back key.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.libs.comnutils.utils.VLog;

public class BottomPopupDialog extends PopupWindow implements PopupWindow.OnDismissListener, View.OnKeyListener {

    private static final String TAG = "BottomPopupDialog";

    private static final int ID_HANDLER_SHOW = 6688;

	protected Activity activity;
	private View showView;
    private OnDisplayListener onDisplayListener;
    private boolean isOutsideTouchDismiss = false;
    private boolean backgroundAlphaEnable = true;
    /**
     * Window alpha used while the popup is shown: 0.6 leaves the activity at 60% opacity until
     * onDismiss sets it back to 1.
     */
    private float bgAlpha = 0.6f;
    private boolean isOnBackActionCancel = false;

	private WeakHandler<BottomPopupDialog> uiHandler = new WeakHandler<BottomPopupDialog>(this){
        @Override
        public void handleMessage(Message msg) {
            // The isShowing check makes repeated posts harmless. If show is called twice before
            // the first message runs, the first message shows the popup and the second is skipped.
            if (msg.what == ID_HANDLER_SHOW && !isShowing()) {
                View rootview = activity.getWindow().getDecorView();
                if(backgroundAlphaEnable) {
                    setBackgroundAlpha(bgAlpha);
                }
                if (onDisplayListener != null) {
                    onDisplayListener.onShow();
                }
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
            }
        }
    };

	public BottomPopupDialog(Activity activity, View view) {
	    this(activity, view, false);
	}

	public BottomPopupDialog(Activity activity, View view, boolean isFullHeight) {
		this.activity = activity;
		this.showView = view;
		setAnimationStyle(R.style.widget_dialog_bottom_style);
		// Width is always MATCH_PARENT; isFullHeight only chooses between full height and
		// wrap-content height.
		setWindowLayoutMode(LinearLayout.LayoutParams.MATCH_PARENT, isFullHeight? LinearLayout.LayoutParams.MATCH_PARENT :LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(showView);  
		showView.setFocusable(true);  
		showView.setFocusableInTouchMode(true);  
		showView.setOnKeyListener(this);
		// Registers this object as the dismiss listener so onDismiss can restore the alpha. Any
		// other setOnDismissListener call would replace it, and the activity would stay dimmed.
		super.setOnDismissListener(this);
	}

	public final <T extends View> T findViewById(int id) {
		return(T) showView.findViewById(id);
	}
	
	public void setOnBackActionCancel(boolean onBackActionCancel) {
		isOnBackActionCancel = onBackActionCancel;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The back key is caught only while the popup is showing and isOnBackActionCancel is
		// false. Then ACTION_DOWN dismisses the popup and is consumed, while the matching
		// ACTION_UP and all other keys return false.
		if(isShowing() && !isOnBackActionCancel) {
			if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {  
				dismiss();
				return true;
			}
		}
		return false;
	}

	public int getMeasuredHeight() {
		try {
			// Both sizes are measured as UNSPECIFIED, so the result is the content's natural size
			// and is not bounded by the screen. If the measure throws, the popup's own height is
			// returned instead.
			showView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			return showView.getMeasuredHeight();
		} catch (Exception e) {
			return super.getHeight();
		}
	}
	
	public int getMeasuredWidth() {
		try {
			showView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			return showView.getMeasuredWidth();
		} catch (Exception e) {
			return super.getWidth();
		}
	}

	public View getShowView() {
	    return showView;
	}

	public void setOutsideTouchDismiss(boolean isOutsideTouchDismiss) {
	    this.isOutsideTouchDismiss = isOutsideTouchDismiss;
	    if(isOutsideTouchDismiss) {
	        this.setOutsideTouchable(true);
	        // An existing background is kept, and only a missing one is replaced by the blank
	        // drawable. Turning the option off clears the background.
	        if(getBackground() == null) {
	            setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.commom_blank_img));
	        }
	    } else {
	        setBackgroundDrawable(null);
	    }
	}

	public void setBackgroundAlphaEnable(boolean backgroundAlphaEnable) {
	    this.backgroundAlphaEnable = backgroundAlphaEnable;
	}

    private void setBackgroundAlpha(float bgAlpha) {
	    VLog.v(TAG, "setBackgroundAlpha bgAlpha = " + bgAlpha);
	    if(!backgroundAlphaEnable) {
            return;
        }
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

    public void show() {
        uiHandler.sendEmptyMessage(ID_HANDLER_SHOW);
    }
	
	@Override
	public void dismiss() {
        super.dismiss();
	}

    public void setOnDisplayListener(OnDisplayListener onDisplayListener) {
        this.onDisplayListener = onDisplayListener;
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
        if(onDisplayListener != null) {
            onDisplayListener.onDismiss();
        }
    }

    public interface OnDisplayListener {
        void onShow();
        void onDismiss();
    }
}
