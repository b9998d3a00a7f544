/*
 * Shows the camera files queued for download, starts their download once, and keeps each row and a
 * done/total summary current while it runs. The list is copied from
 * albumService.remoteResService.tmpDownFileList and drives the RecyclerView through FileAdapter.
 * Download-manager callbacks post Messages to mUiHandler, which routes them to handleMsg; rows are
 * found through holderMap by remoteUrl. After each file reaches an end state, checkAllDownload
 * counts the end states and turns the cancel button into a done button. Cancel, back and device
 * disconnect all cancel the downloads and close; onDestroy unregisters the listener and the
 * EventBus subscription.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.transport.exception.TransportException;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDownloadActivity extends AbsActionbarActivity implements View.OnClickListener{
	/**
	 * Message codes for handleMsg: progress only, full row rebind, all files finished, and summary
	 * count.
	 */
	private static final int DOWNLOAD_INFO_UPDATE_PROGRESS = 0x01;
	private static final int DOWNLOAD_INFO_UPDATE = 0x02;
	private static final int DOWNLOAD_ALL_DONE = 0x03;
	private static final int DOWNLOAD_STATIS_INFO = 0x04;

	private RecyclerView recyclerView;
	private TextView statisInfo;
	private TextView cancelBtn;

	private FileAdapter fileAdapter;
	private AlbumService albumService;

	/**
	 * Indexes here match adapter positions and FileHolder.position.
	 */
	private List<RemoteFile> needDownFileList;
	private Device device;

	/**
	 * Set by DOWNLOAD_ALL_DONE; decides whether the cancel button and back close at once or ask
	 * for confirmation first.
	 */
	private boolean isAllDone = false;
	/**
	 * Makes the work-mode switch and startDownload run on the first resume only; later resumes
	 * just rebind the rows.
	 */
	private boolean isFirstResume = true;
	private boolean isNeedResumeHeartBeat = false;

	/**
	 * Maps a file's remoteUrl to the holder last bound for it; recycled holders can stay mapped
	 * under old urls, so progress updates recheck the url at the holder's position.
	 */
	private Map<String, FileHolder> holderMap = new HashMap<String, FileHolder>();

	private WeakHandler<FileDownloadActivity> mUiHandler = new WeakHandler<FileDownloadActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			FileDownloadActivity.this.handleMsg(msg);
		}
	};


	@Override
	protected void handleMsg(Message msg) {
		RemoteFile remoteFile = null;
		FileHolder holder = null;
		switch (msg.what){
			// Full rebind, used when a file starts, fails, stops or finishes, so the label or
			// progress bar matches the new downStatus.
			case DOWNLOAD_INFO_UPDATE: {
				remoteFile = (RemoteFile) msg.obj;
				holder = holderMap.get(remoteFile.remoteUrl);
				if (holder != null) {
					fileAdapter.notifyItemChanged(holder.position);
					VLog.v(TAG, "notifyItemChanged:" + holder.position);
				}
				break;
			}
			case DOWNLOAD_INFO_UPDATE_PROGRESS: {
				remoteFile = (RemoteFile) msg.obj;
				holder = holderMap.get(remoteFile.remoteUrl);
				// The url check skips a holder that has been recycled to show another file, so
				// progress never lands on the wrong row.
				if (holder != null && TextUtils.equals(remoteFile.remoteUrl, needDownFileList.get(holder.position).remoteUrl)) {
					// Multiplies before dividing so whole-number percentages survive, e.g. 512 of
					// 2048 bytes gives 100*512/2048 = 25.
					int downCurProgress = (int)(100*remoteFile.downedSize/remoteFile.fileSize);
					holder.progressBar.setProgress(downCurProgress);
					VLog.v(TAG, holder.position + " setProgress:" + downCurProgress + "/" + 100 + " ");
				}
				break;
			}
			case DOWNLOAD_ALL_DONE: {
				// From here the cancel button and back close the screen without the confirmation
				// dialog.
				mUiHandler.getOwner().isAllDone = true;
				cancelBtn.setText(getString(R.string.comm_btn_done));
				break;
			}
			// arg1 holds the count of downloaded files (downStatus 4); the total is the whole
			// list, so failed or cancelled files never count as done.
			case DOWNLOAD_STATIS_INFO: {
				int doneCount = msg.arg1;
				statisInfo.setText(MessageFormat.format(getString(R.string.album_file_download_statis),
						doneCount,
						needDownFileList.size()));
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_download_layout);
		EventBus.getDefault().register(this);
		// Captured once here for the work-mode switch in onResume.
		device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
		initView();
		initData();

	}

	private void initView() {
		cancelBtn = findViewById(R.id.download_cancel_btn);
		statisInfo = findViewById(R.id.down_statis_info);
		recyclerView = findViewById(R.id.dowload_file_listview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		fileAdapter = new FileAdapter();
		recyclerView.setAdapter(fileAdapter);

		cancelBtn.setOnClickListener(this);
	}

	private void initData() {
		albumService = DalterexSDK.getModule(AlbumService.class);

		needDownFileList = new ArrayList<RemoteFile>();
		// A new list holding the same RemoteFile objects, so the status and size fields the
		// manager updates are what the adapter and checkAllDownload read.
		needDownFileList.addAll(albumService.remoteResService.tmpDownFileList);
		statisInfo.setText(MessageFormat.format(getString(R.string.album_file_download_statis),
				0,
				needDownFileList.size()));

	}

	private void startDownload() {
		// With nothing to download, no listener is registered, no callback arrives, and the button
		// keeps asking for confirmation.
		if (needDownFileList.isEmpty()) {
			return;
		}
		albumService.cameraDownloadMgr.downloadFile(needDownFileList, true, true);
		albumService.cameraDownloadMgr.registerFileDonwloadListener(fileDonwloadListener);
	}

	/**
	 * Counts files in an end state (3, 4 or 5) and those downloaded (4), always posts the summary,
	 * and posts DOWNLOAD_ALL_DONE only when every file has ended. Example: 5 files, 3 downloaded,
	 * 1 failed, 1 still downloading gives summary 3/5 and index 4, so no done message.
	 */
	private void checkAllDownload() {
		// downStatus: 1 waiting, 2 downloading, 3 cancelled, 4 downloaded, 5 failed
		int n = needDownFileList.size();
		int index = 0;
		int doneCount = 0;
		for (RemoteFile file : needDownFileList) {
			if (file.downStatus == 4 || file.downStatus == 3
				|| file.downStatus == 5) {
				++index;
				if (file.downStatus == 4) {
					++doneCount;
				}
			}
		}
		// Sent through the handler because handleMsg is what sets statisInfo.
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_STATIS_INFO;
		msg.arg1 = doneCount;
		mUiHandler.sendMessage(msg);

		if (index == n) {
			msg = Message.obtain();
			msg.what = DOWNLOAD_ALL_DONE;
			mUiHandler.sendMessage(msg);
		}
	}

	private void cancelDownloadAll() {
		// The second button confirms; the first only closes the dialog and downloads go on.
		final DefaultDialog dlg = DialogUitls.createChoiceDlg(this, getString(R.string.album_file_download_cancel_confirm), "cacel_down_DLG");
		dlg.setFirstBtnText(getString(R.string.album_file_download_abort_cancel));
		dlg.setSecondBtnText(getString(R.string.album_file_download_confirm_cancel));
		dlg.setSecondBtnTextClickListener(v -> {
				dlg.dismiss();
				// Cancels every file in the list, finished ones included, then leaves the screen.
				albumService.cameraDownloadMgr.cancelDownloadFiles(needDownFileList);
				finish();
		});
		dlg.show();
	}

	/**
	 * A file being downloaded (2) offers to cancel just that file; a downloaded one (4) opens a
	 * viewer; other states ignore the click.
	 */
	private void itemClicked(int pos) {
		final RemoteFile file = needDownFileList.get(pos);
		if (file.downStatus == 2) {
			final DefaultDialog dlg = DialogUitls.createChoiceDlg(this, getString(R.string.album_file_download_cancel_confirm), "cacel_down_DLG");
			dlg.setFirstBtnText(getString(R.string.album_file_download_abort_cancel));
			dlg.setSecondBtnText(getString(R.string.album_file_download_confirm_cancel));
			dlg.setSecondBtnTextClickListener(v -> {
					dlg.dismiss();
					albumService.cameraDownloadMgr.cancelDownloadFile( needDownFileList.get(pos));
			});
			dlg.show();
		} else if(file.downStatus == 4) {
			// The file may have been deleted from disk after downloading, so a toast is shown in
			// place of a viewer.
			File f = new File(file.downloadPath);
			if (!f.exists()) {
				toastShort(R.string.album_con_deleted_file);
			} else {
				// Builds the viewer lists from all downloaded files with a localFile: images as
				// local urls, videos as localFile objects. The clicked file's index in one of them
				// picks the viewer and its start position.
				List<Object> fileList = new ArrayList<Object>();
				List<String> urlList = new ArrayList<String>();
				for (RemoteFile del : needDownFileList) {
					if (del.downStatus == 4 && del.localFile != null) {
						// mediaType: 1 image, 2 video
						if (del.mediaType == 1) {
							urlList.add(del.localFile.getLocalUrl());
						} else if (del.mediaType == 2) {
							fileList.add(del.localFile);
						}
					}
				}
				// Example: downloaded [image A, video B, image C] and C clicked gives fileList
				// [B], where C is not found. urlList is then [A, C], so the image pager opens at
				// 1.
				int index = fileList.indexOf(file.localFile);
				if(index >= 0){
					Intent intent = new Intent(this, LocalVideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("filelist", (Serializable) fileList);
					bundle.putInt("img_pos", index);
					intent.putExtras(bundle);
					startActivity(intent);
				}else {
					// A null localFile gives -1, so nothing opens.
					index = file.localFile == null ? -1 : urlList.indexOf(file.localFile.getLocalUrl());
					if (index >= 0) {
						Intent intent = new Intent(this, LocalImagePagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArray("imgs_extr", urlList.toArray(new String[urlList.size()]));
						bundle.putInt("img_pos", index);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayUtils.keepScreenOn(this);
		if (isFirstResume) {
			isFirstResume = false;

			// swithchWorkMode(device, 2) runs before startDownload inside the same VRunnable body,
			// so the download begins only after that call returns.
			new VRunnable("SWITCH_PLAYBACK") {
				@Override
				public void vrun() {
					DalterexSDK.getModule(CameraService.class).swithchWorkMode(device, 2);
					startDownload();
				}
			}.start();
		} else {
			if(fileAdapter != null){
				// Statuses may have changed while the screen was hidden, e.g. while a viewer was
				// open.
				fileAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.download_cancel_btn:{
				// The same button reads done once isAllDone is set, and then it only closes.
				if (isAllDone) {
					finish();
				} else {
					cancelDownloadAll();
				}
				break;
			}
			default:
				break;
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(AlbumEBusMsg msg){
		// Events that come in while the activity is closing are dropped.
		if(isDestroyed() || isFinishing()){
			return;
		}

		VLog.v(TAG, "[[eventBus]], new msg received:" + msg.msgId);
		switch (msg.msgId){
			// Rebinding lets Glide load thumbnails that now exist at getThumbnailLocalPath.
			case AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH:{
				if(fileAdapter != null){
					fileAdapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceMsgReceive(CameraEBusMsg msg){
		if(isDestroyed() || isFinishing()){
			return;
		}

		switch (msg.msgId) {
			case CameraEBusMsg.DEVICE_DISCONNECTED: {
				// Without the camera the downloads cannot go on, so they are cancelled and the
				// screen closes.
				albumService.cameraDownloadMgr.cancelDownloadFiles(needDownFileList);
				finish();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Every callback posts a row update. Error, stop and finish also rerun checkAllDownload, since
	 * only those end a file. Progress is read from fileInfo's fields, not from the downedSize
	 * argument.
	 */
	private FileDonwloadListener fileDonwloadListener = new FileDonwloadListener() {
		@Override
		public void onStart(RemoteFile fileInfo, long fileSize) {
			Message msg = Message.obtain();
			msg.what = DOWNLOAD_INFO_UPDATE;
			msg.obj = fileInfo;
			mUiHandler.sendMessage(msg);
		}

		@Override
		public void onDownloadSize(RemoteFile fileInfo, long downedSize) {
			Message msg = Message.obtain();
			msg.what = DOWNLOAD_INFO_UPDATE_PROGRESS;
			msg.obj = fileInfo;
			mUiHandler.sendMessage(msg);
		}

		@Override
		public void onDownError(RemoteFile fileInfo, TransportException exception) {
			Message msg = Message.obtain();
			msg.what = DOWNLOAD_INFO_UPDATE;
			msg.obj = fileInfo;
			mUiHandler.sendMessage(msg);
			VLog.v(TAG, "onDownError:" + fileInfo.remoteUrl);
			checkAllDownload();
		}

		@Override
		public void onStopped(RemoteFile fileInfo) {
			Message msg = Message.obtain();
			msg.what = DOWNLOAD_INFO_UPDATE;
			msg.obj = fileInfo;
			mUiHandler.sendMessage(msg);
			checkAllDownload();
		}

		@Override
		public boolean isInterrupt(RemoteFile fileInfo) {
			// Always false, so this listener never interrupts a transfer.
			return false;
		}

		@Override
		public void onFinish(RemoteFile fileInfo) {
			Message msg = Message.obtain();
			msg.what = DOWNLOAD_INFO_UPDATE;
			msg.obj = fileInfo;
			mUiHandler.sendMessage(msg);
			checkAllDownload();
		}
	};

	private final class FileAdapter extends RecyclerView.Adapter<FileHolder> {

		@Override
		public FileHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_download_list_item, viewGroup, false);
			return new FileHolder(view);
		}

		@Override
		public void onBindViewHolder(FileHolder holder, int pos) {
			RemoteFile file = needDownFileList.get(pos);
			// The stored position and the holderMap entry let handleMsg reach this row; a later
			// bind of the same url replaces the entry.
			holder.position = pos;
			holderMap.put(file.remoteUrl, holder);
			holder.fileName.setText(file.name);
			// A zero size shows a "-- KB" placeholder in place of the converted size.
			if(file.fileSize == 0){
				holder.fileDes.setText(file.datetime + "    -- KB");
			}else {
				holder.fileDes.setText(file.datetime + "   " + StringUtils.fileSize2mb(file.fileSize));
			}

			Glide.with(getBaseContext())
					.load(file.getThumbnailLocalPath())
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(holder.fileThumb);

			// Only a file being downloaded shows the progress bar. Other states show a coloured
			// label; a downStatus outside 1 to 5 leaves the label's text and colour as last set.
			if (file.downStatus != 2) {
				holder.progressBar.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				if (file.downStatus == 1) {
					holder.statusText.setText(getString(R.string.album_file_download_status_wait));
					holder.statusText.setTextColor(getResources().getColor(R.color.color_theme));
				} else if (file.downStatus == 3) {
					holder.statusText.setText(getString(R.string.album_file_download_status_cancel));
					holder.statusText.setTextColor(getResources().getColor(R.color.color_A0A6B0));
				} else if (file.downStatus == 4) {
					holder.statusText.setText(getString(R.string.album_file_download_status_down));
					holder.statusText.setTextColor(getResources().getColor(R.color.color_A0A6B0));
				} else if (file.downStatus == 5) {
					holder.statusText.setText(getString(R.string.album_file_download_status_failed));
					holder.statusText.setTextColor(getResources().getColor(R.color.color_EB1E1E));
				}
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
				holder.progressBar.setProgress((int)(100*file.downedSize/file.fileSize));
			}
		}

		@Override
		public int getItemCount() {
			return needDownFileList.size();
		}
	}

	private final class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * -1 until the holder is first bound.
		 */
		int position = -1;

		ImageView fileThumb;
		TextView fileName;
		TextView fileDes;
		TextView statusText;
		RoundProgressBar progressBar;

		public FileHolder(View itemView) {
			super(itemView);
			fileThumb = itemView.findViewById(R.id.down_file_thumb);
			fileName = itemView.findViewById(R.id.down_file_name);
			fileDes = itemView.findViewById(R.id.down_file_des);
			statusText = itemView.findViewById(R.id.down_file_status_text);
			progressBar = itemView.findViewById(R.id.download_progress);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition is negative while the holder has no current position, so such
			// clicks are ignored.
			int position = getAdapterPosition();
			if (position >= 0) {
				FileDownloadActivity.this.itemClicked(position);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the cancel button: it confirms before cancelling while downloads
		// remain.
		if (isAllDone) {
			super.onBackPressed();
		} else {
			cancelDownloadAll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops download callbacks from posting to this destroyed activity.
		EventBus.getDefault().unregister(this);
		albumService.cameraDownloadMgr.unRegisterFileDonwloadListener(fileDonwloadListener);
	}
}
