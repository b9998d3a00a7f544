/*
 * Circular speedometer. setSpeed converts the fix speed into the configured unit and queues a
 * redraw. onDraw paints a base disc, a ring line, an arc whose sweep grows with speed, and the
 * rounded value above the unit text.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.CommonUtil;

public class PanelSpeed extends AbsPanel {
    int colorCircleBase;
    int colorCircleLine;
    int colorCircleSpeed;

    int sizePadding;
    int sizeLine;
    int sizeSpeed;

    int sizeTextT;
    int sizeTextC;
    int sizeTextB;

    float speed = 0;

    public PanelSpeed(Context context) {
        super(context);
    }

    public PanelSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelSpeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParam(Context context) {
        colorCircleBase = getColor(R.color.comm_transparent_55);
        colorCircleLine = getColor(R.color.white_alpha40);
        colorCircleSpeed = getColor(R.color.blue_007aff);

        sizePadding = getPixel(R.dimen.dp_3);
        sizeLine = getPixel(R.dimen.dp_1);
        sizeSpeed = getPixel(R.dimen.dp_6);

        sizeTextT = getPixel(R.dimen.sp_12);
        sizeTextC = getPixel(R.dimen.sp_20);
        sizeTextB = getPixel(R.dimen.sp_10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int sizePad = (int)(sizePadding * ratio);
        int sizeSpd = (int)(sizeSpeed * ratio);
        int sizeTextTop = (int)(sizeTextC * ratio);
        int sizeTextButtom = (int) (sizeTextB * ratio);

        // 底色
        paintFill.setColor(colorCircleBase);
        canvas.drawCircle(cx, cy, cr, paintFill);

        // 环形线
        paintComm.setColor(colorCircleLine);
        paintComm.setStrokeWidth(sizeLine);
        canvas.drawCircle(cx, cy, cr - sizePad , paintComm);
        // paintFill still holds the base colour, so this fills the disc inside the arc track a
        // second time.
        canvas.drawCircle(cx, cy, cr - (sizePad * 3), paintFill);
        //速度
        RectF rectf = new RectF(cx - (cr - sizePad * 3) + (sizeSpd / 2),
                cy - (cr - sizePad * 3) + (sizeSpd / 2),
                cx + (cr - sizePad * 3) - (sizeSpd / 2),
                cy + (cr - sizePad * 3) - (sizeSpd / 2));
        // The bounds above are inset by half the stroke width, so the arc's outer edge lies on
        // radius cr - 3 * sizePad.
        paintComm.setColor(colorCircleSpeed);
        paintComm.setStrokeWidth(sizeSpd);
        // The arc starts at 90°, which is the bottom in canvas angles, and sweeps clockwise two
        // degrees per unit: speed 60 gives 120°, and 180 fills the circle.
        canvas.drawArc(rectf, 90, speed * 2, false, paintComm);

        // top 内容
        paintText.setTextSize(sizeTextTop);
        // Adding 0.5 before the int cast rounds non-negative speeds, so 59.6 shows 60. The
        // baseline sits half a text size below the centre.
        canvas.drawText(String.valueOf((int)(speed+0.5)), cx, cy + sizeTextTop / 2, paintText);

        // buttom 内容
        paintText.setTextSize(sizeTextButtom);
        canvas.drawText(DalterexSDK.configMgr.config.speedUnit, cx, cy + sizeTextTop +  sizeTextButtom/2, paintText);

    }

    public void setSpeed(Gnrmc gnrmc) {
        // The unit comes from the global config, which onDraw also reads for its label, so number
        // and label match at draw time.
        speed = CommonUtil.kmhToMphConvert(gnrmc.speed,DalterexSDK.configMgr.config.speedUnit);
        postInvalidate();
    }
}
