/*
 * Builds one settings row as a RelativeLayout. It has a name and hint column on the left and a set
 * of right-aligned widgets: value text, spinner, switch, icon, a flag image, and a seek-bar row
 * placed below the label. Every widget is created once in the constructor and styled from the
 * ctv_* attributes, and setType then picks which right-side widget is visible. Clicks go through
 * an internal listener registered on the superclass, and the overridden setOnClickListener only
 * stores the caller's listener. The fields type and isSwitchFullArea decide how a click or switch
 * change reaches that listener. isOnlyShow and the saved nextIcon together decide whether the
 * trailing arrow is drawn.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 配置表格
 */
public class ConfigTableView extends RelativeLayout {
    /**
     * Values of ctv_line_gravity. Only BOTTOM adds a rule, so TOP relies on RelativeLayout's
     * default top placement.
     */
    public static final int LINE_GRAVITY_TOP = 0;
    public static final int LINE_GRAVITY_BOTTOM = 1;

    /**
     * Values of ctv_line_style, applied in init as a 14dp inset on both sides, full width, or zero
     * width, which leaves no visible line.
     */
    public static final int LINE_STYLE_NONE = 0;
    public static final int LINE_STYLE_TEXT_ALIGN = 1;
    public static final int LINE_STYLE_FILL_WIDTH = 2;

    /**
     * Values of ctv_type and setType. Any other number falls into setType's final branch and
     * behaves like TYPE_TEXT.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SWITCH = 1;
    public static final int TYPE_OPTION = 2;
    public static final int TYPE_ICON = 3;
    public static final int TYPE_SEEKBAR = 4;

    private int type = TYPE_TEXT;

    public final ImageView tableLine;
    public final TextView tableNameText;
    public final TextView tableHintText;
    public final TextView tableValueText;
    public final Spinner tableSpinner;
    public final SwitchButton tableSwitch;
    public final ImageView tableIcon, tableFlag;
    /**
     * The caller's click listener, stored by the overridden setOnClickListener and called only
     * from the listeners registered in initListener.
     */
    private View.OnClickListener listener;
    /**
     * When true, a tap anywhere on the row toggles the switch, and the switch itself is disabled.
     * When false, the switch is enabled and its checked change reports the click.
     */
    private boolean isSwitchFullArea = true;
    /**
     * Keeps the ctv_next_icon drawable so setTableViewOnlyShow can remove it and later put it
     * back.
     */
    public BitmapDrawable nextIcon;
    private boolean isOnlyShow = false;
    /**
     * Side length of the seek-bar end icons, set to 16dp in init and reused by setSeekBarLeftIcon
     * and setSeekBarRightIcon.
     */
    public int iconWidth;
    private Context context;

    public final SeekBar seekBar;
    public final LinearLayout llSeekbar;
    public final ImageView seekBarLeftIcon,seekBarRightIcon;

    public ConfigTableView(Context context) {
        this(context, null);
    }

    public ConfigTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //创建子控件
        tableLine = new ImageView(context);
        tableNameText = new TextView(context);
        tableHintText = new TextView(context);
        tableValueText = new TextView(context);
        tableSpinner = new Spinner(context);
        tableSwitch = new SwitchButton(context);
        tableIcon = new ImageView(context);
        tableFlag = new ImageView(context);

        llSeekbar = new LinearLayout(context);
        llSeekbar.setOrientation(LinearLayout.HORIZONTAL);
        seekBar = new SeekBar(context);
        seekBarLeftIcon = new ImageView(context);
        seekBarRightIcon = new ImageView(context);

