/*
 * Tracks one recording's elapsed time from a start timestamp and posts DEVICE_RECORD_STATUS_CHANGE
 * on the default EventBus only when isStarted actually flips.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;

public class RecordInfo {
    public static final int REC_OFF = 0;
    public static final int REC_ON = 1;
    public static final int REC_UI_HISTORY_STATUS_INIT = -1;
    public long times = 0l;
    public long startTime = 0l;
    public boolean isStarted = false;
    public boolean isSensorRecOn = false;
    public int uiHistoryStatus = REC_UI_HISTORY_STATUS_INIT;


    /**
     * While recording, times is recomputed from the wall clock on each call; after stoped it keeps
     * the last elapsed value until started resets it.
     */
    public long getTimes() {
        if(isStarted && startTime > 0){
            times = System.currentTimeMillis() - startTime;
        }

        return times;
    }


    public String getShowTime() {
        return TimeUtils.generateTime(getTimes());
    }


    public void stoped() {
        if(isStarted){
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, Boolean.valueOf(false)));
        }
        isStarted = false;
        if(startTime > 0){
            times = System.currentTimeMillis() - startTime;
        }
        startTime = 0;
    }

    public void started() {
        if(!isStarted){
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, Boolean.valueOf(true)));
        }
        isStarted = true;
        times = 0;
        startTime = System.currentTimeMillis();
    }

    /**
     * Resumes a recording that is already s seconds long by moving startTime back. Example: s = 90
     * sets times to 90000 ms and startTime 90 s before now, so getTimes keeps counting up from
     * 90000.
     */
    public void started(long s) {
        if(!isStarted){
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, Boolean.valueOf(true)));
        }
        isStarted = true;
        times = s * 1000;
        startTime = System.currentTimeMillis() - times;
    }

}
