/*
 * Map marker that inflates a direction arrow and speed labels into itself and refreshes them from
 * each Gnrmc fix passed to updateGnrmc.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.CommonUtil;

public class MapMarkLayout extends FrameLayout {
    ImageView dirce;
    TextView speed;
    TextView speedUnit;

    public MapMarkLayout(Context context) {
        super(context);
        init(context);
    }

    public MapMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapMarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MapMarkLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    void init(Context context) {
        // Inflating with this as root attaches the layout's children to the frame, so they can be
        // looked up from the returned view.
        View view = View.inflate(context, R.layout.sport_map_dirce_marker, this);
        dirce = view.findViewById(R.id.dirce);
        speed = view.findViewById(R.id.speed);
        speedUnit = view.findViewById(R.id.tv_speed_unit);
    }

    public void updateGnrmc(Gnrmc gnrmc) {
        // setRotation takes degrees, so direc turns the arrow about its pivot.
        dirce.setRotation(gnrmc.direc);
        // The unit is read from the global config on every call, so a unit change shows at the
        // next fix. The int cast truncates, so 59.9 becomes 59.
        speed.setText(String.valueOf((int) CommonUtil.kmhToMphConvert(gnrmc.speed, DalterexSDK.configMgr.config.speedUnit)));
        speedUnit.setText(DalterexSDK.configMgr.config.speedUnit);
        invalidate();
    }
}
