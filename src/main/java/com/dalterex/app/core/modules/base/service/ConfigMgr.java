/*
 * Loads, applies and persists the app's language, locale and time-format settings. init must run
 * in order: it creates the DAO, fills the shared static AppInfo, loads the stored ConfigInfo,
 * resolves the locale, then applies the time format. setCurLocal and setTimeFormat both depend on
 * the DAO and on appInfo.curLocale. Each setTimeFormat call saves the config row and mirrors the
 * language fields into VParams. initLanguageForSplash reads that mirror, so it can apply the saved
 * language before any ConfigMgr exists.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.db.ConfigDaoPlus;
import com.dalterex.app.core.modules.base.model.AppInfo;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.base.model.VTimeFormat;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ConfigMgr extends AbsService {

	private static final String TAG = "ConfigMgr";
	/**
	 * Index into appInfo.supportLanguages of the fallback language when the system language is
	 * unsupported.
	 */
	private static final int DFT_LANGUAGE_INDEX = 0;
	/**
	 * System locale captured before setCurLocal overrides Locale.getDefault;
	 * getFollowSystemLanguage compares against it, not the current default.
	 */
	private static Locale sysDftLocal;
	private Context mContext;
	
	public static AppInfo appInfo = new AppInfo();
	public static VTimeFormat timeFormat;
	
	public ConfigDaoPlus configDao;
	public ConfigInfo config = new ConfigInfo(); 

	public ConfigMgr(Context context) {
		super(context);
		mContext = context;
		// Only the first construction captures it, so later instances keep the original system
		// value.
		if (sysDftLocal == null) {
			sysDftLocal = Locale.getDefault();
		}
	}
	
	@Override
	public void init() {
		// The DAO must exist before setCurLocal and setTimeFormat, which both end up calling
		// configDao.save.
		configDao = new ConfigDaoPlus();
		initAppInfo();
		initConfigInfo();
		initLanguageAndLocale();
		setTimeFormat(config.timeFormat);
	}
	
	private void initAppInfo() {
		try {
			String packagename = mContext.getPackageName();
			// If the package lookup throws, the error is logged and appInfo keeps its previous
			// package and version.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(packagename, 0);
			appInfo.appPackage = packagename;
			appInfo.appVersion = pi.versionName;
		} catch (Exception e) {
			VLog.e(TAG, "init sdk error, please check app right.", e);
		}
	}
	
	private void initConfigInfo() {
		// Only the first stored row is used; an empty table keeps the default ConfigInfo.
		List<ConfigInfo> list = configDao.findAll();
		if (list.size() > 0) {
			config = list.get(0);
		}
	}
	
	private void initLanguageAndLocale() {
		appInfo.supportLanguages = DalterexSDK.appMode.languageList;
		
		Locale newLocale = null;
		// The resolved system language and country are written back into config, so the next save
		// persists them.
		if (StringUtils.isEmpty(config.language) || config.isLanguageFollowSystem == 1) {
			newLocale = getFollowSystemLanguage();
			config.language = newLocale.getLanguage();
			config.country = newLocale.getCountry();
		}else {
			newLocale = new Locale(config.language, config.country);
		}
		
		setCurLocal(newLocale);
	}
	
	/**
	 * Static, and reads only the VParams mirror written by setTimeFormat, so it needs no DAO. It
	 * resets sysDftLocal on every call and applies a locale only when a language is stored and
	 * following the system is off.
	 */
	public static void initLanguageForSplash(Context context) {
		sysDftLocal = Locale.getDefault();
		
		String language = VParams.getParam("app_local_language_tagstring","");
		String country = VParams.getParam("app_local_country_tagstring","");
		int isLanFollowSysInt = VParams.getParam("app_local_follow_system_tagint", 0);
		
		if (!StringUtils.isEmpty(language) && isLanFollowSysInt != 1) {
			Locale local = new Locale(language, country);
			Resources resources = context.getResources();//获得res资源对象
			Configuration config = resources.getConfiguration();//获得设置对象
			config.locale = local;
			resources.updateConfiguration(config, null);//修改app应用内部的语言
			Locale.setDefault(config.locale);
			Resources.getSystem().updateConfiguration(config, null);
		}
	}
	
	/** 跟随系统语言  */
	public Locale getFollowSystemLanguage() {
		// Tries three passes in order. Example with supportLanguages {"en_US","zh_CN"}: system
		// zh_CN matches exactly; zh_TW matches on language alone and is returned as zh_TW itself;
		// fr_FR matches neither and falls back to new Locale("en","US"). Entries must have the
		// form language_COUNTRY, and sysDftLocal must be set first.
		Locale newLocale = null;
		
		if (sysDftLocal != null) {
			String lanStr = sysDftLocal.getLanguage()+"_"+sysDftLocal.getCountry();
			for (int i = 0; i < appInfo.supportLanguages.length; i++) {
				if (appInfo.supportLanguages[i].equals(lanStr)) {
					newLocale = sysDftLocal;
					break;
				}
			}
		}
		
		if (newLocale == null) {
			for (int i = 0; i < appInfo.supportLanguages.length; i++) {
				String tmep = appInfo.supportLanguages[i].split("_")[0];
				if (sysDftLocal.getLanguage().equalsIgnoreCase(tmep)) {
					newLocale = sysDftLocal;
					break;
				}
			}
		}

		if (newLocale == null) {
			// The fallback entry needs both parts, or tempArr[1] is out of range.
			String tempArr[] = appInfo.supportLanguages[DFT_LANGUAGE_INDEX].split("_");
			newLocale = new Locale(tempArr[0], tempArr[1]);
		}
		
		return newLocale;
	}
	
	@Override
	protected void initDelay() {
		
	}
	@Override
	protected void onDestroy() {
		
	}

	/**
	 * No-op when the locale equals the current one. Otherwise it updates the app and system
	 * resources and the JVM default, recomputes the time format (which saves config), and posts
	 * LANGUAGE_CHANGE.
	 */
	public void setCurLocal(Locale newLocale) {
		if (!newLocale.equals(appInfo.curLocale)) {
			Resources resources = mContext.getResources();//获得res资源对象
			Configuration config = resources.getConfiguration();//获得设置对象
			config.locale = newLocale;
			resources.updateConfiguration(config, null);//修改app应用内部的语言
			Locale.setDefault(config.locale);
			Resources.getSystem().updateConfiguration(config, null);
			
			appInfo.curLocale = newLocale;
			setTimeFormat(this.config.timeFormat);
			EventBus.getDefault().post(new PhoneEventBusMsg<Locale>(PhoneEventBusMsg.LANGUAGE_CHANGE,newLocale));
		}
	}
	
	public void updateAppLocale() {
		// Compares the resources' configured locale with the locale the app last applied.
		Locale locale = mContext.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if (appInfo.curLocale != null) {
			if (!appInfo.curLocale.getLanguage().equals(language) || !appInfo.curLocale.getCountry().equals(country)) {
				Locale curLocale = appInfo.curLocale;
				// Clearing curLocale forces setCurLocal past its equality check, so the same
				// locale is re-applied.
				appInfo.curLocale = null;
				setCurLocal(curLocale);
			}
		}
	}
	
	public List<String> getTimeFormates(){
		// For ru_RU the list shows the fullRu strings. The set removes formats that share a
		// string, and the result is ordered by StringUtils.sort.
		boolean isRu = "ru_RU".equals(appInfo.curLocale.toString());
		Set<String> timeList = new HashSet<>();
		for (VTimeFormat timeFormat : VTimeFormat.LIST) {
			timeList.add(isRu ? timeFormat.fullRu : timeFormat.full);
		}
		return StringUtils.sort(new ArrayList<String>(timeList), true);
	}

	public int getTimeFormatIndex() {
		String fullFormatStr = config.timeFormat;
		if (StringUtils.isEmpty(fullFormatStr)) {
			return -1;
		}
		List<String> formartList = getTimeFormates();
		int index = -1;
		for (VTimeFormat timeFormat : VTimeFormat.LIST) {
			// The list holds either full or fullRu variants depending on locale, so both are
			// looked up. The result is -1 when no format matches.
			if (fullFormatStr.equals(timeFormat.full) || fullFormatStr.equals(timeFormat.fullRu)) {
				index= formartList.indexOf(timeFormat.full);
				if (index == -1) {
					index = formartList.indexOf(timeFormat.fullRu);
				}
				break;
			}
		}
		return index;
	}
	
	public boolean setTimeFormat(String fullFormatStr) {
		String lang = appInfo.curLocale.getLanguage().toLowerCase();
		String langStr = appInfo.curLocale.toString();
		// A null format is stored as "", which means "choose by locale".
		if (fullFormatStr==null) {
			fullFormatStr ="";
		}
		if (!VTimeFormat.LIST.isEmpty()) {
			VTimeFormat timeFormat2Set = VTimeFormat.LIST.get(0);
			for (VTimeFormat timeFormat : VTimeFormat.LIST) {
				// With an empty format, an exact langStr match wins at once. Otherwise the last
				// format whose langStr starts with the language is kept, and if none matches it
				// stays at index 0. Example: locale en_GB with langStrs en_US, zh_CN selects
				// en_US.
				if (StringUtils.isEmpty(fullFormatStr)) {
					if (!langStr.equals(timeFormat.langStr)) {
						if (timeFormat.langStr.toLowerCase().startsWith(lang)) {
							timeFormat2Set = timeFormat;
						}
						continue;
					}
				}else {
					// With a non-empty format, the first entry whose full or fullRu equals it is
					// chosen; if none does, index 0 is kept, yet the given string is still stored.
					if (!(fullFormatStr.equals(timeFormat.full) || fullFormatStr.equals(timeFormat.fullRu))) {
						continue;
					}
				}
				timeFormat2Set = timeFormat;
				break;
			}
			ConfigMgr.timeFormat = timeFormat2Set;
			config.timeFormat = fullFormatStr;
			// Mirrors the language settings for initLanguageForSplash.
			VParams.setParam("app_local_language_tagstring", config.language);
			VParams.setParam("app_local_country_tagstring", config.country);
			VParams.setParam("app_local_follow_system_tagint", config.isLanguageFollowSystem);

			configDao.save(config);
			
			VLog.i(TAG, "setTimeFormat(), fullFormatStr: "+" "+fullFormatStr+" timeFormat:"+timeFormat);
			return true;
		}
		// Nothing is stored or saved when the format list is empty.
		return false;
	}
}
