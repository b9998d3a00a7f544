/*
 * Draws a speedometer dial from the speed and heading passed to setSpeed: a grey 270° track, a
 * gradient arc whose sweep grows with speed up to 160, scale dots with 0/80/160 labels, the
 * whole-number speed, a rotated heading arrow and a localized heading text. setSpeed stores the
 * converted speed, the rounded heading and that text, then requests a redraw; onDraw only reads
 * them. The arrow bitmap is loaded in onAttachedToWindow, and onDraw draws nothing until it
 * exists.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.CommonUtil;

import java.text.MessageFormat;

public class PanelSpeedVer extends AbsPanel {
    /**
     * Heading arrow, copied from a drawable on each attach after any earlier copy is recycled.
     */
    Bitmap marker;

    int sizePadding;
    int sizeSpeed;
    int sizeUnit;
    int sizeDirec;
    int sizeCircle;
    int sizeScale;
    int sizePoint;
    int colorBase;
    int colorSpeedStart;
    int colorSpeedEnd;
    int colorTextUnit;
    int colorTextSpeed;
    int colorTextDirec;
    int colorTextScale;
    String textDirec;
    String textUnit;
    /**
     * Heading rounded to whole degrees, used both as the arrow's rotation and as the argument of
     * textDirec.
     */
    int direc;
    /**
     * Speed in the configured unit with its fraction already dropped by setSpeed.
     */
    float speed;

    public PanelSpeedVer(Context context) {
        super(context);
    }

    public PanelSpeedVer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelSpeedVer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParam(Context context) {
        colorBase = getColor(R.color.color_F7F7F7);
        colorSpeedStart = getColor(R.color.color_00C2FF);
        colorSpeedEnd = getColor(R.color.color_2074FF);
        colorTextUnit = getColor(R.color.color_A0A6B0);
        colorTextSpeed = getColor(R.color.color_2074FF);
        colorTextDirec = getColor(R.color.color_333333);
        colorTextScale = getColor(R.color.color_bebebe);
        sizePadding = getPixel(R.dimen.dp_20);
        sizeCircle = getPixel(R.dimen.dp_10);
        sizeSpeed = getPixel(R.dimen.sp_40);
        sizeUnit = getPixel(R.dimen.sp_12);
        sizeDirec = getPixel(R.dimen.sp_14);
        sizeScale = getPixel(R.dimen.sp_10);
        sizePoint = getPixel(R.dimen.dp_1);
        textUnit = getString(R.string.sport_speed_unit) + "(" + DalterexSDK.configMgr.config.speedUnit + ")";
        // Gives speed, direc and textDirec values before the first draw.
        setSpeed(0,0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if( marker == null )return;

        // 背景
        RectF rect = new RectF(cx - cr + sizePadding, cy - cr + sizePadding, cx + cr - sizePadding, cy + cr - sizePadding);
        paintComm.setStrokeWidth(sizeCircle);
        paintComm.setColor(colorBase);

        // Android angles run clockwise from 3 o'clock, so the track starts at 135° (lower left)
        // and sweeps over the top to 405°, i.e. 45° (lower right), leaving the bottom open; its
        // square is inset by sizePadding from cx ± cr.
        canvas.drawArc(rect, 135, 270, false, paintComm);

        // 前景
        float angle = speed * 270f / 160;

        // Full scale is 160: speed 80 gives 80 × 270 / 160 = 135°, half the sweep, and anything
        // above 160 is held at 270°.
        if( angle > 270 )
            angle = 270;

        // The gradient runs vertically, from colorSpeedStart at the arc's bottom edge to
        // colorSpeedEnd at its top, so the colour deepens as the arc climbs.
        Shader shader = new LinearGradient(cr, cy + cr - sizePadding, cr, cy - cr + sizePadding, new int[]{colorSpeedStart, colorSpeedEnd}, null, Shader.TileMode.MIRROR);
        paintComm.setShader(shader);
        paintComm.setStrokeWidth(sizeCircle);

        canvas.drawArc(rect, 135, angle, false, paintComm);
        // Clearing the shader keeps the grey track of the next draw a solid colorBase.
        paintComm.setShader(null);

        // 刻度线
        drawScale(canvas);

        // 提示单位
        paintText.setTextSize(sizeUnit);
        paintText.setColor(colorTextUnit);
        // The unit label sits half a speed-text height above cy and the number half a height
        // below, so the two stack around the centre.
        canvas.drawText(textUnit, cx, cy - sizeSpeed / 2, paintText);

        // 当前速度
        paintText.setTextSize(sizeSpeed);
        paintText.setColor(colorTextSpeed);
        // Re-reading the configured unit means a changed unit appears from the next draw.
        textUnit = getString(R.string.sport_speed_unit) + "(" + DalterexSDK.configMgr.config.speedUnit + ")";
        canvas.drawText(String.valueOf((int) speed), cx, cy + sizeSpeed / 2, paintText);

        // 旋转方向
        Matrix matrix = new Matrix();
        // Rotating about the bitmap's own centre keeps the arrow in place while it turns to the
        // heading.
        matrix.preRotate(direc, marker.getWidth() / 2, marker.getHeight() / 2);
        // Places the arrow centred on cx, with its top half an arrow height below the speed
        // number's baseline.
        matrix.postTranslate(cx - marker.getWidth() / 2, cy + sizeSpeed / 2 + marker.getHeight() / 2);
        canvas.drawBitmap(marker, matrix, paintFill);

        // 提示方向
        paintText.setTextSize(sizeDirec);
        paintText.setColor(colorTextDirec);
        canvas.drawText(textDirec, cx, cy + cr - sizeDirec, paintText);
    }

    /**
     * Dots and labels lie on the same 135°→405° span as the arc, so a label and the arc's fill
     * meet at the same speed.
     */
    private void drawScale( Canvas canvas){
        paintFill.setColor(colorSpeedEnd);
        // 17 dots spread over the 270 degree arc
        for( float i=135;i<=270+135.625;i+=270.f*1/16 ) {
            if( i >= 135 || i <= 270+135 ) {
                // Dots sit on radius cr − sizePadding/2 − 2·sizePoint, outside the arc drawn at cr
                // − sizePadding.
                canvas.drawCircle((float) (cx + (cr - sizePadding / 2 - sizePoint * 2) * Math.cos(3.141592653589793 * i / 180)), (float) (cy + (cr - sizePadding / 2 - sizePoint * 2) * Math.sin(3.141592653589793 * i / 180)), sizePoint, paintFill);
            }
        }

        paintText.setColor(colorTextScale);
        paintText.setTextSize(sizeScale);
        // "0" marks the arc's start at 135° on radius cr, lifted a quarter of the text size.
        canvas.drawText("0", (float) (cx + cr * Math.cos(3.141592653589793 * 135 / 180)), (float) (cy + cr * Math.sin(3.141592653589793 * 135 / 180))-sizeScale/4, paintText);

        // "80" is the midpoint of the sweep, 135° + 135° = 270°, straight above the centre.
        canvas.drawText("80", (float) (cx ), (float) (cy -cr+sizeScale), paintText);

        canvas.drawText("160", (float) (cx + cr * Math.cos(3.141592653589793 * (270+135) / 180))+sizeScale/4, (float) (cy + cr * Math.sin(3.141592653589793 * (270+135) / 180))-sizeScale/4, paintText);
    }

    /**
     * Stores the speed and heading, builds the heading text and requests a redraw, so it can also
     * be called off the UI thread.
     */
    public void setSpeed(double speed, double direc) {
        // Converts through CommonUtil with the configured unit; the int cast drops the fraction
        // before the ×10/10.f, so 12.7 becomes 12.0.
        this.speed = ((int)CommonUtil.kmhToMphConvert((float)speed,DalterexSDK.configMgr.config.speedUnit)*10/10.f);

        // Adds 0.5 before truncating to round, so 89.6 becomes 90; negative headings end up ≤ 0
        // and reach the last branch.
        this.direc = (int)(direc%360+0.5);

        // Exact 90/180/270 get their own strings and ranges between them get the quadrant strings;
        // each formats the rounded heading as its argument.
        if( this.direc > 270 ) {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_west_north), this.direc);
        } else if( this.direc == 270 ) {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_west_front), this.direc);
        } else if( this.direc > 180 ) {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_west_south), this.direc);
        } else if( this.direc == 180 ) {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_south_front), this.direc);
        } else if( this.direc >  90 ) {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_east_south), this.direc);
        } else if( this.direc ==  90 ) {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_east_front), this.direc);
        } else if( this.direc >   0 ) {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_east_north), this.direc);
        } else {
            textDirec = MessageFormat.format(getString(R.string.sport_direc_north_front), this.direc);
        }
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        release();

        // An ARGB_8888 immutable copy is what release later recycles.
        marker = ((BitmapDrawable) getResources().getDrawable(R.drawable.gps_icon_direction_01)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void release() {
        if( marker != null ) {
            marker.recycle();
            marker = null;
        }
    }
}
