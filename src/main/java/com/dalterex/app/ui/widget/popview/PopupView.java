/*
 * Builds and shows PopupWindow menus placed next to an anchor view on screen. Each show method
 * measures the content, creates a focusable window that can be touched outside, gives it the
 * dialog animation, and shows it at absolute screen coordinates. For the anchor-relative overloads
 * these coordinates come from the anchor's on-screen location; the Point overload uses the point
 * it is given. The single popupWindow field holds only the latest window, so each show call
 * replaces the reference and dismiss closes just that one. The string-array overload builds a
 * vertical column of buttons whose clicks report their index to the listener set with
 * setOnItemClickListener.
 */
package com.dalterex.app.ui.widget.popview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalterex.app.R;

/**
 * 弹出窗口
 */
public class PopupView {

	/**
	 * Latest window created by any show method; null before the first show and after dismiss.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Read at click time, so a listener set after the buttons are built still receives clicks.
	 */
	private OnItemClickListener itemClickListener;
	/**
	 * 弹出窗口相对于锚点视图的位置
	 */
	public static final int POS_LEFT = 0;
	public static final int POS_RIGHT = 1;
	public static final int POS_TOP = 2;
	public static final int POS_BOTTOM = 3;
	
	public void setOnItemClickListener(OnItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Passes 0 as position, which only matters in the POS_TOP branch for a ListView; getView
	 * returns a LinearLayout, so that branch is not taken here.
	 */
	public void showActionWindow(Context context, View parent, String[] strings, int anchorPosition) {
		showActionWindow(context, parent, getView(context, strings), 0, anchorPosition);  
	}


	public PopupWindow showActionWindow(Context context, View parent , View layout,int position, int anchorPosition){
		int[] pos = new int[2];
		parent.getLocationOnScreen(pos);
		int x = 0, y = 0;
		// Unspecified measure specs give the content's natural size, which is used as the window
		// width and in the offsets below.
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		popupWindow = new PopupWindow(layout,layout.getMeasuredWidth() , LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
		switch (anchorPosition) {
			case POS_LEFT:
				// Example with the anchor at x=300 and a measured width of 120: x = 300 - 120 - 5
				// = 175, so the window's right edge sits 5 px left of the anchor.
				x = pos[0] - layout.getMeasuredWidth()-5;
				y = pos[1];
				break;
			case POS_RIGHT:
				x = pos[0] + parent.getWidth()+5;
				y = pos[1];
				break;
			case POS_TOP:
				// Centers the window horizontally on the anchor: layout 200 wide, anchor 100 wide
				// at x=50 gives x = 50 - (200-100)/2 = 0.
				x = pos[0] - (layout.getMeasuredWidth() - parent.getWidth())/2;
				// A ListView rises by its measured height times position plus 3 px. Other layouts
				// rise by their own height plus 3 px, so their bottom sits just above the anchor.
				if(layout instanceof ListView){
					y = pos[1] - layout.getMeasuredHeight() * position-3;
				}else{
					y = pos[1] - layout.getMeasuredHeight()-3;
				}
				break;

			case POS_BOTTOM:
				break;
		}
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		return popupWindow;
	}


	/**
	 * Places the window to the anchor's left, with a gap of three fifths of its width plus a
	 * dimension margin. Vertically, its bottom sits a second margin above the anchor's center
	 * line.
	 */
	public PopupWindow showActionWindowForVideoQualitSwitch(Context context, View parent , View layout){
		int[] pos = new int[2];
		parent.getLocationOnScreen(pos);
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		popupWindow = new PopupWindow(layout,layout.getMeasuredWidth() , LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
		int switchMarginRight = context.getResources().getDimensionPixelSize(R.dimen.popupview_switch_margin_right);
		// Multiplication comes before integer division: a width of 150 gives 150*3/5 = 90.
		int x = pos[0] - (layout.getMeasuredWidth() * 3/5) - switchMarginRight;
		int switchMargin = context.getResources().getDimensionPixelSize(R.dimen.popupview_switch_margin);
		int y = pos[1] + parent.getMeasuredHeight()/2 - layout.getMeasuredHeight()-switchMargin;
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		return popupWindow;
	}

	/**
	 * Sizes the window from layoutParams rather than from the measurement and shows it at the
	 * given absolute point. A null drawable falls back to the shared transparent background.
	 */
	public PopupWindow showActionWindow(Context context, View parent , View layout,Point point,LayoutParams layoutParams, Drawable drawable){
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		popupWindow = new PopupWindow(layout,layoutParams.width , layoutParams.height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		if(drawable != null){
			popupWindow.setBackgroundDrawable(drawable);
		}else{
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
		}
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, point.x, point.y);
		return popupWindow;
	}

	/**
	 * Clearing the field makes a second call, or a call before any show, do nothing.
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * One button per string, with a divider image between consecutive buttons and none after the
	 * last. An empty array yields an empty layout.
	 */
	private View getView(Context context, String[] strings){
		LinearLayout layout = new LinearLayout(context);   
        layout.setBackgroundResource(R.drawable.comm_black_bg);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);    
        // Replaces the background set a few lines above.
        layout.setBackgroundResource(R.drawable.comm_transparent_bg_normal);
        for (int i = 0; i <strings.length; i++) {
			if(i != strings.length-1){
				  Button button = getButton(context, strings[i], i);  
			      ImageView imageView = getImageView(context);
			      layout.addView(button);   
			      layout.addView(imageView);
			}else{
				 Button button = getButton(context, strings[i], i);   
			      layout.addView(button);   
			}
		}
        return layout;
	}

	/**
	 * The tag stores the array index. The click handler reads it back and passes it as both
	 * position and id, with a null AdapterView.
	 */
	protected Button getButton(Context context, String text, int position){  
         Button button = new Button(context);
         button.setText(text);
         button.setTextColor(context.getResources().getColor(R.color.widget_popupview_btn_textcolor));
         button.setTag(position);
         button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (itemClickListener != null) {
                     int index = (Integer) v.getTag();
                     itemClickListener.onItemClick(null, v, index, index);
                 }
             }
         });
         // Padding values are raw pixels, not scaled by screen density.
         button.setPadding(20, 15, 20, 15);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button; 
    }
	
	private ImageView getImageView(Context context){
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundResource(R.drawable.comm_popup_side);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return imageView; 
    }
}
