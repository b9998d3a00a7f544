/*
 * Shows a speed slider with a floating label above it. Dragging the slider or tapping one of seven
 * preset labels produces a playback speed from 0.25 to 4. The label is then moved over the thumb,
 * shows that speed, and the speed is sent to an optional listener. Both input paths end in
 * updatePup, which maps progress to speed; updateSpeedByTextClick first maps the chosen speed back
 * to progress. A shared handler hides the label half a second after the interaction ends.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalterex.app.R;

public class PlaySpeedView extends LinearLayout {

    Context context;

    private SeekBar seekBar;
    private TextView tvSpeed;
    //滑动条的最大进度值
    private static final int MAX_PRO = 600;
    //播放倍速的最小值
    private static final float SPEED_MIN = 0.25f;
    //播放倍速的最大值
    private static final float SPEED_MAX = 4;
    //弹窗消失时延时时间
    private static final int PUP_DISMISS_DELAYED = 500;

    public PlaySpeedView(Context context) {
        super(context);
        init(context);
    }

    public PlaySpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaySpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlaySpeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor calls this, so the inflated children and seek bar setup exist whatever way
     * the view is created.
     */
    void init(Context context) {
        this.context = context;

        View view = inflate(context, R.layout.video_modify_speed_layout, this);
        tvSpeed = view.findViewById(R.id.tv_speed);
        seekBar = view.findViewById(R.id.seekbar);

        //设置最大进度值
        seekBar.setMax(MAX_PRO);
        //设置默认进度值为播放倍速1.0时的进度
        seekBar.setProgress(MAX_PRO / 2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
//                计算出播放倍速，弹窗显示倍速，并更新弹窗位置
                updatePup(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                updatePup(s.getProgress());
                // Cancels any pending hide from an earlier interaction, so the label cannot vanish
                // while the thumb is being dragged.
                uiHandler.removeCallbacks(dimssTask);
                tvSpeed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                uiHandler.postDelayed(dimssTask, PUP_DISMISS_DELAYED);
            }
        });

        /**
         * 滑动条下方点击添加TextView
         * */
        view.findViewById(R.id.tv_speed_25).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_speed_50).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_speed_75).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_speed_100).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_speed_200).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_speed_300).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_speed_400).setOnClickListener(onClickListener);

    }

    /**
     * Field initializers like this one run before any constructor body, so the listener is already
     * assigned when init attaches it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_speed_25:
                    updateSpeedByTextClick(0.25f);
                    break;
                case R.id.tv_speed_50:
                    updateSpeedByTextClick(0.5f);
                    break;
                case R.id.tv_speed_75:
                    updateSpeedByTextClick(0.75f);
                    break;
                case R.id.tv_speed_100:
                    updateSpeedByTextClick(1f);
                    break;
                case R.id.tv_speed_200:
                    updateSpeedByTextClick(2f);
                    break;
                case R.id.tv_speed_300:
                    updateSpeedByTextClick(3f);
                    break;
                case R.id.tv_speed_400:
                    updateSpeedByTextClick(4f);
                    break;
            }
        }
    };

    
    /**
     * 进行TextView点击事件时，对应更新Seekbar进度值，弹窗位置，显示倍速值
     * */
    void updateSpeedByTextClick(float speed) {
        float pro = 0;
        // Inverse of updatePup, in two linear halves. For example, 0.5 gives (0.25)*300/0.75,
        // about 100, and 2 gives 300+1*300/3 = 400.
        if (speed < 1f) {
            pro = (speed - SPEED_MIN) * (MAX_PRO / 2f) / (1f - SPEED_MIN);
        } else {
            pro = (MAX_PRO / 2f) + (speed - 1f) * (MAX_PRO / 2f) / (SPEED_MAX - 1f);
        }
        seekBar.setProgress((int) pro);

        updatePup((int) pro);

        // The hide is cancelled and then posted again, so repeated taps keep the label visible
        // until 500 ms after the last one.
        uiHandler.removeCallbacks(dimssTask);
        tvSpeed.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(dimssTask, PUP_DISMISS_DELAYED);

    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    Handler uiHandler = new Handler();
    private Runnable dimssTask = new Runnable() {
        @Override
        public void run() {
            tvSpeed.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Called when updating SeekBar
     */
    void updatePup(int progress) {
        float range;
        float init;

        float speed;

        // Progress 0 to 299 maps linearly onto 0.25 up to 1, and 300 to 600 maps onto 1 up to 4.
        // This gives each half of the bar a different scale. For example, 150 gives
        // 150*0.75/300+0.25 = 0.625, and 450 gives 150*3/300+1 = 2.5.
        if (progress < (MAX_PRO / 2)) {
            range = 1 - SPEED_MIN;
            init = SPEED_MIN;
            speed = progress * range / (MAX_PRO / 2) + init;
        } else {
            range = SPEED_MAX - 1;
            init = 1;
            speed = (progress - MAX_PRO / 2) * range / (MAX_PRO / 2) + init;
        }

//        截断保留两位小数
        speed = (float) ((int) (speed * 100)) / 100;

//        计算倍速弹窗的位置
        int width = seekBar.getWidth() - getResources().getDimensionPixelSize(R.dimen.dp_16);
        // Integer arithmetic places the label in proportion along the usable track width. For
        // example, a width of 584 at progress 300 gives a left margin of 292.
        int magin = width * progress / MAX_PRO;
        MarginLayoutParams params = (MarginLayoutParams) tvSpeed.getLayoutParams();
        params.setMargins(magin, 0, 0, 0);
        tvSpeed.setLayoutParams(params);
//更新弹窗值
        tvSpeed.setText(String.valueOf(speed));

//        调用监听器的倍速变化方法，传入最新倍速值
        if (listener != null) {
            listener.onSpeedChanged(speed);
        }
    }

//    实现倍速变化方法的接口
    public interface OnSpeedChangedListener {
        void onSpeedChanged(float speed);
    }

//设置倍速变化监听器
    public void setOnSpeedChangedListener(OnSpeedChangedListener listener) {
        // Passing null stops all notifications. Only one listener is held, and a new one replaces
        // the previous one.
        this.listener = listener;
    }

//倍速变化监听器
    private OnSpeedChangedListener listener;
}
