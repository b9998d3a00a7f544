/*
 * Downloads any firmware version files that are not yet on disk, shows each file's progress as a
 * row in a full-screen list, and then offers to install a downloaded version on the connected
 * camera or to connect one over Wi-Fi. onCreateView builds the list and starts doDownload, which
 * fetches the files one after another on a background VRunnable. One shared listener reports
 * progress; it finds the row to update through curDownVersion and holderMap and posts all view
 * changes to the activity. downAllEnd then releases the back key, shows the buttons and checks
 * whether the connected device matches a downloaded version. EventBus messages about battery and
 * disconnection, and a rediscovery run after returning from the Wi-Fi panel, keep the install
 * button and battery warning current.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.filecache.utils.DownloadProgressListener;
import com.android.filecache.utils.HttpDownloader;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.SysViewUtil;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDevDownloadDialog extends AbsDialogFragment {

    private static final String TAG = "UpdateDevDownloadDialog";

    private BaseActivity activity;
    private View rootView;

    private TextView tvUpgradeHit;
    private RecyclerView recyclerVerView;
    private VerDownAdapter verDwonAdapter;
    private ViewGroup bottomBtnLayout;
    private TextView tvCancel;
    private TextView tvConnect;

    private UpdateService updateService;
    private List<Version> versionList;
    private VCallBack callBack;
    private CameraService cameraService;
    private Window window;

    /**
     * Filled in onBindViewHolder under each version's model string. The progress callbacks look
     * rows up here by model, and return without updating anything when that row has not been bound
     * yet.
     */
    private Map<String,VersionViewHolder> holderMap = new HashMap<>();
    /**
     * Written by the download thread before each file and read in lambdas posted to the UI thread.
     * The listener callbacks carry no version, so this field is their only way to know which row
     * and which md5 apply.
     */
    private Version curDownVersion;
    /**
     * Stays false until downAllEnd runs. While it is false the key listener consumes the back key.
     */
    private boolean isBackpressDissmiss = false;
    protected DefaultDialog waitDialog;
    /**
     * True only when the connected device matches a version whose file is downloaded. It decides
     * whether the connect button installs or opens the Wi-Fi panel.
     */
    private boolean isMathchConnectedDev = false;
    /**
     * Set when the Wi-Fi panel is opened, so that onResume knows to run discovery once.
     */
    private boolean isBackFromSystmWifi = false;
    private String lableProgress;
    /**
     * Set in onDestroy. It stops late EventBus messages and the posted downAllEnd from touching
     * views.
     */
    private boolean isDestroyed = false;
    private TextView tvBatteryWarn;
    /**
     * The version handed to callBack when the user installs. It is set only together with
     * isMathchConnectedDev.
     */
    private Version downedMatchVersion;

    /**
     * Fields are set only by the four-argument constructor, and onCreateView, show and the
     * listeners all read activity and versionList.
     */
    public UpdateDevDownloadDialog(){
    }

    /**
     * versionList is shared with the adapter and is changed in place: doDownload clears stale
     * localPath values and onFinish sets new ones.
     */
    public UpdateDevDownloadDialog(BaseActivity activity, UpdateService updateService,
                                   List<Version> versionList, VCallBack vCallBack){
        this.activity = activity;
        this.callBack = vCallBack;
        this.updateService = updateService;
        this.cameraService = DalterexSDK.getModule(CameraService.class);
        this.versionList = versionList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen with no title bar. onStart then anchors the window to the top at full screen
        // width.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
        // Registered here and unregistered in onDestroy, so onDeviceMsgReceive receives messages
        // only in between.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_update_dev_download_layout, null);
        tvUpgradeHit = rootView.findViewById(R.id.des_hit);
        bottomBtnLayout = rootView.findViewById(R.id.btn_layout);
        tvCancel = rootView.findViewById(R.id.dev_cancel_btn);
        tvConnect = rootView.findViewById(R.id.dev_connect_btn);
        recyclerVerView = rootView.findViewById(R.id.version_download_listview);
        recyclerVerView.setLayoutManager(new LinearLayoutManager(activity));
        verDwonAdapter = new VerDownAdapter();
        recyclerVerView.setAdapter(verDwonAdapter);

        // Cancel and connect stay hidden until downAllEnd shows them.
        bottomBtnLayout.setVisibility(View.GONE);
        isBackpressDissmiss = false;
        // Read once here because downSize formats this label on every progress update.
        lableProgress = activity.getString(R.string.update_des_download_progress);
        tvBatteryWarn = rootView.findViewById(R.id.battery_warn_txt);
        tvBatteryWarn.setVisibility(View.GONE);
        initListener();
        // Downloading starts as soon as the view is built. Rows appear only after the RecyclerView
        // binds them, so early progress for an unbound row is dropped.
        doDownload();
        return rootView;
    }

    public void show(){
        // Uses the host activity's fragment manager and uses its simple class name as the fragment
        // tag.
        show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read in onStart because the dialog's window attributes are adjusted here, after the
        // dialog exists.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        wlp.width = dm.widthPixels;
        window.setAttributes(wlp);
    }

    private void initListener(){
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallow the back key until all downloads have ended
                return !isBackpressDissmiss && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        tvCancel.setOnClickListener(v -> dismiss());
        tvConnect.setOnClickListener(v -> gotoInstallVersion());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once after coming back from the system Wi-Fi panel. The flag is cleared so later
        // resumes do not rediscover.
        if(isBackFromSystmWifi){
            gotoConnectDev();
            isBackFromSystmWifi = false;
        }
    }

    /**
     * With a matching downloaded version, installation is allowed only for a connected device that
     * is not battery powered, reports battery status 5 for update, or has capacity of at least 50
     * or exactly -1. For example, a battery device at 30 with another status gets the battery
     * toast, and so does a missing device. Without a match, the Wi-Fi panel opens and onResume
     * later tries to connect.
     */
    private void gotoInstallVersion(){
        if(isMathchConnectedDev){
            Device connectedDev = cameraService.curConnectedDevice;
            if(connectedDev != null && (!connectedDev.status.isBatteryDev() ||
                    connectedDev.status.getBatteryStatusForUpdate() == 5 ||
                    connectedDev.status.batteryCapactiy >= 50 || connectedDev.status.batteryCapactiy == -1)){
                callBack.callBack(downedMatchVersion);
                dismiss();
            }else {
                VToast.makeShort(R.string.update_dev_update_battery_warn);
            }
        }else {
            SysViewUtil.openWifiPanel(activity);
            isBackFromSystmWifi = true;
        }
    }

    private void gotoConnectDev(){
        // Shown before discovery starts and dismissed in doPost, but only while the activity is
        // still alive.
        waitDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_wait_simple), true);
        waitDialog.show(15);
        VTask vTask = new VTask() {

            Device discoverDev;

            @Override
            protected Object doBackground(Object param) {
                long start = System.currentTimeMillis();
                // Makes sure the device network is bound before discovery, switching the priority
                // network if it is not.
                bindDevWifiNetwork();
                discoverDev = cameraService.deviceDiscover(null);
                // A null result gets exactly one more discovery attempt.
                if(discoverDev == null){
                    discoverDev = cameraService.deviceDiscover(null);
                }
                if(discoverDev != null){
                    if(!discoverDev.isConnected()){
                        cameraService.deviceConnect(discoverDev);
                    }
                    // Sets isMathchConnectedDev and downedMatchVersion from this background
                    // thread. A device is returned only when it matches a downloaded version.
                    checkDevHasMatchedVersion(discoverDev);
                    if(isMathchConnectedDev){
                        return discoverDev;
                    }
                }
                return null;
            }

            @Override
            protected void doPost(Object result) {
                if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                    if (result != null) {
                        final Device dev = (Device) result;
                        // Connection is read again on the UI thread, so the button text follows
                        // the device's current state.
                        isMathchConnectedDev = dev.isConnected();
                        tvConnect.setText(getString(isMathchConnectedDev ? R.string.update_btn_instant
                                : R.string.comm_btn_conn_camera));
                        // The reverse of the install condition in gotoInstallVersion. This only
                        // shows the warning; the battery events are what hide it again.
                        if(dev.status.isBatteryDev() &&
                                dev.status.getBatteryStatusForUpdate() != 5 &&
                                dev.status.batteryCapactiy < 50 && dev.status.batteryCapactiy != -1){
                            tvBatteryWarn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        vTask.start();
    }

    private void bindDevWifiNetwork(){
        NetworkMgr networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
        if(!networkMgr.isBindDevNetwork()){
            networkMgr.switchToPriorityNetwork(true);
        }
    }

    /**
     * Queues a version when its localPath is empty or points to a missing file; in the
     * missing-file case localPath is cleared first. For example, with three versions of which one
     * file exists, two are downloaded. When nothing is queued, downAllEnd runs at once.
     */
    private void doDownload(){
        List<Version> needDownloadVerList = new ArrayList<>();
        for (int i = 0; i < versionList.size(); i++) {
            Version version = versionList.get(i);
            if(StringUtils.isEmpty(version.localPath)){
                needDownloadVerList.add(version);
            }else {
                File localFile = new File(version.localPath);
                if(!localFile.exists()){
                    version.setLocalPath(null);
                    needDownloadVerList.add(version);
                }
            }
        }

        if(needDownloadVerList.size() > 0){
            VRunnable vRunnable = new VRunnable("UpdateDevDownloadDialog_doDownload") {
                @Override
                public void vrun() {
                    try {
                        HttpDownloader httpDownloader = new HttpDownloader();
                        // Files are fetched one after another in list order. curDownVersion is set
                        // before each download because every listener callback reads it.
                        for (int i = 0; i < needDownloadVerList.size(); i++) {
                            curDownVersion = needDownloadVerList.get(i);
                            File destFile = new File(curDownVersion.getLocalPathByDownloadPath());
                            String destFilePath = destFile.getAbsolutePath();
                            // Any earlier file at the destination is removed before the new
                            // download writes to it.
                            FileUtils.deleteFile(destFilePath);
                            VLog.v(TAG, destFilePath + " - download start");
                            httpDownloader.downloadFile(curDownVersion.downloadPath, destFile, listener, true);
                            VLog.v(TAG, destFilePath + " - download done");
                        }
                        // Reached after the last file. An exception skips the remaining files but
                        // still ends through downAllEnd, so the buttons always appear.
                        downAllEnd();
                    }catch (Exception e){
                        downAllEnd();
                        VLog.e(TAG, e);
                    }
                }
            };
            vRunnable.start();
        }else {
            downAllEnd();
        }
    }

    private DownloadProgressListener listener = new DownloadProgressListener() {
        // Length from onStart, kept for percentage math until the next file starts.
        long total = 0;
        @Override
        public void onStart(long length) {
            total = length;
            activity.post(() -> {
                final String dev = curDownVersion.getModel();
                VersionViewHolder holder = holderMap.get(dev);
                if(holder == null){
                    return;
                }
                String progress = "";
                progress = activity.getString(R.string.update_des_download_progress);
                holder.downProgressTv.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downProgressTv.setText(progress+" 0%");
                holder.progressBar.setProgress(0);
            });
        }

        @Override
        public boolean onDownloadSize(long size) {
            downSize(total, size);
            return false;
        }

        @Override
        public void onDownError(Exception e) {
            // The failure is shown only on the current file's row. The download loop then decides
            // whether to continue.
            downItemEnd(false,R.string.album_file_download_status_failed);
            VLog.e(TAG,e);
        }

        @Override
        public void onStopped(String filePath) {
            downItemEnd(false,R.string.album_file_download_status_cancel);
        }

        @Override
        public void onFinish(String localPath) {
            // Forces the row to 100% before the checksum is checked.
            downSize(total,total);
            File localFile = new File(localPath);
            boolean result = false;
            int statusId;
            if(localFile.exists()){
                String localMd5 = MD5Utils.getFileMd5(localFile);
                // The comparison ignores case. Only a match records localPath and saves the
                // version through versionDao. On a mismatch the file stays on disk, but the
                // version keeps no local path.
                if(localMd5.equalsIgnoreCase(curDownVersion.md5)){
                    statusId = R.string.album_file_download_status_down;
                    curDownVersion.localPath = localPath;
                    updateService.versionDao.save(curDownVersion);
                    result = true;
                }else{
                    statusId = R.string.album_file_md5_err;
                    VLog.e(TAG, curDownVersion.localPath + " [" + curDownVersion.md5 + "], [" + localMd5 + "]");
                }
            }else{
                VLog.e(TAG, "file is not exist:"+localPath);
                statusId = R.string.album_file_download_status_failed;
            }
            downItemEnd(result,statusId);
        }
    };

    /**
     * Delivered on the main thread, so views can be changed directly. Both the destroyed flag and
     * the activity state are checked because registration outlives the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg){
        if(!isDestroyed && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            if(msg.msgId == CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED||msg.msgId == CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED){
                //检测电量
                Device curDev = cameraService.curConnectedDevice;
                if(curDev != null && curDev.isConnected()){
                    if(curDev.status.isBatteryDev() &&
                            curDev.status.getBatteryStatusForUpdate() != 5 &&
                            curDev.status.batteryCapactiy < 50 && curDev.status.batteryCapactiy != -1){
                        tvBatteryWarn.setVisibility(View.VISIBLE);
                    }else {
                        tvBatteryWarn.setVisibility(View.GONE);
                    }
                }
            }else if(msg.msgId == CameraEBusMsg.DEVICE_DISCONNECTED){
                Device curDev = cameraService.curConnectedDevice;
                // The match flag is reset only when the current device is gone or no longer
                // connected. A disconnect of some other device leaves it set.
                if(curDev == null || !curDev.isConnected()){
                    isMathchConnectedDev = false;
                    tvConnect.setText(getString(R.string.comm_btn_conn_camera));
                }
            }
        }
    }

    /**
     * The percentage uses integer division: a total of 2000 and a size of 500 give 25. A size at
     * or above the total is clamped to 100.
     */
    private void downSize(final long total, final long size){
        activity.post(() -> {
            VersionViewHolder holder = holderMap.get(curDownVersion.getModel());
            if(holder == null){
                return;
            }
            long progress =  size * 100 / total;
            if(size < total){

            }else{
                progress = 100;
            }
            holder.downProgressTv.setText(lableProgress+" "+progress+"%");
            holder.progressBar.setProgress((int) progress);
        });
    }

    /**
     * On success the progress line and bar are hidden. On failure the progress line shows msgId
     * (failed, cancelled or md5 error), while the status text always says failed.
     */
    private void downItemEnd(boolean result, int msgId){
        activity.post(() -> {
            if(activity == null || activity.isDestroyed() || activity.isFinishing()){
                return;
            }
            VersionViewHolder holder = holderMap.get(curDownVersion.getModel());
            if(holder == null){
                return;
            }
            if(result) {
                holder.downProgressTv.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }else {
                holder.downProgressTv.setText(getString(msgId));
            }
            holder.statusText.setText(getString(result?R.string.album_file_download_status_down:
                    R.string.album_file_download_status_failed));
            holder.statusText.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Runs on the UI thread once every download attempt has ended. allDown checks the whole
     * versionList, including files that were present from the start, and picks the done or
     * exception hint.
     */
    private void downAllEnd(){
        activity.post(() -> {
            if(isDestroyed || activity == null || activity.isDestroyed() || activity.isFinishing()){
                return;
            }
            isBackpressDissmiss = true;
            bottomBtnLayout.setVisibility(View.VISIBLE);
            boolean allDown = true;
            for (int i = 0; i < versionList.size(); i++) {
                Version version = versionList.get(i);
                if(!version.isDownloaded()){
                    allDown = false;
                    break;
                }
            }
            tvUpgradeHit.setText(getString(allDown?R.string.update_download_file_done:
                    R.string.update_download_file_exception));

            Device curDev = cameraService.curConnectedDevice;
            // The match is re-checked against the currently connected device, so the button reads
            // install only when that device has a downloaded version.
            checkDevHasMatchedVersion(curDev);
            tvConnect.setText(getString(isMathchConnectedDev ? R.string.update_btn_instant
                    : R.string.comm_btn_conn_camera));
        });
    }

    /**
     * Both results are cleared first, so a null or disconnected device always leaves no match. The
     * loop stops at the first version whose model equals the device, edog or radar model, whether
     * or not that version is downloaded. For example, with [A matching the device model but not
     * downloaded, B matching the edog model and downloaded], it stops at A and reports no match.
     */
    private void checkDevHasMatchedVersion(Device device){
        isMathchConnectedDev = false;
        downedMatchVersion = null;
        if(device != null && device.isConnected()){
        }else {
            return;
        }
        String devDefUmodel = UpdateService.makeUpdateDeviceUmodel(device);
        String edogDefUmodel = UpdateService.makeUpdateEdogUmodel(device);
        String radarDefUmodel = UpdateService.makeUpdateRadarUmodel(device);

        for (Version version : versionList) {
            if(version.getModel().equals(devDefUmodel)){
                if(version.isDownloaded()){
                    isMathchConnectedDev = true;
                    downedMatchVersion = version;
                }
                break;
            }else if(version.getModel().equals(edogDefUmodel)){
                if(version.isDownloaded()){
                    isMathchConnectedDev = true;
                    downedMatchVersion = version;
                }
                break;
            }else if(version.getModel().equals(radarDefUmodel)){
                if(version.isDownloaded()){
                    isMathchConnectedDev = true;
                    downedMatchVersion = version;
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered before the flag is set. Posted lambdas still check isDestroyed and the
        // activity state.
        EventBus.getDefault().unregister(this);
        isDestroyed = true;
    }

    private final class VerDownAdapter extends RecyclerView.Adapter<VersionViewHolder>{

        @NonNull
        @Override
        public VersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_update_dev_download_item_layout, parent, false);
            return new VersionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VersionViewHolder holder, int position) {
            final Version version = versionList.get(position);
            holder.position = position;
            // Rows are registered under version.model, while the callbacks look up getModel().
            // Because holders are recycled, one holder can end up stored under several models.
            holderMap.put(version.model, holder);
            // The title is the part after the first "@@", so every model must contain that
            // separator or indexing fails.
            String verTitle = version.model.split("@@")[1];
            verTitle += " "+getString(R.string.update_title_fw_version)+": "+version.version;
            holder.verTitleTv.setText(verTitle);
            holder.fileSizeTv.setText(FileUtils.showFileSize(version.size));

            // Only downloaded versions change the progress views here. Other rows keep whatever
            // state the layout or an earlier binding left.
            if(version.isDownloaded()){
                holder.downProgressTv.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setText(getString(R.string.album_file_download_status_down));
            }
        }

        @Override
        public int getItemCount() {
            return versionList.size();
        }
    }

    private final class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView fwModelLogoIv;
        TextView verTitleTv;
        TextView fileSizeTv;
        TextView statusText;
        TextView downProgressTv;
        ProgressBar progressBar;

        /**
         * Stays -1 until onBindViewHolder records the adapter position.
         */
        int position = -1;

        public VersionViewHolder(@NonNull View itemView) {
            super(itemView);
            fwModelLogoIv = itemView.findViewById(R.id.dev_model_logo);
            verTitleTv = itemView.findViewById(R.id.version_title);
            fileSizeTv = itemView.findViewById(R.id.version_file_size);
            statusText = itemView.findViewById(R.id.down_file_status_text);
            downProgressTv = itemView.findViewById(R.id.down_progress_des);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBar.setProgress(0);
        }

        @Override
        public void onClick(View v) {

        }

    }

}
