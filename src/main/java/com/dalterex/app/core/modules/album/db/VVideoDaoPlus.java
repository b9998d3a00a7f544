package com.dalterex.app.core.modules.album.db;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.fw.db.gdao.VVideoDao;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;

import java.util.List;

/**
 * The constructor reads DalterexSDK.daoSession, so that session must be set first.
 */
public class VVideoDaoPlus extends AbsDaoPlus<VVideo> {
	

	public VVideoDaoPlus(){
		this.dao = DalterexSDK.daoSession.getVVideoDao();
	}


	/**
	 * Excludes MakeType 1 rows, as findMoreCount does.
	 */
	public List<VVideo> findTopCount(int limit){
		return dao.queryBuilder().where(VVideoDao.Properties.MakeType.notEq(1)).orderDesc(VVideoDao.Properties.CreateTime).limit(limit).list();
	}
	/**
	 * Rows as old as dataTime or older, so rows sharing the last shown row's time (a front and rear
	 * pair) are not skipped; the caller drops the ones it already shows.
	 */
	public List<VVideo> findMoreCount(int limit,long dataTime){
		return dao.queryBuilder().where(VVideoDao.Properties.MakeType.notEq(1),VVideoDao.Properties.CreateTime.le(dataTime)).orderDesc(VVideoDao.Properties.CreateTime).limit(limit).list();
	}

	public List<VVideo> findWarnVideo(){
		return dao.queryBuilder()
				.where(VVideoDao.Properties.MakeType.eq(1))
				.orderDesc(VVideoDao.Properties.CreateTime)
				.list();
	}
	
	public List<VVideo> findTopWarnVideo(int limit){
		return dao.queryBuilder()
				.where(VVideoDao.Properties.MakeType.eq(1))
				.orderDesc(VVideoDao.Properties.CreateTime)
				.limit(limit).list();
	}
	/**
	 * For paging MakeType 1 rows, pass the CreateTime of the last row shown; rows of that time come
	 * again, as in findMoreCount.
	 */
	public List<VVideo> findMoreWarnVideoCount(int limit,long dataTime){
		return dao.queryBuilder()
				.where(VVideoDao.Properties.MakeType.eq(1),VVideoDao.Properties.CreateTime.le(dataTime))
				.orderDesc(VVideoDao.Properties.CreateTime)
				.limit(limit).list();
	}

	public long findWarnVideoCount(){
		return dao.queryBuilder()
				.where(VVideoDao.Properties.MakeType.eq(1))
				.count();
	}
	/**
	 * A row with a NULL MakeType is counted neither here nor in findWarnVideoCount, since SQL
	 * compares NULL as unknown.
	 */
	public long findNotWarnVideoCount(){
		return dao.queryBuilder()
				.where(VVideoDao.Properties.MakeType.notEq(1))
				.count();
	}

	public VVideo findByLocalPath(String localUrl){
		return dao.queryBuilder()
		.where(VVideoDao.Properties.LocalUrl.eq(localUrl))
		.limit(1).unique();
	}
	
	/**
	 * Only the first row with this path is deleted.
	 */
	public void deleteByLocalPath(String localUrl) {
		VVideo vVideo = findByLocalPath(localUrl);
		if(vVideo!=null){
			dao.delete(vVideo);
		}
	}

}
