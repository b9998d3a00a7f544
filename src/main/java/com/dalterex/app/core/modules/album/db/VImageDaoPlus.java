package com.dalterex.app.core.modules.album.db;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.fw.db.gdao.VImageDao;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.util.List;

/**
 * The constructor reads DalterexSDK.daoSession, so that session must be set before this is built.
 */
public class VImageDaoPlus extends AbsDaoPlus<VImage> {
	
	public VImageDaoPlus(){
		this.dao = DalterexSDK.daoSession.getVImageDao();
	}
	

	public List<VImage> findTopCount(int limit){
		return dao.queryBuilder().orderDesc(VImageDao.Properties.CreateTime).limit(limit).list();
	}
	
	/**
	 * For paging, pass the CreateTime of the last row shown. Rows with exactly that time come again
	 * (a front and rear pair may straddle the page end); the caller drops the ones it shows.
	 */
	public List<VImage> findMoreCount(int limit,long dataTime){
		return dao.queryBuilder().where(VImageDao.Properties.CreateTime.le(dataTime)).orderDesc(VImageDao.Properties.CreateTime).limit(limit).list();
	}
	
	public List<VImage> findWarnImage(){
		return dao.queryBuilder()
				.where(VImageDao.Properties.MakeType.eq(1))
				.orderDesc(VImageDao.Properties.CreateTime)
				.list();
	}
	public long findWarnImageCount(){
		return dao.queryBuilder()
				.where(VImageDao.Properties.MakeType.eq(1))
				.count();
	}
	/**
	 * Returns null when no row matches. limit(1) keeps duplicate paths from failing unique().
	 */
	public VImage findByLocalPath(String localUrl){
		return dao.queryBuilder()
		.where(VImageDao.Properties.LocalUrl.eq(localUrl))
		.limit(1).unique();
	}
	
	/**
	 * Deletes only the first matching row.
	 */
	public void deleteByLocalPath(String localUrl) {
		VImage vImage = findByLocalPath(localUrl);
		if(vImage!=null){
			dao.delete(vImage);
		}
	}
	
	
	/**
	 * Uses both the scanner and the scan broadcast for each path. The first exception is logged
	 * and skips the remaining paths.
	 */
	public void scanFileByPath(Context ctx, String[] path) {
		try{
			MediaScannerConnection.scanFile(ctx, path, null, null);
			for (String tmp : path) {
				Uri localUri = Uri.fromFile(new File(tmp)); 
				Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri); 
				ctx.sendBroadcast(localIntent);
				// drop the media store entry of a file that no longer exists
				if(!new File(tmp).exists()){
					ctx.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.DATA+"=?",new String[]{tmp});
				}
			}
		}catch(Exception e){
			VLog.e("VImageDao.scanFileByPath",e);
		}
	}
	/**
	 * Only sends the broadcast. It neither calls MediaScannerConnection nor removes entries for
	 * missing files.
	 */
	public void scanFileByPath(Context ctx, String path) {
		try{
			Uri localUri = Uri.fromFile(new File(path)); 
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri); 
			ctx.sendBroadcast(localIntent);
		}catch(Exception e){
			VLog.e("VImageDao.scanFileByPath",e);
		}
	}
	
	
}
