/*
 * Base for per-model device settings loaders: subclasses override the capability and item loaders,
 * and asynLoadingSetting runs both for one device on a background thread. The default loaders only
 * log, and loadingSettingItems returns null.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.transport.model.RspMsg;

/**
 * 设备配置抽象类：处理设备配置项加载
 */
public abstract class AbsDeviceSettingRouter {
	public final String TAG = "AbsDeviceSettingRouter";

	protected Context mContext;

	public AbsDeviceSettingRouter(Context context) {
		super();
		this.mContext = context;
	}

	public abstract void updateLabels(Device cd);

	/**
	 * 异步加载设备配置项目(Capability and Setting Items)
	 * @param dev
	 */
	public void asynLoadingSetting(final Device dev){
		// Capabilities load before items in the same background task, so an override of
		// loadingSettingItems can rely on the capability step having finished.
		new VRunnable("setting_loading"){
			@Override
			public void vrun() {
				loadingSettingCapability(dev);
				loadingSettingItems(dev);
			}
		}.start();
	}

	/**
	 * 同步加载设备配置项能力值
	 * @param dev
	 */
	public void loadingSettingCapability(Device dev){
		VLog.v(TAG, "start to loadingSettingCapability");
	}

	/**
	 * 加载配置项
	 * @param dev
	 */
	public RspMsg loadingSettingItems(Device dev){
		VLog.v(TAG, "start to loadingSettingItems");
		return null;
	}
}
