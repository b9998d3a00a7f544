/*
 * Decides, per device API type, which message handler serves each module, which HTTP method and
 * URL prefix commands use, and which parser reads pushed socket data. getMsgHandler creates
 * handlers lazily and caches them in a two-level map held by the singleton, so once a type and
 * module resolve, later callers get the same instance. Both RemoteOptor and AbsMail.dispatchMail
 * find their handlers through it. The other three methods are lookups that keep no state.
 */
package com.dalterex.app.core.custom.api;

import android.util.SparseArray;

import com.dalterex.app.core.custom.impl.soc.allwin.handler.AllWinHanlder;
import com.dalterex.app.core.custom.impl.soc.goplus.handler.GoPlusCmdHandler;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiSocketMailDataPhraser;
import com.dalterex.app.core.custom.impl.soc.hilicon.hanlder.HisiAlbumHanlder;
import com.dalterex.app.core.custom.impl.soc.hilicon.hanlder.HisiBasicHanlder;
import com.dalterex.app.core.custom.impl.soc.hilicon.hanlder.HisiConfigHandler;
import com.dalterex.app.core.custom.impl.soc.hilicon.hanlder.HisiDevHandler;
import com.dalterex.app.core.custom.impl.soc.hilicon.hanlder.HisiLiveHandler;
import com.dalterex.app.core.custom.impl.soc.hilicon.hanlder.HisiManagerHanlder;
import com.dalterex.app.core.custom.impl.soc.huiying.handler.HuiYingHanlder;
import com.dalterex.app.core.custom.impl.soc.jieli.handler.JieLiCmdHandler;
import com.dalterex.app.core.custom.impl.soc.mstar.handler.MStarAlbumHanlder;
import com.dalterex.app.core.custom.impl.soc.mstar.handler.MStarBasicHanlder;
import com.dalterex.app.core.custom.impl.soc.mstar.handler.MStarConfigHanlder;
import com.dalterex.app.core.custom.impl.soc.mstar.handler.MStarDevHanlder;
import com.dalterex.app.core.custom.impl.soc.mstar.handler.MStarEdogRadarHanlder;
import com.dalterex.app.core.custom.impl.soc.mstar.handler.MStarLiveHanlder;
import com.dalterex.app.core.custom.impl.soc.mstar.handler.MStarManagerHanlder;
import com.dalterex.app.core.custom.impl.soc.nello.hanlder.NelloMsgHandler;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtSocketMailDataPhraser;
import com.dalterex.app.core.custom.impl.soc.nvt.handler.NvtAlbumHandler;
import com.dalterex.app.core.custom.impl.soc.nvt.handler.NvtBasicHandler;
import com.dalterex.app.core.custom.impl.soc.nvt.handler.NvtConfigHandler;
import com.dalterex.app.core.custom.impl.soc.nvt.handler.NvtDevBaseHandler;
import com.dalterex.app.core.custom.impl.soc.nvt.handler.NvtLiveHandler;
import com.dalterex.app.core.custom.impl.soc.nvt.handler.NvtManageHandler;
import com.dalterex.app.core.custom.impl.soc.dalterex.SocketMailMsgHandler;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.constant.NetworkContast;
import com.dalterex.libs.transport.model.Terminal;

/**
 * Picks the message handler for a device API type and module.
 */
public class ApiHandlerAdapter {
	/**
	 * Module ids. AbsMail.model and AbsApi.module carry these values into getMsgHandler.
	 */
	public static final int DEV_MODULE = 1;
	public static final int ALBUM_MODULE = 2;
	public static final int MEDIA_MODULE = 3;
	public static final int TRACK_MODULE = 4;

	public static final int CONFIG_MODULE = 5;
	public static final int MANAGE_MODULE = 6;
	public static final int BASIC_MODULE = 7;
	/**
	 * No branch in getMsgHandler builds a handler for this module, so AbsMail messages tagged 8
	 * find none.
	 */
	public static final int SMART_MODULE = 8;

	/**
	 * Only the MStar branch builds a handler for this module.
	 */
	public static final int ALARM_MODULE = 9;


	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ApiHandlerAdapter instance = new ApiHandlerAdapter();
	
