/*
 * Edits a camera's Wi-Fi hotspot name, its password, or both, choosing which fields to show from
 * the mode string passed to init. init must run before the view is built, because initView and
 * doSave read the device and mode it stores. initView configures the layout and, when the name is
 * being edited, locks a known SSID prefix as fixed text. initListener wires the key, text and
 * click handlers. The confirm button runs doSave, which checks the input for the current mode and
 * hands the final name and password to handleSave, which sends them to the device, stores them and
 * disconnects.
 */
package com.dalterex.app.ui.activity.fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.input_filter.InputFilterUtils;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.app.ui.widget.edittext.FixedEditText;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.text.MessageFormat;

/**
 * 说   明：修改热点账号密码
 */
public class SettingDeviceAccountFragment extends AbsFragment {

    /**
     * Mode values for currSettingView; each selects which layouts initView shows and which checks
     * doSave runs. Any other string skips all setup in initView and makes doSave do nothing.
     */
    public static final String SETTING_NAME = "setting_username";
    public static final String SETTING_PASSWORD = "setting_password";
    public static final String SETTING_BOTH = "setting_both";

    private CameraSettingActivity activity;
    /**
     * Defaults to name editing until init replaces it.
     */
    private String currSettingView = SETTING_NAME;
    private CameraService devService;
    private Device device;

    private FixedEditText editName; // 设备名称
    private EditText editNewPwd; // 新密码
    private EditText editconfirmPwd;  // 确认密码

    /**
     * Set only by initEditWifiName, so it stays null in password mode; when set, getWifiEditName
     * puts it in front of the typed text.
     */
    private String wifiHead; // 默认的WiFi名头
    /**
     * Recorded only in name mode, where doSave compares against it to skip an unchanged save.
     */
    private String lastWifiName; // 修改前的SSID

    /**
     * @param currSettingView 传入参数，当前正要设置WiFi名字，或密码
     */
    public SettingDeviceAccountFragment init(CameraSettingActivity activity,
                               CameraService devService, Device device,String currSettingView) {
        // Returns this so the call can be chained after construction; all four values must be set
        // before initView runs.
        super.init(activity);
        this.activity = activity;
        this.devService = devService;
        this.device = device;
        this.currSettingView = currSettingView;
        return this;
    }

