/*
 * Downloads thumbnails for queued remote files one by one on its own worker thread. Callers fill a
 * linked list guarded by a ReentrantLock and signal one condition, which the run loop awaits when
 * the queue is empty, when a pause was asked for, or when the camera work mode is not 2. pause,
 * pauseAndWait, resume and isAllowdDownThumb decide when that signal is sent, and stop interrupts
 * the thread to break out of either wait. Each finished thumbnail is announced on EventBus; the
 * constructor registers with EventBus, so destory must be called to unregister.
 */
package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadKeeper implements Runnable {

    private static final String TAG = "DownloadKeeper";
    private LinkedList<RemoteFile> taskList = new LinkedList<>();
    private final Lock lock = new ReentrantLock();
    private final Condition notEmptyOrWorkModeErr = lock.newCondition();
    /**
     * Read by the worker for the device, router and work mode on each task.
     */
    private CameraService cameraService;
    protected Thread mThread;
    public boolean isStopped = true;
    /**
     * isPausing is a pause request; isPaused means the worker has accepted it or is being held.
     */
    private boolean isPausing = false;
    private boolean isPaused = false;
    /**
     * True only while the worker waits on an empty queue, which lets pauseAndWait skip its
     * polling.
     */
    private boolean isBlocked = false;
    /**
     * Counts jobs added since the queue last ran empty; used only in the progress log.
     */
    private int totalCount;

    public DownloadKeeper(CameraService cameraService) {
        this.cameraService = cameraService;
        EventBus.getDefault().register(this);
    }

    /**
     * Add a job to the worker queue
     */
    public void addJob( RemoteFile job ) {
        addJob(job,false);
    }

    /**
     * A job already queued, judged by equals, is neither added nor counted again; with headAdd it
     * is moved to the front instead.
     */
    public void addJob( RemoteFile job,boolean headAdd ) {
        lock.lock();
        try {
            if (!taskList.contains(job)) {
                if(headAdd){
                    taskList.add(0,job);
                }else{
                    taskList.add(job);
                }
                totalCount++;
            }else if(headAdd){
                taskList.remove(job);
                taskList.add(0,job);
            }
            // Only one waiting worker is woken, and none while paused or while isAllowdDownThumb
            // is false.
            if(!isPaused && !isPausing &&  isAllowdDownThumb()) notEmptyOrWorkModeErr.signal();
        } finally {
            lock.unlock();
        }
        VLog.v(TAG, "Job added: " + job.getThumbnailLocalPath());
    }

    /**
     * Add jobs to the worker queue
     */
    public void addJobs( List<RemoteFile> jobs ) {
        addJobs(jobs,true);
    }

    public void addJobs( List<RemoteFile> jobs,boolean headAdd ) {
        lock.lock();
        if(headAdd){
            // The caller's list is reversed in place so that inserting each job at index 0 keeps
            // the original order: A,B,C becomes C,B,A, and the queue then starts A,B,C.
            Collections.reverse(jobs);
        }
        try {
            for (RemoteFile job : jobs) {
                if (!taskList.contains(job)) {
                    if(headAdd){
                        taskList.add(0,job);
                    }else{
                        taskList.add(job);
                    }
                    totalCount++;
                }
            }
            if(!isPaused && !isPausing && isAllowdDownThumb()) notEmptyOrWorkModeErr.signal();
        } finally {
            lock.unlock();
        }
        VLog.v(TAG, "Job added: " + jobs.size());
    }

    public void removeJobs(List<RemoteFile> jobs){
        lock.lock();
        try{
            if(taskList.isEmpty()) return;
            for (RemoteFile rFile : jobs) {
                // Only jobs actually removed lower the count, so unknown or duplicate entries in
                // the list leave it unchanged.
                totalCount = taskList.remove(rFile) ? totalCount-1:totalCount;
            }
        }finally {
            lock.unlock();
        }
    }

    public void reSortTaskList(){
        lock.lock();
        // Reorders the pending jobs by RemoteFile's natural ordering.
        Collections.sort(taskList);
        lock.unlock();
    }

    /**
     * Camera work mode changed; the new mode is only read here.
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void workModeChanged(CameraEBusMsg event){
        if(event.msgId == CameraEBusMsg.DEVICE_WORKMODE_CHANGED) {
            int newMode = (int) event.param;
        }
    }

    public void start() {
        isStopped = false;
        // A new thread is created only if none exists or the old one has ended, so repeated start
        // calls never run two workers.
        if(mThread == null || mThread.getState() == Thread.State.TERMINATED) {
            mThread = new Thread(this, "DownloadKeeper");
            mThread.start();
        }
    }

    public void run() {
        VLog.v(TAG, "Thumbnailer started");
        int i = 0;
        while (!isStopped) {
            try {
                lock.lock();
                boolean interruption = false;
                while (taskList.size() == 0) {
                    i = 0;
                    try {
                        // The progress index and total restart whenever the queue empties.
                        totalCount = 0;
                        isBlocked = true;
                        notEmptyOrWorkModeErr.await();
                        isBlocked = false;
                    } catch (InterruptedException ie) {
                        VLog.v(TAG, "interruption probably requested by stop()");
                        interruption = true;
                        break;
                    }
                }
                if (interruption) {
                    lock.unlock();
                    break;
                }
                try {
                    // After waking, the worker also holds while a pause is requested or the work
                    // mode is not 2, and stays here until resume or stop.
                    if(isPausing || cameraService.curWorkMode != 2) {
                        isPaused = true;
                        isPausing = false;
                        notEmptyOrWorkModeErr.await();
                    }
                } catch (InterruptedException ie) {
                    VLog.v(TAG, "interruption probably requested by stop()");
                    lock.unlock();
                    break;
                }
                // Checked again because the queue may have been cleared or trimmed while the
                // worker was waiting.
                if (taskList.size() == 0) {
                    lock.unlock();
                    continue;
                }
                RemoteFile task = taskList.poll();

                VLog.v(TAG,
                        String.format("Thumbnailer works %s/%s ",i,totalCount));
                // The lock is released before the transfer so callers can add or remove jobs
                // during the network work.
                lock.unlock();
                i++;
                boolean fileExist = FileUtils.isFileExist(task.getThumbnailLocalPath());
                if (fileExist) {
                    VLog.v(TAG,"file is exist: "+ fileExist+"---"+ task.getThumbnailLocalPath());
                    // Thumbnails already on disk are skipped without the delays below.
                    continue;
                }
                VThreadUtil.sleep(100);
                _doTask(task);
                VThreadUtil.sleep(300);
            } catch (Exception ex) {
                VLog.e(TAG, ex);
            }
        }
        VLog.v(TAG, "Thumbnailer stopped");
    }

    private void _doTask(RemoteFile task) {
        VLog.v(TAG, "start to download thumb: "+task.getThumbnailLocalPath());
        boolean success = cameraService.deviceRouter.downloadFileThumbnail(cameraService.curConnectedDevice, task);
        if(success) {
            VLog.v(TAG,"download thumb success,notify:" + task.remoteUrl);
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH,task));
        }else {
            VLog.e(TAG, "download thumb failed:" + task.remoteUrl);
        }
    }

    public void pause() {
        if(!isPaused && !isStopped) isPausing = true;
    }

    public void pauseAndWait() {
        VLog.v(TAG,"pauseAndWait start");
        // If the worker is blocked on an empty queue it is marked paused at once; otherwise a
        // pause is requested and polled every 100 ms for at most 5000 ms, which is 50 checks,
        // until the worker blocks or pauses.
        if(!isPaused && !isStopped){
            if(isBlocked){
                isPaused = true;
            }else{
                isPausing = true;
                int timeout = 0;
                while(!isBlocked && !isPaused &&  timeout < 5000){
                    VThreadUtil.sleep(100);
                    timeout += 100;
                }

            }
            VLog.v(TAG,"pauseAndWait end");
        }else{
            VLog.v(TAG,"no need , pauseAndWait end");
        }
    }

    public void resume() {
        VLog.v(TAG,"resume download thumbs.");
        // Only a paused or pausing worker is woken, and only when isAllowdDownThumb allows it.
        if( ( isPaused || isPausing ) && isAllowdDownThumb()){
            lock.lock();
            isPaused = false;
            isPausing = false;
            notEmptyOrWorkModeErr.signal();
            lock.unlock();
        }
    }
    private boolean isAllowdDownThumb(){
        // Thumbnails are held back only when the album download manager reports a download in
        // progress and the connected device has devType 9.
        if(DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.isInDownloading() ){
            if(cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.devType == 9){
                return false;
            }
        }
        return true;
    }
    public void stop() {
        isPausing = false;
        isPaused = false;
        isStopped = true;
        isBlocked = false;
        // The interrupt breaks either await in run, and the loop then ends because isStopped is
        // true.
        if(mThread != null) mThread.interrupt();
    }

    public void clearJobs() {
        lock.lock();
        try {
            taskList.clear();
            totalCount = 0;
            VLog.v(TAG,"clear thumb jobs.");
        } finally {
            lock.unlock();
        }
    }

    public void destory(){
        stop();
        clearJobs();
        EventBus.getDefault().unregister(this);
    }
}