        // Every child must exist before init runs, because init adds and styles them. initListener
        // runs last, after init has set the initial switch state.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ConfigTableView, defStyleAttr, defStyleRes);
        init(context, attributes);
        attributes.recycle();
        initListener();
    }

    private void init(Context context, TypedArray attributes) {
        this.context = context;
        Resources resources = getResources();
        int margin14 = DisplayUtils.dip2px(context, 14);

        // 增加高度
        TextView space = new TextView(context);
        // A 1px-wide, 56dp-tall empty view that forces the minimum row height, since the other
        // children wrap their content.
        LayoutParams spaceParam = new LayoutParams(1, DisplayUtils.dip2px(context, 56));
        addView(space, spaceParam);

        // divider line
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, attributes.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_line_height, resources.getDimensionPixelSize(R.dimen.divider_line)));
        int lineColor = attributes.getColor(R.styleable.ConfigTableView_ctv_line_color, resources.getColor(R.color.comm_view_divider_color));
        tableLine.setBackgroundColor(lineColor);
        int lineGravity = attributes.getInteger(R.styleable.ConfigTableView_ctv_line_gravity, LINE_GRAVITY_TOP);
        int lineStyle = attributes.getInteger(R.styleable.ConfigTableView_ctv_line_style, LINE_STYLE_TEXT_ALIGN);
        // With the default TEXT_ALIGN style, the line is inset 14dp on both sides to line up with
        // the label's left margin.
        if (lineStyle == LINE_STYLE_TEXT_ALIGN) {
            lineParams.leftMargin = margin14;
            lineParams.rightMargin = margin14;
            lineParams.width = LayoutParams.MATCH_PARENT;
        } else if (lineStyle == LINE_STYLE_FILL_WIDTH) {
            lineParams.width = LayoutParams.MATCH_PARENT;
        } else {
            // A zero width leaves the line effectively invisible while it still takes part in the
            // layout.
            lineParams.width = 0;
        }
        if (lineGravity == LINE_GRAVITY_BOTTOM) {
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        addView(tableLine, lineParams);

        // LinearLayout
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nameParams.leftMargin = margin14;
        nameParams.topMargin = nameParams.bottomMargin = margin14 / 2;
        // The 100dp right margin keeps the name and hint column from running under the
        // right-aligned widgets. The 7dp top and bottom margins come from the integer division
        // margin14 / 2.
        nameParams.rightMargin = DisplayUtils.dip2px(context, 100);

        LinearLayout llHint = new LinearLayout(context);
        llHint.setOrientation(LinearLayout.VERTICAL);
        // This id is the anchor for the seek-bar row's BELOW rule further down.
        llHint.setId(R.id.table_lable_ll);
        addView(llHint, nameParams);
        // table name
        tableNameText.setId(R.id.table_lable);
        tableNameText.setTextColor(attributes.getColor(R.styleable.ConfigTableView_ctv_name_color, resources.getColor(R.color.black_full)));
        tableNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_name_size, resources.getDimensionPixelSize(R.dimen.font_size_16)));
        LinearLayout.LayoutParams tableNameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llHint.addView(tableNameText, tableNameLayoutParams);
        setName(attributes.getString(R.styleable.ConfigTableView_ctv_name));

        // table hint
        tableHintText.setId(R.id.table_hint);
        tableHintText.setTextColor(attributes.getColor(R.styleable.ConfigTableView_ctv_hint_color, resources.getColor(R.color.color_afafaf)));
        tableHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_hint_size, resources.getDimensionPixelSize(R.dimen.sp_11)));
        LinearLayout.LayoutParams tableHintResult = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llHint.addView(tableHintText, tableHintResult);
        setHint(attributes.getString(R.styleable.ConfigTableView_ctv_hint));

        // table value
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueParams.rightMargin = margin14;
        valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        valueParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // 右边的图标
        BitmapDrawable nexticon = (BitmapDrawable) attributes.getDrawable(R.styleable.ConfigTableView_ctv_next_icon);
        // The drawable is saved in nextIcon and applied at once. isOnlyShow is still false here,
        // so the arrow is drawn whenever the attribute is set.
        setNextIcon(nextIcon = nexticon);

        tableValueText.setTextColor(attributes.getColor(R.styleable.ConfigTableView_ctv_text_color, resources.getColor(R.color.color_afafaf)));
        tableValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_text_size, resources.getDimensionPixelSize(R.dimen.sp_14)));
        tableValueText.setId(R.id.table_text);
        addView(tableValueText, valueParams);
        setText(attributes.getString(R.styleable.ConfigTableView_ctv_text));

        // flag icon
        LayoutParams greenflag = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        greenflag.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        greenflag.addRule(RelativeLayout.CENTER_VERTICAL);
        // The flag sits 40dp from the right edge, which places it to the left of the value area.
        // It stays hidden until setFlagIcon gets a drawable.
        greenflag.rightMargin = DisplayUtils.dip2px(context, 40);
        addView(tableFlag, greenflag);

        // table spinner
        LayoutParams optionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        optionParams.rightMargin = margin14;
        optionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        optionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tableSpinner.setId(R.id.table_option);
        addView(tableSpinner, optionParams);

        // table switch
        LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.rightMargin = margin14;
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tableSwitch.setId(R.id.table_switch);
        // A negative thumb margin of 5dp on every side.
        int thumbMargin = DisplayUtils.dip2px(context, -5);
        tableSwitch.setThumbMargin(thumbMargin, thumbMargin, thumbMargin, thumbMargin);
        tableSwitch.setTintColor(getResources().getColor(R.color.color_theme));
        addView(tableSwitch, switchParams);
        tableSwitch.setThumbSize(DisplayUtils.dip2px(context, 20), 0);
        boolean value = attributes.getBoolean(R.styleable.ConfigTableView_ctv_switch_checked, false);
        // Called before initListener registers the checked-change listener, so the initial state
        // from ctv_switch_checked reaches no listener.
        setChecked(value);

        // table icon (append)
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.rightMargin = margin14;
        BitmapDrawable icon = (BitmapDrawable) attributes.getDrawable(R.styleable.ConfigTableView_ctv_icon);
        // The size attribute is used only when an icon is given and ctv_icon_size is positive.
        // Otherwise the icon view wraps its content.
        if (icon != null) {
            tableIcon.setBackground(icon);
            int dimension = attributes.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_icon_size, 0);
            if (dimension > 0) {
                iconParams.width = iconParams.height = dimension;
            }
        }
        addView(tableIcon, iconParams);

        iconWidth = DisplayUtils.dip2px(context, 16);
        // seekbar
        BitmapDrawable seekBarLeftIcon = (BitmapDrawable) attributes.getDrawable(R.styleable.ConfigTableView_ctv_bar_left_icon);
        // The end icons go into the row only when their attributes are set, so by default
        // llSeekbar holds just the seek bar.
        if (seekBarLeftIcon != null) {
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            this.seekBarLeftIcon.setImageDrawable(seekBarLeftIcon);
            llSeekbar.addView(this.seekBarLeftIcon, leftParams);
        }
        // A zero width with weight 1 lets the seek bar fill whatever width the optional 16dp end
        // icons leave.
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        seekBarParams.weight = 1;
        Drawable drawable = context.getDrawable(R.drawable.seekbar_thumb);
        seekBar.setThumb(drawable);
        seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_theme)));
        // Adds 14dp above and below the seek bar track to give a larger touch area, while the
        // horizontal padding is left unchanged.
        seekBar.setPadding(seekBar.getPaddingLeft(), margin14, seekBar.getPaddingRight(), margin14);
        llSeekbar.addView(seekBar, seekBarParams);
        BitmapDrawable seekBarRightIcon = (BitmapDrawable) attributes.getDrawable(R.styleable.ConfigTableView_ctv_bar_right_icon);
        if (seekBarRightIcon != null) {
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            this.seekBarRightIcon.setImageDrawable(seekBarRightIcon);
            llSeekbar.addView(this.seekBarRightIcon, rightParams);
        }
        LayoutParams llSeekbarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llSeekbarLayoutParams.rightMargin = margin14;
        llSeekbarLayoutParams.leftMargin = margin14;
        // Unary minus binds first, so this is (-margin14) / 2. For example, if margin14 were 42px,
        // the row would be pulled up 21px to sit closer to the label column.
        llSeekbarLayoutParams.topMargin = - margin14 / 2;
        llSeekbarLayoutParams.addRule(RelativeLayout.BELOW, R.id.table_lable_ll);
        llSeekbar.setGravity(Gravity.CENTER_VERTICAL);

        addView(llSeekbar, llSeekbarLayoutParams);
        // setType needs every child to exist because it sets the visibility of each one.
        // setFlagIcon(null) then hides the flag until a caller supplies one.
        setType(attributes.getInteger(R.styleable.ConfigTableView_ctv_type, TYPE_TEXT));
        setFlagIcon(null);
    }

    private void initListener() {
        // Registered on the superclass because this class overrides setOnClickListener to only
        // store the listener. A normal call would replace this dispatcher.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a switch row, a row tap does anything only in full-area mode with a listener
                // set. There it triggers the switch and then notifies the listener with this view.
                if (type == TYPE_SWITCH) {
                    if (isSwitchFullArea && listener != null) {
                        tableSwitch.performClick();
                        listener.onClick(ConfigTableView.this);
                    }
                } else if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        tableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This path fires only when full-area mode is off. Together with the click branch
                // above, this gives one notification per user action, whichever part the user
                // touched.
                if (type == TYPE_SWITCH && !isSwitchFullArea && listener != null) {
                    listener.onClick(ConfigTableView.this);
                }
            }
        });
    }

    public void setType(int type) {
        this.type = type;
        // The seek-bar row is hidden first and shown again only by the TYPE_SEEKBAR branch.
        llSeekbar.setVisibility(GONE);
        if (type == TYPE_SWITCH) {
            // The right-side widgets share the same right-aligned, vertically centered spot. The
            // hidden ones are INVISIBLE instead of GONE, so they keep their size in the
            // RelativeLayout.
            tableValueText.setVisibility(INVISIBLE);
            tableSwitch.setVisibility(VISIBLE);
            tableSpinner.setVisibility(INVISIBLE);
            tableIcon.setVisibility(INVISIBLE);
        } else if (type == TYPE_OPTION) {
            tableValueText.setVisibility(INVISIBLE);
            tableSwitch.setVisibility(INVISIBLE);
            tableSpinner.setVisibility(VISIBLE);
            tableIcon.setVisibility(INVISIBLE);
        } else if (type == TYPE_ICON) {
            tableValueText.setVisibility(INVISIBLE);
            tableSwitch.setVisibility(INVISIBLE);
            tableSpinner.setVisibility(INVISIBLE);
            tableIcon.setVisibility(VISIBLE);
        } else if (type == TYPE_SEEKBAR) {
            // For seek-bar rows, the value text stays visible, for example to show the current
            // value. The other widgets become GONE, and the seek bar shows in its own row below
            // the label.
            tableValueText.setVisibility(VISIBLE);
            tableSwitch.setVisibility(GONE);
            tableSpinner.setVisibility(GONE);
            tableIcon.setVisibility(GONE);
            llSeekbar.setVisibility(VISIBLE);

        } else {
            tableValueText.setVisibility(VISIBLE);
            tableSwitch.setVisibility(INVISIBLE);
            tableSpinner.setVisibility(INVISIBLE);
            tableIcon.setVisibility(INVISIBLE);
        }
        // Re-applies the stored mode so that the switch's enabled state matches isSwitchFullArea
        // after every type change.
        setSwitchFullArea(isSwitchFullArea);
    }

    public void setName(String name) {
        tableNameText.setText(name);
    }

    public void setHint(String text) {
        // Null, empty and whitespace-only text all hide the hint. For example, "  " trims to
        // empty, so the hint becomes GONE and takes no space in the label column.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            tableHintText.setVisibility(VISIBLE);
            tableHintText.setText(text);
        } else {
            tableHintText.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        tableValueText.setText(text);
    }

    public void setTableNameTextColor(int res) {
        tableNameText.setTextColor(getResources().getColor(res));
    }

    public void setNextIcon(Drawable icon) {
        // In only-show mode the trailing drawable is always cleared, even when an icon is passed.
        // It is placed at the relative end with 1dp of padding.
        if (icon != null && !isOnlyShow) {
            tableValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
            tableValueText.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 1));
        } else {
            tableValueText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setSeekBarLeftIcon(int res){
        // A non-positive resource id is ignored. A valid icon is inserted at index 0, so it comes
        // before the seek bar.
        if(res > 0){
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            this.seekBarLeftIcon.setImageDrawable(context.getDrawable(res));
            llSeekbar.addView(this.seekBarLeftIcon, 0, leftParams);
        }
    }
    public void setSeekBarRightIcon(int res){
        if(res > 0){
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
            this.seekBarRightIcon.setImageDrawable(context.getDrawable(res));
            // Appended without an index, so it lands after the seek bar at the end of the row.
            llSeekbar.addView(this.seekBarRightIcon, leftParams);
        }
    }
    public void setFlagIcon(Drawable res){
        if(res == null){
            tableFlag.setVisibility(GONE);
        } else {
            tableFlag.setImageDrawable(res);
            tableFlag.setVisibility(VISIBLE);
        }
    }

    public void setTableViewUnsupport(boolean isSupport, boolean isCheck) {
        // An unsupported row gets the dimmer name color, is disabled, and shows the comm_unsupport
        // string as its value text.
        setTableNameTextColor(isSupport ? R.color.black_full : R.color.black_d1_half);
        this.setEnabled(isSupport);
        if (!isSupport) {
            setText(getResources().getString(R.string.comm_unsupport));
        }
        // For a switch row, isCheck swaps the widgets, showing the switch when supported and the
        // "unsupported" text when not.
        if (isCheck) {
            tableSwitch.setVisibility(isSupport ? VISIBLE : GONE);
            tableValueText.setVisibility(isSupport ? GONE : VISIBLE);
        }
    }

    public void setTableViewOnlyShow(boolean isOnlyShow) {
        // The flag is stored before setNextIcon runs, because setNextIcon reads isOnlyShow.
        // Turning the mode off restores the saved nextIcon.
        this.isOnlyShow = isOnlyShow;
        this.setEnabled(!isOnlyShow);
        setNextIcon(isOnlyShow ? null : nextIcon);
    }

    public void setValueTextVisiable(boolean visiable) {
        // INVISIBLE rather than GONE, so hiding the value keeps its space.
        tableValueText.setVisibility(visiable ? VISIBLE : INVISIBLE);
    }

    public void setTableViewDisable(boolean isEnable, boolean isCheck) {
        setTableViewUnsupport(!isEnable, isCheck);
    }

    public void setChecked(boolean isOn) {
        tableSwitch.setChecked(isOn);
    }

    public boolean isChecked() {
        return tableSwitch.isChecked();
    }

    public void setSwitchFullArea(boolean isSwitchFullArea) {
        this.isSwitchFullArea = isSwitchFullArea;
        // In full-area mode the switch is disabled so that only the row click handler drives it.
        tableSwitch.setEnabled(!isSwitchFullArea);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Only stores the listener. The dispatcher set up in initListener stays registered and
        // decides when it is called.
        this.listener = listener;
    }
}
