package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.VTimeFormat;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.fw.ErrCodeStr;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * APP设置页面: the app language (one of the build's languages, or follow the system) and the time
 * format, both kept by ConfigMgr.
 */
public class AppSettingActivity extends AbsActionbarActivity implements View.OnClickListener {

    private ConfigTableView languageRow;
    private ConfigTableView timeFormatRow;
    private ConfigMgr configMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        configMgr = DalterexSDK.configMgr;
        initView();
        refreshView();
    }

    private void initView() {
        languageRow = findViewById(R.id.app_setting_language);
        languageRow.setName(getString(R.string.shell_lable_language));
        languageRow.setNextIcon(getDrawable(R.drawable.common_btn_next));
        languageRow.setOnClickListener(this);

        timeFormatRow = findViewById(R.id.app_setting_time_format);
        timeFormatRow.setName(getString(R.string.shell_lable_time_format));
        timeFormatRow.setNextIcon(getDrawable(R.drawable.common_btn_next));
        timeFormatRow.setOnClickListener(this);
    }

    private void refreshView() {
        if (configMgr.config.isLanguageFollowSystem == 1) {
            languageRow.setText(getString(R.string.shell_lable_follow_system));
        } else {
            languageRow.setText(getLanguageName(ConfigMgr.appInfo.curLocale));
        }
        timeFormatRow.setText(getCurTimeFormat());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_setting_language:
                showLanguageDialog();
                break;
            case R.id.app_setting_time_format:
                showTimeFormatDialog();
                break;
        }
    }

    /**
     * Item 0 is "follow system", then the build's languages in ConfigMgr's order.
     */
    private void showLanguageDialog() {
        final String[] languages = ConfigMgr.appInfo.supportLanguages;
        if (languages == null || languages.length == 0) {
            return;
        }
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.shell_lable_follow_system));
        int selectIndex = 0;
        for (int i = 0; i < languages.length; i++) {
            Locale locale = toLocale(languages[i]);
            names.add(getLanguageName(locale));
            if (configMgr.config.isLanguageFollowSystem != 1 && locale.equals(ConfigMgr.appInfo.curLocale)) {
                selectIndex = i + 1;
            }
        }
        new BottomSelectDialog(this, new BottomSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(BottomSelectDialog dialog, List datas, int position) {
                dialog.dismiss();
                if (position == 0) {
                    setLanguage(true, null);
                } else {
                    setLanguage(false, toLocale(languages[position - 1]));
                }
            }
        }, selectIndex, names).show();
    }

    private void setLanguage(boolean isFollowSystem, Locale locale) {
        configMgr.config.isLanguageFollowSystem = isFollowSystem ? 1 : 0;
        Locale newLocale = isFollowSystem ? configMgr.getFollowSystemLanguage() : locale;
        configMgr.config.language = newLocale.getLanguage();
        configMgr.config.country = newLocale.getCountry();

        boolean isChanged = !newLocale.equals(ConfigMgr.appInfo.curLocale);
        // setCurLocal saves the config (through setTimeFormat) only when the locale changes; the
        // follow-system flag alone is saved here.
        configMgr.setCurLocal(newLocale);
        if (!isChanged) {
            configMgr.setTimeFormat(configMgr.config.timeFormat);
            refreshView();
            return;
        }
        VLog.i(TAG, "language changed to " + newLocale);
        ErrCodeStr.loadErrorInfo(MyApplication.getContext());
        // The open screens keep the old language, so the main screen is rebuilt with this one on
        // top of it.
        Intent main = new Intent(this, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent setting = new Intent(this, AppSettingActivity.class);
        startActivities(new Intent[]{main, setting});
        finish();
    }

    private void showTimeFormatDialog() {
        final List<String> formats = configMgr.getTimeFormates();
        if (formats == null || formats.isEmpty()) {
            return;
        }
        new BottomSelectDialog(this, new BottomSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(BottomSelectDialog dialog, List datas, int position) {
                dialog.dismiss();
                configMgr.setTimeFormat(formats.get(position));
                refreshView();
            }
        }, configMgr.getTimeFormatIndex(), formats).show();
    }

    /**
     * The stored format, or with none stored, the one ConfigMgr picked for the locale.
     */
    private String getCurTimeFormat() {
        VTimeFormat timeFormat = ConfigMgr.timeFormat;
        if (timeFormat == null) {
            return StringUtils.isEmpty(configMgr.config.timeFormat) ? "" : configMgr.config.timeFormat;
        }
        boolean isRu = ConfigMgr.appInfo.curLocale != null && "ru_RU".equals(ConfigMgr.appInfo.curLocale.toString());
        return isRu ? timeFormat.fullRu : timeFormat.full;
    }

    /** "ll_CC" to a Locale. */
    private static Locale toLocale(String language) {
        String[] arr = language.split("_");
        return new Locale(arr[0], arr.length > 1 ? arr[1] : "");
    }

    /** The language's name in that language, e.g. "English (United States)", "中文 (中国)". */
    private static String getLanguageName(Locale locale) {
        if (locale == null) {
            return "";
        }
        String name = locale.getDisplayName(locale);
        if (name.length() > 0) {
            name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
        return name;
    }
}