    @Override
    protected View onBindView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.setting_fragment_device_account_layout, null);
    }

    @Override
    protected void initData() {
        initListener();
    }

    @Override
    protected void initView() {
        editName = findViewById(R.id.edit_name);
        editNewPwd = findViewById(R.id.edit_new_password);
        editconfirmPwd = findViewById(R.id.edit_confire_password);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        TextView tvTips = findViewById(R.id.tv_modify_tips);
        TextView tvNameHint = findViewById(R.id.tv_name_hint);

        if (currSettingView.equals(SETTING_NAME)) {
            tvTitle.setText(R.string.setting_table_name_wifi_name);
            tvTips.setText(R.string.modify_device_wifi_name_tips);
            // Shows the full current SSID, including any prefix that initEditWifiName then locks
            // as fixed text.
            tvNameHint.setText(getRString(R.string.setting_hint_camera_current_name) + ": " + device.ssid);
            initEditWifiName();
            findViewById(R.id.setting_device_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_device_password_layout).setVisibility(View.GONE);
            lastWifiName = device.ssid;
        } else if (currSettingView.equals(SETTING_PASSWORD)) {
            tvTitle.setText(R.string.setting_table_name_wifi_password);
            tvTips.setText(R.string.modify_device_wifi_password_tips);
            // Both password fields share one filter array, built from the filters named for
            // spaces, emoji and the device password length.
            InputFilter[] filters = InputFilterUtils.getFilters("space", "emoji", "device_pwd_length");
            editNewPwd.setFilters(filters);
            editconfirmPwd.setFilters(filters);
            findViewById(R.id.setting_device_name_layout).setVisibility(View.GONE);
            findViewById(R.id.setting_device_password_layout).setVisibility(View.VISIBLE);
        } else if (currSettingView.equals(SETTING_BOTH)) {
            tvTitle.setText(R.string.setting_table_name_wifi_name_password);
            tvTips.setText(R.string.modify_device_wifi_name_password_tips);
            tvNameHint.setText(getRString(R.string.setting_hint_camera_current_name) + ": " + device.ssid);
            initEditWifiName();
            InputFilter[] filters = InputFilterUtils.getFilters("space", "emoji", "device_pwd_length");
            editNewPwd.setFilters(filters);
            editconfirmPwd.setFilters(filters);
            findViewById(R.id.setting_device_name_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_device_password_layout).setVisibility(View.VISIBLE);
        }
    }

    private void initEditWifiName() {
        // Takes the first entry of Device.WIFI_HEADS that the current SSID starts with; if none
        // matches, wifiHead stays null and the field shows a hint instead of fixed text.
        for (String prefix : Device.WIFI_HEADS) {
            if (device.ssid.startsWith(prefix)) {
                wifiHead = prefix;
                break;
            }
        }

        if (null != wifiHead && !TextUtils.isEmpty(wifiHead)) {
            editName.setFixedText(wifiHead);
        } else {
            editName.setHint(R.string.setting_hint_camera_new_ssid);
        }
    }

    private TextWatcher editNameTW = new TextWatcher() {

        // Last text accepted by StringUtils.isAscallChars, used to roll the field back.
        String currValue = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When new text fails isAscallChars, the field is reset to the last accepted value
            // with the cursor at its end. For example, accepted "cam1" followed by a rejected
            // character restores "cam1" and puts the cursor at 4. The reset fires this method
            // again with accepted text, which is simply stored again.
            if (StringUtils.isAscallChars(s.toString())) {
                currValue = s.toString();
            } else if (StringUtils.isAscallChars(currValue)) {
                editName.setText(currValue);
                editName.setSelection(currValue.length());
            }
        }
    };

    private void initListener() {
        editName.addTextChangedListener(editNameTW);
        // 输入按钮完成事件
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 完成键
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
                // Enter on key down only closes the keyboard; returning false leaves the event
                // unconsumed, so the field still handles the key itself.
                return false;
            }
        };
        // Only the name and confirm fields get this key listener.
        editName.setOnKeyListener(keyListener);
        editconfirmPwd.setOnKeyListener(keyListener);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_btn_confirm:
                        doSave();
                        break;
                    case R.id.iv_new_show:
                        // The toggle's tag records its state: null means the password is masked,
                        // and an empty-string tag means it is shown. Each tap flips the tag, the
                        // button image and the field's input type together.
                        if (v.getTag() == null) {
                            v.setTag("");
                            v.setBackgroundResource(R.drawable.account_btn_display);
                            editNewPwd
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            v.setTag(null);
                            v.setBackgroundResource(R.drawable.account_btn_hide);
                            editNewPwd
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        break;
                    case R.id.iv_confirm_show:
                        // Same tag-based toggle as above, applied to the confirm field.
                        if (v.getTag() == null) {
                            v.setTag("");
                            v.setBackgroundResource(R.drawable.account_btn_display);
                            editconfirmPwd
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            v.setTag(null);
                            v.setBackgroundResource(R.drawable.account_btn_hide);
                            editconfirmPwd
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        break;
                }
            }
        };

        findViewById(R.id.iv_btn_confirm).setOnClickListener(
                onClickListener);
        findViewById(R.id.iv_new_show).setOnClickListener(
                onClickListener);
        findViewById(R.id.iv_confirm_show).setOnClickListener(
                onClickListener);
    }

    /**
     * In every mode a failed check sets an error on the offending field, focuses it and returns
     * before handleSave is reached.
     */
    protected void doSave() {
        if (currSettingView.equals(SETTING_NAME)) {
            String newName = getWifiEditName();
            // The length includes the fixed prefix: with a hypothetical prefix "AB", typing "12"
            // gives "AB12", which meets the minimum of 4.
            if (newName.length() < 4) {
                editName.setError(MessageFormat.format(
                        getRString(R.string.setting_other_camera_name_error), 4));
                editName.requestFocus();
                return;
            }else {
                hideSoftInput();
            }
            // An unchanged name closes the screen without contacting the device; otherwise the
            // existing password is sent again with the new name.
            if (newName.equals(lastWifiName)) {
                finish();
            } else {
                handleSave(newName, device.wifiPwd);
            }
        } else if (currSettingView.equals(SETTING_PASSWORD)) {
            String newPwd = editNewPwd.getText().toString();
            if (StringUtils.isEmpty(newPwd)) newPwd = "";
            String confirmPwd = editconfirmPwd.getText().toString();
            if (StringUtils.isEmpty(confirmPwd)) confirmPwd = "";

            // The model rule runs only when both model and brand are set. Model "m1pro", in any
            // letter case, needs exactly 8 characters, so a 9-character password fails here even
            // though it would pass the general minimum below.
            if (!StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.brand)) {
                switch (device.model.toLowerCase()) {
                    case "m1pro":
                        if (newPwd.length() != 8) {
                            editNewPwd.setError(MessageFormat.format(getRString(R.string.wifi_pwd_fix_length), 8));
                            editNewPwd.requestFocus();
                            return;
                        }
                        break;
                }
            }

            // Every model needs at least 8 characters.
            if (newPwd.length() < 8) {
                editNewPwd.setError(MessageFormat.format(
                        getRString(R.string.wifi_pwd_noblank), 8));
                editNewPwd.requestFocus();
                return;
            }

            if (!newPwd.equals(confirmPwd)) {
                editconfirmPwd.setError(getRString(R.string.setting_other_camera_confirm_pwd_error));
                editconfirmPwd.requestFocus();
                return;
            } else {
                hideSoftInput();
            }
            // Password mode keeps the current SSID and sends the confirmed password, which equals
            // the new one once the check above has passed.
            handleSave(device.ssid, confirmPwd);
        } else if (currSettingView.equals(SETTING_BOTH)) {
            // Combined mode applies the name and password minimums but has no unchanged-name
            // shortcut and no per-model length rule.
            String newName = getWifiEditName();
            if (newName.length() < 4) {
                editName.setError(MessageFormat.format(
                        getRString(R.string.setting_other_camera_name_error), 4));
                editName.requestFocus();
                return;
            }

            String newPwd = editNewPwd.getText().toString();
            if (StringUtils.isEmpty(newPwd)) newPwd = "";
            String confirmPwd = editconfirmPwd.getText().toString();
            if (StringUtils.isEmpty(confirmPwd)) confirmPwd = "";

            if (newPwd.length() < 8) {
                editNewPwd.setError(MessageFormat.format(
                        getRString(R.string.wifi_pwd_noblank), 8));
                editNewPwd.requestFocus();
                return;
            }

            if (!newPwd.equals(confirmPwd)) {
                editconfirmPwd.setError(getRString(R.string.setting_other_camera_confirm_pwd_error));
                editconfirmPwd.requestFocus();
                return;
            } else {
                hideSoftInput();
            }
            handleSave(newName, confirmPwd);
        }
    }

    private String getWifiEditName() {
        // The typed part is trimmed before the prefix is added, so leading and trailing spaces
        // never count toward the name length.
        if (null != wifiHead && !TextUtils.isEmpty(wifiHead)) {
            return wifiHead + editName.getText().toString().trim();
        }
        return editName.getText().toString().trim();
    }

    /**
     * 保存热点账号或密码
     * @param ssidName 热点账号
     * @param ssidPwd 热点密码
     */
    private void handleSave(final String ssidName, final String ssidPwd) {
        // The waiting dialog is shown before the task starts, and doPost closes it whatever the
        // result.
        WaitingDialog.createGeneralDialog(activity,
                getRString(R.string.comm_loading_simple), true).show();
        new VTask<Object, Integer>() {
            // doPost treats only WIFI_SAVE_FAIL and -1 as failure; any other value, including 0,
            // takes the success path.
            int WIFI_SAVE_FAIL = 13579;
            int WIFI_RESTART_FAIL = 24680;
            int WIFI_CONNECTED_FAIL = 12345;

            @Override
            protected Integer doBackground(Object p) {
                try {
                    // Heartbeats are paused while the account changes and are turned back on only
                    // in the failure branch of doPost; on success the device is disconnected
                    // instead.
                    devService.setHearbeatEnable(device, false);
                    // The final flag is true only in name mode.
                    int faultNo = devService.cmdSender.setDeviceAccount(device,ssidName, ssidPwd,currSettingView.equals(SETTING_NAME)).faultNo;
                    // 0 为成功，4120 表示设备需要重置，也视为成功
                    if (faultNo == 0
                            || faultNo == 4120) {
                        // The local device record takes the new values, with deviceName also set
                        // to the SSID, and is saved before the 8-second pause that ends by
                        // returning 0.
                        device.ssid = ssidName;
                        device.wifiPwd = ssidPwd;
                        device.deviceName = ssidName;
                        devService.devDao.save(device);
                        TimeUtils.sleep(8 * 1000);
                        return 0;
                    } else {
                        return WIFI_SAVE_FAIL;
                    }
                } catch (Exception e) {
                    // Any exception, including one from the save or the pause, is logged and
                    // reported as -1.
                    VLog.e(TAG, e);
                    return -1;
                }
            }

            @Override
            protected void doPost(Integer result) {
                WaitingDialog.dismissGeneralDialog();
                if (result == WIFI_SAVE_FAIL || result == -1) {
                    devService.setHearbeatEnable(device, true);
                    toastShort(R.string.comm_msg_save_failed);
                } else {
                    // Device type 6 shows a hint dialog and disconnects only when its button is
                    // pressed; other types disconnect at once.
                    if(device.getDevType()==6){// 提示需重启设备
                         DefaultDialog dlg = DialogUitls.createHintDlg(getContext(),getString(R.string.setting_camera_name_pwd_reboot_dev),
                                 "i_know");
                         dlg.show();
                         dlg.setFirstBtnText(getString(R.string.comm_btn_iknown));
                         dlg.setFirstBtnClickListener((view)->{
                             dlg.dismiss();
                             devService.deviceDisconnect(device);
                         });
                    }else {
                        // 断开设备连接
                        devService.deviceDisconnect(device);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        // Hides the keyboard for all three fields whenever the fragment pauses.
        hideSoftInput();
        super.onPause();
    }

    public void hideSoftInput() {
        // imm comes from the base class; each field's window token is passed in turn.
        imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editNewPwd.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editconfirmPwd.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that initListener registered.
        editName.removeTextChangedListener(editNameTW);
    }

}
