/*
 * Wraps a Google or Baidu MapView's lifecycle calls in a small state machine, so the view only
 * sees valid steps: created, then resumed, then paused and resumed as needed, and finally
 * destroyed. Repeated or out-of-order calls return early, onPause and onDestroy pass through the
 * earlier steps first, and exceptions from the view are logged rather than thrown.
 */
package com.dalterex.app.core.libs.maps.adpters;

import com.google.android.gms.maps.MapView;
import com.dalterex.libs.comnutils.utils.VLog;

public class MapLifeHandler<Google extends MapView , Baidu extends com.baidu.mapapi.map.MapView> {
    private static final String TAG = "MapLifeHandler" ;

	private static final int STATUS_CREATE = 0 ;
	private static final int STATUS_RESUME = 1 ;
	private static final int STATUS_PAUSE = 2 ;
	private static final int STATUS_DESTROY = 3 ;	
	/**
	 * Starts at STATUS_CREATE; once it reaches STATUS_DESTROY, every call returns early.
	 */
	private int status = STATUS_CREATE ;
	/**
	 * Only one of google and baidu is set, by whichever constructor was used; google is checked
	 * first when forwarding.
	 */
	private MapView google ;
	private com.baidu.mapapi.map.MapView baidu ;
	
	public MapLifeHandler(MapView google){
		this.google = google ;
		init() ;
	}
	public MapLifeHandler(com.baidu.mapapi.map.MapView baidu) {
		this.baidu = baidu ;
		init() ;
	}
	
	private void init() {
		status = STATUS_CREATE ;
	}

	public void onResume() {
		//1>destroy 后 不可以再 resume、pause、destroy
		//2>创建 后 可以 resume，    resume 后可以 pause 
		//3>pause 后 可以 resume
		  try{
			if(status == STATUS_DESTROY){
				return ;
			}
			if(status == STATUS_RESUME){
				return ;
			}
			status = STATUS_RESUME ;
			if(google != null){
			   google.onResume();
			}else if(baidu != null){
			   baidu.onResume();
			}
		  } catch(Exception e){
			   VLog.e(TAG, "onResume " + status,e);
		  }
	}

	public void onPause() {
		try{
			if(status == STATUS_DESTROY
		   		|| status == STATUS_PAUSE
		   		|| status == STATUS_CREATE){
		  		return ;
			}
			//显示情况下 ，需要话到 STATUS_RESUME
			onResume() ;
			status = STATUS_PAUSE;
		    if(google != null){
			   google.onPause();
		    }else if(baidu != null){
			   baidu.onPause();
		    }
		}catch(Exception e){
			VLog.e(TAG, "onPause " + status,e);
		}
	}

	public void onDestroy() {
		try{
			if(status == STATUS_DESTROY){
				return ;
			}
			//资源 回收 需要 释放我们的视图 浏览 资源 ，也就是onPause
			onPause() ;
			status = STATUS_DESTROY ;
			if(google != null){
				google.onDestroy();
			}else if(baidu != null){
				baidu.onDestroy() ;
			}
		} catch(Exception e){
			VLog.e(TAG, "onDestroy " + status,e);
		}
	}

}