	public static ApiHandlerAdapter getInstance() {
		return instance;
	}
	/** Cached handlers, keyed by device API type, then by module. */
	public SparseArray<SparseArray<IMsgHandler>> handlerMap = new SparseArray<SparseArray<IMsgHandler>>();
	
	
	/**
	 * Returns the cached handler if there is one. Otherwise it builds one from the type and
	 * module, caches it and returns it. Combinations with no matching branch return null and cache
	 * nothing, so they are evaluated again on every call.
	 */
	public IMsgHandler getMsgHandler(int module,int devApiType){
		SparseArray<IMsgHandler> moduleMap = handlerMap.get(devApiType);
		IMsgHandler hanlder = null;
		if(moduleMap!=null){
			hanlder = moduleMap.get(module);
		}
		if(hanlder!=null){
			return hanlder;
		}
		// API types map to handler families: 1 Nvt, 2 MStar, 3 Hisi, 4 JieLi, 5 Nello, 6 AllWin, 7
		// GoPlus, 9 HuiYing.
		switch(devApiType){
		// No handler is built for this type, so every lookup for it returns null.
		case Terminal.DEV_API_TYPE_XX:{
			break;
		}
		case Terminal.DEV_API_TYPE_NVT:{
			switch (module) {
			case DEV_MODULE:{
				hanlder = new NvtDevBaseHandler();
				break;
			}
			case ALBUM_MODULE:{
				hanlder = new NvtAlbumHandler();				
				break;
			}
			case CONFIG_MODULE:{
				hanlder = new NvtConfigHandler();
				break;
			}
			// Track messages such as GPS data get no NVT handler and stay null.
			case TRACK_MODULE:{
				break;
			}
			case MEDIA_MODULE:{
				hanlder = new NvtLiveHandler();
				break;
			}
			case MANAGE_MODULE:{
				hanlder = new NvtManageHandler();
				break;
			}
			case BASIC_MODULE:{
				hanlder = new NvtBasicHandler();
				break;
			}
		  }
		}
		// This break ends the outer case. The inner breaks only leave the module switch, and
		// without this one control would fall into the HiSilicon case.
		break;
		case Terminal.DEV_API_TYPE_HISILICON:{
			switch (module) {
			case DEV_MODULE:{
				hanlder = new HisiDevHandler();
				break;
			}
			case ALBUM_MODULE:{
				hanlder = new HisiAlbumHanlder();
				break;
			}
			case MEDIA_MODULE:{
				hanlder = new HisiLiveHandler();
				break;
			}
			case CONFIG_MODULE:{
				hanlder = new HisiConfigHandler();
				break;
			}
			case MANAGE_MODULE:{
				hanlder = new HisiManagerHanlder();
				break;
			}
			case BASIC_MODULE:{
				hanlder = new HisiBasicHanlder();
				break;
			}
		  }
		}
		break;
		case Terminal.DEV_API_TYPE_MSTAR:{
			switch (module) {
			case DEV_MODULE:{
				hanlder = new MStarDevHanlder();
				break;
			}
			case ALBUM_MODULE:{
				hanlder = new MStarAlbumHanlder();
				break;
			}
			case MEDIA_MODULE:{
				hanlder = new MStarLiveHanlder();
				break;
			}
			case CONFIG_MODULE:{
				hanlder = new MStarConfigHanlder();
				break;
			}
			case MANAGE_MODULE:{
				hanlder = new MStarManagerHanlder();
				break;
			}
			case BASIC_MODULE:{
				hanlder = new MStarBasicHanlder();
				break;
			}
			case ApiHandlerAdapter.ALARM_MODULE: {
				hanlder = new MStarEdogRadarHanlder();
				break;
			}
		  }
		}
		break;
		case Terminal.DEV_API_TYPE_JIELI:{
			switch(module){
			case BASIC_MODULE:{
				hanlder = new JieLiCmdHandler();
				break;
			}
		  }
		}
		break;
		case Terminal.DEV_API_TYPE_NELLO:{
			// one handler serves every module of this type
			hanlder = handlerMap.get(Terminal.DEV_API_TYPE_NELLO)!=null?handlerMap.get(Terminal.DEV_API_TYPE_NELLO).get(BASIC_MODULE):null;
			if(hanlder == null){
				hanlder = new NelloMsgHandler();
			}
			// Rewriting module makes the cache store the handler under BASIC_MODULE. Example: a
			// Nello lookup for module 2 misses moduleMap.get(2), finds the instance under 7 here,
			// and puts it under 7 again, so every module of the type shares one object.
			module = BASIC_MODULE;
			break;
		}
		// AllWin and HuiYing use the same single shared handler scheme as Nello.
		case Terminal.DEV_API_TYPE_ALLWIN:{
			hanlder = handlerMap.get(Terminal.DEV_API_TYPE_ALLWIN)!=null?handlerMap.get(Terminal.DEV_API_TYPE_ALLWIN).get(BASIC_MODULE):null;
			if(hanlder == null){
				hanlder = new AllWinHanlder();
			}
			module = BASIC_MODULE;
			break;
		}
		case Terminal.DEV_API_TYPE_HUIYING:{
			hanlder = handlerMap.get(Terminal.DEV_API_TYPE_HUIYING)!=null?handlerMap.get(Terminal.DEV_API_TYPE_HUIYING).get(BASIC_MODULE):null;
			if(hanlder == null){
				hanlder = new HuiYingHanlder();
			}
			module = BASIC_MODULE;
			break;
		}
		// GoPlus, like JieLi, has a handler only for the basic module. Any other module returns
		// null.
		case Terminal.DEV_API_TYPE_GOPLUS:{
			switch(module){
			case BASIC_MODULE:{
				hanlder = new GoPlusCmdHandler();
				break;
			}
		  }
		}
		break;
		}
		// Creates the per-type map on first use. A null handler is never stored.
		if(hanlder != null){
			if(handlerMap.get(devApiType)==null){
				SparseArray<IMsgHandler> map = new SparseArray<IMsgHandler>();
				map.put(module, hanlder);
				handlerMap.put(devApiType, map);
			}else{
				handlerMap.get(devApiType).put(module, hanlder);
			}
		}
		return hanlder;
	}
	
