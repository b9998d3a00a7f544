/*
 * Base activity that refuses to start unless both MyApplication and AppLib report they are
 * initialized, and otherwise throws ApplicationBootException from onCreate.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.fw.crash.ApplicationBootException;

import java.util.LinkedList;
import java.util.List;

public abstract class AbsActionbarActivity extends BaseActivity {
    
    /**
     * A static list shared by all subclasses; this class never adds or removes entries.
     */
    public static final List<AppCompatActivity> mActivities = new LinkedList<AppCompatActivity>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The check runs before super.onCreate, so the exception is thrown before any base setup
	    // happens.
	    checkApplicationStatus();
		super.onCreate(savedInstanceState);
	}

    private void checkApplicationStatus() {
        if (!MyApplication.getApplication().isInited || !AppLib.getInstance().isInit()) {
            throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** "
                    + MyApplication.getApplication().isInited);
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * An empty default hook that subclasses may override.
	 */
	public void backAction() {
	}

}
