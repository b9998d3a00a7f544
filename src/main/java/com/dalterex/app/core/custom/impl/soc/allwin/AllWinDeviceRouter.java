/*
 * Drives an AllWin-based camera through control commands, HTTP on port 8082 and RTSP on port 8554.
 * connectDev logs on and pushes the clock. getDevInfosWhenConnected then picks the live channel,
 * queries base info, SD card and record state, starts async setting loading and saves the device.
 * The remote album is built by downloading the device's SQLite media database and sorting its rows
 * into image, normal, emergency and parking lists, which go to the album service. Playback and
 * preview URLs are built from the device address, and switching cameras only rotates camNumIndex
 * locally.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AllWinDeviceRouter extends AbsDeviceRouter {

	private static final String TAG = "AllWinDeviceRouter";

	public AllWinDeviceRouter(Context context) {
		super(context);
		// Replacing the base setting router means that asynLoadingSetting in
		// getDevInfosWhenConnected runs the AllWin capability and item queries.
		settingRouter = new AllWinSettingRouter(context);
	}

	@Override
	protected int initDevceBaseInfo(Device dev) {
		int faultNo = 0;
		if (0 == faultNo) {
			dev.uCode = 0;
			cmdSender.setDeviceDatetime(dev);
		}
		return faultNo;
	}

	@Override
	public int connectDev(Device dev, int loginLevel, boolean isUserOper) {
		dev.loginLevel = loginLevel;
		// uCode is cleared before logon, so the 131332 left by an earlier failed attempt does not
		// stay set after a later success.
		dev.uCode = 0;
		RspMsg rspMsg = cmdSender.logon(dev);
		int faultNo = rspMsg.faultNo;
		if (0 == faultNo) {
			initDevceBaseInfo(dev);
		} else {
			VLog.w(TAG, "auth falied.");
			// login failed code
			dev.uCode = 131332;
			// notify that the device connection failed
			EventBus.getDefault()
					.post(new CameraEBusMsg<>(
							CameraEBusMsg.DEVICE_LOGON_FAILED, dev));
		}
		return faultNo;
	}

	@Override
	public int getDevInfosWhenConnected(Device dev) {
		dev.lastAccessDate = System.currentTimeMillis();
		RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev,
				AbsApi.Media_Play_GetCameraNum);
		// With more than one camera, the live view starts on index 1, otherwise on 0; the history
		// index is kept equal to it.
		if(dev.params.getCamCount(dev) > 1) {
			dev.params.camNumIndex = 1;
		}else {
			dev.params.camNumIndex = 0;
		}
		dev.params.camNumHistoryIndex = dev.params.camNumIndex;
		dev.status.isConnected=true;
		// device params query event, posted before and after loading
		EventBus.getDefault().post(
				new CameraEBusMsg<>(
						CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
		cmdSender.getDeviceBaseinfo(dev);
		// The SD card presence query is retried once if the first attempt fails; the retry's
		// result is not checked.
		if (!cmdSender.sdcardPresentQuery(dev).isSuccess()) {
			cmdSender.sdcardPresentQuery(dev);
		}
		cmdSender.getMediaRecordStatus(dev);
		settingRouter.asynLoadingSetting(dev);
		devDao.save(dev);
		EventBus.getDefault().post(
				new CameraEBusMsg<>(
						CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
		return 0;
	}
	@Override
	public RspMsg handleDeviceRemoteFileList(Device dev) {
		RspMsg rsp = new RspMsg();
		rsp.faultNo = -1;
		HttpDownloader httpDownloader = new HttpDownloader();
		String url= "http://" + dev.ipAddrStr + ":8082/tmp/sqlite/sunxi.db";
		File f = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(url));
		// A stale copy in the temp cache is removed first, so the f.exists() check after the
		// download only sees the freshly fetched database.
		if(f.exists()&&f.isFile()){
			f.delete();
		}
		SQLiteDatabase db= null;
		Cursor cursor =null;
		try {
			httpDownloader.downloadFile(url, f,null,false);
			
			if(f.exists()){
				db = SQLiteDatabase.openOrCreateDatabase(f,null);
				
				cursor = db.rawQuery("select * from MediaFile", new String[]{});
				if(cursor!=null){
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					List<RemoteFile> images = new LinkedList<RemoteFile>();
					List<RemoteFile> videos = new LinkedList<RemoteFile>();
					List<RemoteFile> emergencyVideos=new LinkedList<RemoteFile>();
					List<RemoteFile> parkVideos=new LinkedList<RemoteFile>();
					// Once one file name fails to yield a time, canParse stays false and every
					// later row takes its time from the time column instead.
					boolean canParse = true;
					while(cursor.moveToNext()){
						String path = cursor.getString(cursor.getColumnIndex("file"));
						String fname = FileUtils.getFileName(path);
						long createTime = 0;
						
						if(canParse ){
							createTime = getCreateTime(fname,format);
									
							// -1 means the name had fewer than 14 characters after removing
							// underscores, or did not parse; the time column holds seconds, so a
							// value of 5 becomes 5000 ms.
							if(-1==createTime){
								canParse = false;
								createTime = cursor.getLong(cursor.getColumnIndex("time"))*1000;
							}
							
						}else{
							createTime = cursor.getLong(cursor.getColumnIndex("time"))*1000;
						}
						String type = cursor.getString(cursor.getColumnIndex("type"));
						int size = cursor.getInt(cursor.getColumnIndex("size"));
						String info = cursor.getString(cursor.getColumnIndex("info"));
						int lock = cursor.getInt(cursor.getColumnIndex("Lock"));
						long lock_time = cursor.getLong(cursor.getColumnIndex("LockTime"));
						int checkState = cursor.getInt(cursor.getColumnIndex("checkstate"));
						VLog.v(TAG, "FILE INFO:remotePath:"+path+",c:"+createTime+",type:"+type+",fileSize:"+size+",info:"+info+",lock:"+lock+",locktime:"+lock_time+",checkstate:"+checkState);
						// Video rows are split by type suffix: "_PARK" goes to the parking list,
						// "_SOS" goes to the emergency list, and anything else goes to the normal
						// list.
						if(FileUtils.isVideo(path)){
							RemoteVideo vd = new RemoteVideo();
							vd.createTime = createTime;
							vd.fileSize = size;
							vd.name = fname;
							vd.remoteUrl = path;
							vd.startTime = createTime;
							if(dev.isDoubleCam()){
								
								// On dual-camera devices, position 2 marks a rear-camera file and
								// 1 a front one; on single-camera devices postion is left unset.
								vd.postion=isRearFile(type,vd.remoteUrl)?2:1;
							}
							if(type.endsWith("_PARK")){
								parkVideos.add(vd);
								// parking record
								vd.makeType=VBaseFile.TYPE_PARK;
							}else if(type.endsWith("_SOS")){
								emergencyVideos.add(vd);
								// emergency record
								vd.makeType=VBaseFile.TYPE_GSENSOR;
							}else{
								
								videos.add(vd);
							}
						}else{
							RemoteImage img = new RemoteImage();
							img.createTime = createTime;
							img.fileSize = size;
							img.name = fname;
							img.remoteUrl = path;
							if(dev.isDoubleCam())img.postion = isRearFile(type,img.remoteUrl)?2:1;
							images.add(img);
						}
					}
					cursor.close();
					// Each list is sorted before being handed over, using RemoteFile's own
					// ordering.
					Collections.sort(images);
					Collections.sort(videos);
					Collections.sort(emergencyVideos);
					Collections.sort(parkVideos);
					DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(images, videos, emergencyVideos, parkVideos);
				}
			}
			
		} 
		catch (IOException e) {
			VLog.e(TAG, e);
		}finally{
			// Closing in finally releases the cursor and database even when the download throws
			// IOException.
			IoUtils.closeSilently(cursor);
			IoUtils.closeSilently(db);
		}
		return rsp;
	}

	@Override
	public String getUploadUrl(Device mDevice,int type) {
		return null
;
	}

	@Override
	public String queryPreviewUrl(Device dev) {
		// Index 1 maps to stream ch13 and any other index to ch01, so getDevInfosWhenConnected and
		// switchCamera decide which stream the preview opens.
		if(dev.params.camNumIndex == 1) {
			dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + ":8554/ch13";
		}else {
			dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + ":8554/ch01";
		}
		return dev.streamLiveUrl;
	}

	/**
	 * Underscores are stripped and the first 14 characters are parsed as yyyyMMddHHmmss; a name
	 * that is too short or does not match returns -1, which the caller treats as "use the time
	 * column".
	 */
	private long getCreateTime(String fname,
			SimpleDateFormat format) {
		String time = fname.replace("_", "");
		if (time.length() < 14) {
			return -1;
		}
		time = time.substring(0,14);
		try {
			return format.parse(time).getTime();
		} catch (ParseException e) {
			VLog.e(TAG, e);
		}
		return -1;
	}

	/**
	 * A type counts as rear-camera when its lowercase form contains "b_" or "_b"; for example
	 * "B_PARK" becomes "b_park" and matches.
	 */
	private boolean isRearFile(String type, String url) {
		String t = type.toLowerCase();
		if(t.contains("b_")||t.contains("_b")){
			return true;
		}
		return false;
	}

	@Override
	public String getPlayBackFileUrl(HttpConnInfo httpConn, RemoteFile file) {
		return httpConn.protol+"://"+httpConn.ipAddr+":8082/"+file.remoteUrl;
	}

	@Override
	public void downloadVideo(Device dev, RemoteFile file,
			DownloadProgressListener dpl) throws Exception {
		// The download goes to a "_tmp.mp4" sibling and is renamed to the final path only after
		// download returns, so a transfer that throws is never renamed.
		File dist = new File(file.getDownloadDestPath()+"_tmp.mp4");
		dev.getTransportLayer(Device.FILE_TP).download(file.remoteUrl,
				dist, dpl, true);
		if(dist.exists()){
			dist.renameTo(new File(file.getDownloadDestPath()));
		}
	}

	@Override
	public void downloadImage(Device dev, RemoteFile file,
			DownloadProgressListener dpl) throws Exception {
		String remoteUrl = file.remoteUrl;
		File destFile = new File(	file.getDownloadDestPath());
		dev.getTransportLayer(Device.FILE_TP).download(remoteUrl, destFile,
				dpl, true);
		// Images with mediaType 1 are deleted from the device after a download that did not throw;
		// the result of the delete is ignored.
		if(file.mediaType == 1) {
			deleteRemoteFile(dev, file);
		}
	}

	@Override
	public boolean downloadFileThumbnail(Device dev, RemoteFile file) {
		return AllWinUtils.downloadThumbs(dev, file);
		
	}

	@Override
	public boolean deleteRemoteFile(Device dev, RemoteFile file) {
		RspMsg rMsg =RemoteOptor.synSendCtrlCmd(dev, AbsApi.Album_Event_DeleteFile,file);
		return rMsg.isSuccess();
	}

	@Override
	public RspMsg takePhoto(Device dev, int photoMode) {
		return RemoteOptor.synSendCtrlCmd(dev,
				AbsApi.Media_Snapshot_TakePhotoByLive,null);
	}

	@Override
	public int switchCamera(final Device dev) {
		if(dev.params.camNumOptions != null) {
			// Cycles through camNumOptions, e.g. with two options 0 → 1 → 0; a null options array
			// resets to 0. No command is sent to the device.
			dev.params.camNumIndex = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
		}else {
			dev.params.camNumIndex = 0;
		}
		dev.params.camNumHistoryIndex = dev.params.camNumIndex;
		return new RspMsg().faultNo;
	}

	@Override
	public RspMsg queryMicStatus(Device dev) {
		return RemoteOptor.synSendCtrlCmd(dev,
				AbsApi.Config_QUERY_Voice_Microphone);
	}

	@Override
	public RspMsg restoreFactorySettings(Device dev) {
		return cmdSender.setDeviceReset(dev);
	}

	@Override
	public RspMsg intoSettingUi(Device dev, boolean enter) {
		if(enter) {
			// Recording is stopped before entering the device's settings UI, and after a
			// successful exit the record status is queried again so dev shows the current state.
			cmdSender.setMediaRecordStatus(dev, false);
		}
		RspMsg rMsg = RemoteOptor.synSendCtrlCmd(dev,
				AbsApi.UI_Into_Setting, enter);
		if(rMsg.isSuccess()) {
			if(!enter) {
				cmdSender.getMediaRecordStatus(dev);
			}
		}
		return rMsg;
	}

}