	/**
	 * HTTP method used for commands of the given device API type.
	 */
	public int getCmdHttpMethod(int devApiType){
		// POST is the default, so XX, JieLi, GoPlus, AllWin and any unlisted type use it.
		// RemoteOptor sets the method for AllWin per command and does not call this for that type.
		int cmdMethod = NetworkContast.HTTP_METHOD_POST;
		switch (devApiType) {
		case Terminal.DEV_API_TYPE_NVT:{
			cmdMethod = NetworkContast.HTTP_METHOD_GET;
			break;
		}
		case Terminal.DEV_API_TYPE_XX:{
			cmdMethod = NetworkContast.HTTP_METHOD_POST;
			break;
		}
		case Terminal.DEV_API_TYPE_MSTAR:
		case Terminal.DEV_API_TYPE_HISILICON:
		case Terminal.DEV_API_TYPE_NELLO:
		case Terminal.DEV_API_TYPE_HUIYING:{
			cmdMethod = NetworkContast.HTTP_METHOD_GET;
			break;
		}
		}
		return cmdMethod;
	}
	
	/**
	 * Returns a new parser on every call. NVT and HiSilicon devices get their own parser, and
	 * every other type gets the generic socket handler.
	 */
	public IDataHandler getIDataHandler(Device dev){
		if(dev.devApiType == Terminal.DEV_API_TYPE_NVT){
			return new NvtSocketMailDataPhraser(dev);
		}else if(dev.devApiType == Terminal.DEV_API_TYPE_HISILICON){
			return new HisiSocketMailDataPhraser(dev);
		}
		return new SocketMailMsgHandler(dev);
	}

	/** URL prefix of HTTP commands for the given device API type. */
	public String getHttpUrlPre(int devApiType){
		// Any type not listed, including XX, JieLi and GoPlus, gets an empty prefix.
		switch (devApiType) {
			case Terminal.DEV_API_TYPE_NVT:
				return "/?";
			case Terminal.DEV_API_TYPE_MSTAR:
				return "/cgi-bin/Config.cgi?action=";
			case Terminal.DEV_API_TYPE_HISILICON:
				return "/cgi-bin/hisnet/";
			case Terminal.DEV_API_TYPE_NELLO:
				return "/ini.htm?cmd=";
			case Terminal.DEV_API_TYPE_ALLWIN:
				return "/api/";
			case Terminal.DEV_API_TYPE_HUIYING:
				return "/?cmd=";
			default:
				return "";
		}
	}

}
