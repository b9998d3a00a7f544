/*
 * Base for bottom-anchored dialog fragments that wrap a caller-supplied content view. onCreate
 * applies the optional fullscreen style. onStart makes the window transparent, bottom-aligned and
 * as wide as the screen. onCreateView stacks a flexible filler above the content and then calls
 * the subclass hooks initView and initData, in that order. Everything else reads the BaseActivity
 * and view kept from the constructor, which is why a fragment rebuilt without them is closed at
 * once.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

public abstract class BottomFragmentDialog extends AbsDialogFragment {

	private static final String TAG = "BottomFragmentDialog";
	protected BaseActivity activity;
	
	private LinearLayout layoutView;
	protected boolean isFullScreen;
	private boolean isOutsideTouchDismiss = true;
	private boolean isBackPressedDismiss = true;
    private Window window;
	
    private View rootView;
	private View otherView;
	
	/**
	 * For fragment re-creation. activity and rootView stay null on this path, so onCreate closes it.
	 */
	public BottomFragmentDialog() {
	}

	public BottomFragmentDialog(BaseActivity activity, View view, boolean isFullScreen) {
		this.activity = activity;
        this.rootView = view;
		this.isFullScreen = isFullScreen;
	}
	
	public BottomFragmentDialog(BaseActivity activity, int layoutID) {
		this(activity, layoutID, false);
	}

	public BottomFragmentDialog(BaseActivity activity, int layoutID, boolean isFullScreen) {
		this(activity, View.inflate(activity, layoutID, null), isFullScreen);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run here, before the dialog is created, for the fullscreen theme to take
		// effect.
		if(isFullScreen) {
			setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
		}
		// Rebuilt by the system (rotation, process restore) without its activity and view, which
		// no Bundle holds: it closes before a view is made.
		if (activity == null) {
			dismissAllowingStateLoss();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		window = getDialog().getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setWindowAnimations(R.style.widget_dialog_bottom_style);
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.gravity = Gravity.BOTTOM;
		// The width is the full display width in pixels, for example 1080 on a screen 1080 pixels
		// wide, so the sheet spans edge to edge.
		attrs.width = getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(attrs);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The filler has zero height and weight 1, so it takes all the space the wrap-content view
		// below it does not use. A tap on that area counts as an outside touch.
		otherView = new ImageView(activity);
		LinearLayout.LayoutParams otherLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		otherLP.weight = 1f;
		layoutView = new LinearLayout(activity);
		layoutView.setOrientation(LinearLayout.VERTICAL);
		layoutView.addView(otherView, otherLP);
		LinearLayout.LayoutParams rootLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutView.addView(rootView, rootLP);
		otherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOutsideTouchDismiss) {
					dismiss();
				}
			}
		});
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// When back dismissal is off, the back key is consumed so the dialog stays open.
				// Other keys, and every key when the option is on, fall through to the default
				// handling.
				if(!isBackPressedDismiss) {
					return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
				}
				return false;
			}
		});
		// The hooks run only after layoutView exists, because findViewById reads it.
		initView();
		initData();
		return layoutView;
	}

	
	protected abstract void initView();
	protected abstract void initData();
	
	/**
	 * Searches only the wrapper built in onCreateView, so a call made earlier hits a null
	 * layoutView. The result is cast unchecked to whatever type the caller assigns it to.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T findViewById(int id) {
		return (T) layoutView.findViewById(id);
	}
	
	public View getLayoutView() {
        return layoutView;
    }
	
	public void setOutsideTouchDismiss(boolean isOutsideTouchDismiss) {
        this.isOutsideTouchDismiss = isOutsideTouchDismiss;
	}
	
	public void setBackPressedDismiss(boolean isBackPressedDismiss) {
        this.isBackPressedDismiss = isBackPressedDismiss;
    }
	
	/**
	 * Uses the activity from the constructor; the base show uses that activity's simple class name
	 * as the tag.
	 */
	public void show() {
		show(activity);
	}
	
	@Override
    public void dismiss() {
	    // Any exception from the base dismiss is discarded, and the call then has no effect.
	    try {
	        super.dismiss();
	    } catch (Exception e) {
	    }
    }
}
