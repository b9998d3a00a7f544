/*
 * Draws a single line of text itself inside a fixed 64dp box: text that fits is centred, wider
 * text either scrolls leftward in a loop or shows its first eight characters followed by "...". A
 * main-thread Handler drives the scroll. Each message 0 moves the shared X offset and invalidates,
 * and onDraw paints at that offset. setText, setScrollEnable and attachment each clear pending
 * ticks before posting a new one, so a new chain replaces any pending one. setText should come
 * before drawing, since it sets the box width.
 */
package com.dalterex.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.libs.comnutils.utils.VLog;

/**
 * 滚动TextView 继承TextView重写onDraw方法 不断改变mCoordinateX，当文字完全移出显示区域后从右侧重新进入即可实现滚动
 */
public class MarqueeTextView extends TextView {
    private final String TAG = "MarqueeTextView";
    /**
     * Pixels moved per 30 ms tick; the default 1.5 gives about 50 px per second.
     */
    private float speed = 1.5f;// 滚动速度
    private float mCoordinateX;// 绘制文字的X坐标
    private float mTextWidth;// 文字宽度
    private String mText;     // 文本内容
    private boolean isScroll; // 开启滚动效果
    private Context context;  // 上下文参数
    /**
     * Width in pixels of the box used for centring and for deciding whether to scroll; it stays 0
     * until setText sets it to 64dp.
     */
    private int width;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置文本内容<br>
     * 记录文本内容的宽度
     *
     * @param text 文本内容
     */
    public void setText(String text) {
        mText = text;
        // Restarts from the left edge; the first tick comes 2000 ms later.
        mCoordinateX = 0.0f;
        mTextWidth = getPaint().measureText(text);
        width = DisplayUtils.dip2px(context, 64f);
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        mHandler.sendEmptyMessageDelayed(0,2000);
        VLog.v(TAG,"setText");
    }

    @Override
    protected void onAttachedToWindow() {
        // 开始滚动
        mHandler.removeMessages(0);
        if(mText != null && !mText.isEmpty())
            mHandler.sendEmptyMessageDelayed(0, 200);
       super.onAttachedToWindow();
        VLog.v(TAG,"onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        // 删除滚动消息
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        super.onDetachedFromWindow();
        VLog.v(TAG,"onDetachedFromWindow");
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (!isScroll) {
                    // With scrolling off, one redraw is done and no further tick is posted, which
                    // ends the chain.
                    invalidate();
                    return;
                }
                // Once the text has fully left on the left side, it re-enters from the view's
                // right edge; e.g. with a text width of 100 px, the jump happens once X falls
                // below -100.
                if (mCoordinateX < 0 && Math.abs(mCoordinateX) > mTextWidth) { //文字滚动完成后从视图右侧重新开始
                    mCoordinateX = getWidth();
                } else {
                    mCoordinateX -= speed;
                }
                invalidate();
                sendEmptyMessageDelayed(0, 30);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline offset from the vertical centre that centres the glyphs: with ascent -20 and
        // descent 5 it is (20+5)/2-5 = 7.5.
        float top = (-getPaint().ascent() + getPaint().descent()) / 2 - getPaint().descent();
        if (mText == null || mText.isEmpty()) {
            return;
        }
        if (mTextWidth > width) {
            if (isScroll) {
                canvas.drawText(mText, mCoordinateX, getHeight() / 2 + top, getPaint());
            } else {
                mCoordinateX = 0;
                //显示 8 字符后面带 ...
                String showText = mText;
                if (mText.length() > 8) {
                    showText = mText.substring(0, 8);
                }
                float tempWidth = getPaint().measureText(showText);
                // Centring uses the width of the eight characters only, so the appended "..."
                // extends past the centred part.
                int textX = (int) (width - tempWidth) / 2;
                canvas.drawText(showText + "...", mCoordinateX + textX, getHeight() / 2 + top, getPaint());
            }
        } else {
            int  textX = (int) (width - mTextWidth) / 2;
            canvas.drawText(mText, mCoordinateX + textX, getHeight() / 2 + top, getPaint());
        }
    }

    /**
     * 设置滚动速度
     * @param speed 每次刷新移动的像素数
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 是否开启循环滚动
     * @param scroll 是否滚动
     */
    public void setScrollEnable(boolean scroll) {
        VLog.v(TAG,"setScrollEnable" + scroll);
        // Pending ticks are removed; when scrolling is enabled and text is set, a new tick is
        // posted.
        isScroll = scroll;
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0); // 删除待处理的滚动消息
        }
        if (scroll && mText != null && !mText.isEmpty()) {
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
