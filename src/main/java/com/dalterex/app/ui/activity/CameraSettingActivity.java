/*
 * Builds and runs the settings screen for the connected camera: a scrolling list of grouped rows,
 * plus a container for detail fragments. Which rows appear depends on the app mode and the device
 * model. onCreate takes the device, its feature checks and the command sender from CameraService,
 * then runs initViews, initData, initListener and handleIntent in that order. updateViews is the
 * one place that copies mDevice.params into the rows, and it runs again after every command
 * result, reload and back navigation. Row taps lead through tableRowListener or
 * tableSwitchListener to dialogs, fragments or modifyDeviceParam, which sends one command per
 * action code on a background task.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.function.IDevFunctions;
import com.dalterex.app.core.custom.impl.soc.WeiMiUtils;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.SettingDeviceAccountFragment;
import com.dalterex.app.ui.activity.fragment.SettingEdogRadarFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;
import com.dalterex.app.ui.fw.ErrCodeStr;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.widget.config.ConfigTableGroup;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.transport.model.Terminal;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each row's integer key serves as its view tag, its uiItemMap key and the action code of its
 * command. backAction, onBackPressed and onFragmentFinish all lead to doBack, so every way of
 * going back follows the same rules. EventBus registration happens only after a successful
 * onCreate, and a disconnect message closes the screen.
 */
public class CameraSettingActivity extends AbsActionbarActivity {

    /**
     * Boolean intent extra. When it is true, handleIntent taps the Wi-Fi password row as soon as
     * the list exists. When the fragment that opens is left, doBack then closes the whole activity
     * instead of showing the list.
     */
    public static final String KEY_MODIFY_PASSWORD = "key_modify_password";
    /**
     * Boolean intent extra. When it is true, handleIntent taps the SD card format row, which leads
     * to the format confirmation. doBack applies the same exit rule as for KEY_MODIFY_PASSWORD.
     */
    public static final String KEY_DEVICE_STORAGE = "key_device_storage";

    public static final String TAG = CameraSettingActivity.class.getSimpleName();
    /**
     * Obtained once from DalterexSDK in onCreate. It supplies the connected device, the device
     * router used to enter and leave the device's setting UI and to restore factory settings, and
     * the command sender.
     */
    private CameraService cameraService;

    /**
     * The device captured in onCreate. Every command targets it, and updateViews reads its params,
     * ssid, version, status and capacity on each call.
     */
    private Device mDevice;
    /**
     * Reference to mDevice.params, taken at the top of each updateViews call. The click handlers
     * and seekbar listeners read current values and label arrays from it, so initData must run
     * before initListener or any row can be tapped.
     */
    private DeviceParamInfo mInfo;

    private TextView tvTitle;
    /**
     * Holds the detail fragments. Its visibility is what doBack checks to decide between closing a
     * fragment and leaving the screen.
     */
    private FrameLayout mFragmentContainer;
    /**
     * Holds the settings list. switchFragment hides it when the first fragment opens, and doBack
     * shows it again when the last back-stack entry is left.
     */
    private ScrollView mScrollView;
    /**
     * Receives one ConfigTableGroup for each group header in uiItemMap, in map order.
     */
    private LinearLayout itemViewContainer;
    /**
     * The fragment opened most recently from this screen. doBack lets it consume the back press
     * first, and clears it when the last back-stack entry is left.
     */
    private AbsFragment mCurFragment = null;
    /**
     * Feature checks for this device. updateViews uses them to show or hide the wide dynamic,
     * Wi-Fi name, Wi-Fi password, radar, storage, version, reset and voltage rows.
     * tableRowListener also uses one of them to choose between the voltage fragment and the
     * voltage list.
     */
    private IDevFunctions supporter;
    /**
     * Sends the setting commands. Each call returns an object whose faultNo is 0 on success, and
     * that number is the status the background tasks pass to doPost.
     */
    private AbsDevApiSender cmdSender;
    // 设置项
    class SettingItem {
        /**
         * Group header. It gets a ConfigTableGroup with a text label and owns every row that
         * follows it in uiItemMap until the next header.
         */
        public static final int SETTING_GROUP = 1;
        /**
         * Setting row. It gets a ConfigTableView, which is added to the most recently created
         * group.
         */
        public static final int SETTING_ITEM = 2;
        /**
         * Either SETTING_GROUP or SETTING_ITEM. Any other value is skipped by initViews and gets
         * no view.
         */
        public int itemType;
        /**
         * Unique key for the item. It is the uiItemMap key, the Integer view tag and the action
         * code read by both click listeners and by modifyDeviceParam.
         */
        public int itemKey;
        public String name;
        public String des;
        public String value;
        /**
         * Set only for header entries, to their ConfigTableGroup. updateViews shows or hides it
         * according to the rows under it.
         */
        public View headView; //item type=1
        /**
         * Set by initViews only for rows placed in uiItemMap. It is null for every item left out
         * of the current layout.
         */
        public ConfigTableView bindView;
        /**
         * A ConfigTableView type that decides which click listener initViews attaches. The group
         * constructors leave it at 0.
         */
        public int widgetType;
        /**
         * Drawable resource ids shown at the two ends of the seekbar. They are used only when
         * widgetType is the seekbar type.
         */
        public int seekbarLeftIcon;
        public int seekbarRightIcon;


        /**
         * In the shown code only group headers use this form, so their widgetType stays 0 and
         * their hint stays null.
         */
        public SettingItem(int itemKey, int itemType, String name) {
            this(itemKey, itemType, name, null);
        }

        public SettingItem(int itemKey, int itemType, String name, String des) {
            this.itemKey = itemKey;
            this.itemType = itemType;
            this.name = name;
            this.des = des;
        }

        /**
         * Full row constructor. des becomes the row hint and may be null.
         */
        public SettingItem(int itemKey, int itemType, int widgetType, String name, String des) {
            this.itemKey = itemKey;
            this.itemType = itemType;
            this.widgetType = widgetType;
            this.name = name;
            this.des = des;
        }

        public SettingItem(int itemKey, int itemType, int widgetType, String name) {
            this(itemKey, itemType, widgetType, name, null);
        }

        /**
         * Seekbar row constructor. The two icon ids are kept for initViews, which passes them to
         * the row view.
         */
        public SettingItem(int itemKey, int itemType, int widgetType, String name,int leftIcon,int rightIcon) {
            this(itemKey, itemType, widgetType, name, null);
            this.seekbarLeftIcon = leftIcon;
            this.seekbarRightIcon = rightIcon;
        }
    }

    /**
     * Insertion-ordered, so the order of the put calls in initViewData is the display order and
     * decides which group each row falls under. Putting a key that is already present replaces the
     * item but keeps its first position.
     */
    private Map<Integer, SettingItem> uiItemMap = new LinkedHashMap<>();
    /**
     * Maps a group header key to the rows under it; initViews fills it. updateViews uses it to
     * hide a header when all its rows are hidden. A header with no rows gets no entry, so
     * updateViews never changes its visibility.
     */
    private Map<Integer, List<SettingItem>> uiGroupItems = new HashMap<>();
    /**
     * Switch rows in a fixed order. Position i must match position i of switchViewValues in
     * updateViews.
     */
    private SettingItem[] switchViews; //开关视图
    /**
     * Value rows in a fixed order. Position i must match position i of itemViewValues and
     * itemViewStrings in updateViews.
     */
    private SettingItem[] itemViews; //普通项视图
    /**
     * The fields below keep items that need handling beyond the shared arrays: intent taps,
     * feature checks, seekbars, enabled state, renaming or the voltage text.
     */
    private SettingItem mDeviceWifiNameLayout;
    private SettingItem mDeviceWifiPasswordLayout;
    private SettingItem mDeviceVersion;
    private SettingItem mDeviceStorageLayout;
    private SettingItem mDeviceResetLayout;
    private SettingItem mDeviceEdogRadarLayout;
    private SettingItem micSensitivityItems;      //麦克风灵敏度
    private SettingItem mSpeakerVolume;           //扬声器音量
    private SettingItem ctvRecordResolution;      //录像分辨率
    private SettingItem mSwitchPowerSave;         //低功耗模式
    private SettingItem mCollisionSensitivityAdjustLayout; //碰撞检测灵敏度调节
    private SettingItem mWideDynamic;                       //宽动态范围
    private SettingItem mVolgate;
    private SettingItem qucikVideoSwitch;         //快速录影
    private SettingItem ctvVideExposureItems;     //视频录像曝光
    private SettingItem mParkingMode;            //停车模式



