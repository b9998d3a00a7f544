/*
 * Clickable span base that paints its text in a chosen colour, or the paint's link colour when
 * none is set, and turns the underline on or off (off by default).
 */
package com.dalterex.app.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class MyClickSpan extends ClickableSpan {
    private  int color = -1;
    private boolean isUnderLine = false;
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // 覆盖父类方法，当字符串具有 ClickableSpan span 时，可修改文字颜色、字体等。
        ds.setColor(getColor(ds));
        // 是否带下划线
        ds.setUnderlineText(isUnderLine);
    }
    public void setColor(int color){
        this.color = color;
    }
    public void setUnderLine(boolean isUnderLine){
        this.isUnderLine = isUnderLine;
    }
    /**
     * -1 marks no colour set, so setColor(-1) also falls back to linkColor.
     */
    protected int getColor(TextPaint ds){
        return color == -1 ? ds.linkColor : color;
    }
}
