/*
 * Builds a vertical group container that places a divider line at index 0 and a group-name label
 * at index 1, ahead of any children added later, such as those inflated from XML. The constructor
 * reads the ctg_* styled attributes for the divider's height and color and the label's height,
 * color, size and text. setGroupName decides whether the divider and label show. They show only
 * when isShowGroupName is true, the text is non-empty and at least one later child is VISIBLE.
 * onLayout calls setGroupName again on each layout pass, so the header follows its children's
 * visibility.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;

/**
 * 配置分组view
 */
public class ConfigTableGroup extends LinearLayout {
    /**
     * Left margin of the group-name label, in dp, converted with DisplayUtils.dip2px in init.
     */
    public static final int MARGING_DP = 14;
    public static final boolean SHOW_GROUP_NAME = false;

    /**
     * Copied from SHOW_GROUP_NAME, which is false. While it stays false, setGroupName sets both
     * the divider and the label to GONE whatever the text or children.
     */
    public boolean isShowGroupName = SHOW_GROUP_NAME;
    public final TextView groupName;
    public final ImageView groupLine;

    public ConfigTableGroup(Context context) {
        this(context, null);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //创建子控件
        groupName = new TextView(context);
        groupLine = new ImageView(context);
        // The TypedArray is used only inside init and recycled right after, so init must not keep
        // a reference to it.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ConfigTableGroup, defStyleAttr, defStyleRes);
        init(context, array);
        array.recycle();
    }

    private void init(Context context, TypedArray array) {
        setOrientation(LinearLayout.VERTICAL);
        Resources resources = getResources();


        // group line
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, array.getDimensionPixelSize(R.styleable.ConfigTableGroup_ctg_divider_height, resources.getDimensionPixelSize(R.dimen.divider_line)));
        groupLine.setBackgroundColor(array.getColor(R.styleable.ConfigTableGroup_ctg_divider_color, resources.getColor(R.color.color_e2e2e2)));
        addView(groupLine, 0, lineParams);


        // Fixed height of the label row, from ctg_height or 50dp by default.
        int hightSize = array.getDimensionPixelSize(R.styleable.ConfigTableGroup_ctg_height, DisplayUtils.dip2px(context, 50));
        // group name
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, hightSize);
        nameParams.leftMargin = DisplayUtils.dip2px(context, MARGING_DP);
        groupName.setGravity(Gravity.CENTER_VERTICAL);
        groupName.setTextColor(array.getColor(R.styleable.ConfigTableGroup_ctg_group_name_color, resources.getColor(R.color.color_6d6d6d)));
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid a second scaling.
        groupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(R.styleable.ConfigTableGroup_ctg_name_size, resources.getDimensionPixelSize(R.dimen.sp_14)));
        addView(groupName, 1, nameParams);

        // At this point only the divider and label exist, so the child scan in setGroupName finds
        // nothing and both start GONE.
        setGroupName(array.getString(R.styleable.ConfigTableGroup_ctg_group_name));
    }

    public void setGroupName(CharSequence text) {
        groupName.setText(text);

        final int childCount = getChildCount();
        boolean isEmpty = TextUtils.isEmpty(text);

        // Stays false for empty or null text because the scan below is skipped, which hides the
        // header.
        boolean isChildVisibility = false;
        if (!isEmpty) {
            try {
                // Starts at 2 to skip the divider and label, so only real content counts. For
                // example, with children [line, name, A(GONE), B(VISIBLE)], B sets the flag.
                for (int i = 2; i < childCount; i++) {
                    View childAt = getChildAt(i);
                    int visibility = childAt.getVisibility();
                    if (visibility == View.VISIBLE) {
                        isChildVisibility = true;
                        break;
                    }
                }
            } catch (Exception exception) {

            }
        }
        // Both views share one condition. For example, isShowGroupName true, text "Audio" and one
        // visible child give VISIBLE; any of the three failing gives GONE.
        groupLine.setVisibility(isShowGroupName && isChildVisibility ? View.VISIBLE : View.GONE);
        groupName.setVisibility(isShowGroupName && isChildVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-evaluates after every layout so that changes in the children's visibility show up in
        // the header.
        super.onLayout(changed, l, t, r, b);
        //重新设置标题
        setGroupName(groupName.getText());
    }
}
