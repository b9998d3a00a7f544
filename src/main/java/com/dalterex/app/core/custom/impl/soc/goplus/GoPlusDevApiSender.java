/*
 * Bridges the app's generic camera commands to a GoPlus camera through the static GoPlusCmd
 * helpers and the GPCamLib CamWrapper. Most setters follow one pattern: remember the old value in
 * device.params, store the new one, send it with GoPlusCmd.setSettingItem under the setting's
 * GPID, and put the old value back if the reply's faultNo is nonzero. That keeps device.params in
 * step with what the camera accepted. Enumerated settings go through GoPlusUtils.getIdFromOptions
 * to turn the stored value into the id the camera expects. Many overrides only return a fresh
 * RspMsg and never contact the camera.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import android.text.format.Time;

import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusRspMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;

import tortenia.com.GPCamLib.CamWrapper;

public class GoPlusDevApiSender extends AbsDevApiSender {
	
	private final String TAG = "JieLiDevApiSender";

	/**
	 * Sends a status query with true and ignores its reply; the returned RspMsg is a fresh one,
	 * not the query's result.
	 */
	@Override
	public RspMsg logon(Device device) {
		GoPlusCmd.getDevStatus(true);
		return new RspMsg();
	}
	
	@Override
	public RspMsg logout(Device device) {
		return new RspMsg();
	}
	
	/**
	 * Uses the same status query as getMediaRecordStatus, both with false, so both hand back the
	 * camera's status reply unchanged.
	 */
	@Override
	public RspMsg getDeviceBaseinfo(Device device) {
		return GoPlusCmd.getDevStatus(false);
	}

	@Override
	public void setDeviceDatetime(Device device) {
		// vendor command header, then year (little endian), month, day, hour, minute, second
		byte[] buffer = new byte[17];
		buffer[0] = 71;
		buffer[1] = 80;
		buffer[2] = 86;
		buffer[3] = 69;
		buffer[4] = 78;
		buffer[5] = 68;
		buffer[6] = 79;
		buffer[7] = 82;
		buffer[8] = 0;
		buffer[9] = 0;
		// Reads the phone's current local time, in its own timezone, at the moment of the call.
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		// The year takes two bytes, low byte first at index 10 and high byte at index 11, so a
		// year of 0x07D0 is sent as 0xD0 then 0x07.
		buffer[10] = (byte)time.year;
		buffer[11] = (byte)(time.year >>> 8);
		// Android Time counts months from 0, so one is added to send January as 1.
		buffer[12] = (byte)(time.month + 1);
		buffer[13] = (byte)time.monthDay;
		buffer[14] = (byte)time.hour;
		buffer[15] = (byte)time.minute;
		buffer[16] = (byte)(time.second);
		// The length argument matches the 17-byte buffer built above.
		CamWrapper.getComWrapperInstance().GPCamSendVendorCmd(buffer,17);
	}

	@Override
	public RspMsg sdcardPresentQuery(Device device) {
		return new RspMsg();
	}

	@Override
	public RspMsg setMediaRecordBitrate(Device device, int videoBitrate) {
		return new RspMsg();
	}

	@Override
	public RspMsg setMediaPreviewBitrate(Device device, int previewBitrate) {
		return new RspMsg();
	}

	@Override
	public RspMsg setMediaWorkMode(Device device, int mediaWorkMode) {
		return new RspMsg();
	}

	@Override
	public RspMsg setMediaPreviewStatus(Device device, boolean enable) {
		return new RspMsg();
	}

	/**
	 * Recording is started or stopped directly, with no state kept in device.params; the command's
	 * reply is returned as is.
	 */
	@Override
	public RspMsg setMediaRecordStatus(Device device, boolean isRec) {
		return GoPlusCmd.ctrlRec(device, isRec);
	}

	@Override
	public RspMsg getMediaRecordStatus(Device device) {
		return GoPlusCmd.getDevStatus(false);
	}

	/**
	 * The argument is a position in videoGraphicQCOptions. What gets sent is that entry's own
	 * index field, which need not equal the position.
	 */
	@Override
	public RspMsg setVideoQuality(Device device, int index) {
		DeviceParamInfo.RecordResolutionInfo oldRecordedResInfo = device.params.videoGraphicQC;
		device.params.videoGraphicQC = device.params.videoGraphicQCOptions.get(index);
		// The GPID sent here comes from device.params, so the parameter block must already hold
		// the camera's ids before any setter runs.
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.videoGraphicQCGPID, device.params.videoGraphicQC.index);
		// Rollback restores the previous RecordResolutionInfo object, so a rejected change leaves
		// the stored selection as it was.
		if (rspMsg.faultNo != 0) {
			device.params.videoGraphicQC = oldRecordedResInfo;
		}
		return rspMsg;
	}

	@Override
	public RspMsg setVideoRecordFileDuration(Device device, int recordFileDuration) {
		int oldRecordFileDuration = device.params.recordFileDuration;
		device.params.recordFileDuration = recordFileDuration;
		// The raw duration stays in device.params; only the id looked up from
		// recordFileDurationOptions is sent to the camera.
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.recordFileDurationGPID, GoPlusUtils.getIdFromOptions(device.params.recordFileDurationOptions, device.params.recordFileDuration));
		if (rspMsg.faultNo != 0) {
			device.params.recordFileDuration = oldRecordFileDuration;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setTiltSnapshoot(Device device,boolean rotatePhoto) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setVideoWideDynamic(Device device, boolean wdrSwitch) {
		int oldWdrSwitch = device.params.wdrSwitch;
		// Booleans are stored and sent as 1 for on and 0 for off; the same mapping is used by the
		// other switch setters below.
		device.params.wdrSwitch = wdrSwitch ? 1 : 0;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.wdrSwitchGPID, device.params.wdrSwitch);
		if (rspMsg.faultNo != 0) {
			device.params.wdrSwitch = oldWdrSwitch;
		}
		return rspMsg;
	}

	@Override
	public RspMsg setVideoEncode(Device device, int videoEncode) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setTimelapseRecMode(Device device, boolean enable) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setTimelapseRecDuration(Device device, int timelapseRecDuration) {
		int oldTimelapseRecDuration = device.params.timelapseRecDuration;
		device.params.timelapseRecDuration = timelapseRecDuration;
		// Note that the options field here is timelapseRecDurationOption, singular, unlike the
		// other option tables.
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.timelapseRecDurationGPID, GoPlusUtils.getIdFromOptions(device.params.timelapseRecDurationOption, device.params.timelapseRecDuration));
		if (rspMsg.faultNo != 0) {
			device.params.timelapseRecDuration = oldTimelapseRecDuration;
		}
		return rspMsg;
	}

	@Override
	public RspMsg setTimelapseRecFrameRate(Device device, int timelapseRecFrameRate) {
		int oldTimelapseRecFrameRate = device.params.timelapseRecFrameRate;
		device.params.timelapseRecFrameRate = timelapseRecFrameRate;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.timelapseRecFrameRateGPID, GoPlusUtils.getIdFromOptions(device.params.timelapseRecFrameRateOptions, device.params.timelapseRecFrameRate));
		if (rspMsg.faultNo != 0) {
			device.params.timelapseRecFrameRate = oldTimelapseRecFrameRate;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setVideoHorMirror(Device device, boolean horMirrorMode) {
		return new RspMsg();
	}
	@Override
	public RspMsg setVideoAllMirror(Device device,boolean allMirrorMode) {
		return new RspMsg();
	}

	@Override
	public RspMsg setVideoVerFlip(Device device, boolean verticalMirrorMode) {
		int oldVerticalMirrorMode = device.params.verticalMirrorMode;
		// A vertical flip is stored as verticalMirrorMode and sent under verticalMirrorGPID;
		// horizontal and full mirroring are not forwarded.
		device.params.verticalMirrorMode = verticalMirrorMode ? 1 : 0;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.verticalMirrorGPID, device.params.verticalMirrorMode);
		if (rspMsg.faultNo != 0) {
			device.params.verticalMirrorMode = oldVerticalMirrorMode;
		}
		return rspMsg;
	}

	@Override
	public RspMsg setVideoMotionCheck(Device device, boolean motionCheck) {
		int oldMotionCheck = device.params.motionCheck;
		device.params.motionCheck = motionCheck ? 1 : 0;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.motionCheckGPID, device.params.motionCheck);
		if (rspMsg.faultNo != 0) {
			device.params.motionCheck = oldMotionCheck;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setVideoAutoRecord(Device device, boolean enable) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setVideoDistortedCorrection(Device device, boolean enable) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setVideoWatermark(Device device, boolean videoOsdSwitch) {
		int oldVideoOsd = device.params.videoOsd;
		device.params.videoOsd = videoOsdSwitch ? 1 : 0;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.videoOsdGPID, device.params.videoOsd);
		if (rspMsg.faultNo != 0) {
			device.params.videoOsd = oldVideoOsd;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setPhotoWatermark(Device device, boolean enable) {
		return new RspMsg();
	}

	/**
	 * The flag is stored as given, so muted true is sent as 1.
	 */
	@Override
	public RspMsg setVoiceSpeakerSwitch(Device device, boolean muted) {
		int oldVoiceSpeakerSwitch = device.params.voiceSpeakerSwitch;
		device.params.voiceSpeakerSwitch = muted ? 1 : 0;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.voiceSpeakerGPID, device.params.voiceSpeakerSwitch);
		if (rspMsg.faultNo != 0) {
			device.params.voiceSpeakerSwitch = oldVoiceSpeakerSwitch;
		}
		return rspMsg;
	}

	/**
	 * Mutes or unmutes the microphone at once through ctrlMic without touching device.params.
	 * setVoiceMicrophoneSetting below changes the stored setting instead.
	 */
	@Override
	public RspMsg setVoiceMicrophone(Device device, boolean muted) {
		return GoPlusCmd.ctrlMic(muted);
	}
	
	@Override
	public RspMsg setVoiceMicrophoneSetting(Device device, boolean muting) {
		int oldVoiceMicrophone = device.params.voiceMicrophone;
		device.params.voiceMicrophone = muting ? 1 : 0;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.voiceMicrophoneGPID, device.params.voiceMicrophone);
		if (rspMsg.faultNo != 0) {
			device.params.voiceMicrophone = oldVoiceMicrophone;
		}
		return rspMsg;
	}

	@Override
	public RspMsg setMicRecordSentivity(Device device, int sensitivity) {
		return new RspMsg();
	}

	@Override
	public RspMsg setVTone(Device device, boolean vtoneOn) {
		int oldToneSwitch = device.params.toneSwitch;
		device.params.toneSwitch = vtoneOn ? 1 : 0;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.toneSwitchGPID, device.params.toneSwitch);
		if (rspMsg.faultNo != 0) {
			device.params.toneSwitch = oldToneSwitch;
		}
		return rspMsg;
	}

	@Override
	public RspMsg setStartUpVoice(Device device, boolean disable) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setPowerSave(Device device, boolean disable) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setRecOsdSpeed(Device device, boolean disable) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setParkProtect(Device device, boolean disable) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setAntiProtect(Device device, boolean disable) {
		return new RspMsg();
	}

	@Override
	public RspMsg setEDogVoice(Device device, boolean disable) {
		return new RspMsg();
	}

	/**
	 * Like the other int setters, the new value is stored before the send and restored only when
	 * faultNo is nonzero.
	 */
	@Override
	public RspMsg setSnapshotImageRes(Device device, int imageResolution) {
		int oldCaptureResolution = device.params.captureResolution;
		device.params.captureResolution = imageResolution;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.captureResolutionGPID, GoPlusUtils.getIdFromOptions(device.params.captureResolutionOptions, device.params.captureResolution));
		if (rspMsg.faultNo != 0) {
			device.params.captureResolution = oldCaptureResolution;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setSnapshotImageQuality(Device device, int imageQuality) {
		int oldCaptureQuality = device.params.captureQuality;
		device.params.captureQuality = imageQuality;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.captureQualityGPID, GoPlusUtils.getIdFromOptions(device.params.captureQualityOptions, device.params.captureQuality));
		if (rspMsg.faultNo != 0) {
			device.params.captureQuality = oldCaptureQuality;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setMovieExposure(Device device, int movieExposure) {
		int oldMovieExposure = device.params.movieExposure;
		device.params.movieExposure = movieExposure;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.movieExposureGPID, GoPlusUtils.getIdFromOptions(device.params.movieExposureOptions, device.params.movieExposure));
		if (rspMsg.faultNo != 0) {
			device.params.movieExposure = oldMovieExposure;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setSnapshotSensor(Device device, int snapshotSensor) {
		return new RspMsg();
	}

	@Override
	public RspMsg setAntiFlicker(Device device, int antiFlicker) {
		int oldAntiFlicker = device.params.antiFlicker;
		device.params.antiFlicker = antiFlicker;
		RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.antiFlickerGPID, GoPlusUtils.getIdFromOptions(device.params.antiFlickerOptions, device.params.antiFlicker));
		if (rspMsg.faultNo != 0) {
			device.params.antiFlicker = oldAntiFlicker;
		}
		return rspMsg;
	}
	
	@Override
	public RspMsg setParkingSensorLevel(Device device, int level) {
		return new RspMsg();
	}
	
	/**
	 * The float overload does nothing; only the int overload below sends the voltage setting.
	 */
	@Override
	public RspMsg setParkingVoltageLevelSaving(Device device, float level) {
		return new RspMsg();
	}

	/**
	 * The argument is stored as voltageIndex and mapped through voltageOptions to the id that is
	 * sent.
	 */
	@Override
	public RspMsg setParkingVoltageLevelSaving(Device device, int voltageSaving) {
	int oldVoltageIndex = device.params.voltageIndex;
	device.params.voltageIndex = voltageSaving;
	RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.voltageGPID, GoPlusUtils.getIdFromOptions(device.params.voltageOptions, device.params.voltageIndex));
	if (rspMsg.faultNo != 0) {
		device.params.voltageIndex = oldVoltageIndex;
	}
	return rspMsg;
	}

	@Override
	public RspMsg setTvMode(Device device, int tvSystem) {
		return new RspMsg();
	}

	/**
	 * The duration is stored raw and translated through autoPowerOffDurationOptions before
	 * sending.
	 */
	@Override
	public RspMsg setAutoPowerOffDuration(Device device, int duration) {
	int oldAutoPowerOffDuration = device.params.autoPowerOffDuration;
	device.params.autoPowerOffDuration = duration;
	RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.autoPowerOffDurationGPID, GoPlusUtils.getIdFromOptions(device.params.autoPowerOffDurationOptions, device.params.autoPowerOffDuration));
	if (rspMsg.faultNo != 0) {
		device.params.autoPowerOffDuration = oldAutoPowerOffDuration;
	}
	return rspMsg;
	}

	@Override
	public RspMsg setIntoScreenSaverDuration(Device device, int duration) {
	int oldAutoScreenSaverDuration = device.params.autoScreenSaverDuration;
	device.params.autoScreenSaverDuration = duration;
	RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.autoScreenSaverDurationGPID, GoPlusUtils.getIdFromOptions(device.params.autoScreenSaverDurationOptions, device.params.autoScreenSaverDuration));
	if (rspMsg.faultNo != 0) {
		device.params.autoScreenSaverDuration = oldAutoScreenSaverDuration;
	}
	return rspMsg;
	}

	/**
	 * setOwner picks the target: true writes the account as the Wi-Fi name, false writes the
	 * password as the Wi-Fi password.
	 */
	@Override
	public RspMsg setDeviceAccount(Device device, String account, String password, boolean setOwner) {
		// Only the field being written is checked. An empty one returns a RspMsg built with -1 and
		// sends nothing, while the unused field may be empty.
		if ((setOwner && StringUtils.isEmpty(account)) || (!setOwner && StringUtils.isEmpty(password))) {
			return new RspMsg(-1);
		}
		return GoPlusCmd.setSettingText(setOwner ? GoPlusCmd.WIFI_NAME_ID : GoPlusCmd.WIFI_PWD_ID, setOwner ? account : password);
	}
	
	/**
	 * sdcardType is ignored; every call sends the same format action.
	 */
	@Override
	public RspMsg setDeviceSdcardFormat(Device device, int sdcardType) {
		return GoPlusCmd.setSettingAction(GoPlusCmd.FORMAT_ID);
	}

	@Override
	public RspMsg setDeviceReset(Device device) {
		return GoPlusCmd.setSettingAction(GoPlusCmd.RESET_ID);
	}

	@Override
	public RspMsg setDeviceRebootWifi(Device device) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setDevWorkMode(Device device, int devWorkMode) {
		return new RspMsg();
	}
	
	@Override
	public RspMsg setFormatType(Device device, int formatType) {
		return new RspMsg();
	}

	@Override
	public RspMsg setScreenLight(Device device, int lightSwitch) {
		return new RspMsg();
	}

	/**
	 * Handles only the capture-sequence and anti-shaking switches. Unlike the other setters, the
	 * new value stays in device.params even if the camera reports a fault.
	 */
	@Override
	public RspMsg setNormalSwitchAction(int eventType,
			Device device, boolean optionSwitch) {
		switch (eventType) {
		case ACTION_SWITCH_CAPTURE_SEQUENCE:
			device.params.captureSequenceSwitch = optionSwitch?1:0;
			return GoPlusCmd.setSettingItem(device.params.captureSequenceSwitchGPID, device.params.captureSequenceSwitch);
		case ACTION_SWITCH_CAPTURE_ANTISHAKING:
			device.params.captureAntiShakingSwitch = optionSwitch?1:0;
			return GoPlusCmd.setSettingItem(device.params.captureAntiShakingSwitchGPID, device.params.captureAntiShakingSwitch);
		}
		// An unknown eventType sends nothing and returns a fresh GoPlusRspMsg.
		return new GoPlusRspMsg();
	}

	/**
	 * Each case uses the store, send, roll back on nonzero faultNo pattern, with
	 * optionResourceIndex mapped through that setting's options table.
	 */
	@Override
	public RspMsg setNormalItemAction(int eventType,
			Device device, int optionResourceIndex) {
		switch (eventType) {
		case ACTION_SELECT_CAPTURE_EXPOSURE_ITEMS:
			int oldCaptureExposure = device.params.captureExposure;
			device.params.captureExposure = optionResourceIndex;
			// rspMsg is declared in this first case and reused by the later cases, since all cases
			// share one switch scope.
			RspMsg rspMsg = GoPlusCmd.setSettingItem(device.params.captureExposureGPID,
					GoPlusUtils.getIdFromOptions(device.params.captureExposureOptions, device.params.captureExposure));
			if (rspMsg.faultNo != 0) {
				device.params.captureExposure = oldCaptureExposure;
			}
			return rspMsg;
		case ACTION_SELECT_CAPTURE_SHARPNESS_ITEMS:
			int oldCaptureSharpness = device.params.captureSharpness;
			device.params.captureSharpness = optionResourceIndex;
			rspMsg = GoPlusCmd.setSettingItem(device.params.captureSharpnessGPID,
					GoPlusUtils.getIdFromOptions(device.params.captureSharpnessOptions, device.params.captureSharpness));
			if (rspMsg.faultNo != 0) {
				device.params.captureSharpness = oldCaptureSharpness;
			}
			return rspMsg;
		case ACTION_SELECT_CAPTURE_ISO_ITEMS:
			int oldCaptureISO = device.params.captureISO;
			device.params.captureISO = optionResourceIndex;
			rspMsg = GoPlusCmd.setSettingItem(device.params.captureISOGPID,
					GoPlusUtils.getIdFromOptions(device.params.captureISOOptions, device.params.captureISO));
			if (rspMsg.faultNo != 0) {
				device.params.captureISO = oldCaptureISO;
			}
			return rspMsg;
		case ACTION_SELECT_CAPTURE_OSD_ITEMS:
			int oldCaptureOSDItem = device.params.captureOSDItem;
			device.params.captureOSDItem = optionResourceIndex;
			rspMsg = GoPlusCmd.setSettingItem(device.params.captureOSDItemGPID,
					GoPlusUtils.getIdFromOptions(device.params.captureOSDItemOptions, device.params.captureOSDItem));
			if (rspMsg.faultNo != 0) {
				device.params.captureOSDItem = oldCaptureOSDItem;
			}
			return rspMsg;
		case ACTION_SELECT_CAPTURE_WHITEBALANCE_ITEMS:
			int oldCaptureWhiteBalance = device.params.captureWhiteBalance;
			device.params.captureWhiteBalance = optionResourceIndex;
			rspMsg = GoPlusCmd.setSettingItem(device.params.captureWhiteBalanceGPID,
					GoPlusUtils.getIdFromOptions(device.params.captureWhiteBalanceOptions, device.params.captureWhiteBalance));
			if (rspMsg.faultNo != 0) {
				device.params.captureWhiteBalance = oldCaptureWhiteBalance;
			}
			return rspMsg;
		}
		// An eventType with no case sends nothing and returns a fresh GoPlusRspMsg.
		return new GoPlusRspMsg();
	}

}
