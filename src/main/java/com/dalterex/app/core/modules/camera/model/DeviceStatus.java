/*
 * Tracks a device's live state: connection, battery, storage card, GPS, recording flags and a
 * workState string seeded from device.useType. Battery comes in two forms, a status code set by
 * setBatteryStatus and a percentage set by setBatteryCapactiy. getBatteryStatus and
 * getBatteryLevel turn the percentage into the same BATTERY_ codes. sdcardState holds an SDCARD_
 * code, and the isSD helpers group the codes into working and needs-format cases.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.AppLib;

public class DeviceStatus {

	public static final String  PLAYBACK = "PLAYBACK";
	public static final String  WORK_STATE_IDLE = "WORK_STATE_IDLE";
	public static final String  NORM_REC = "NORM_REC"; //正常录像
	public static final String  STATEMNG_START = "STATEMNG_START"; //statectrl start ok 
	public static final String  STATEMNG_EMR_BEGIN = "STATEMNG_EMR_BEGIN"; //正在进行紧急录像
	public static final String  STATEMNG_STOP = "STATEMNG_STOP"; //statectrl stop ok 
	public static final String  USB_STORAGE = "USB_STORAGE";
	public static final String  UVC = "UVC"; //PC Camera 
	public  boolean isConnected = false;
	public  int batteryStatus = -1; // 电池格状态
	public  int battery2Status = -1; // 车辆电瓶值，用于上报电瓶检测
	public  int batteryCapactiy = -1; //百分比值,
	public  boolean isCharging = false; //是否充电
	public static final int BATTERY_UNPLUGIN = -1; //拔掉充电线
	public static final int BATTERY_FULL = 0;
	public static final int BATTERY_MED = 1;
	public static final int BATTERY_LOW = 2;
	public static final int BATTERY_EMPTY = 3;
	public static final int BATTERY_EXHAUSTED = 4; // 即将没电，将要关机
	public static final int BATTERY_CHARGE = 5; // 充电状态开始充电，充满电会变成0
	public static final int BATTERY_HIGH = 8;

	public static final int SDCARD_INIT_OK = 0;
	public static final int SDCARD_NEED_FORMAT = 1;
	public static final int SDCARD_UNPLUGIN = 2;
	public static final int SDCARD_DAMAGE_NEEDFORMATE = 3;
	public static final int SDCARD_PLUGIN_MOUNTED_OK = 4;
	public static final int SDCARD_EXPIRED_NEED_FORMAT = 9;
	public static final int SDCARD_EXP_LOCKED= 10; // sd卡被锁定
	public static final int SDCARD_EXP_NEED_FORMAT= 12; // 此sd卡重复录像导致卡慢，需要用电脑端格式化

	//被客户端识别出来的状态
	public static final int SDCARD_SLOW= 11; //卡速慢需格式化
	public static final int SDCARD_UNKNOW_ERROR= 99; // 未知错误状态表示有错误

	// 客户端使用，在发送格式化命令的时候置位状态，然后在返回时置位运行/失败状态
	public static final int SDCARD_FORMATED_MOUNT_OK = 5;
	public static final int SDCARD_FORMATED_MOUNT_FAILED = 6;
	public static final int SDCARD_PLUGIN_MOUNT_FAILED = 8;
	public static final int SDCARD_FORMATE_FAILED = 7;
	public static final int SDCARD_FORMATING = 13; //正在格式化
	public  int sdcardState = SDCARD_INIT_OK;// sdcard状态



	public boolean isSDCardOk(){
		return (sdcardState == SDCARD_INIT_OK);
	}
	/**
	 * A card flagged SDCARD_SLOW or SDCARD_EXPIRED_NEED_FORMAT still counts as working, while
	 * SDCARD_EXP_NEED_FORMAT does not.
	 */
	public boolean isSDCanWork(){ return (isSDCardOk() || isSDSlowNeedFormat()); }
	public boolean isSDSlowNeedFormat(){ return (sdcardState == SDCARD_SLOW) || (sdcardState == SDCARD_EXPIRED_NEED_FORMAT) ; }
	public boolean isSDExpNeedFormat(){ return (sdcardState == SDCARD_EXP_NEED_FORMAT);}
	public  boolean sdcardFormatting = false;
	public  String updateSourceUrl = ""; //用于升级
	public String workMode; //工作模式
	public  int gpsStatus = -1;

	public boolean isCanDeleteFile = true;
	public boolean emerCycleRec = false; //正在紧急录像

	public void setGpsSignalInValid(){
		gpsStatus = -1;
	}
	/***
	 *  dvr 格式化定时
	 *
	 */
	public boolean formatRegularly = false;
	public String workState;

	/**
	 * Rejects values above 100 and values of 0 or below, returning false and keeping the last
	 * accepted percentage.
	 */
	public boolean setBatteryCapactiy(int capacity){
		if(capacity > 100 || capacity <= 0){
			//容量大于100%或者0则不上报
			return false;
		}
		batteryCapactiy = capacity;
		return true;
	}

	public DeviceStatus(Device device){
		this.device = device;
		// Only useType 0 and 1 set workState; any other value leaves it null.
		switch(device.useType){
			case 0:
				workState = WORK_STATE_IDLE;
				break;
			case 1:
				workState = STATEMNG_STOP;
				break;
		}
	}

	public void setBatteryStatus(int status){
		batteryStatus = status;
	}

	public int getBatteryStatusForUpdate() {
		return batteryStatus;
	}

	public boolean isBatteryDev(){
		// A device counts as battery-powered once either reading is 0 or more, since both start at
		// -1.
		return (batteryStatus >= 0  || batteryCapactiy >= 0);
	}

	public int getBatteryStatus() {
//		1:只能显示有电、没电、正在充电
		if(!AppLib.getInstance().funcMgr.appFunctions.isShowBatteryInfo()){
			return -1;
		}

//		2:只能显示满电、中电、低电、没电、充电
		if(batteryStatus == BATTERY_CHARGE){
			// Charging is returned before the percentage is looked at, and the next check passes
			// the raw status through when no percentage (-1) has been set.
			return batteryStatus;
		}

		if(batteryCapactiy == -1){
			return batteryStatus;
		}
		// Bands: 95-100 full, 70-94 high, 20-69 medium, 5-19 low, 1-4 empty. Example: 42 gives
		// BATTERY_MED and 3 gives BATTERY_EMPTY.
		if(batteryCapactiy <= 100 && batteryCapactiy >= 95){
			return BATTERY_FULL;
		}else if(batteryCapactiy < 95 && batteryCapactiy >= 70){
			return BATTERY_HIGH;
		}else if(batteryCapactiy < 70 && batteryCapactiy >= 35){
			return BATTERY_MED;
		}else if(batteryCapactiy < 35 && batteryCapactiy >= 20){
			return BATTERY_MED;
		}else if(batteryCapactiy < 20 && batteryCapactiy >= 5){
			return BATTERY_LOW;
		}else if(batteryCapactiy < 5 && 0 < batteryCapactiy){
			return BATTERY_EMPTY;
		}
		return -1;
	}

	/**
	 * Uses the same bands as getBatteryStatus but without the visibility and charging checks;
	 * percentages outside 1-100 give -1.
	 */
	public int getBatteryLevel(){
		if(batteryCapactiy <= 100 && batteryCapactiy >= 95){
			return BATTERY_FULL;
		}else if(batteryCapactiy < 95 && batteryCapactiy >= 70){
			return BATTERY_HIGH;
		}else if(batteryCapactiy < 70 && batteryCapactiy >= 35){
			return BATTERY_MED;
		}else if(batteryCapactiy < 35 && batteryCapactiy >= 20){
			return BATTERY_MED;
		}else if(batteryCapactiy < 20 && batteryCapactiy >= 5){
			return BATTERY_LOW;
		}else if(batteryCapactiy < 5 && 0 < batteryCapactiy){
			return BATTERY_EMPTY;
		}
		return -1;
	}

	private Device device;

}
