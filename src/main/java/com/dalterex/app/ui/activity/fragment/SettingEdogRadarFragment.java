/*
 * Shows and edits the radar-detector settings held in a device's EdogRadarParam, laid out as
 * on/off switch rows, pick-from-list rows and speed-limit seek bars. init supplies the host
 * activity, device and command sender, and initView binds every row before initData attaches
 * listeners and then calls updateViews to fill each row from param and hide the rows param marks
 * as absent. Each user change becomes an action code plus a value passed to modifyParam, through
 * modifySwitch for switch rows and modifyOption for list and seek bar rows. When the command
 * returns, a nonzero fault shows a toast, and unless the activity is finishing, every row is
 * redrawn from param.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.function.IDevFunctions;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.EdogRadarParam;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.fw.ErrCodeStr;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.util.List;

public class SettingEdogRadarFragment extends AbsFragment {
	
	/**
	 * Host activity: the select dialog's context, and the isFinishing check made before redrawing
	 * after a command.
	 */
	private CameraSettingActivity activity;
    private CameraService devService;
    private Device mDevice;
    /**
     * Same object as device.edogRadarParam, captured once in init; every row's value, labels,
     * maximum and step are read from it.
     */
    private EdogRadarParam param;
    private IDevFunctions supporter;
    /**
     * Carries every change to mDevice; its returned faultNo of 0 is treated as success and
     * anything else as a failed save.
     */
    private AbsDevApiSender cmdSender;

    /**
     * Rows with a value rather than on/off: five open a select dialog on tap, and the four speed
     * limit rows drive a seek bar.
     */
    private ConfigTableView mOptionRadarMode;
    private ConfigTableView mOptionHighwaySpeedLimit;
    private ConfigTableView mOptionCity1SpeedLimit;
    private ConfigTableView mOptionCity2SpeedLimit;
    private ConfigTableView mOptionRadarSpeedLimit;
    private ConfigTableView mOptionRadarMuteSpeed;
    private ConfigTableView mOptionRadarOffSpeed;
    private ConfigTableView mOptionAREA;
    private ConfigTableView mOptionOverspeedOffset;

    /**
     * On/off rows, each handled by tableSwitchListener with its own action code in the 401-428
     * range.
     */
    private ConfigTableView mSwitchAutoMute;
    private ConfigTableView mSwitchHumanVoice;
    private ConfigTableView mSwitchExtraMute;
    private ConfigTableView mSwitchDemoMode;
    private ConfigTableView mSwitchSpeedCam;
    private ConfigTableView mSwitchGPS;
    private ConfigTableView mSwitchXband;
    private ConfigTableView mSwitchKband;
    private ConfigTableView mSwitchLaser;
    private ConfigTableView mSwitchKRIS;
    private ConfigTableView mSwitchBINAR;
    private ConfigTableView mSwitchCORDON;
    private ConfigTableView mSwitchKRECHET;
    private ConfigTableView mSwitchROBOT;
    private ConfigTableView mSwitchRADIS;
    private ConfigTableView mSwitchVIZIR;
    private ConfigTableView mSwitchARENA;
    private ConfigTableView mSwitchSKAT;
    private ConfigTableView mSwitchOSKON;
    private ConfigTableView mSwitchCYCLOPE;
    private ConfigTableView mSwitchVOCORD;
    private ConfigTableView mSwitchCW;
    private ConfigTableView mSwitchSOKOL;
    private ConfigTableView mSwitchPOLISCAN;
    private ConfigTableView mSwitchLISD;
    private ConfigTableView mSwitchAMATA;
    private ConfigTableView mSwitchStrelka;


    /**
     * Must run before initData, because initListener and updateViews read param, and modifyParam
     * uses cmdSender and mDevice.
     */
    public SettingEdogRadarFragment init(CameraSettingActivity activity, CameraService devService,
                                         Device device, IDevFunctions supporter, AbsDevApiSender cmdSender) {
        super.init(activity);
        this.activity = activity;
        this.devService = devService;
        this.mDevice = device;
        this.param = device.edogRadarParam;
        this.supporter = supporter;
        this.cmdSender = cmdSender;
        return this;
    }

	@Override
	protected View onBindView(LayoutInflater inflater, ViewGroup container) {
		// Inflated with a null root, so container supplies no layout params to the layout's root
		// view.
		return inflater.inflate(R.layout.setting_fragment_edog_radar_layout, null);
	}

	@Override
	protected void initView() {
		// Every row id must be present in the layout, since initListener and updateViews use each
		// field without a null check.
		mOptionRadarMode = findViewById(R.id.alwan_setting_RadarMode);
		mOptionHighwaySpeedLimit = findViewById(R.id.alwan_setting_HighwaySpeedLimit);
		mOptionCity1SpeedLimit = findViewById(R.id.alwan_setting_City1SpeedLimit);
		mOptionCity2SpeedLimit = findViewById(R.id.alwan_setting_City2SpeedLimit);
		mOptionRadarSpeedLimit = findViewById(R.id.alwan_setting_RadarSpeedLimit);
        mOptionRadarMuteSpeed = findViewById(R.id.alwan_setting_RadarMuteSpeed);
        mOptionRadarOffSpeed = findViewById(R.id.alwan_setting_RadarOffSpeed);
        mOptionAREA = findViewById(R.id.alwan_setting_AREA);
        mOptionOverspeedOffset = findViewById(R.id.alwan_setting_OverspeedOffset);
		
		mSwitchAutoMute = findViewById(R.id.alwan_setting_AutoMute);
		mSwitchHumanVoice = findViewById(R.id.alwan_setting_HumanVoice);
		mSwitchExtraMute = findViewById(R.id.alwan_setting_ExtraMute);
		mSwitchDemoMode = findViewById(R.id.alwan_setting_DemoMode);
		mSwitchSpeedCam = findViewById(R.id.alwan_setting_SpeedCam);
		mSwitchGPS = findViewById(R.id.alwan_setting_GPS);
		mSwitchXband = findViewById(R.id.alwan_setting_Xband);
		mSwitchKband = findViewById(R.id.alwan_setting_Kband);
		mSwitchLaser = findViewById(R.id.alwan_setting_Laser);
		mSwitchKRIS = findViewById(R.id.alwan_setting_KRIS);
		mSwitchBINAR = findViewById(R.id.alwan_setting_BINAR);
		mSwitchCORDON = findViewById(R.id.alwan_setting_CORDON);
		mSwitchKRECHET = findViewById(R.id.alwan_setting_KRECHET);
		mSwitchROBOT = findViewById(R.id.alwan_setting_ROBOT);
		mSwitchRADIS = findViewById(R.id.alwan_setting_RADIS);
		mSwitchVIZIR = findViewById(R.id.alwan_setting_VIZIR);
		mSwitchARENA = findViewById(R.id.alwan_setting_ARENA);
		mSwitchSKAT = findViewById(R.id.alwan_setting_SKAT);
		mSwitchOSKON = findViewById(R.id.alwan_setting_OSKON);
		mSwitchCYCLOPE = findViewById(R.id.alwan_setting_CYCLOPE);
		mSwitchVOCORD = findViewById(R.id.alwan_setting_VOCORD);
		mSwitchCW = findViewById(R.id.alwan_setting_CW);
		mSwitchSOKOL = findViewById(R.id.alwan_setting_SOKOL);
		mSwitchPOLISCAN = findViewById(R.id.alwan_setting_POLISCAN);
		mSwitchLISD = findViewById(R.id.alwan_setting_LISD);
		mSwitchAMATA = findViewById(R.id.alwan_setting_AMATA);
		mSwitchStrelka = findViewById(R.id.alwan_setting_Strelka);
	}

	@Override
	protected void initData() {
		// Listeners go on first; SeekBar also notifies its listener when updateViews calls
		// setProgress, and updateViews' own setText right after that gives the row its final text.
		initListener();
		updateViews();
	}
	
	/**
	 * Wires each row type to its handler; the seek bar step values are read from param here, once,
	 * and kept in each listener.
	 */
	private void initListener() {
		// 302-305: device action codes for the speed limit seek bars
		mOptionHighwaySpeedLimit.seekBar.setOnSeekBarChangeListener(new TableSeekbarListener(mOptionHighwaySpeedLimit,
                302, param.highwaySpeedLimitStep));
		mOptionCity1SpeedLimit.seekBar.setOnSeekBarChangeListener(new TableSeekbarListener(mOptionCity1SpeedLimit,
                303, param.city1SpeedLimitStep));
		mOptionCity2SpeedLimit.seekBar.setOnSeekBarChangeListener(new TableSeekbarListener(mOptionCity2SpeedLimit,
                304, param.city2SpeedLimitStep));
		mOptionRadarSpeedLimit.seekBar.setOnSeekBarChangeListener(new TableSeekbarListener(mOptionRadarSpeedLimit,
                305, param.radarSpeedLimitStep));
		// The five list rows share one listener that chooses the action code and labels by view
		// id.
		mOptionRadarMode.setOnClickListener(tableRowListener);
        mOptionRadarMuteSpeed.setOnClickListener(tableRowListener);
        mOptionRadarOffSpeed.setOnClickListener(tableRowListener);
        mOptionAREA.setOnClickListener(tableRowListener);
        mOptionOverspeedOffset.setOnClickListener(tableRowListener);
		
		// All 27 switch rows share one listener that maps the view id to an action code.
		mSwitchAutoMute.setOnClickListener(tableSwitchListener);
		mSwitchHumanVoice.setOnClickListener(tableSwitchListener);
		mSwitchExtraMute.setOnClickListener(tableSwitchListener);
		mSwitchDemoMode.setOnClickListener(tableSwitchListener);
		mSwitchSpeedCam.setOnClickListener(tableSwitchListener);
		mSwitchGPS.setOnClickListener(tableSwitchListener);
		mSwitchXband.setOnClickListener(tableSwitchListener);
		mSwitchKband.setOnClickListener(tableSwitchListener);
		mSwitchLaser.setOnClickListener(tableSwitchListener);
		mSwitchKRIS.setOnClickListener(tableSwitchListener);
		mSwitchBINAR.setOnClickListener(tableSwitchListener);
		mSwitchCORDON.setOnClickListener(tableSwitchListener);
		mSwitchKRECHET.setOnClickListener(tableSwitchListener);
		mSwitchROBOT.setOnClickListener(tableSwitchListener);
		mSwitchRADIS.setOnClickListener(tableSwitchListener);
		mSwitchVIZIR.setOnClickListener(tableSwitchListener);
		mSwitchARENA.setOnClickListener(tableSwitchListener);
		mSwitchSKAT.setOnClickListener(tableSwitchListener);
		mSwitchOSKON.setOnClickListener(tableSwitchListener);
		mSwitchCYCLOPE.setOnClickListener(tableSwitchListener);
		mSwitchVOCORD.setOnClickListener(tableSwitchListener);
		mSwitchCW.setOnClickListener(tableSwitchListener);
		mSwitchSOKOL.setOnClickListener(tableSwitchListener);
		mSwitchPOLISCAN.setOnClickListener(tableSwitchListener);
		mSwitchLISD.setOnClickListener(tableSwitchListener);
		mSwitchAMATA.setOnClickListener(tableSwitchListener);
		mSwitchStrelka.setOnClickListener(tableSwitchListener);
	}

    /**
     * Converts between seek bar ticks and real values: the bar runs from 0 to max/step, and ticks
     * are multiplied by step for display and for sending.
     */
    private class TableSeekbarListener implements SeekBar.OnSeekBarChangeListener {
		
		ConfigTableView ctv; int action; int step;
		TableSeekbarListener(ConfigTableView ctv, int action, int step) {
			this.ctv = ctv;
			this.action = action;
			this.step = step;
		}
		
		@Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With step 10 and a bar maximum of 20 ticks, progress 9 shows "90/200".
            ctv.setText(progress * step + "/" + seekBar.getMax() * step);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	// A command is sent only when the finger lifts, so one drag sends one value, progress
        	// times step, e.g. 9 ticks at step 10 sends 90.
        	modifyOption(action, seekBar.getProgress() * step);
        }
    }
	
    /**
     * Redraws every row from param's current values; it runs on first display and again after each
     * command returns.
     */
    private void updateViews() {
        // 开关设置项的状态与显示
        ConfigTableView[] switchViews = new ConfigTableView[]{
                mSwitchAutoMute, mSwitchHumanVoice, mSwitchExtraMute, mSwitchDemoMode, mSwitchSpeedCam,
                mSwitchGPS, mSwitchXband, mSwitchKband, mSwitchLaser, mSwitchKRIS,
                mSwitchBINAR, mSwitchCORDON, mSwitchKRECHET, mSwitchROBOT, mSwitchRADIS, 
                mSwitchVIZIR, mSwitchARENA, mSwitchSKAT, mSwitchOSKON, mSwitchCYCLOPE, 
                mSwitchVOCORD, mSwitchCW, mSwitchSOKOL, mSwitchPOLISCAN, mSwitchLISD,
                mSwitchAMATA, mSwitchStrelka};
        // Paired with switchViews by index, so both arrays must keep the same order when a row is
        // added or removed.
        Integer[] switchParams = new Integer[]{param.autoMute, param.humanVoice, param.extraMute, param.demoMode, param.speedCam,
                param.gps, param.xband, param.kband, param.laser, param.kris,
                param.binar, param.cordon, param.krechet, param.robot, param.radis,
                param.vizir, param.arena, param.skat, param.oskon, param.cyclope,
                param.vocord, param.cw, param.sokol, param.poliscan, param.lisd,
                param.amata, param.strelka};
        for (int i = 0; i < switchViews.length; i++) {
            // A value of 1 checks the switch; any other value leaves it unchecked.
            switchViews[i].setChecked(switchParams[i] == 1);
            // -1 hides the row; any other value, including 0, keeps it visible.
            switchViews[i].setVisibility(switchParams[i] != -1? View.VISIBLE: View.GONE);
        }
        
        // 可选项配置项的状态与显示
        ConfigTableView[] optViews = new ConfigTableView[] {
                mOptionRadarMode, mOptionRadarMuteSpeed, mOptionRadarOffSpeed, mOptionAREA, mOptionOverspeedOffset};
        // Values are label indexes; optList and labelsList line up with optViews by index.
        Integer[] optList = {param.radarMode, param.radarMuteSpeed, param.radarOffSpeed, param.area, param.overspeedOffset};
        String[][] labelsList = {param.radarModeLabels, param.radarMuteSpeedLabels, param.radarOffSpeedLabels, param.areaLabels, param.overspeedOffsetLabels};
        for (int i = 0; i < optViews.length; i++) {
            // A row is hidden when its value is -1 or it has no labels to show.
            if (optList[i] == -1 || labelsList[i] == null || labelsList[i].length == 0) {
                optViews[i].setVisibility(View.GONE);
            } else {
                String[] labels = labelsList[i];
                // The index is clamped into the label array: with 3 labels, -5 shows labels[0] and
                // 7 shows labels[2].
                int position = optList[i] < 0? 0: optList[i];
                if (position >= labels.length) position = labels.length - 1;
                String label = labels[position];
                // The chosen label passes through ErrCodeStr.getErrString before it is displayed.
                label = ErrCodeStr.getErrString(label);
                optViews[i].setText(label);
                optViews[i].setVisibility(View.VISIBLE);
            }
        }
        
        // 拖动条配置项的状态与显示
        ConfigTableView[] seekbarViews = new ConfigTableView[]{
                mOptionHighwaySpeedLimit, mOptionCity1SpeedLimit, mOptionCity2SpeedLimit, mOptionRadarSpeedLimit};
        // These three arrays line up by index with seekbarViews: current value, maximum and step,
        // all in real units.
        Integer[] seekbarParams = {param.highwaySpeedLimit, param.city1SpeedLimit, param.city2SpeedLimit, param.radarSpeedLimit};
        Integer[] maxseekbarParam = {param.highwaySpeedLimitMax, param.city1SpeedLimitMax, param.city2SpeedLimitMax, param.radarSpeedLimitMax};
        Integer[] perseekbarParam = {param.highwaySpeedLimitStep, param.city1SpeedLimitStep, param.city2SpeedLimitStep, param.radarSpeedLimitStep};
        for (int i = 0; i < seekbarViews.length; i++) {
            // A negative current value hides the row; a value of 0 or more shows it.
            if (seekbarParams[i] >= 0) {
                // Example: maximum 200, step 10, value 95 gives a bar of 20 ticks at progress 9,
                // since integer division drops the remainder, while the text still reads "95/200"
                // until the bar is moved.
                seekbarViews[i].seekBar.setMax(maxseekbarParam[i] / perseekbarParam[i]);
                seekbarViews[i].seekBar.setProgress(seekbarParams[i] / perseekbarParam[i]);
                seekbarViews[i].setText(seekbarParams[i] + "/" + maxseekbarParam[i]);
                seekbarViews[i].setVisibility(View.VISIBLE);
            } else {
                seekbarViews[i].setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Opens a select dialog for the tapped list row, with that row's action code, current index
     * and labels.
     */
    private final View.OnClickListener tableRowListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.alwan_setting_RadarMode:
                	// The current param value is passed as the preselected index in the dialog.
                	showSelectDialog(301, param.radarMode, param.radarModeLabels);
    				break;
    			case R.id.alwan_setting_OverspeedOffset:
    				showSelectDialog(309, param.overspeedOffset, param.overspeedOffsetLabels);
    				break;
                case R.id.alwan_setting_RadarMuteSpeed:
                	showSelectDialog(306, param.radarMuteSpeed, param.radarMuteSpeedLabels);
                	break;
                case R.id.alwan_setting_RadarOffSpeed:
                	showSelectDialog(307, param.radarOffSpeed, param.radarOffSpeedLabels);
                	break;
                case R.id.alwan_setting_AREA:
                	showSelectDialog(308, param.area, param.areaLabels);
				break;
				default:
				break;
            }
        }
    };

    /**
     * Sends the tapped switch's state to the device under that switch's action code.
     */
    private final View.OnClickListener tableSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// The cast holds because initListener sets this listener only on ConfigTableView
        	// switch rows.
        	ConfigTableView ctv = (ConfigTableView) view;
            switch (view.getId()) {
                case R.id.alwan_setting_AutoMute:
                	modifySwitch(401, ctv);
                    break;
                case R.id.alwan_setting_HumanVoice:
                	modifySwitch(402, ctv);
                    break;
                case R.id.alwan_setting_ExtraMute:
                	modifySwitch(403, ctv);
                    break;
                case R.id.alwan_setting_DemoMode:
                	modifySwitch(404, ctv);
                    break;
                case R.id.alwan_setting_SpeedCam:
                	modifySwitch(405, ctv);
                	break;
                case R.id.alwan_setting_GPS:
                	modifySwitch(406, ctv);
                	break;
                case R.id.alwan_setting_Xband:
                	modifySwitch(407, ctv);
                	break;
                case R.id.alwan_setting_Kband:
                	modifySwitch(408, ctv);
                	break;
                case R.id.alwan_setting_Laser:
                	modifySwitch(409, ctv);
                	break;
                case R.id.alwan_setting_KRIS:
                	modifySwitch(410, ctv);
                	break;
                case R.id.alwan_setting_BINAR:
                	modifySwitch(412, ctv);
                	break;
                case R.id.alwan_setting_CORDON:
                	modifySwitch(413, ctv);
                	break;
                case R.id.alwan_setting_KRECHET:
                	modifySwitch(414, ctv);
                	break;
                case R.id.alwan_setting_ROBOT:
                	modifySwitch(415, ctv);
                	break;
                case R.id.alwan_setting_RADIS:
                	modifySwitch(416, ctv);
                	break;
                case R.id.alwan_setting_VIZIR:
                	modifySwitch(417, ctv);
                	break;
                case R.id.alwan_setting_ARENA:
                	modifySwitch(418, ctv);
                	break;
                case R.id.alwan_setting_SKAT:
                	modifySwitch(419, ctv);
                	break;
                case R.id.alwan_setting_OSKON:
                	modifySwitch(420, ctv);
                	break;
                case R.id.alwan_setting_CYCLOPE:
                	modifySwitch(421, ctv);
                	break;
                case R.id.alwan_setting_VOCORD:
                	modifySwitch(422, ctv);
                	break;
                case R.id.alwan_setting_CW:
                	modifySwitch(423, ctv);
                	break;
                case R.id.alwan_setting_SOKOL:
                	modifySwitch(424, ctv);
                	break;
                case R.id.alwan_setting_POLISCAN:
                	modifySwitch(425, ctv);
                	break;
                case R.id.alwan_setting_LISD:
                	modifySwitch(426, ctv);
                	break;
                case R.id.alwan_setting_AMATA:
                	modifySwitch(427, ctv);
                	break;
                case R.id.alwan_setting_Strelka:
                	modifySwitch(428, ctv);
                	break;
                default:
                	break;
            }
        }
    };
    
    /**
     * Opens a bottom dialog over the given labels with selectedIdx preselected; picking an entry
     * closes it and sends the picked index as the new value for action.
     */
    private void showSelectDialog(final int action, int selectedIdx, String... labels) {
        new BottomSettingSelectDialog(activity, new BottomSettingSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(BottomSettingSelectDialog dialog, List labels, int which) {
                dialog.dismiss();
                // which is the index of the picked label, so the device receives a position into
                // labels, not the label text.
                modifyOption(action, which);
            }
        }, selectedIdx, labels).show();
    }
    
    /**
     * The -1000 position, paired with a non-null ctv, makes modifyParam take the switch branch;
     * the value itself is never sent.
     */
    private void modifySwitch(final int action, final ConfigTableView ctv) {
        modifyParam(action, ctv, -1000);
    }

    /**
     * A null ctv always routes modifyParam to the item branch, sending newPosition as given.
     */
    private void modifyOption(final int action, final int newPosition) {
        modifyParam(action, null, newPosition);
    }
    
    /**
     * Runs one command through a VTask: doBackground sends the action and returns its faultNo, and
     * doPost reports failure and redraws.
     */
    private void modifyParam(final int action, final ConfigTableView ctv, final int newPosition) {
        new VTask<Integer, Integer>(action) {

            int curAction = -1;

            @Override
            protected Integer doBackground(Integer action) {
                curAction = action;
                // The switch branch needs both a row and a negative position, which only
                // modifySwitch supplies; dialog indexes and seek bar values are 0 or more and take
                // the item branch.
                if (ctv != null && newPosition < 0) {
                    // Sends the row's current isChecked state, read at the moment the command is
                    // sent.
                    return cmdSender.setNormalSwitchAction(action, mDevice, ctv.isChecked()).faultNo;
                } else {
                    return cmdSender.setNormalItemAction(action, mDevice, newPosition).faultNo;
                }
            }

            @Override
            protected void doPost(Integer faultNo) {
                // Any nonzero faultNo counts as failure; the redraw below still runs, so the rows
                // show what param holds after the command either way.
                if (faultNo != 0) {
                    toastShort(R.string.comm_msg_save_failed);
                }
                // A finishing activity gets no redraw; the failure toast above is still shown.
                if (activity.isFinishing()) return;
                // Redraws all rows, not only the changed one, so checks, labels and seek bars
                // return to param's values.
                updateViews();
            }

        }.start();
    }
}
