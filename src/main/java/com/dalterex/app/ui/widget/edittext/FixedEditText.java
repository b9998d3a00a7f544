package com.dalterex.app.ui.widget.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that shows a fixed, non-editable prefix before the typed text. The prefix is only
 * drawn: getText() returns the typed part alone.
 */
public class FixedEditText extends AppCompatEditText {

    private String fixedText;
    private int basePaddingLeft = -1;

    public FixedEditText(Context context) {
        super(context);
    }

    public FixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param text the prefix to show, or null for none
     */
    public void setFixedText(String text) {
        if (basePaddingLeft < 0) {
            basePaddingLeft = getPaddingLeft();
        }
        fixedText = text;
        int prefixWidth = TextUtils.isEmpty(text) ? 0 : (int) Math.ceil(getPaint().measureText(text));
        setPadding(basePaddingLeft + prefixWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(fixedText)) {
            getPaint().setColor(getCurrentTextColor());
            // The canvas is scrolled with the text, so the scroll is added back to keep the
            // prefix in place.
            canvas.drawText(fixedText, getScrollX() + basePaddingLeft, getBaseline(), getPaint());
        }
    }
}