    /**
     * Any step after the device check uses mDevice and the views, so the method returns before any
     * of them when there is no connected device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);

        cameraService = DalterexSDK.getModule(CameraService.class);
        mDevice = cameraService.curConnectedDevice;
        supporter = AppLib.getInstance().funcMgr.getDevFunctions(mDevice);
        cmdSender = cameraService.cmdSender;
        // With no device, or a disconnected one, the screen closes at once. Returning here skips
        // view setup and EventBus registration.
        if (mDevice == null || mDevice.isConnected() == false) {
            VLog.v(TAG, "device is null or device is disconnected");
            finish();
            return;
        }
        // The order matters. initViews creates the views; initData sets mInfo and draws;
        // initListener reads mInfo option arrays and the views; handleIntent taps rows that must
        // already be set up.
        initViews();
        initData();
        initListener();
        handleIntent();
        // Registered last, so the disconnect handler only ever acts on a fully built screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Turns uiItemMap into views in one pass over its insertion order. A header starts a new
     * group, and each row is attached to the group created last.
     */
    private void initViews() {
        // Must run first, since it fills uiItemMap and the switchViews and itemViews arrays that
        // this method and updateViews use.
        initViewData();
        tvTitle = findViewById(R.id.tv_title_ver);
        mFragmentContainer = findViewById(R.id.setting_fragment_container);
        mScrollView = findViewById(R.id.setting_scroll_view);
        itemViewContainer = findViewById(R.id.setting_item_container);

        // The group currently being filled. Rows are added to it, so uiItemMap must begin with a
        // header entry, which both branches of initViewData do.
        ConfigTableGroup mTableGroup = null;
        // Each group gets a 10dp gap above it. Group labels and rows get a 12dp left margin and a
        // 5dp bottom margin from mParamsItem.
        LinearLayout.LayoutParams mParamsGroup = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsGroup.topMargin = DisplayUtils.dip2px(this, 10);

        LinearLayout.LayoutParams mParamsItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsItem.leftMargin = DisplayUtils.dip2px(this, 12);
        mParamsItem.bottomMargin = DisplayUtils.dip2px(this, 5);
        // One arrow drawable shared by every text row.
        Drawable mDrawNext = getDrawable(R.drawable.common_btn_next);
        // The header of the group currently being filled. Its itemKey is the uiGroupItems key for
        // the rows that follow.
        SettingItem lastSettingItem = null;
        for (SettingItem item : uiItemMap.values()) {
            if (item.itemType == SettingItem.SETTING_GROUP) {
                mTableGroup = new ConfigTableGroup(this);
                itemViewContainer.addView(mTableGroup, mParamsGroup);
                //group name
                TextView mLabelView = new TextView(this);
                mLabelView.setText(item.name);
                mTableGroup.addView(mLabelView, mParamsItem);
                // Lets updateViews hide the whole group, label included, by its header key.
                item.headView = mTableGroup;

                lastSettingItem = item; //头部项
            } else if (item.itemType == SettingItem.SETTING_ITEM) {
                // Records the row under its header so updateViews can decide whether the header
                // shows.
                List<SettingItem> groupItems = uiGroupItems.get(lastSettingItem.itemKey);
                if (groupItems == null) {
                    groupItems = new ArrayList<>();
                    uiGroupItems.put(lastSettingItem.itemKey, groupItems);
                }
                groupItems.add(item);

                // Each row gets its name and its hint, which may be null, before the type-specific
                // setup below.
                ConfigTableView mTableView = new ConfigTableView(this);
                mTableView.setName(item.name);
                mTableView.setHint(item.des);
                mTableView.setBackgroundResource(R.drawable.table_row_selector_bg_radius0);
                mTableView.setType(item.widgetType);
                LinearLayout.LayoutParams mParamsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Text rows open dialogs or fragments through tableRowListener and show the arrow.
                // Switch rows send a command through tableSwitchListener. Seekbar rows get a 56dp
                // height, their icons and no listener here, because initListener chooses between
                // drag and tap behaviour.
                if (item.widgetType == ConfigTableView.TYPE_TEXT) {
                    mTableView.setOnClickListener(tableRowListener);
                    mTableView.setNextIcon(mDrawNext);
                } else if (item.widgetType == ConfigTableView.TYPE_SWITCH) {
                    mTableView.setOnClickListener(tableSwitchListener);
                }else if(item.widgetType == ConfigTableView.TYPE_SEEKBAR){
                    mParamsRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 56));
                    mTableView.setSeekBarLeftIcon(item.seekbarLeftIcon);
                    mTableView.setSeekBarRightIcon(item.seekbarRightIcon);
                }
                // The row key is stored as an Integer tag; both click listeners cast it back to
                // find the action.
                item.bindView = mTableView;
                //tag
                mTableView.setTag(item.itemKey);
                mTableGroup.addView(mTableView, mParamsRow);
            }
        }
        // A 20dp empty view ends only the last group, since mTableGroup holds the group created
        // last.
        View viewBottom = new View(this);
        mTableGroup.addView(viewBottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 20)));
    }

    /**
     * SeekBar has no step size, so progress runs over option indexes times 10 and is divided back
     * on release. With 5 options the max is (5 - 1) * 10 = 40. A release at 27 gives index 27 / 10
     * = 2 and snaps the thumb to 20.
     */
    private int seekbarOptionScale = 10; //Seekbar不能设置步进值，所以扩张倍数用于设置步进
    /**
     * Decides once, from the mInfo present during onCreate, whether the speaker volume row and the
     * video exposure row act as seekbars or as tap-to-choose rows. A later reload does not change
     * that choice.
     */
    private void initListener() {
        //SeekBar 响应
        int seekbarHeight = DisplayUtils.dip2px(this, 84);
        // The height is set to 84dp, replacing the 56dp that initViews gave seekbar rows.
        if (mSpeakerVolume.bindView != null) {
            final ConfigTableView speakerVolumeView = mSpeakerVolume.bindView;
            // Seekbar mode needs a non-empty option list whose first entry is numeric. Otherwise
            // the row falls back to tableRowListener, where case 209 shows a selection list.
            if (mDevice != null && mInfo.voiceSpeakerOptions != null && mInfo.voiceSpeakerOptions.length > 0 && StringUtils.isNumeric(mInfo.voiceSpeakerOptions[0])) {
                // In seekbar mode a tap on the row does nothing; only dragging changes the value.
                speakerVolumeView.setOnClickListener(null);
                ViewGroup.LayoutParams mParams = speakerVolumeView.getLayoutParams();
                mParams.height = seekbarHeight;
                speakerVolumeView.setLayoutParams(mParams);
                speakerVolumeView.setType(ConfigTableView.TYPE_SEEKBAR);
                speakerVolumeView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // While dragging, shows the option text for the thumb's index. Progress 0
                        // to 9 shows option 0, and 10 to 19 shows option 1.
                        speakerVolumeView.setText(mInfo.voiceSpeakerOptions[progress / seekbarOptionScale]);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The command goes out only on release, with the option index. The thumb
                        // is then snapped to that index times 10, so one drag sends one command.
                        modifyDeviceParam(209, seekBar.getProgress() / seekbarOptionScale);
                        seekBar.setProgress(seekBar.getProgress() / seekbarOptionScale *seekbarOptionScale);
                    }
                });
            } else {
                speakerVolumeView.setOnClickListener(tableRowListener);
            }
        }

        // Same scheme as the speaker row, for video exposure with action 210.
        if (ctvVideExposureItems.bindView != null) {
            ConfigTableView ctvVideExposureItemView = ctvVideExposureItems.bindView;
            // Exposure needs only a non-empty option list. The text shown while dragging is taken
            // from movieExposureLabels at the same index, so that array must cover every option
            // index.
            if (mDevice != null && mInfo.movieExposureOptions != null && mInfo.movieExposureOptions.length > 0) {
                ctvVideExposureItemView.setOnClickListener(null);
                ViewGroup.LayoutParams mParams = ctvVideExposureItemView.getLayoutParams();
                mParams.height = seekbarHeight;
                ctvVideExposureItemView.setLayoutParams(mParams);
                ctvVideExposureItemView.setType(ConfigTableView.TYPE_SEEKBAR);
                ctvVideExposureItemView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        ctvVideExposureItemView.setText(mInfo.movieExposureLabels[progress / seekbarOptionScale]);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Sends action 210 with the option index on release, then snaps the thumb
                        // as the speaker bar does.
                        modifyDeviceParam(210, seekBar.getProgress() / seekbarOptionScale);
                        seekBar.setProgress(seekBar.getProgress() / seekbarOptionScale *seekbarOptionScale);
                    }
                });
            } else {
                // Fallback: case 210 in tableRowListener shows a list built from
                // movieExposureLabels.
                ctvVideExposureItemView.setOnClickListener(tableRowListener);
            }
        }
    }

    /**
     * Runs after the views exist. performClick goes through the same listener as a user tap. Keys
     * 8001 and 101 are put into uiItemMap in every branch of initViewData, so both rows always
     * have a view.
     */
    private void handleIntent() {
        if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)) {
            // Opens the Wi-Fi password fragment through case 8001.
            mDeviceWifiPasswordLayout.bindView.performClick();
        }
        if (getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
            // Starts the format flow through case 101, which opens either the card list or the
            // format confirmation.
            mDeviceStorageLayout.bindView.performClick();
        }
    }

    /**
     * Draws first from whatever params the device already holds. The reload then runs in the
     * background and redraws the list when it completes.
     */
    private void initData() {
        // Run before the first draw so the label arrays read by updateViews come from this call on
        // the settingRouter.
        cameraService.deviceRouter.settingRouter.updateLabels(mDevice);
        updateViews();
        // The task holds the activity as its parameter and calls updateViews from doPost.
        new QueryDeviceParamTask(this).start();
    }

    /**
     * Static, so it keeps no hidden reference to the activity; the activity is passed as the task
     * parameter and read back with getParams. Used both at start-up and after a factory reset that
     * keeps the connection.
     */
    private static final class QueryDeviceParamTask extends VTask<CameraSettingActivity, Boolean> {

        /**
         * Set when entering the setting UI moved recording from started to stopped, so doPost can
         * show a toast.
         */
        boolean isStoppedRec = false;

        QueryDeviceParamTask(CameraSettingActivity activity) {
            super(activity);
        }

        @Override
        protected Boolean doBackground(CameraSettingActivity activity) {
            // Reads the recording flag before intoSettingUi(device, true) and again after it. A
            // change from started to not started sets isStoppedRec.
            boolean isStarted = activity.mDevice.recordInfo.isStarted;
            activity.cameraService.deviceRouter.intoSettingUi(activity.mDevice, true);
            if (isStarted && !activity.mDevice.recordInfo.isStarted) {
                isStoppedRec = true;
            }
            // Loads the setting items into the device object on this background thread. doPost
            // then redraws from mDevice.params.
            activity.cameraService.deviceRouter.settingRouter.loadingSettingItems(activity.mDevice);
            return true;
        }

        @Override
        protected void doPost(Boolean rtn) {
            // doBackground here returns true once loading finishes. doPost then shows the
            // recording toast if isStoppedRec is set and redraws the list.
            if (rtn) {
                if (isStoppedRec) {
                    VToast.makeShort(R.string.comm_msg_rec_off_success);
                }
                getParams().updateViews();
            } else {
                VLog.v(CameraSettingActivity.TAG, "query device param failed");
                getParams().finish();
            }
        }
    };

    /**
     * Redraws every row that has a view from mDevice.params. Value rows follow shared rules: -1
     * means the device does not report the setting and hides the row, and other values are clamped
     * into the label array. Called on the main thread from onCreate, the task results and doBack.
     */
    private void updateViews() {
        // The reference is reread on every call, so a params object replaced during a reload is
        // picked up.
        mInfo = mDevice.params;
        VLog.v(TAG, "updateViews mInfo = " + mInfo);

        //录像分辨率 特使处理
        if (ctvRecordResolution.bindView != null) {
            // The resolution value is a device index, not a list position. It is looked up among
            // videoGraphicQCOptions to find which label to show.
            ConfigTableView ctvRecordResolutionView = ctvRecordResolution.bindView;
            //索引超过值需调整到最后值
            if (mInfo.videoGraphicQC != null && mInfo.videoGraphicQCOptions != null && !mInfo.videoGraphicQCOptions.isEmpty()) {
                String[] mLabels = mInfo.videoGraphicQCLabels;
                // A negative current index is taken as 0 before the lookup.
                int curIndex = (mInfo.videoGraphicQC.index < 0 ? 0 : mInfo.videoGraphicQC.index);
                int mDisplayIndex = 0;
                // Options with indexes 2, 4 and 6 and a current index of 4 give position 1. When
                // no option matches, curIndex keeps the raw index and is only clamped below.
                for (DeviceParamInfo.RecordResolutionInfo item : mInfo.videoGraphicQCOptions) {
                    if (item.index == curIndex) {
                        curIndex = mDisplayIndex;
                        break;
                    }
                    mDisplayIndex++;
                }
                // Clamps to the last label: position 5 with 3 labels shows label 2.
                int dispIndex = curIndex >= mLabels.length ? mLabels.length - 1 : curIndex;
                ctvRecordResolutionView.setText(mLabels[dispIndex]);
                ctvRecordResolutionView.setVisibility(View.VISIBLE);
            } else {
                // Hidden when the device reports no current resolution or no options. The header
                // loop below then takes this into account.
                ctvRecordResolutionView.setVisibility(View.GONE);
            }
        }


        // Position i of this array drives switchViews[i]. Both lists have 43 entries and must be
        // edited together.
        Integer[] switchViewValues = {
                mInfo.emotionTip, mInfo.dmsSwitch, mInfo.gpsSyncTime, mInfo.voiceCtrlSwitch, mInfo.voiceSpeakerSwitch,
                mInfo.edogSwitch, mInfo.tiltSnapshootSwitch, mInfo.antiProtect, mInfo.parkProtect, mInfo.osdSpeed,
                mInfo.powerSaveSwitch, mInfo.adasSwitch, mInfo.fcwsSwitch, mInfo.ldwsSwitch, mInfo.snapshotVoiceMonitorSwitch,
                mInfo.snapshotVoicePhoneSwitch, mInfo.snapshotVoiceGsensorSwitch, mInfo.snapshotVoiceGestureSwitch, mInfo.gpsReadyVoiceSwitch,
                mInfo.powerOffVoiceSwitch, mInfo.startupVoiceSwitch, mInfo.toneSwitch, mInfo.voiceMicrophone,
                mInfo.timelapseRecMode, mInfo.videoOsd, mInfo.horizontalMirrorMode, mInfo.allMirrorMode, mInfo.verticalMirrorMode,
                mInfo.wdrSwitch, mInfo.motionCheck, mInfo.autoRecord, mInfo.captureSequenceSwitch, mInfo.captureAntiShakingSwitch,
                mInfo.rearMirror,mInfo.headLightAlert,mInfo.formatAlert,mInfo.phoneSyncDateSwitch,mInfo.speedSnapshotSwitch,
                mInfo.gSensorPowerOnSwitch,mInfo.emerRecSwitch,mInfo.timestampSwitch,mInfo.noiseReduceSwitch,mInfo.gpsPlayVoiceSwitch
        };

        // A value of 1 checks the switch, -1 hides the row, and any other value shows it
        // unchecked. Items outside the current layout have a null bindView and are skipped.
        for (int i = 0; i < switchViews.length; i++) {
            if (switchViews[i].bindView != null) {
                switchViews[i].bindView.setChecked(switchViewValues[i] == 1);
                switchViews[i].bindView.setVisibility(switchViewValues[i] != -1 ? View.VISIBLE : View.GONE);
            }
        }

        // For wide dynamic range, visibility is then decided by the supporter alone, replacing
        // what the switch loop set.
        if (mWideDynamic.bindView != null) {
            mWideDynamic.bindView.setVisibility(supporter.isSupportVideoWideDynamic() ? View.VISIBLE : View.GONE);
        }

        //显示普通值, 先要保证有值才有显示
        Integer[] itemViewValues = {
                loadTimelapseRecDuration(), mInfo.micSensitivity, mInfo.timelapseRecFrameRate, mInfo.captureQuality, mInfo.captureResolution,
                mInfo.recordFileDuration, mInfo.voiceSpeaker,mInfo.movieExposure,
                mInfo.videoEncode, mInfo.gSensor, loadParkingSensor(), mInfo.antiFlicker,
                mInfo.screenDormant, mInfo.autoScreenSaverDuration, mInfo.autoPowerOffDuration, mInfo.displayMode,
                loadParkMode(), mInfo.videoOsdItem, mInfo.gestureSensor, mInfo.speedUnit,
                mInfo.theme, mInfo.adasItem,mInfo.voltageIndex, mInfo.devWorkMode,
                mInfo.formateType, mInfo.formateTimeDuration, mInfo.captureExposure,
                mInfo.captureSharpness, mInfo.captureISO, mInfo.captureOSDItem, mInfo.captureWhiteBalance,
                mInfo.language, mInfo.timeZone, mInfo.drivingFatigueDuration,mInfo.motionDetect,mInfo.autoCloseWifi,
                mInfo.movieExposureFront,mInfo.movieExposureRear,mInfo.parkingWarn, mInfo.hostLed
        };

        // Labels in the same order as itemViewValues and itemViews; all three have 40 entries. The
        // load* helpers return -1 to hide a row under app-mode and device rules. A shown row's
        // number picks one label from the array at the same position.
        String[][] itemViewStrings = {
                mInfo.timelapseRecDurationLabels, mInfo.micSensitivityLabels, mInfo.timelapseRecFrameRateLabels, mInfo.captureQualityLabels, mInfo.captureResolutionLabels,
                mInfo.recordFileDurationLabels, mInfo.voiceSpeakerLabels,mInfo.movieExposureLabels,
                mInfo.videoEncodeLabels, mInfo.gSensorLabels, mInfo.parkingSensorLabels, mInfo.antiFlickerLabels,
                mInfo.screenDormantLabels, mInfo.autoScreenSaverDurationLabels, mInfo.autoPowerOffDurationLabels, mInfo.displayModeLabels,
                mInfo.parkModeLabels, mInfo.videoOsdItemLabels, mInfo.gestureSensorLabels, mInfo.speedUnitLabels,
                mInfo.themeLabels, mInfo.adasItemLabels,mInfo.voltageLabels, mInfo.devWorkModeLabels,
                mInfo.formateTypeLabels, mInfo.formateTimeDurationLabels, mInfo.captureExposureLabels, mInfo.captureSharpnessLabels,
                mInfo.captureISOLabels,mInfo.captureOSDItemLabels, mInfo.captureWhiteBalanceLabels, mInfo.languageLabels,mInfo.timeZoneLabels,
                mInfo.drivingFatigueDurationLabels,mInfo.motionDetectLabels,mInfo.autoCloseWifiLabels,mInfo.movieExposureFrontLabels,
                mInfo.movieExposureRearLabels,mInfo.parkingWarnLabels, mInfo.hostLedLabels

        };
        //字符串处理前，先判断其有效性（值是否等于-1)
        for (int i = 0; i < itemViews.length; i++) {
            // Rows not placed in the current layout have no view and are left alone.
            final ConfigTableView itemView = itemViews[i].bindView;
            if (itemView != null) {
                // A row shows only when its value is not -1 and its label array is non-empty.
                if (itemViewValues[i] != -1 && itemViewStrings[i] != null && itemViewStrings[i].length != 0) {
                    String[] mLabels = itemViewStrings[i];
                    // Clamps into range: -3 becomes 0, and 7 with 3 labels becomes 2.
                    int mCurIndex = (itemViewValues[i] < 0 ? 0 : itemViewValues[i]);
                    mCurIndex = mCurIndex >= mLabels.length ? mLabels.length - 1 : mCurIndex;
                    itemView.setText(ErrCodeStr.getErrString(mLabels[mCurIndex]));
                    //所有字符串风格需统一，都应该调用ErrCodeStr.getErrString
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    // Hidden rows also make their group header a candidate for hiding in the loop
                    // below.
                    itemView.setVisibility(View.GONE);
                }
            }
        }

        /*设置麦克风灵敏度是否可点击*/
        if (micSensitivityItems.bindView != null) {
            //有关联的开关关闭时，设为false,按钮不可点击
            micSensitivityItems.bindView.setTableViewDisable(mInfo.voiceMicrophone == 0,false);
        }
        /*设置碰撞灵敏度是否可点击*/
        if (mCollisionSensitivityAdjustLayout.bindView != null) {
            // Collision sensitivity is disabled only when the tilt snapshot switch is 0 and the
            // work mode is MOTO_WORK_MODE. Every other combination enables it again, so each call
            // reapplies the state.
            if (mInfo.tiltSnapshootSwitch == 0 && mInfo.devWorkMode == DeviceParamInfo.MOTO_WORK_MODE) {
                mCollisionSensitivityAdjustLayout.bindView.setTableViewDisable(true,false);
            } else {
                mCollisionSensitivityAdjustLayout.bindView.setTableViewDisable(false,false);
            }
        }
        if (mSwitchPowerSave.bindView != null) {
            // Power saving is disabled while the work mode is CAR_WORK_MODE and enabled in every
            // other mode.
            mSwitchPowerSave.bindView.setTableViewDisable(mInfo.devWorkMode == DeviceParamInfo.CAR_WORK_MODE, true);
        }

        // When voltage levels are supported and no voltage index is reported, the value loop above
        // has hidden this row. It is shown again with the raw voltage: 12 gives "12V", and 0 gives
        // empty text. A tap then opens VoltageLevelFragment through case 229.
        if (mVolgate.bindView != null&&supporter.isSupportVoltageLevel() && mInfo.voltageIndex == -1) {
            mVolgate.bindView.setText(mInfo.voltage == 0 ? "" : mInfo.voltage + "V");
            mVolgate.bindView.setVisibility(View.VISIBLE);
        }
        // In the papago app mode the quick recording switch is hidden whatever its reported value.
        if (qucikVideoSwitch.bindView != null && DalterexSDK.appMode == AppMode.papago) {
            qucikVideoSwitch.bindView.setVisibility(View.GONE);
        }

        //每一个group-head 包含的item都不可见时将group-head也设置为不可见
        for (int key : uiGroupItems.keySet()) {
            // A header is shown when at least one of its rows is visible at the moment this loop
            // runs, and hidden otherwise. It is recomputed on every call, so a hidden header can
            // reappear.
            boolean isExitVisibleView = false;
            List<SettingItem> groupItems = uiGroupItems.get(key);
            for (SettingItem item : groupItems) {
                if (item.bindView != null && item.bindView.getVisibility() == View.VISIBLE) {
                    isExitVisibleView = true;
                    break;
                }
            }
            if (!isExitVisibleView) {
                //如果组内成员都不显示了，则将组名也设置为不可见
                SettingItem item = uiItemMap.get(key);
                // Hiding the group view hides its label and every row inside it together.
                item.headView.setVisibility(View.GONE);
            } else {
                uiItemMap.get(key).headView.setVisibility(View.VISIBLE);
            }
        }

        //显示特定一些值
        if (mDeviceWifiNameLayout.bindView != null) {
            // Shows the SSID after CommonUtil.getDotString with 25, and follows
            // isSupportModifyWifiName for visibility.
            mDeviceWifiNameLayout.bindView.setText(CommonUtil.getDotString(mDevice.ssid, 25));
            mDeviceWifiNameLayout.bindView.setVisibility(supporter.isSupportModifyWifiName() ? View.VISIBLE : View.GONE);
            // 这些应用模式下只显示
            if(DalterexSDK.appMode == AppMode.honourrobot || DalterexSDK.appMode == AppMode.pasens || DalterexSDK.appMode == AppMode.luzhitong){
                // In the three listed app modes the Wi-Fi name is display-only.
                mDeviceWifiNameLayout.bindView.setTableViewOnlyShow(true);
            }
        }

        if (mDeviceWifiPasswordLayout.bindView != null) {
            // The password, radar and reset rows follow only the supporter's feature checks.
            mDeviceWifiPasswordLayout.bindView.setVisibility(supporter.isSupportModifyWifiPassword() ? View.VISIBLE : View.GONE);
        }

        if (mDeviceEdogRadarLayout.bindView != null) {
            mDeviceEdogRadarLayout.bindView.setVisibility(supporter.isSupportEdogRadar() ? View.VISIBLE : View.GONE);
        }

        if (mDeviceStorageLayout.bindView != null) {
            // Visibility follows SD format support. The text below is set either way.
            mDeviceStorageLayout.bindView.setVisibility(supporter.isSupportSDCardFormat() ? View.VISIBLE : View.GONE);
            // When the card cannot be used, the row shows a status text instead of sizes: one text
            // when the card needs formatting, another for any other error.
            if (!mDevice.status.isSDCanWork()) {
                if (mDevice.status.isSDExpNeedFormat()) {
                    mDeviceStorageLayout.bindView.setText(getString(R.string.comm_lable_sdcard_exp));
                } else {
                    mDeviceStorageLayout.bindView.setText(getString(R.string.comm_lable_sdcard_error));
                }
            } else {
                // Converts bytes to GiB by dividing by 1024 three times, so 32212254720 bytes
                // becomes 30.0. The capacity comes from the device object and the free space from
                // params.
                double sdCapacity = mDevice.sdCapacity * 1.0 / 1024 / 1024 / 1024;
                double sdFree = mInfo.sdFree * 1.0 / 1024 / 1024 / 1024;
                // Both zero means no size is known, so the row shows no text.
                if (sdCapacity == 0 && sdFree == 0) {
                    mDeviceStorageLayout.bindView.setText("");
                } else {
                    // Uses a default-locale formatter with at most two decimals. For example,
                    // 29.7236 shows as 29.72, and the decimal mark follows the phone's locale.
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(2);
                    String free = "--";
                    String total = sdCapacity + "--";
                    String text = String.format(getString(R.string.comm_lable_sdcard_space_all), free, total);
                    // The three branches cover every remaining case. Both positive shows both
                    // sizes. A capacity of zero or less shows free space with "--" as the total. A
                    // free space of zero or less shows "--" with the total.
                    if (sdCapacity > 0 && sdFree > 0) {
                        free = nf.format(sdFree) + "GB";
                        total = (nf.format(sdCapacity) + "GB");
                        text = String.format(getString(R.string.comm_lable_sdcard_space_all), free, total);
                    } else if (sdCapacity <= 0) {
                        free = nf.format(sdFree) + "GB";
                        total = "--";
                        text = String.format(getString(R.string.comm_lable_sdcard_space_all), free, total);
                    } else if (sdFree <= 0) {
                        free = "--";
                        total = nf.format(sdCapacity) + "GB";
                        text = String.format(getString(R.string.comm_lable_sdcard_space_all), free, total);
                    }
                    mDeviceStorageLayout.bindView.setText(text);
                }
            }
        }
        // Shown only when the version is supported and the version text is non-empty, and always
        // display-only. Tapping it through key 8002 copies the full text.
        if (mDeviceVersion.bindView != null) {
            //如果version值为null 不显示这个设置路线
            mDeviceVersion.bindView.setVisibility(supporter.isSupportDevVersion() && !StringUtils.isEmpty(mDevice.version) ? View.VISIBLE : View.GONE);
            mDeviceVersion.bindView.setTableViewOnlyShow(true);
            if (!StringUtils.isEmpty(mDevice.version)) {
                // A version of up to 25 characters is shown as the value. A longer one goes into
                // the hint instead.
                if (mDevice.version.length() <= 25) {
                    mDeviceVersion.bindView.setText(mDevice.version);
                } else {
                    mDeviceVersion.bindView.setHint(mDevice.version);
                }
            }
        }
        if (mDeviceResetLayout.bindView != null) {
            // The reset row's visibility follows isSupportReset alone.
            mDeviceResetLayout.bindView.setVisibility(supporter.isSupportReset() ? View.VISIBLE : View.GONE);
        }

        //特殊值处理
        //扬声器是否支持调节
        int seekbarMax = 100;
        // The seekbar range is (options - 1) * 10. With 6 options the max is 50, and a current
        // index of 3 sets progress 30. With no option list the max stays at 100.
        if (mSpeakerVolume.bindView != null) {
            if (mInfo.voiceSpeakerOptions != null) {
                seekbarMax = (mInfo.voiceSpeakerOptions.length - 1)*seekbarOptionScale;
            }
            mSpeakerVolume.bindView.seekBar.setMax(seekbarMax);
            mSpeakerVolume.bindView.seekBar.setProgress(mInfo.voiceSpeaker*seekbarOptionScale);
        }
        //视频录像曝光
        if (ctvVideExposureItems.bindView != null) {
            // Same scaling for video exposure, with movieExposure as the current index.
            if (mInfo.movieExposureOptions != null) {
                seekbarMax = (mInfo.movieExposureOptions.length - 1)*seekbarOptionScale;
            }
            ctvVideExposureItems.bindView.seekBar.setMax(seekbarMax);
            ctvVideExposureItems.bindView.seekBar.setProgress(mInfo.movieExposure*seekbarOptionScale);
        }
    }

    /**
     * Value shown for the parking mode row. -1 stays -1 and hides the row. In the papago app mode
     * on a HISILICON device, a powerSupplyMode of 0 forces 0, the first label, whatever the stored
     * mode. Otherwise the stored mode is returned.
     */
    private int loadParkMode() {
        if(mInfo.parkMode == -1){
            return -1;
        }

        if (DalterexSDK.appMode == AppMode.papago && mDevice.devApiType == Terminal.DEV_API_TYPE_HISILICON) { //熄火时停车模式显示为未启动
            if (mInfo.powerSupplyMode == 0) { //熄火
                return 0; //未启动
            } else {
                return mInfo.parkMode;
            }
        }
        return mInfo.parkMode;
    }

    /**
     * Value for the parking sensitivity row, or -1 to hide it. Outside the papago app mode it is
     * always the stored value.
     */
    private int loadParkingSensor() {
        if(mInfo.parkingSensor == -1 ){
            return -1;
        }

        if (DalterexSDK.appMode == AppMode.papago) {
            // MSTAR devices hide the row while parkProtect is 0.
            if (mDevice.devApiType == Terminal.DEV_API_TYPE_MSTAR) {
                if (mInfo.parkProtect == 0) {
                    return -1;
                }
            } else if (mDevice.devApiType == Terminal.DEV_API_TYPE_HISILICON) {
                // HISILICON devices with no model name show the stored value. With a model, they
                // show it only when powerSupplyMode and parkMode are both 1, and hide it in every
                // other case.
                if (StringUtils.isEmpty(mDevice.getModel())) {
                    return mInfo.parkingSensor;
                }
                if (mInfo.powerSupplyMode == 1 && mInfo.parkMode == 1) {
                    return mInfo.parkingSensor;
                }
                return -1;
            } else {
                // Other API types show the stored value.
                return mInfo.parkingSensor;
            }
        }

        return mInfo.parkingSensor;
    }

    /**
     * Value for the quick recording interval row, or -1 to hide it. Only the papago app mode with
     * a non-empty model applies extra rules; every other case returns the stored value.
     */
    private int loadTimelapseRecDuration() {
        if (DalterexSDK.appMode == AppMode.papago ) {
            String model = mDevice.getModel();
            if (!StringUtils.isEmpty(model)) {

                //如果是P100PRO/S100pro 那将停车模式名称改成"停车录制模式"
                if(model.equalsIgnoreCase("P100PRO") || model.equalsIgnoreCase("S100pro")){
                    // This side effect runs on every updateViews call, renaming the parking mode
                    // row for the two named models. It relies on mParkingMode having a view. The
                    // layout used outside the mufuvideo and gomotoplus modes always includes key
                    // 221, so the view exists in papago mode.
                    mParkingMode.bindView.setName(getString(R.string.setting_table_name_parking_rec_mode));
                }
                // Model P5 hides the row when powerSupplyMode is 0 or parkMode is 0 or 1.
                if (model.equalsIgnoreCase("P5")) {
                    if (mInfo.powerSupplyMode == 0 || mInfo.parkMode ==0 || mInfo.parkMode ==1) {
                        return -1;
                    }
                }
                else if (mInfo.powerSupplyMode == 0 || mInfo.parkMode ==0) {
                    return -1;
                }
            }
        }
        return mInfo.timelapseRecDuration;
    }

    /**
     * Shows a bottom list of options with selectIndex as the current choice, and turns the chosen
     * position into a command. The position is the option's place in the array, so picking the
     * third label sends param 2.
     */
    private void showSelectDialog(final int actionCode, final int selectIndex, String... options) {
        new BottomSettingSelectDialog(this,new BottomSettingSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(BottomSettingSelectDialog d, List data, int position) {
                d.dismiss();
                // On devices matched by WeiMiUtils.isV70P or isSP32, a resolution change (201)
                // first goes through a confirmation warning about restart and reconnection.
                // doConfirmAction then sends it with the chosen position.
                if (actionCode == 201 && (WeiMiUtils.isV70P(mDevice)|| WeiMiUtils.isSP32(mDevice))) {//这些机型设置录像分辨率需要重启后重连，并且提示
                    doConfirmAction(actionCode, getString(R.string.tips_restart_device_reconnect), position);
                }else{
                    modifyDeviceParam(actionCode, position);
                }
            }
        },selectIndex,options).show();
    }

    /**
     * Handles the actions that need confirmation: 101 format, 102 factory reset, 221 parking mode
     * and 103 tilt correction. Any other code does nothing.
     */
    private void showConfirmDialog(int actionCode) {
        if (actionCode == 101) {
            /** 有多个sd卡时，先选择sd卡，然后再确认 */
            if(mDevice.params.hasMutilStorage()){
                // With more than one card, the user picks a card first. That choice runs as action
                // 227 through modifyDeviceParam, whose success path reopens the format
                // confirmation for the chosen card. -1 is passed as selectIndex.
                showSelectDialog(227,-1, mDevice.params.sdcardLabels);
                return;
            }
            // With a single card, the warning gets an empty card name and the format call gets 1
            // as its card parameter.
            String warnning = String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), "");
            doConfirmAction(actionCode, warnning, 1);
        } else if (actionCode == 102) {
            doConfirmAction(actionCode, getString(R.string.reset_system_cfg_confirm), -1);
        } else if (actionCode == 221) {
            doConfirmAction(actionCode, getString(R.string.setting_table_name_parking_mode_warn), -1);
        }else if (actionCode == 103) {
            doConfirmAction(actionCode, getString(R.string.setting_table_name_tilt_correct_promp), -1);
        }
    }

    /**
     * Shows a two-button choice dialog. Only the confirm button gets an action here: it closes the
     * dialog and runs the step for actionCode with param. 101 formats card param, 102 resets, 221
     * shows the parking mode list, 103 runs tilt correction, and 201 sends the resolution at
     * position param. Any other code only closes the dialog.
     */
    private void doConfirmAction(final int actionCode, String warnning, final int param) {
        final DefaultDialog dialog = DialogUitls.createChoiceDlg(this, warnning, "showConfirmDialog");
        dialog.setFirstBtnText(getString(R.string.comm_btn_cancel));
        dialog.setSecondBtnText(getString(R.string.comm_btn_confirm));
        dialog.setSecondBtnTextClickListener(v -> {
            dialog.dismiss();
            if (actionCode == 101) {
                gotoFormatSdcard(param);
            } else if (actionCode == 102) {
                gotoResetConfig();
            } else if (actionCode == 221) {
                showSelectDialog(221, mInfo.parkMode, mInfo.parkModeLabels);
            }else if (actionCode == 103) {
                gotoTiltDetection();
            }else if (actionCode == 201) {
                modifyDeviceParam(actionCode,param);
            }
        });
        dialog.show();
    }

    /**
     * Formats the card given by param on a background task while a waiting dialog shows. The
     * dialog is stored in the dialog field so doPost can dismiss it.
     */
    private void gotoFormatSdcard(final int param) {
        dialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_wait_simple), true);
        dialog.show(20);
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object params) {
                // Returns the command's faultNo, so 0 means the format succeeded.
                return cmdSender.setDeviceSdcardFormat(mDevice,param).faultNo;
            }

            @Override
            protected void doPost(Integer status) {
                // Skips all view work when the activity is finishing or destroyed.
                if (!isFinishing() &&
                        !isDestroyed()) {
                    if (status == 0) {
                        // On success the list is redrawn, so the storage row picks up the current
                        // free space.
                        updateViews();
                    }
                    dialog.dismiss();
                    // Any non-zero status shows the failure toast.
                    toastShort(status != 0 ? R.string.storage_msg_dev_sdcard_format_fail : R.string.storage_msg_dev_sdcard_format_success);
                }
            }
        }.start();
    }

    /**
     * Restores factory settings on a background task behind a loading dialog.
     */
    private void gotoResetConfig() {
        final WaitingDialog progressDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading_simple), true);
        progressDialog.show();
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object params) {
                int errNo = cameraService.deviceRouter.restoreFactorySettings(mDevice).faultNo;
                // After a successful reset, the task waits four seconds before returning. The
                // follow-up disconnect or reload in doPost therefore starts only after that pause.
                if (errNo == 0) {
                    TimeUtils.sleep(TimeUtils.SECOND*4);
                }
                return errNo;
            }

            @Override
            protected void doPost(Integer rtn) {
                progressDialog.dismiss();
                if (rtn == 0) {
                    toastShort(R.string.reset_system_cfg_success);
                    // For the JIELI, MSTAR and HUIYING API types the device connection is closed.
                    // For other types the settings are reloaded with a new QueryDeviceParamTask,
                    // which redraws the list.
                    if(mDevice.devApiType == Terminal.DEV_API_TYPE_JIELI || mDevice.devApiType == Terminal.DEV_API_TYPE_MSTAR || mDevice.devApiType == Terminal.DEV_API_TYPE_HUIYING){
                        //重启设备，会断开网络连接
                        cameraService.deviceDisconnect(mDevice);
                    }else{
                        new QueryDeviceParamTask(CameraSettingActivity.this).start();
                    }
                } else {
                    // Only 0 and 4120 are reported to the user as success; any other code shows
                    // the failure toast.
                    if (rtn == 4120) { //设备重启时返回此错误码，按重置成功处理并断开连接
                        toastShort(R.string.reset_system_cfg_success);
                        cameraService.deviceDisconnect(mDevice);
                    } else {
                        toastShort(R.string.reset_system_cfg_failed);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs tilt correction on a background task. doPost shows the result toast and closes the
     * loading dialog without redrawing the list.
     */
    private void gotoTiltDetection() {
        final WaitingDialog progressDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading_simple), true);
        progressDialog.show();
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object params) {
                return cameraService.cmdSender.setTiltDetectionCorrect(mDevice).faultNo;
            }

            @Override
            protected void doPost(Integer rtn) {
                toastShort(rtn != 0 ? R.string.setting_table_name_tilt_correct_failed : R.string.setting_table_name_tilt_correct_success);
                progressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Form used by the switch rows. param -1 means no value, and each switch case reads the row's
     * checked state instead.
     */
    private void modifyDeviceParam(int action){
        modifyDeviceParam(action,-1);
    }

    /**
     * Sends one setting command on a background task and redraws the list once the result arrives.
     */
    private void modifyDeviceParam(final int action, final int param) {
        // Only values below -1 are dropped. -1 is the no-value marker for switches, and the
        // positions coming from the selection lists are 0 or more.
        if(param < -1){
            return;
        }

        // The action is passed as the task parameter and copied to curAction in doBackground, so
        // doPost knows which command ran.
        new VTask<Integer, Integer>(action) {
            int curAction = -1;
            @Override
            protected Integer doBackground(Integer params) {
                curAction = params;
                // Keeps -1 as the status for any path that leaves it unchanged.
                int result = -1;
                // Switch keys send the row's current checked state, read from uiItemMap. Value
                // keys send param, the chosen position. Keys with no case go to
                // setNormalItemAction with param; from tableRowListener that covers 232 to 237 and
                // 239 to 242.
                switch (params) {
                    case 4://录音开关
                        // uiItemMap.get needs the key in the current layout. Switch commands start
                        // only from rows that exist in it, because the tag comes from the tapped
                        // row.
                        result = cmdSender.setVoiceMicrophoneSetting(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 5://宽动态
                        result = cmdSender.setVideoWideDynamic(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 6://移动侦测
                        result = cmdSender.setVideoMotionCheck(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 7://自动录像
                        result = cmdSender.setVideoAutoRecord(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 9://快速录影
                        // Quick recording is refused without sending anything while
                        // powerSupplyMode is 0. The value -2 tells doPost to show the specific
                        // message.
                        if (mDevice.params.powerSupplyMode == 0) {
                            return -2;
                        }
                        result = cmdSender.setTimelapseRecMode(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 10://视频水印
                        result = cmdSender.setVideoWatermark(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 11://水平镜像
                        result = cmdSender.setVideoHorMirror(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 12://垂直镜像
                        result = cmdSender.setVideoVerFlip(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 13://全景镜像
                        result = cmdSender.setVideoAllMirror(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 14://视频编码
                        result = cmdSender.setVideoEncode(mDevice, param).faultNo;
                        break;
                    case 15://触摸音
                        result = cmdSender.setVTone(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 16://重力抓拍
                        result = cmdSender.setTiltSnapshoot(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 17://省电模式
                        result = cmdSender.setPowerSave(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 18://视频速度OSD
                        result = cmdSender.setRecOsdSpeed(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 19://停车监控【总开关】
                        result = cmdSender.setParkProtect(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 20://防碰撞开关
                        result = cmdSender.setAntiProtect(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 21://开机音
                        result = cmdSender.setStartUpVoice(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 22://关机音
                        result = cmdSender.setPowerOffVoice(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 23://GPS 就绪声
                        // Several switches share setNormalSwitchAction, which receives the key
                        // itself to tell them apart.
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 24://获取手机通话上报
                        result = cmdSender.setSnapshotAssociateVideo(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 25://车道偏离报警设置
                        result = cmdSender.setLDWS(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 26://车辆迫近设置
                        result = cmdSender.setFCWS(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 27://GSNAP 手势抓拍声
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 28://GSNAP 重力抓拍声
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 29://GSNAP 手机抓拍声
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 30://GSNAP 监控触发声
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 31://情绪音
                        result = cmdSender.setEmotionTip(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 32://测速提示音
                        result = cmdSender.setEDogVoice(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 33://扬声器
                        result = cmdSender.setVoiceSpeakerSwitch(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 34://语音控制
                        result = cmdSender.setVoiceCtrlSwitch(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 35://ADAS总开关
                        result = cmdSender.setAdas(mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 36://GPS同步日期
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 37://疲劳监测开关
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 38:
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 39:
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 40:
                        result = cmdSender.setRearMirror(mDevice,uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 41:
                        result = cmdSender.setHeadLightAlert(mDevice,uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 42:
                        result = cmdSender.setFormattingAlert(mDevice,uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 43:

                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 44://速度快照
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 45://降噪
                    // Keys 45, 46 and 47 fall through to the same shared call.
                    case 46:
                    case 47://gsp播放声
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 429://紧急录像
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    case 201://视频分辨率
                        result = cmdSender.setVideoQuality(mDevice, param).faultNo;
                        break;
                    case 202://重力感应灵敏度
                        result = cmdSender.setSnapshotSensor(mDevice, param).faultNo;
                        break;
                    case 203://停车监控灵敏度
                        result = cmdSender.setParkingSensorLevel(mDevice, param).faultNo;
                        break;
                    case 204://快照画质
                        result = cmdSender.setSnapshotImageQuality(mDevice, param).faultNo;
                        break;
                    case 205://录像文件时长
                        result = cmdSender.setVideoRecordFileDuration(mDevice, param).faultNo;
                        break;
                    case 207://快速录影间隔
                        result = cmdSender.setTimelapseRecDuration(mDevice, param).faultNo;
                        break;
                    case 208:
                        result = cmdSender.setAntiFlicker(mDevice, param).faultNo;
                        break;
                    case 209:
                        result = cmdSender.setVoiceSpeakerLevel(mDevice, param).faultNo;
                        break;
                    case 210:
                        result = cmdSender.setMovieExposure(mDevice, param).faultNo;
                        break;
                    case 211:
                        result = cmdSender.setTimelapseRecFrameRate(mDevice, param).faultNo;
                        break;
                    case 213:
                        result = cmdSender.setFormatType(mDevice, param).faultNo;
                        break;
                    case 214:
                        result = cmdSender.setDevWorkMode(mDevice, param).faultNo;
                        break;
                    case 215:
                        result = cmdSender.setMicRecordSentivity(mDevice, param).faultNo;
                        break;
                    case 216:
                        result = cmdSender.setScreenLight(mDevice, param).faultNo;
                        break;
                    case 217:
                        result = cmdSender.setIntoScreenSaverDuration(mDevice, param).faultNo;
                        break;
                    case 218:
                        result = cmdSender.setAutoPowerOffDuration(mDevice, param).faultNo;
                        break;
                    case 219:
                        result = cmdSender.setTvMode(mDevice, param).faultNo;
                        break;
                    case 220:
                        result = cmdSender.setSnapshotImageRes(mDevice, param).faultNo;
                        break;
                    case 221:
                        result = cmdSender.setParkingModel(mDevice, param).faultNo;
                        break;
                    case 222:
                        result = cmdSender.setVideoWaterOsdItem(mDevice, param).faultNo;
                        break;
                    case 223:
                        result = cmdSender.setSnapshotGesture(mDevice, param).faultNo;
                        break;
                    case 224:
                        result = cmdSender.setUnitSpeed(mDevice, param).faultNo;
                        break;
                    case 225:
                        result = cmdSender.setFormatTimeDuration(mDevice, param).faultNo;
                        break;
                    case 226:
                        result = cmdSender.setDevTheme(mDevice, param).faultNo;
                        break;
                    // Only the M9 model with the matching brand string sends a card selection.
                    // Every other device reports 0 at once, so the format confirmation still
                    // follows in doPost.
                    case 227: //选择要处理的sd卡
                        // M9需要先选定sd卡，其余设备直接进入格式化确认
                        if("M9".equalsIgnoreCase(mDevice.model) && "FISANG".equalsIgnoreCase(mDevice.brand)){
                            result = cmdSender.setSelectSdCard(mDevice, param).faultNo;
                        } else {
                            result = 0;
                        }
                        break;
                    case 228:
                        result = cmdSender.setAdasItem(mDevice,param).faultNo;
                        break;
                    case 229:
                        result = cmdSender.setParkingVoltageLevelSaving(mDevice,param).faultNo;
                        break;
                    case 230:
                        result = cmdSender.setDevLanguage(mDevice,param).faultNo;
                        break;
                    case 231:
                        result = cmdSender.setDrivingFatigueDuration(mDevice,param).faultNo;
                        break;
                    case 238:
                        result = cmdSender.setDevTimeZone(mDevice,param).faultNo;
                        break;
                    case 310: //设备指示灯
                        result = cmdSender.setHostLed(mDevice,param).faultNo;
                        break;
                    case 430: //时间戳
                        result = cmdSender.setNormalSwitchAction(params, mDevice, uiItemMap.get(params).bindView.isChecked()).faultNo;
                        break;
                    default:
                        // Codes with no case are sent here with param.
                        result = cmdSender.setNormalItemAction(params, mDevice, param).faultNo;
                }
                return result;
            }

            @Override
            protected void doPost(Integer status) {
                // A 201 failure shows an "unsupported" message. Key 9 refused with -2 shows its
                // own message. Every other failure shows the generic save-failed message.
                if (status != 0) {
                    boolean isUnsupport = false;
                    //设备可能不支持，处理视频分辨率失败时需提示用户
                    if (curAction == 201){
                        isUnsupport = true;
                    }
                    if (curAction == 9 && status==-2){
                        //设备休眠时不能设置快速录像
                        toastShort(R.string.setting_table_name_qucikvideo_err);
                    }else{
                        toastShort(isUnsupport?R.string.comm_dev_unsupport:R.string.comm_msg_save_failed);
                    }
                }else{
                    // After a card is chosen (227), param is its position in sdcardList. That
                    // card's index text is parsed to an int and becomes the format parameter. For
                    // example, position 1 whose index text is "2" leads to formatting card 2.
                    if(curAction == 227){
                        DeviceSdCard sd = mDevice.params.sdcardList.get(param);
                        doConfirmAction(101,String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), sd.name), Integer.parseInt(sd.index));
                    }
                }
                // The list is redrawn whether the command succeeded or failed, unless the activity
                // is finishing.
                if (isFinishing()) {
                    return;
                }
                updateViews();
            }
        }.start();
    }

    /**
     * Handles taps on text rows and on seekbar rows in tap mode, using the Integer tag as the
     * action. Value keys open a selection list with the current value and its labels. Keys 101,
     * 102 and 103 need confirmation. 8000, 8001, 301 and, in one case, 229 open fragments, and
     * 8002 copies the version. Any unlisted tag does nothing.
     */
    private final View.OnClickListener tableRowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int action = (Integer) v.getTag();
            switch (action) {
                case 8000: //WIFI名称
                    // Both Wi-Fi rows use SettingDeviceAccountFragment, told apart by the string
                    // passed to init. Each also changes the action bar title.
                    mCurFragment = new SettingDeviceAccountFragment().init(CameraSettingActivity.this, cameraService, mDevice, "setting_username");
                    switchFragment(mCurFragment);
                    updateActionBarTitle(getString(R.string.device_setting_wifi_name));
                    break;
                case 8001: //WIFI密码
                    mCurFragment = new SettingDeviceAccountFragment().init(CameraSettingActivity.this, cameraService, mDevice, "setting_password");
                    switchFragment(mCurFragment);
                    updateActionBarTitle(getString(R.string.device_setting_wifi_password));
                    break;
                case 8002: {
                    // Copies the full version, which may be longer than the text the row shows.
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text", mDevice.version);
                    cm.setPrimaryClip(clipData);
                    toastShort(getString(R.string.comm_msg_copy_success));
                    break;
                }
                case 301: //测速录像
                    // The radar fragment gets the same supporter and command sender this screen
                    // uses.
                    mCurFragment = new SettingEdogRadarFragment().init(CameraSettingActivity.this, cameraService, mDevice, supporter, cmdSender);
                    switchFragment(mCurFragment);
                    updateActionBarTitle(getString(R.string.setting_table_name_edog_radar));
                    break;
                case 201://视频分辨率
                    // The selection list needs a list position, not the device index. With options
                    // at indexes 2, 4 and 6 and a current index of 4, curIndex ends at 1.
                    String[] resolutions = mInfo.videoGraphicQCLabels;
                    int curIndex = 0;
                    for (DeviceParamInfo.RecordResolutionInfo resolutionInfo : mInfo.videoGraphicQCOptions) {
                        if (resolutionInfo.index == mInfo.videoGraphicQC.index) {
                            break;
                        }
                        curIndex++;
                    }
                    showSelectDialog(201, curIndex, resolutions);
                    break;
                case 202://重力感应灵敏度
                    // For the remaining value keys, the current value doubles as the list
                    // position, and the selected position is sent back unchanged as param.
                    showSelectDialog(202, mInfo.gSensor, mInfo.gSensorLabels);
                    break;
                case 203://停车监控灵敏度
                    showSelectDialog(203, mInfo.parkingSensor, mInfo.parkingSensorLabels);
                    break;
                case 204://快照画质
                    showSelectDialog(204, mInfo.captureQuality, mInfo.captureQualityLabels);
                    break;
                case 205://录像文件时长
                    showSelectDialog(205, mInfo.recordFileDuration, mInfo.recordFileDurationLabels);
                    break;
                case 207://快速录影间隔
                    showSelectDialog(207, mInfo.timelapseRecDuration, mInfo.timelapseRecDurationLabels);
                    break;
                case 208://抗频闪(反闪烁)
                    showSelectDialog(208, mInfo.antiFlicker, mInfo.antiFlickerLabels);
                    break;
                case 209://扬声器音量
                    showSelectDialog(209, mInfo.voiceSpeaker, mInfo.voiceSpeakerLabels);
                    break;
                case 210://视频录像曝光
                    showSelectDialog(210, mInfo.movieExposure, mInfo.movieExposureLabels);
                    break;
                case 211://快速录影帧率
                    showSelectDialog(211, mInfo.timelapseRecFrameRate, mInfo.timelapseRecFrameRateLabels);
                    break;
                case 14://视频编码
                    showSelectDialog(14, mInfo.videoEncode, mInfo.videoEncodeLabels);
                    break;
                case 310://小红灯
                    showSelectDialog(310, mInfo.hostLed, mInfo.hostLedLabels);
                    break;
                case 213: //格式化类型
                    showSelectDialog(213, mInfo.formateType, mInfo.formateTypeLabels);
                    break;
                case 214: //工作模式
                    showSelectDialog(214, mInfo.devWorkMode, mInfo.devWorkModeLabels);
                    break;
                case 215: //麦克风灵敏度
                    showSelectDialog(215, mInfo.micSensitivity, mInfo.micSensitivityLabels);
                    break;
                case 216://屏幕熄灭时间
                    showSelectDialog(216, mInfo.screenDormant, mInfo.screenDormantLabels);
                    break;
                case 217://进入屏保时间
                    showSelectDialog(217, mInfo.autoScreenSaverDuration, mInfo.autoScreenSaverDurationLabels);
                    break;
                case 218://自动关机时长
                    showSelectDialog(218, mInfo.autoPowerOffDuration, mInfo.autoPowerOffDurationLabels);
                    break;
                case 219://电视模式设置
                    showSelectDialog(219, mInfo.displayMode, mInfo.displayModeLabels);
                    break;
                case 220://抓拍分辨率
                    showSelectDialog(220, mInfo.captureResolution, mInfo.captureResolutionLabels);
                    break;
                case 221://停车录像模式
                    // While powerSupplyMode is 0, the parking mode list is not opened. The quick
                    // recording error message shows instead, matching the refusal for key 9.
                    if (mDevice.params.powerSupplyMode == 0) {
                        toastShort(R.string.setting_table_name_qucikvideo_err);
                    } else {
                        showSelectDialog(221, mInfo.parkMode, mInfo.parkModeLabels);
                    }
                    break;
                case 222://视频水印
                    showSelectDialog(222, mInfo.videoOsdItem, mInfo.videoOsdItemLabels);
                    break;
                case 223://手势灵敏度
                    showSelectDialog(223, mInfo.gestureSensor, mInfo.gestureSensorLabels);
                    break;
                case 224://单位速度
                    showSelectDialog(224, mInfo.speedUnit, mInfo.speedUnitLabels);
                    break;
                case 225://格式化时长
                    showSelectDialog(225, mInfo.formateTimeDuration, mInfo.formateTimeDurationLabels);
                    break;
                case 226://主题设置
                    showSelectDialog(226, mInfo.theme, mInfo.themeLabels);
                    break;
                case 228:
                    showSelectDialog(228,mInfo.adasItem,mInfo.adasItemLabels);
                    break;
                case 229: //电源电压
                    // With voltage levels supported and no voltage index, the row shows a raw
                    // voltage, so a fragment is used. Otherwise the voltage labels are offered as
                    // a list.
                    if(supporter.isSupportVoltageLevel()&&mInfo.voltageIndex == -1){
                        mCurFragment = new VoltageLevelFragment().init(CameraSettingActivity.this, cameraService, mDevice);
                        switchFragment(mCurFragment);
                        updateActionBarTitle(getString(R.string.setting_table_name_voltage));
                    }else{
                        showSelectDialog(229, mInfo.voltageIndex, mInfo.voltageLabels);
                    }
                    break;
                case 230: //语言
                    showSelectDialog(230, mInfo.language, mInfo.languageLabels);
                    break;
                case 231: //疲劳驾驶提醒
                    showSelectDialog(231, mInfo.drivingFatigueDuration, mInfo.drivingFatigueDurationLabels);
                    break;
                case 232: //曝光值
                    showSelectDialog(232, mInfo.captureExposure, mInfo.captureExposureLabels);
                    break;
                case 233: //锐度
                    showSelectDialog(233, mInfo.captureSharpness, mInfo.captureSharpnessLabels);
                    break;
                case 234: //ISO
                    showSelectDialog(234, mInfo.captureISO, mInfo.captureISOLabels);
                    break;
                case 235://osd水印样式
                    showSelectDialog(235, mInfo.captureOSDItem, mInfo.captureOSDItemLabels);
                    break;
                case 236://白平衡
                    showSelectDialog(236, mInfo.captureWhiteBalance, mInfo.captureWhiteBalanceLabels);
                    break;
                case 237:  //移动侦测
                    showSelectDialog(237,mInfo.motionDetect,mInfo.motionDetectLabels);
                    break;
                case 238: //时区
                    showSelectDialog(238,mInfo.timeZone,mInfo.timeZoneLabels);
                    break;
                case 239: //自动关闭wifi
                    showSelectDialog(239,mInfo.autoCloseWifi,mInfo.autoCloseWifiLabels);
                    break;
                case 240: //前置默认曝光补偿模式
                    showSelectDialog(240,mInfo.movieExposureFront,mInfo.movieExposureFrontLabels);
                    break;
                case 241: //后置默认曝光补偿模式
                    showSelectDialog(241,mInfo.movieExposureRear,mInfo.movieExposureRearLabels);
                    break;
                case 242: //停车警报
                    showSelectDialog(242,mInfo.parkingWarn,mInfo.parkingWarnLabels);
                    break;
                case 101://格式化设备
                case 102://恢复出厂设置
                case 103://三轴校正
                    // All three go through a confirmation first; see showConfirmDialog.
                    showConfirmDialog(action);
                    break;
            }
        }
    };

    /**
     * Switch rows send their command at once, with no dialog. modifyDeviceParam reads the new
     * state from the row itself.
     */
    private final View.OnClickListener tableSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int action = (Integer) v.getTag();
            modifyDeviceParam(action);
        }
    };

    private void switchFragment(AbsFragment fragment) {
        switchFragment(fragment, null);
    }

    /**
     * Replaces the fragment in the container and records the change on the back stack, so doBack
     * can pop it. commitAllowingStateLoss commits even after the activity state was saved.
     */
    private void switchFragment(AbsFragment fragment, String fragTag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(mFragmentContainer.getId(), fragment, fragTag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        // Only the first fragment plays the open animations, showing the container and hiding the
        // list. Later fragments replace each other inside the visible container.
        if (mFragmentContainer.getVisibility() != View.VISIBLE) {
            mFragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnter()));
            mFragmentContainer.setVisibility(View.VISIBLE);
            mScrollView.setAnimation(AnimationUtils.loadAnimation(this, getOpenExit()));
            mScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * The action bar back button, the system back key and a finishing fragment all reach doBack
     * with isRoot false.
     */
    @Override
    public void backAction() {
        doBack(false);
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    /**
     * With a fragment shown, doBack first redraws the list. Then the fragment may consume the
     * press; otherwise one entry is popped, or, at the last entry, the list returns. With no
     * fragment shown, or after any exception, the screen leaves through doFinish.
     */
    private void doBack(boolean isRoot) {
        try {
            if (mFragmentContainer.getVisibility() == View.VISIBLE) {
                // Redrawn first, so changes made inside the fragment are already visible when it
                // closes.
                updateViews();
                FragmentManager fm = getSupportFragmentManager();
                int backEntries = fm.getBackStackEntryCount();
                if (mCurFragment != null && !isRoot) {
                    // A fragment that returns true keeps the press, and nothing else happens here.
                    boolean handle = mCurFragment.onBackPressed();
                    if (handle) {
                        return;
                    }
                }
                if (backEntries > 1) {
                    // With more than one entry, back returns to the previous fragment and the
                    // container stays visible.
                    fm.popBackStack();
                } else {
                    // At the last entry, the list slides back in and FragmentCloseExitAnimListener
                    // gets the manager and container. This branch does not pop the entry itself.
                    mCurFragment = null;
                    mScrollView.setAnimation(AnimationUtils.loadAnimation(this, getCloseEnter()));
                    mScrollView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, getCloseExit());
                    animation.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm, mFragmentContainer));
                    mFragmentContainer.setAnimation(animation);
                    updateActionBarTitle(getString(R.string.setting_table_title_camera));
                    // A screen opened straight into the password fragment or the format flow
                    // closes together with it instead of showing the list.
                    if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false) || getIntent().getBooleanExtra(KEY_DEVICE_STORAGE,false)) {
                        doFinish();
                    }
                }
            } else {
                doFinish();
            }
        } catch (Exception e) {
            // Any failure while going back is logged and still leaves the screen.
            VLog.e(TAG, e);
            doFinish();
        }
    }


    private void updateActionBarTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * A fragment that finishes itself goes through the same back path as a user's back press.
     */
    @Override
    public void onFragmentFinish(BaseFragment fragment) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Paired with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. A disconnect closes the screen with finish, without the
     * intoSettingUi(device, false) call that doFinish makes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        if (msg.msgId == CameraEBusMsg.DEVICE_DISCONNECTED) {
            finish();
        }
    }


    /**
     * Leaves the device's setting UI on a background runnable, the counterpart of
     * intoSettingUi(device, true) in QueryDeviceParamTask. The activity finishes without waiting
     * for it.
     */
    private void doFinish() {
        new VRunnable("logout_setting_ui") {
            @Override
            public void vrun() {
                cameraService.deviceRouter.intoSettingUi(mDevice, false);
            }
        }.start();
        finish();
    }

    /**
     * Creates every possible header and row, then puts into uiItemMap, in display order, only
     * those for the current app mode and device model. Each row belongs to the last header put
     * before it. switchViews and itemViews are filled from all items, placed or not, because
     * updateViews skips items without a view.
     */
    public void initViewData() {
        // Header keys 9000 to 9004 serve only as map keys and uiGroupItems keys; headers get no
        // tag and no listener.
        SettingItem mGroupFile = new SettingItem(9000, SettingItem.SETTING_GROUP, getString(R.string.select_file_video_title));
        SettingItem mGroupPic = new SettingItem(9001, SettingItem.SETTING_GROUP, getString(R.string.select_file_image_title));
        SettingItem mGroupAdvanced = new SettingItem(9002, SettingItem.SETTING_GROUP, getString(R.string.setting_table_name_advance_title));
        SettingItem mGroupPark = new SettingItem(9003, SettingItem.SETTING_GROUP, getString(R.string.setting_table_name_park_protect_title));
        SettingItem mGroupUniversal = new SettingItem(9004, SettingItem.SETTING_GROUP, getString(R.string.mine_setting_head_universal));
        //item
        SettingItem mSwitchSynDate = new SettingItem(43, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_phone_sync_date),null);
        // Switch items: their keys are the codes handled in the switch part of modifyDeviceParam.
        SettingItem mSwitchSpeedSnapshot = new SettingItem(44, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_speed_snapshot),null);
        SettingItem mSwitchMicrophne = new SettingItem(4, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_microphone), null);
        SettingItem mSwitchSpeaker = new SettingItem(33, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_speaker), null);
        SettingItem mSwitchVoiceCtrl = new SettingItem(34, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_voice_ctrl), null);
        mWideDynamic = new SettingItem(5, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_wide_dynamic), null);
        SettingItem mSwitchAntiProtect = new SettingItem(20, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_anti_protect), null);
        SettingItem mSwitchAutoRecord = new SettingItem(7, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_auto_record), null);
        SettingItem mSwitchGPSSync = new SettingItem(36, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_gps_synctime), null);
        SettingItem mItemVideoWatermark = new SettingItem(10, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_videowater), null);
        SettingItem mItemVideoSpeed = new SettingItem(18, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_speed_videowater), null);
        SettingItem mItemVideoAllMirror = new SettingItem(13, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_all_mirror), getString(R.string.setting_table_name_all_mirror_detail));
        SettingItem mItemVideoHorizontalMirror = new SettingItem(11, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_hor_mirror), null);
        SettingItem mItemVideoVerticalMirror = new SettingItem(12, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_ver_flip), null);
        SettingItem mItemEmotionTip = new SettingItem(31, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_emotiontip), null);
        SettingItem mItemEdog = new SettingItem(32, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_edog_voice), null);
        SettingItem mItemGPSReadyVoice = new SettingItem(23, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_gpsready_voice), null);
        SettingItem mItemGPSPlayVoice = new SettingItem(47, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_gps_play_voice), null);
        SettingItem itemGsnapVoiceGesture = new SettingItem(27, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_gesture_snap_voice), null);
        SettingItem itemGsnapVoiceGsensor = new SettingItem(28, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_gsensor_snap_voice), null);
        SettingItem itemGsnapVoicePhone = new SettingItem(29, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_phone_snap_voice), null);
        SettingItem itemGsnapVoiceMonitor = new SettingItem(30, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_monitor_voice), null);

        SettingItem mItemRearMirror = new SettingItem(40, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_rear_mirror), null);
        SettingItem mSwitchMotionDetection = new SettingItem(6, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_motion_check), null);
        mSwitchPowerSave = new SettingItem(17, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_savepower), null);
        SettingItem mSwitchG = new SettingItem(16, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_tilt_snapshoot), null);
        SettingItem mSwitchLDWS = new SettingItem(25, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_ldws), null);
        SettingItem mSwitchFCWS = new SettingItem(26, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_fcws), null);
        SettingItem mSwitchADAS = new SettingItem(35, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_adas), null);
        SettingItem mSwitchDMS = new SettingItem(37, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_dms), null);
        SettingItem headLightAlert = new SettingItem(41, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_headlight_alert), null);
        SettingItem mItemVoiceTouch = new SettingItem(15, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_tone), null);
        SettingItem mItemVoiceUp = new SettingItem(21, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_startup_voice),null);
        SettingItem mItemVoiceDown = new SettingItem(22, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_poweroff_voice), null);
        SettingItem formateAlert = new SettingItem(42, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_30_days_formatting_alert), null);
        SettingItem mSwitchParkProtect;
        mSwitchParkProtect = new SettingItem(19, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_park_protect), getString(R.string.setting_table_name_park_protect_hit));

        qucikVideoSwitch = new SettingItem(9, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_qucikvideo), getString(R.string.setting_table_name_qucikvideo_hit));
        SettingItem mSwitchNoiseReduce = new SettingItem(45, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_noise_reduction), null);
        SettingItem mSwitchCleanLens = new SettingItem(46, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_shake), null);
        SettingItem mSwitchEmerRecord = new SettingItem(429, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_emerrec), null);
        SettingItem mSwitchTimestamp = new SettingItem(430, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SWITCH, getString(R.string.setting_table_name_timestamp), null);


        // Value items: their keys are the tableRowListener cases and the value commands in
        // modifyDeviceParam.
        micSensitivityItems = new SettingItem(215, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_mic_sensitivity), null);
        // Seekbar items carry their two end icons. initListener may still switch them to tap mode.
        mSpeakerVolume = new SettingItem(209, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SEEKBAR, getString(R.string.setting_table_name_speaker_volume), R.drawable.volume_min, R.drawable.volume_max);
        SettingItem mCaptureResItem = new SettingItem(220, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_res), null);
        SettingItem mCaptureItem = new SettingItem(204, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_size), null);
        ctvRecordResolution = new SettingItem(201, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_record_resolution), null);
        SettingItem mRecordFileLenItem = new SettingItem(205, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_rec_file_duration), getString(R.string.setting_table_name_rec_file_duration_hit));
        SettingItem mItemAntiFlicker = new SettingItem(208, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_anti_flicker), null);
        SettingItem mItemRecordEncode = new SettingItem(14, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_record_encode), null);
        ctvVideExposureItems = new SettingItem(210, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_SEEKBAR, getString(R.string.setting_table_name_video_exposure), R.drawable.light_min, R.drawable.light_max);
        SettingItem mItemEVFront = new SettingItem(240, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_ev_front), null);
        SettingItem mItemEVRear = new SettingItem(241, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_ev_rear), null);
        SettingItem itemParkWarn = new SettingItem(242, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_park_warn), null);
        SettingItem videoOSDItem = new SettingItem(222, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_video_osd_item), null);
        SettingItem itemTVMode = new SettingItem(219, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_tv_mode), null);
        SettingItem itemAutoPowerOff = new SettingItem(218, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_auto_power_off), null);
        SettingItem itemCaptureExposure = new SettingItem(232, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_exposure), null);
        SettingItem itemCaptureSequence = new SettingItem(38, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_sequence), null);
        SettingItem itemCaptureAntiShaking = new SettingItem(39, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_antishaking), null);
        SettingItem itemCaptureISO = new SettingItem(234, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_iso), null);
        SettingItem itemCaptureSharpness = new SettingItem(233, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_sharpness), null);
        SettingItem itemCaptureOSDItem = new SettingItem(235, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_osditem), null);
        SettingItem itemCaptureWhiteBanlance = new SettingItem(236, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_capture_whitebalance), null);
        SettingItem mItemMotionCheck = new SettingItem(237, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_motion_check), null);//移动侦测
        SettingItem mItemWorkMode = new SettingItem(214, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_workmode), null); //工作模式
        SettingItem mItemADASMode = new SettingItem(228, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_adas), null);
        mCollisionSensitivityAdjustLayout = new SettingItem(202, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_sensor_sensitivity), getString(R.string.setting_table_name_sensor_sensitivity_hit));

        SettingItem gsensorItem = new SettingItem(223, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_gesture_sensitivity), null);
        SettingItem unitSpeedItem = new SettingItem(224, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_unit_speed), null);
        SettingItem drivingItem = new SettingItem(231, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_driving_fatigue), null);

        SettingItem mItemScreenLight = new SettingItem(216, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_screen_light), getString(R.string.setting_table_name_screen_light_hint));
        SettingItem mItemAutoSaverDuration = new SettingItem(217, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_into_screen_saver), getString(R.string.setting_table_name_screen_light_hint));

        SettingItem ledItem = new SettingItem(310, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.camera_led_setting), null);
        SettingItem  timeZoneItem = new SettingItem(238, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_timezone), null);
        SettingItem mItemAppTheme = new SettingItem(226, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_dev_theme), null);
        mParkingMode = new SettingItem(221, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_parking_mode));
        SettingItem mParkingSensitivity = new SettingItem(203, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_parking_security), getString(R.string.setting_table_name_parking_security_hit));
        SettingItem mDurationItem = new SettingItem(207, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_qucikvideo_duration), getString(R.string.setting_table_name_qucikvideo_duration_hit));
        SettingItem mFrequencyItem = new SettingItem(211, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_qucikvideo_framerate), getString(R.string.setting_table_name_qucikvideo_framerate_hit));
        //停车状态电源电压
        mVolgate = new SettingItem(229, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_voltage), getString(R.string.modify_device_voltage_warnning));
        // Items built with the four-argument form have no hint.
        SettingItem mItemLanguage = new SettingItem(230, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_language));
        mDeviceEdogRadarLayout = new SettingItem(301, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_edog_radar));
        SettingItem mItemFormatType = new SettingItem(213, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_format_type)); //格式化类型
        SettingItem mItemFormatTimeDuration;
        mItemFormatTimeDuration = new SettingItem(225, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_format_time_duration));//格式化时长
        SettingItem mWifiActiveTime;
        mWifiActiveTime = new SettingItem(239, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_wifi_open), getString(R.string.setting_table_name_wifi_open_hit));
        // In the gomotoplus mode the Wi-Fi auto-close row shows no hint.
        if (DalterexSDK.appMode == AppMode.gomotoplus) {//该模式下自动关闭wifi不需要描述
            mWifiActiveTime.des = null;
        }
        //Device info
        mDeviceWifiNameLayout = new SettingItem(8000, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_wifi_name), null);//Wifi name
        // Device information rows: 8000 to 8002 are handled only in tableRowListener, and 101, 102
        // and 103 lead to confirmations.
        mDeviceWifiPasswordLayout = new SettingItem(8001, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_wifi_password), getString(R.string.setting_table_name_modify_wifipwd_detail));
        mDeviceVersion = new SettingItem(8002, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_firmware_version), null);
        mDeviceStorageLayout = new SettingItem(101, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_sdcard_format));
        mDeviceResetLayout = new SettingItem(102, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_restore_factory));
        SettingItem mDeviceTiltDetectionLayout = new SettingItem(103, SettingItem.SETTING_ITEM, ConfigTableView.TYPE_TEXT, getString(R.string.setting_table_name_tilt_detection));

        // Custom menu for the mufuvideo and gomotoplus modes: one general header followed by a row
        // set chosen by the WeiMiUtils model checks, tested in written order so the first match
        // wins. A device matching none gets the mufuvideo set in that mode, and the last set in
        // gomotoplus. Rows not placed here, such as microphone sensitivity, keep a null view.
        if ((DalterexSDK.appMode == AppMode.mufuvideo)||(DalterexSDK.appMode == AppMode.gomotoplus)) {//特制菜单
            uiItemMap.put(9004, mGroupUniversal);
            if(WeiMiUtils.isV70P(mDevice)){
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(46, mSwitchCleanLens);//除镜头异物
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(103, mDeviceTiltDetectionLayout); //三轴校正
                uiItemMap.put(429, mSwitchEmerRecord); //紧急录像开关
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(239, mWifiActiveTime); //自动关闭WIFI
                uiItemMap.put(201, ctvRecordResolution);
                uiItemMap.put(430, mSwitchTimestamp); //时间戳
                uiItemMap.put(310, ledItem); //指示灯
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }else if(WeiMiUtils.isGM1(mDevice)){
                uiItemMap.put(238,timeZoneItem); //时区
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(45, mSwitchNoiseReduce);//降噪功能
                uiItemMap.put(103, mDeviceTiltDetectionLayout); //三轴校正
                uiItemMap.put(429, mSwitchEmerRecord); //紧急录像开关
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(239, mWifiActiveTime); //自动关闭WIFI
                uiItemMap.put(224, unitSpeedItem); //单位速度
                uiItemMap.put(18, mItemVideoSpeed); //视角速度水印开关
                uiItemMap.put(208, mItemAntiFlicker);
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }else if(WeiMiUtils.isSP32(mDevice)){
                uiItemMap.put(238,timeZoneItem); //时区
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(209, mSpeakerVolume); //音量调节
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(202, mCollisionSensitivityAdjustLayout); //碰撞检测灵敏度调节
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(224, unitSpeedItem); //单位速度
                uiItemMap.put(18, mItemVideoSpeed); //视角速度水印开关
                uiItemMap.put(201, ctvRecordResolution);
                uiItemMap.put(216, mItemScreenLight);   //屏幕亮度
                uiItemMap.put(221, mParkingMode);
                uiItemMap.put(208, mItemAntiFlicker);
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }else if (WeiMiUtils.isEmirro(mDevice)){
                uiItemMap.put(238,timeZoneItem); //时区
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(47, mItemGPSPlayVoice);//GPS播放声
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(209, mSpeakerVolume); //音量调节
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(202, mCollisionSensitivityAdjustLayout); //碰撞检测灵敏度调节
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(18, mItemVideoSpeed); //视角速度水印开关
                uiItemMap.put(201, ctvRecordResolution);
                uiItemMap.put(208, mItemAntiFlicker);
                uiItemMap.put(240, mItemEVFront); //前录EV
                uiItemMap.put(241, mItemEVRear); //后录EV
                uiItemMap.put(216, mItemScreenLight);   //屏幕亮度
                uiItemMap.put(19, mSwitchParkProtect); //停车模式
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }else if(WeiMiUtils.isF488w(mDevice) || WeiMiUtils.isF490w(mDevice)){
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(209, mSpeakerVolume); //音量调节
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(202, mCollisionSensitivityAdjustLayout); //碰撞检测灵敏度调节
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(201, ctvRecordResolution);
                uiItemMap.put(208, mItemAntiFlicker);
                uiItemMap.put(221, mParkingMode); //停车模式
                // The voice control switch is added only for the F488w model of this pair.
                if(WeiMiUtils.isF488w(mDevice)){
                    uiItemMap.put(34, mSwitchVoiceCtrl); //语音控制
                }
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号

            }else if(WeiMiUtils.isF799w(mDevice)){
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(47, mItemGPSPlayVoice);//GPS播放声
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(209, mSpeakerVolume); //音量调节
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(201, ctvRecordResolution);
                uiItemMap.put(216, mItemScreenLight);   //屏幕亮度
                uiItemMap.put(202, mCollisionSensitivityAdjustLayout); //碰撞检测灵敏度调节
                uiItemMap.put(34, mSwitchVoiceCtrl); //语音控制
                uiItemMap.put(221, mParkingMode); //停车模式
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }else if(WeiMiUtils.isF450x(mDevice)){
                uiItemMap.put(238,timeZoneItem); //时区
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(47, mItemGPSPlayVoice);//GPS播放声
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(209, mSpeakerVolume); //音量调节
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(221, mParkingMode); //停车模式
                uiItemMap.put(202, mCollisionSensitivityAdjustLayout); //碰撞检测灵敏度调节
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(224, unitSpeedItem); //单位速度
                uiItemMap.put(18, mItemVideoSpeed); //视角速度水印开关
                uiItemMap.put(430, mSwitchTimestamp); //时间戳
                uiItemMap.put(201, ctvRecordResolution);
                uiItemMap.put(208, mItemAntiFlicker);
                uiItemMap.put(216, mItemScreenLight);   //屏幕亮度
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }else if(DalterexSDK.appMode == AppMode.mufuvideo){
                uiItemMap.put(238,timeZoneItem); //时区
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(46, mSwitchCleanLens);//除镜头异物
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(209, mSpeakerVolume); //音量调节
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(103, mDeviceTiltDetectionLayout); //三轴校正
                uiItemMap.put(429, mSwitchEmerRecord); //紧急录像开关
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(239, mWifiActiveTime); //自动关闭WIFI
                uiItemMap.put(224, unitSpeedItem); //单位速度
                uiItemMap.put(18, mItemVideoSpeed); //视角速度水印开关
                uiItemMap.put(430, mSwitchTimestamp); //时间戳
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }else {
                uiItemMap.put(238,timeZoneItem); //时区
                uiItemMap.put(44, mSwitchSpeedSnapshot);//速度快照
                uiItemMap.put(47, mItemGPSPlayVoice);//GPS播放声
                uiItemMap.put(4, mSwitchMicrophne); //音开关
                uiItemMap.put(205, mRecordFileLenItem);//录像文件时长
                uiItemMap.put(103, mDeviceTiltDetectionLayout); //三轴校正
                uiItemMap.put(429, mSwitchEmerRecord); //紧急录像开关
                uiItemMap.put(101, mDeviceStorageLayout); //格式化SD卡
                uiItemMap.put(239, mWifiActiveTime); //自动关闭WIFI
                uiItemMap.put(224, unitSpeedItem); //单位速度
                uiItemMap.put(18, mItemVideoSpeed); //视角速度水印开关
                uiItemMap.put(430, mSwitchTimestamp); //时间戳
                uiItemMap.put(240, mItemEVFront); //前录EV
                uiItemMap.put(241, mItemEVRear); //后录EV
                uiItemMap.put(216, mItemScreenLight);   //屏幕亮度
                uiItemMap.put(221, mParkingMode); //停车模式
                uiItemMap.put(242,itemParkWarn);   //停车警报
                uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
                uiItemMap.put(102, mDeviceResetLayout); //恢复出厂
                uiItemMap.put(8002, mDeviceVersion);//固件版本号
            }
        } else {
            // Full menu for every other app mode: five headers, each followed by its own rows.
            uiItemMap.put(9000, mGroupFile);                //视频文件
            uiItemMap.put(43, mSwitchSynDate);             //手机同步日期
            uiItemMap.put(44, mSwitchSpeedSnapshot);             //速度快照开关
            uiItemMap.put(4, mSwitchMicrophne);      //麦克风开关
            uiItemMap.put(215, micSensitivityItems);            //麦克风灵敏度
            uiItemMap.put(209, mSpeakerVolume);        //扬声器音量
            uiItemMap.put(33, mSwitchSpeaker);               //扬声器开关
            uiItemMap.put(34, mSwitchVoiceCtrl);         //语音控制
            uiItemMap.put(220, mCaptureResItem);                     //抓拍分辨率
            uiItemMap.put(204, mCaptureItem);             //快照画质
            uiItemMap.put(201, ctvRecordResolution);          //录像分辨率
            uiItemMap.put(205, mRecordFileLenItem);         //录像文件时长
            uiItemMap.put(208, mItemAntiFlicker);            //抗频闪
            uiItemMap.put(14, mItemRecordEncode);           //视频编码
            uiItemMap.put(210, ctvVideExposureItems);            //视频录像曝光
            uiItemMap.put(5, mWideDynamic); //宽动态范围
            uiItemMap.put(20, mSwitchAntiProtect);         //碰撞检测事件
            uiItemMap.put(7, mSwitchAutoRecord);           //自动录像
            uiItemMap.put(36, mSwitchGPSSync);             //GPS同步时间
            uiItemMap.put(10, mItemVideoWatermark);         //视频水印开关
            uiItemMap.put(222, videoOSDItem);                // 视频水印样式
            uiItemMap.put(18, mItemVideoSpeed);             //视角速度水印开关
            uiItemMap.put(13, mItemVideoAllMirror);         //全景镜像开关
            uiItemMap.put(11, mItemVideoHorizontalMirror);   //水平镜像开关
            uiItemMap.put(12, mItemVideoVerticalMirror);      //垂直翻转开关
            uiItemMap.put(31, mItemEmotionTip);              //情绪提示
            uiItemMap.put(32, mItemEdog);                     //测速提示音
            uiItemMap.put(23, mItemGPSReadyVoice);        //GPS就绪声开关
            uiItemMap.put(27, itemGsnapVoiceGesture);        //GSNAP 手势抓拍声
            uiItemMap.put(28, itemGsnapVoiceGsensor);      //GSNAP 重力抓拍声
            uiItemMap.put(29, itemGsnapVoicePhone);        //GSNAP 手机抓拍声
            uiItemMap.put(30, itemGsnapVoiceMonitor);      //GSNAP 监控触发声
            uiItemMap.put(219, itemTVMode);  //电视模式设置
            uiItemMap.put(218, itemAutoPowerOff);  //自动关机时长
            uiItemMap.put(40, mItemRearMirror);           //倒车后视镜
            uiItemMap.put(9001, mGroupPic);                 //图片文件
            uiItemMap.put(232, itemCaptureExposure);        //曝光补偿
            uiItemMap.put(38, itemCaptureSequence);    //连拍开关
            uiItemMap.put(39, itemCaptureAntiShaking);        //防抖开关
            uiItemMap.put(233, itemCaptureSharpness);        //抓拍锐度
            uiItemMap.put(234, itemCaptureISO);        //抓拍ISO
            uiItemMap.put(235, itemCaptureOSDItem);        //抓拍osd水印样式
            uiItemMap.put(236, itemCaptureWhiteBanlance);        //抓拍白平衡
            uiItemMap.put(9002, mGroupAdvanced);           //高级设置
            uiItemMap.put(6, mSwitchMotionDetection);      //移动侦测
            uiItemMap.put(237, mItemMotionCheck);                     //移动侦测
            uiItemMap.put(214, mItemWorkMode);                   //工作模式
            uiItemMap.put(17, mSwitchPowerSave);        //低功耗模式
            uiItemMap.put(16, mSwitchG);                      //车辆碰撞检测开关
            uiItemMap.put(25, mSwitchLDWS);                   //车道偏离报警开关
            uiItemMap.put(26, mSwitchFCWS);                   //车辆迫近提醒开关
            uiItemMap.put(35, mSwitchADAS);       //adas告警
            uiItemMap.put(37, mSwitchDMS);       //DMS检测
            uiItemMap.put(228, mItemADASMode);       //adas 检测灵敏度
            uiItemMap.put(202, mCollisionSensitivityAdjustLayout);           //碰撞检测灵敏度调节
            uiItemMap.put(223, gsensorItem);           //手势灵敏度
            uiItemMap.put(224, unitSpeedItem);           //单位速度
            uiItemMap.put(231, drivingItem);     //疲劳驾驶提醒
            uiItemMap.put(41, headLightAlert);     //车灯晕眩预警
            uiItemMap.put(216, mItemScreenLight);             //屏幕熄灭时间
            uiItemMap.put(217, mItemAutoSaverDuration);       //进入屏保时长
            uiItemMap.put(15, mItemVoiceTouch);           //触摸音
            uiItemMap.put(21, mItemVoiceUp);              //开机音
            uiItemMap.put(22, mItemVoiceDown);          //关机音
            uiItemMap.put(42, formateAlert);          //30天未格式化警报
            uiItemMap.put(238,timeZoneItem); //时区
            uiItemMap.put(226, mItemAppTheme);
            uiItemMap.put(9003, mGroupPark);                //停车监控
            uiItemMap.put(19, mSwitchParkProtect);              //停车监控开关（总开关）
            uiItemMap.put(221, mParkingMode);                    //停车录像模式
            uiItemMap.put(203, mParkingSensitivity);             //停车录像监控灵敏度
            uiItemMap.put(9, qucikVideoSwitch);       //快速录像开关
            uiItemMap.put(207, mDurationItem);          //快速录像间隔
            uiItemMap.put(211, mFrequencyItem);          //快速录像帧率
            uiItemMap.put(229, mVolgate);
            uiItemMap.put(9004, mGroupUniversal);           //通用
            uiItemMap.put(230, mItemLanguage);               //更改语言
            uiItemMap.put(8000, mDeviceWifiNameLayout);     //WIFI 名称
            uiItemMap.put(8001, mDeviceWifiPasswordLayout); //WIFI密码
            uiItemMap.put(301, mDeviceEdogRadarLayout); //测速录像软件 Edog
            uiItemMap.put(213, mItemFormatType);
            uiItemMap.put(225, mItemFormatTimeDuration);//格式化时长
            uiItemMap.put(8002, mDeviceVersion);            //固件版本号
            uiItemMap.put(101, mDeviceStorageLayout);       //格式化SD卡
            uiItemMap.put(102, mDeviceResetLayout);         //恢复出厂
        }

        // The order must match switchViewValues in updateViews. For example, entry 0,
        // mItemEmotionTip, takes mInfo.emotionTip, and entry 22, mSwitchMicrophne, takes
        // mInfo.voiceMicrophone.
        switchViews = new SettingItem[]{
                mItemEmotionTip,
                mSwitchDMS,
                mSwitchGPSSync,
                mSwitchVoiceCtrl,
                mSwitchSpeaker,
                mItemEdog,
                mSwitchG,
                mSwitchAntiProtect,
                mSwitchParkProtect,
                mItemVideoSpeed,
                mSwitchPowerSave,
                mSwitchADAS,
                mSwitchFCWS,
                mSwitchLDWS,
                itemGsnapVoiceMonitor,
                itemGsnapVoicePhone,
                itemGsnapVoiceGsensor,
                itemGsnapVoiceGesture,
                mItemGPSReadyVoice,
                mItemVoiceDown,
                mItemVoiceUp,
                mItemVoiceTouch,
                mSwitchMicrophne,
                qucikVideoSwitch,
                mItemVideoWatermark,
                mItemVideoHorizontalMirror,
                mItemVideoAllMirror,
                mItemVideoVerticalMirror,
                mWideDynamic,
                mSwitchMotionDetection,
                mSwitchAutoRecord,
                itemCaptureSequence,
                itemCaptureAntiShaking,
                mItemRearMirror,
                headLightAlert,
                formateAlert,
                mSwitchSynDate,
                mSwitchSpeedSnapshot,
                mSwitchCleanLens,
                mSwitchEmerRecord,
                mSwitchTimestamp,
                mSwitchNoiseReduce,
                mItemGPSPlayVoice
        };

        // The order must match itemViewValues and itemViewStrings. For example, entry 0,
        // mDurationItem, takes loadTimelapseRecDuration() with timelapseRecDurationLabels, and the
        // last entry, ledItem, takes hostLed with hostLedLabels.
        itemViews = new SettingItem[]{
                mDurationItem,
                micSensitivityItems,
                mFrequencyItem,
                mCaptureItem,
                mCaptureResItem,
                mRecordFileLenItem,
                mSpeakerVolume,
                ctvVideExposureItems,
                mItemRecordEncode,
                mCollisionSensitivityAdjustLayout,
                mParkingSensitivity,
                mItemAntiFlicker,
                mItemScreenLight,
                mItemAutoSaverDuration,
                itemAutoPowerOff,
                itemTVMode,
                mParkingMode,
                videoOSDItem,
                gsensorItem,
                unitSpeedItem,
                mItemAppTheme,
                mItemADASMode,
                mVolgate,
                mItemWorkMode,
                mItemFormatType,
                mItemFormatTimeDuration,
                itemCaptureExposure,
                itemCaptureSharpness,
                itemCaptureISO,
                itemCaptureOSDItem,
                itemCaptureWhiteBanlance,
                mItemLanguage,
                timeZoneItem,
                drivingItem,
                mItemMotionCheck,
                mWifiActiveTime,
                mItemEVFront,
                mItemEVRear,
                itemParkWarn,
                ledItem
        };
    }
}
