/*
 * Lets the user pick a parking voltage-level threshold on two wheels and sends it to the device.
 * The first wheel chooses a list: position VOLTAGE_12V shows the 12.x strings and VOLTAGE_24V
 * shows the 24.x strings. The second wheel shows the chosen list, and its listener keeps a
 * separate index for each list. BaseFragment calls initView before initData, so the wheels exist
 * before initData preselects them from device.params.voltage. The confirm button runs doSave,
 * which sends the value on a background VTask and reports the result with a toast.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.WheelView;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.util.Arrays;

/**
 * 低电量
 */
public class VoltageLevelFragment extends AbsFragment implements View.OnClickListener{
    /**
     * Positions on the type wheel after its offset is subtracted, and the values held in
     * curTypeIndex.
     */
    public static final int VOLTAGE_12V  = 0;
    public static final int VOLTAGE_24V  = 1;
    /** wheel view */
    private WheelView voltageTypeWheel;
    private WheelView voltageItemWheel;
    /**
     * Its cmdSender sends the saved value in doSave.
     */
    private CameraService devService;
    private CameraSettingActivity activity;

    private Device device;
    /**
     * Labels for the type wheel, loaded from a string-array resource in initView; the listeners
     * read its positions as VOLTAGE_12V or VOLTAGE_24V.
     */
    private String [] vlotageTypeArray;
    /**
     * 12v的电压类型
     */
    private String[] vlotageTypeArrayItem12 = {"11.8","11.9","12.0","12.1","12.2",
            "12.3","12.4","12.5","12.6","12.7","12.8","12.9","13.0"
    };
    /**
     * 24v的电压类型
     */
    private String[] vlotageTypeArrayItem24 = {"23.6","23.7","23.8","23.9","24.0",
            "24.1","24.2","24.3","24.4","24.5"
    };
    /**
     * 当前选择的电压类型(0 代表12.. 1代表24...)
     */
    private int curTypeIndex = 0;
    /**
     * 当前选择的电压12.xx
     */
    private int curItem12Index = 0;
    /**
     * 当前选择的电压24.xx
     */
    private int curItem24Index = 0;

    /**
     * Must run before the view is created, because initData reads device and doSave uses
     * devService and activity; returns this so calls can be chained.
     */
    public VoltageLevelFragment init(CameraSettingActivity mActivity, CameraService devService, Device selectedDevice) {
        super.init(mActivity);
        this.activity = mActivity;
        this.devService = devService;
        device = selectedDevice;
        return this;
    }

    /********************************** lifecycle **********************************/

    @Override
    protected View onBindView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.setting_fragment_voltage_level_layout, null);
        return view;
    }

     @Override
    protected void initData() {
        initListener();
        // A voltage of 0 skips matching, so both indices stay 0 and the 12.x list is shown.
        if(device.params.voltage != 0){
            boolean isFind = false;
            // Formatting to one decimal with the US locale gives the same text as the list
            // entries, with a dot as separator; e.g. 12.34 becomes "12.3", which matches index 5
            // of the 12.x list.
            String flStr = String.format(java.util.Locale.US, "%.1f",device.params.voltage);
            for(int ii = 0; ii < vlotageTypeArrayItem12.length; ii++){
                String item = vlotageTypeArrayItem12[ii];
                if(flStr.equals(item)){
                    this.curItem12Index = ii;
                    this.curTypeIndex = VOLTAGE_12V;
                    isFind = true;
                    break;
                }
            }

            // The 24.x list is searched only when no 12.x entry matched; if neither matches, the
            // type and item indices keep their defaults of 0.
            if(!isFind){
                int ii = 0;
                for(String item : vlotageTypeArrayItem24){
                    if(flStr.equals(item)){
                        this.curItem24Index = ii;
                        this.curTypeIndex = VOLTAGE_24V;
                        break;
                    }
                    ii++;
                }
            }
        }

        // These run after the search, so the wheels open on the matched list and item.
        voltageTypeWheel.setSeletion(
                curTypeIndex
        );
        this.voltageItemWheel.setItems(
                this.curTypeIndex == VOLTAGE_12V ?
                Arrays.asList(this.vlotageTypeArrayItem12) :
                Arrays.asList(this.vlotageTypeArrayItem24)
        );
        this.voltageItemWheel.setSeletion(
                this.curTypeIndex == VOLTAGE_12V ? this.curItem12Index : curItem24Index
        );
    }

    @Override
    protected void initView() {
        /** ---------------voltage---------------- */
        vlotageTypeArray = getResources().getStringArray(R.array.setting_voltage_type);
        voltageTypeWheel = findViewById(R.id.wl_voltage_type);
        this.voltageItemWheel = findViewById(R.id.wl_voltage_type_item);
        this.voltageTypeWheel.setItems(Arrays.asList(vlotageTypeArray));
        // Default item list; initData replaces it when the device voltage matches a 24.x entry.
        this.voltageItemWheel.setItems(Arrays.asList(vlotageTypeArrayItem12));
    }

    private void initListener(){
        // Called from initData after initView has looked up the wheels, so both wheel fields are
        // set here.
        findViewById(R.id.iv_btn_confirm).setOnClickListener(this);
        voltageTypeWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The wheel reports positions shifted by an offset; subtracting it gives the list
                // index, e.g. position 2 with offset 1 gives 1, which selects the 24.x list.
                curTypeIndex = selectedIndex - voltageItemWheel.getOffset();
                if ((selectedIndex - voltageItemWheel.getOffset()) == VOLTAGE_12V){
                    // The items are replaced first and then the remembered index for that list is
                    // restored, so switching back returns to the earlier pick.
                    voltageItemWheel.setItems(Arrays.asList(vlotageTypeArrayItem12));
                    voltageItemWheel.setSeletion(curItem12Index);
                }else if((selectedIndex - voltageItemWheel.getOffset()) == VOLTAGE_24V){
                    voltageItemWheel.setItems(Arrays.asList(vlotageTypeArrayItem24));
                    voltageItemWheel.setSeletion(curItem24Index);
                }
            }
        });
        this.voltageItemWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The pick is stored for whichever list is current, so each list keeps its own
                // selection across type switches.
                if(curTypeIndex == VOLTAGE_12V){
                    curItem12Index = selectedIndex -  voltageItemWheel.getOffset();
                }else{
                    curItem24Index = selectedIndex -  voltageItemWheel.getOffset();

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_confirm:
                doSave();
                break;
        }
    }

    private void doSave() {
        // The dialog is shown before the task starts and is dismissed in doPost.
        WaitingDialog.createGeneralDialog(activity, getRString(R.string.comm_loading_simple), true).show();
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object trans) {

                // Runs off the UI thread: the selected string is parsed to a float and sent; a
                // faultNo of 0 becomes 0, and any other value becomes -1.
                return devService.cmdSender.setParkingVoltageLevelSaving(
                        device,
                        curTypeIndex == VOLTAGE_12V ? Float.parseFloat(vlotageTypeArrayItem12[curItem12Index]) : Float.parseFloat(vlotageTypeArrayItem24[curItem24Index])
                        ).faultNo == 0 ? 0 : -1;
            }

            @Override
            protected void doPost(Integer rst) {
                WaitingDialog.dismissGeneralDialog();
                // Only -1 counts as failure.
                if(rst == -1){
                    toastShort(R.string.comm_msg_save_failed);
                }else{
                    toastShort(R.string.comm_msg_save_success);
                }
            }
        }.start();
    }
}
