/*
 * Shows a bottom sheet of connection-help choices and reports the chosen one through a VCallBack
 * as GOTO_WIFI_LIST, GOTO_ANOTHER_DEVICE or GOTO_ADD_NEW_DEVICE. The base class inflates the
 * layout and then calls initView and initData while it builds the view. For that reason
 * setAnotherDev must be called before the dialog is shown, or the extra device row stays hidden.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.utils.VCallBack;

public class BottomConnectHelpDialog extends BottomFragmentDialog {

    // go to wifi list
    public static final int GOTO_WIFI_LIST = 0;
    // go to another device
    public static final int GOTO_ANOTHER_DEVICE = 1;
    // go to add new device
    public static final int GOTO_ADD_NEW_DEVICE = 2;

    private VCallBack callBack;
    private TextView anotherWifi;
    private Device anotherDev;

    public BottomConnectHelpDialog() {
    }

    public BottomConnectHelpDialog(BaseActivity activity, VCallBack callBack){
    	super(activity, R.layout.dialog_bottom_connect_error_layout);
        this.callBack = callBack;
    }

    public void setAnotherDev(Device anotherDev) {
        this.anotherDev = anotherDev;
    }

    /**
     * Every clickable row shares this listener. It dismisses first and then maps the row id to a
     * code. tv_cause and tv_cancel match no case, so tapping them only closes the dialog and sends
     * nothing to the callback.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            switch (v.getId()){
                case R.id.tv_add_new_dev:
                    callBack.callBack(GOTO_ADD_NEW_DEVICE);
                    break;

                case R.id.tv_another_dev:
                    callBack.callBack(GOTO_ANOTHER_DEVICE);
                    break;
                    
                case R.id.tv_wifi:
                    callBack.callBack(GOTO_WIFI_LIST);
                    break;
            }
        }
    };
    
    @Override
    protected void initView() {
        anotherWifi = findViewById(R.id.tv_another_dev);
        anotherWifi.setOnClickListener(listener);
        findViewById(R.id.tv_add_new_dev).setOnClickListener(listener);
        findViewById(R.id.tv_wifi).setOnClickListener(listener);
        findViewById(R.id.tv_cause).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }

    @Override
    protected void initData() {
        // When a device is set, its name goes through CommonUtil.getDotString with 22 and then
        // into the formatted label, and the row and its divider are shown. When no device is set,
        // both are hidden.
        if(anotherDev != null) {
            anotherWifi.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_another_dev_line).setVisibility(View.VISIBLE);
            anotherWifi.setText(String.format(getString(R.string.dlg_connect_another_wifi), CommonUtil.getDotString(anotherDev.deviceName, 22)));
        }else{
            anotherWifi.setVisibility(View.GONE);
            findViewById(R.id.tv_another_dev_line).setVisibility(View.GONE);
        }
    }
	

}
