/*
 * Downloads the update package for a given Version as soon as the dialog's view is built, then
 * checks the file's MD5 against the expected one. The download runs on a background VRunnable, and
 * the listener's callbacks post progress and end-state changes back through the activity. While
 * the download runs, back is swallowed and the cancel text is hidden, and a failure reveals both
 * exits with a red error line. On a match the dialog closes after one second and hands the
 * Version, now holding its local path, to the callback.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.filecache.utils.DownloadProgressListener;
import com.android.filecache.utils.HttpDownloader;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

import java.io.File;

/**
 * 升级包下载提示框，下载并校验 MD5 后回调
 * 
 */
public class UpdateAppDialog extends AbsDialogFragment {

	private static final String TAG = "UpdateAppDialog";

	private View frView;
	private TextView tvTitle;
	private TextView tvContent;
	private ProgressBar progressBar;
	private TextView tvProgress;
	private Window window;
	private BaseActivity activity;
	private TextView tvCancel;
	/**
	 * Gate for the back key: false while downloading, set true only by downEnd on failure.
	 */
	private boolean isBackpressDissmiss = false;

	private UpdateService updateService;
	private Version version;
	private VCallBack callBack;

	public UpdateAppDialog() {

	}

	/**
	 * The activity supplies the fragment manager, UI-thread posting and strings, and the callback
	 * hears only of a verified download.
	 */
	public UpdateAppDialog(BaseActivity ctx, Version version, VCallBack callBack) {
		this.activity = ctx;
		this.callBack = callBack;
		this.updateService = DalterexSDK.getModule(UpdateService.class);
		this.version = version;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
		// Rebuilt by the system (rotation, process restore) without its activity, version and
		// callback, which no Bundle holds: it closes before a view is made.
		if (activity == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		frView = inflater.inflate(R.layout.dialog_update_app_layout, null);
		tvTitle = frView.findViewById(R.id.des_title);
		tvContent = frView.findViewById(R.id.dialog_content);
		tvCancel = frView.findViewById(R.id.tv_cancel);
		progressBar = frView.findViewById(R.id.progressBar);
		tvProgress = frView.findViewById(R.id.tv_progress);

		// initData must run first, since it sets the texts and listeners that progress and failure
		// updates rely on.
		initData();
		doDownload();
		return frView;
	}

	public void show() {
		// Tag is the host activity's simple class name.
		this.show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pins the dialog to the top at the full display width, on a transparent background.
		window = getDialog().getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.TOP;
		lp.width = getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(lp);
	}

	void initData() {
		tvTitle.setText(this.getString(R.string.update_title_version_info) + ": " + version.version);
		tvContent.setText(version.desc);
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		progressBar.setProgress(0);
		tvCancel.setVisibility(View.GONE);
		isBackpressDissmiss = false;
		// Back is consumed until a failure flips the flag, and every other key falls through to
		// default handling.
		this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (!isBackpressDissmiss && keyCode == KeyEvent.KEYCODE_BACK)
					return true;

				return false;
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateAppDialog.this.dismiss();
			}
		});
	}

	void doDownload() {
		new VRunnable("UpdateAppDialog_doDownload") {

			public void vrun() {
				try {
					File file = null;
					// Local name joins model, version and the file name from the download path,
					// e.g. "X1_2.0_" followed by that name.
					String nameLocal = version.model + "_" + version.version + "_"
							+ FileUtils.getFileName(version.downloadPath);
					// Android N and later store the file under the share path, and older releases
					// under the app cache path.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						file = new File(DalterexSDK.baseStorage.getSharePath(), nameLocal);
					} else {
						file = new File(DalterexSDK.baseStorage.getCacheAppPath(), nameLocal);
					}

					// Removes any earlier file of that name before downloading to it.
					FileUtils.deleteFile(file.getAbsolutePath());

					HttpDownloader httpDownloader = new HttpDownloader();
					httpDownloader.downloadFile(version.downloadPath, file, listener, true);
				} catch (Exception e) {
					downEnd(false);
					VLog.e(TAG, e);
				}

			}

		}.start();

	}

	/**
	 * Converts bytes to megabytes with two decimals and a floor of 1, e.g. 3,670,016 bytes is 3.5,
	 * padded to "3.5000" and cut to one integer digit plus three characters, giving "3.50MB",
	 * while 500 KB shows "1.00MB".
	 */
	public String getLoadSize2Mb(float length) {
		float f_size = length / 1024.0F / 1024.0F;
		if (f_size < 1) {
			f_size = 1;
		}
		// pad with zeros so that two decimals can always be cut out
		String size = String.valueOf(f_size) + "000";
		return size.substring(0, String.valueOf((int) f_size).length() + 3) + "MB";
	}

	private void downSize(final long total, final long size) {
		// Progress arrives on the download thread, so view changes are posted to the activity.
		activity.post(new Runnable() {
			@Override
			public void run() {
				String string = activity.getString(R.string.update_des_download_progress);
				// Integer math on longs, so 512 of 2048 bytes gives 25, and a size at or past
				// total shows exactly 100.
				long percent = size * 100 / total;
				if (size >= total) {
					tvProgress.setText(string + " (" + getLoadSize2Mb(total) + "): " + "100" + "%");
					progressBar.setProgress(100);
				} else {
					tvProgress.setText(string + " (" + getLoadSize2Mb(total) + "): " + percent + "%");
					progressBar.setProgress((int) percent);
				}
			}
		});
	}

	private void downEnd(final boolean isOk) {
		activity.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Skips all UI work if the activity went away during the download.
				if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
					return;
				}
				if (isOk) {
					UpdateAppDialog.this.dismiss();
					// The dialog closes before the callback receives the verified Version.
					callBack.callBack(version);
				} else {
					isBackpressDissmiss = true;
					tvCancel.setVisibility(View.VISIBLE);
					tvProgress.setText(R.string.album_file_download_status_failed);
					tvProgress.setTextColor(activity.getResources().getColor(R.color.color_EB1E1E));

				}
			}
		}, isOk ? 1000 : 0);

	}

	private DownloadProgressListener listener = new DownloadProgressListener() {
		// File size reported by onStart, or 0 if onStart is never called.
		long total = 0;

		public void onStart(long fileSize) {
			total = fileSize;
		}

		@Override
		public boolean onDownloadSize(long size) {
			downSize(total, size);
			return false;
		}

		@Override
		public void onDownError(Exception err) {
			downEnd(false);
			VLog.e(TAG, err);
		}

		@Override
		public void onStopped(String url) {
			downEnd(false);
		}

		@Override
		public void onFinish(String fn) {
			// Shows 100% before the file is checked.
			downSize(total, total);
			version.localPath = fn;
			// The Version is saved with its local path before the MD5 check, so it is stored even
			// when verification fails.
			updateService.versionDao.save(version);
			boolean result = false;
			File file = new File(version.localPath);
			boolean isExist = file.exists();
			String md5 = MD5Utils.getFileMd5(file);
			VLog.i(TAG, version.localPath + " isExist:" + isExist + " [" + version.md5 + "], [" + md5 + "]");
			// Success requires that the file exists, that its MD5 was computed, and that it
			// matches the expected value ignoring letter case.
			if (isExist && md5 != null && md5.equalsIgnoreCase(version.md5)) {
				result = true;
			}
			downEnd(result);
		}
	};

}
