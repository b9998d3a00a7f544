/*
 * Builds the list of apps offered for sharing images and videos, and launches share intents either
 * through the system chooser or aimed at one chosen app. init stores the Context and, on a
 * background VRunnable, first fills the fixed priority lists and then merges them with the
 * activities PackageManager resolves for ACTION_SEND. The merged list is ranked by sortNativeApps
 * and AppInfo.compareTo. The share methods turn file paths into Uris through getShareFileUri,
 * which on API 24 and up looks up or inserts a MediaStore row to get a content Uri and otherwise
 * falls back to a file Uri. init must run before any method that reads mContext.
 */
package com.dalterex.app.ui.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public class ShareUtils {
	private static final String TAG = "ShareUtils";
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static ShareUtils instance = null;
	/**
	 * Int codes for the shareType and shareResType parameters; TEXT is handled only by the two
	 * ...ByNative methods.
	 */
	public static int SHARE_TYPE_IMG = 0;
	public static int SHARE_TYPE_VIDEO = 1;
	public static int SHARE_TYPE_TEXT = 2;
	/**
	 * MIME patterns passed to getShareAppList; init passes these very fields, which matters
	 * because getShareAppList compares them by reference.
	 */
	public static String SHARE_TYPE_IMG_DES = "image/*";
	public static String SHARE_TYPE_VIDEO_DES = "video/*";
	/**
	 * Merged, sorted share targets. init's background thread replaces both lists, so until it
	 * finishes readers see the empty initial lists, and a list becomes null when no activity
	 * resolves for its MIME type.
	 */
	public List<AppInfo> nativeAllImgShares = new ArrayList<AppInfo>();
	public List<AppInfo> nativeAllVideoShares = new ArrayList<AppInfo>();
	/**
	 * Fixed priority targets, filled once by getPriorImageShares and getPriorVideoShares; the same
	 * AppInfo objects are also placed in the merged lists, so isInstalled set there shows here
	 * too.
	 */
	public List<AppInfo> priorImageShares = new ArrayList<ShareUtils.AppInfo>();
	public List<AppInfo> priorVideoShares = new ArrayList<ShareUtils.AppInfo>();
	private AppInfo lastUsedImgAppInfo;
	private AppInfo lastUsedVideoAppInfo;
	private Context mContext;
	/**
	 * Held by getShareAppList for its whole query and merge, so two such calls run one after the
	 * other.
	 */
	private Object listLock = new Object();
	private List<String> customRemoveShares = new ArrayList<String>();
	/**
	 * Double-checked lazy creation: the outer test skips the lock once the instance exists, and
	 * the inner one stops two threads that both saw null from each creating an instance.
	 */
	public static ShareUtils getInstance() {
		if (instance == null) {
			synchronized (ShareUtils.class) {
				if (instance == null) {
					instance = new ShareUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * The priority lists are built before the two queries because getShareAppList merges them in;
	 * init itself returns before any of this work finishes.
	 */
	public void init(Context context) {
		mContext = context;
		new VRunnable("init_share_appinfo") {
			@Override
			public void vrun() {
				// 获取优先显示的图片应用列表
				getPriorImageShares();
				getPriorVideoShares();
				nativeAllImgShares = getShareAppList(SHARE_TYPE_IMG_DES);
				nativeAllVideoShares = getShareAppList(SHARE_TYPE_VIDEO_DES);
			}
		}.start();

	}

	/**
	 * Wraps each activity that handles ACTION_SEND for the given MIME type in an AppInfo, except
	 * those whose package already has a priority entry; those instead mark their priority entries
	 * as installed. Returns null when nothing resolves.
	 */
	private List<AppInfo> getShareAppList(String mineType) {
		synchronized (listLock) {
			List<AppInfo> appList = new ArrayList<ShareUtils.AppInfo>();
			Intent intent = new Intent(Intent.ACTION_SEND, null);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType(mineType);
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
			if (infos == null || infos.size() <= 0) {
				return null;
			}
			List<AppInfo> selectedShares = null;
			// Compares references: only the SHARE_TYPE_IMG_DES field itself picks the image
			// priorities, and any other string, equal or not, picks the video ones.
			if (mineType == SHARE_TYPE_IMG_DES) {
				selectedShares = priorImageShares;
			} else {
				selectedShares = priorVideoShares;
			}
			for (ResolveInfo rInfo : infos) {
				boolean isExist = false;
				String appPkgName = rInfo.activityInfo.packageName;
				// Every priority entry with this package is marked, so one resolved WeChat
				// activity marks both the chat and Moments entries, and no other activity from
				// that package is added.
				for (AppInfo info : selectedShares) {
					if (info.appPkgName.equals(appPkgName)) {
						isExist = true;
						info.isInstalled = true;
					}
				}
				if (!isExist) {
					AppInfo appInfo = new AppInfo();
					appInfo.appPkgName = appPkgName;
					appInfo.appLauncherClassName = rInfo.activityInfo.name;
					appInfo.appShowName = rInfo.loadLabel(pm).toString();
					appInfo.appShowIcon = rInfo.loadIcon(pm);
					appInfo.isInstalled = true;
					appList.add(appInfo);
				}
			}
			// All priority entries go first, installed or not; the ones never matched keep
			// isInstalled false. Collections.sort is stable, so equal sortIndex values keep this
			// order, for example WeChat before Moments, both at 899.
			appList.addAll(0, selectedShares);
			sortNativeApps(appList);
			return appList;
		}
	}

	/**
	 * resType is not read; the answer is only the isInstalled flag that getShareAppList sets.
	 */
	private boolean checkNativeIsInstalled(AppInfo appInfo, int resType) {
		//本地的应该都是已安装的
		return appInfo.isInstalled;
	}

	/**
	 * @param shareType
	 *            应用的分享分类
	 * @param context
	 *            涉及文件获取的上下文
	 * @Desc 实现系统UI的分享
	 */
	public void shareFileBySystemUI(Context context, String filePath, int shareType) {
		// For a shareType other than image or video, the chooser gets an intent with only the
		// action: no type, text or stream.
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		Uri fileUri = getShareFileUri(context, new File(filePath), shareType);
		if (shareType == SHARE_TYPE_IMG) {
			share.setType("image/*");
			// The file name from FileUtils is sent as the text alongside the stream.
			share.putExtra(Intent.EXTRA_TEXT, FileUtils.getFileName(filePath));
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
		} else if (shareType == SHARE_TYPE_VIDEO) {
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_TEXT, FileUtils.getFileName(filePath));
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
		}
		context.startActivity(Intent.createChooser(share, context.getString(R.string.comm_btn_share)));
	}

	@Deprecated
	private void shareMutilFileBySystemUI(Context context,
			int shareType,
			List<String> filePaths,
			String bodyInfo) {
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		ArrayList<Uri> uris = new ArrayList<Uri>(filePaths.size());
		for (String path : filePaths) {
			Uri uri = getShareFileUri(context, new File(path), shareType);
			if (uri != null)
				uris.add(uri);
		}
		if (shareType == SHARE_TYPE_IMG) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_TEXT, bodyInfo);
			share.putParcelableArrayListExtra(
					Intent.EXTRA_STREAM, uris);
		} else if (shareType == SHARE_TYPE_VIDEO) {
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_TEXT, bodyInfo);
			share.putParcelableArrayListExtra(
					Intent.EXTRA_STREAM, uris);
		}
		context.startActivity(Intent.createChooser(share, context.getString(R.string.comm_btn_share)));
	}

	/**
	 * @param appInfo
	 *            应用信息
	 * @param shareResType
	 *            应用的分享分类,单张图片和视频
	 * @param filePath
	 *            文件路径
	 * @param bodyInfo
	 *            文件外的 文本信息
	 */
	@Deprecated
	public void doSingleShareByNative(AppInfo appInfo,
			int shareResType,
			String filePath,
			String bodyInfo) {
		VLog.v(TAG, "share by installed appInfo = "
				+ appInfo + ", resType = "
				+ shareResType + ", fileUri = "
				+ filePath + ", content = "
				+ bodyInfo);
		// An entry never matched by getShareAppList is refused here with a toast that formats the
		// uninstalled message with appShowName as argument 0.
		if (!checkNativeIsInstalled(appInfo, shareResType)) {
			VToast.makeShort(MessageFormat.format(
					mContext.getString(R.string.comm_msg_uninstalled),
					appInfo.appShowName));
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		// The explicit component sends the intent straight to that activity, with no chooser.
		share.setComponent(new ComponentName(appInfo.appPkgName,
				appInfo.appLauncherClassName));
		// filePath must be non-null even for TEXT, since a File is built from it before the type
		// is checked.
		Uri fileUri = getShareFileUri(mContext, new File(filePath), shareResType);
		if (shareResType == SHARE_TYPE_IMG) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
		} else if (shareResType == SHARE_TYPE_VIDEO) {
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_TEXT, bodyInfo);
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
		} else if (shareResType == SHARE_TYPE_TEXT) {
			share.setType("*/*");
			share.putExtra(Intent.EXTRA_TEXT, bodyInfo);
		}
		// NEW_TASK lets startActivity work from a non-Activity Context such as the one stored by
		// init.
		share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(share);
	}

	/**
	 * @param appInfo
	 *            应用信息
	 * @param shareResType
	 *            应用的分享分类 单张图片 多张图片 视频
	 * @param fielUris
	 *            文件uri的列表路径
	 * @param bodyInfo
	 *            文件外的 文本信息
	 */
	public void doMutilSharesByNative(AppInfo appInfo,
			int shareResType,
			ArrayList<Uri> fielUris,
			String bodyInfo) {
		if (!checkNativeIsInstalled(appInfo, shareResType)) {
			VToast.makeShort(MessageFormat.format(mContext.getString(R.string.comm_msg_uninstalled), appInfo.appShowName));
			return;
		}
		// 朋友圈只分享第一个文件
		if (appInfo.appLauncherClassName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
			VToast.makeShort(R.string.album_msg_share_only_onefile);
			doSingleShareByNative(appInfo, shareResType,
					fielUris.get(0).getPath(), bodyInfo);
			return;
		}
		ArrayList<Uri> fileUris = new ArrayList<Uri>(fielUris.size());
		for (Uri uri : fielUris) {
			String path = uri.getPath();
			File file = new File(path);
			Uri fileUri = getShareFileUri(mContext, file, shareResType);
			if (fileUri != null) {
				fileUris.add(fileUri);
			}
		}
		// ACTION_SEND_MULTIPLE carries the list under EXTRA_STREAM; for TEXT the list is built but
		// not attached.
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setComponent(new ComponentName(appInfo.appPkgName,
				appInfo.appLauncherClassName));
		if (shareResType == SHARE_TYPE_IMG) {
			share.setType("image/*");
			share.putParcelableArrayListExtra(
					Intent.EXTRA_STREAM, fileUris);
		} else if (shareResType == SHARE_TYPE_VIDEO) {
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_TEXT, bodyInfo);
			share.putParcelableArrayListExtra(
					Intent.EXTRA_STREAM, fileUris);
		} else if (shareResType == SHARE_TYPE_TEXT) {
			share.setType("*/*");
			share.putExtra(Intent.EXTRA_TEXT, bodyInfo);
		}
		// Only NEW_TASK here, whereas the single-file share also adds CLEAR_TOP.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(share);
	}

	/**
	 * Fills the list only while it is empty, so the publishRange read at that moment fixes its
	 * contents: 1 gives Douyin, WeChat, Moments, Weibo and QQ in that order, and anything else
	 * gives only Douyin.
	 */
	public List<AppInfo> getPriorImageShares() {
		if (priorImageShares.isEmpty()) {
			if (DalterexSDK.appMode.publishRange == 1) {
				AppInfo appDouyin = new AppInfo();
				appDouyin.appPkgName = "com.ss.android.ugc.aweme";
				appDouyin.appLauncherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
				appDouyin.appShowName = mContext.getString(R.string.share_text_douyin);
				appDouyin.appShowIcon = mContext.getDrawable(R.drawable.share_icon_douyin);

				AppInfo appWechat = new AppInfo();
				appWechat.appPkgName = "com.tencent.mm";
				appWechat.appLauncherClassName = "com.tencent.mm.ui.tools.ShareImgUI";
				appWechat.appShowName = mContext.getString(R.string.share_text_wechat);
				appWechat.appShowIcon = mContext.getDrawable(R.drawable.share_icon_wechat);

				AppInfo appWechatFriend = new AppInfo();
				appWechatFriend.appPkgName = "com.tencent.mm";
				appWechatFriend.appLauncherClassName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
				appWechatFriend.appShowName = mContext.getString(R.string.share_text_wechatfrient);
				appWechatFriend.appShowIcon = mContext.getDrawable(R.drawable.share_icon_wechat_moment);

				AppInfo appWebo = new AppInfo();
				appWebo.appPkgName = "com.sina.weibo";
				appWebo.appLauncherClassName = "com.sina.weibo.composerinde.ComposerDispatchActivity";
				appWebo.appShowName = mContext.getString(R.string.share_text_webo);
				appWebo.appShowIcon = mContext.getDrawable(R.drawable.share_icon_weibo);

				AppInfo appQQ = new AppInfo();
				appQQ.appPkgName = "com.tencent.mobileqq";
				appQQ.appLauncherClassName = "com.tencent.mobileqq.activity.JumpActivity";
				appQQ.appShowName = mContext.getString(R.string.share_text_qq);
				appQQ.appShowIcon = mContext.getDrawable(R.drawable.share_icon_qq);

				priorImageShares.add(appDouyin);
				priorImageShares.add(appWechat);
				priorImageShares.add(appWechatFriend);
				priorImageShares.add(appWebo);
				priorImageShares.add(appQQ);
			} else {
				AppInfo appDouyin = new AppInfo();
				appDouyin.appPkgName = "com.ss.android.ugc.aweme";
				appDouyin.appLauncherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
				appDouyin.appShowName = mContext.getString(R.string.share_text_douyin);
				appDouyin.appShowIcon = mContext.getDrawable(R.drawable.share_icon_douyin);
				priorImageShares.add(appDouyin);
			}
		}
		// Runs on every call: display names are read again from the string resources, matched by
		// launcher class, so a later call takes up whatever the resources now return; icons are
		// not reloaded.
		for (AppInfo appinfo : priorImageShares) {
			if (appinfo.appLauncherClassName.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_wechat);
			} else if (appinfo.appLauncherClassName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_wechatfrient);
			} else if (appinfo.appLauncherClassName.equals("com.sina.weibo.composerinde.ComposerDispatchActivity")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_webo);
			} else if (appinfo.appLauncherClassName.equals("com.tencent.mobileqq.activity.JumpActivity")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_qq);
			} else if (appinfo.appLauncherClassName.equals("com.ss.android.ugc.aweme.share.SystemShareActivity")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_douyin);
			}
		}

		return priorImageShares;
	}

	/**
	 * Same lazy filling as the image list, but publishRange 1 gives WeChat, Weibo, QQ and Douyin,
	 * with no Moments entry.
	 */
	public List<AppInfo> getPriorVideoShares() {
		if (priorVideoShares.isEmpty()) {
			if (DalterexSDK.appMode.publishRange == 1) {
				AppInfo appWechat = new AppInfo();
				appWechat.appPkgName = "com.tencent.mm";
				appWechat.appLauncherClassName = "com.tencent.mm.ui.tools.ShareImgUI";
				appWechat.appShowName = mContext.getString(R.string.share_text_wechat);
				appWechat.appShowIcon = mContext.getDrawable(R.drawable.share_icon_wechat);

				AppInfo appWebo = new AppInfo();
				appWebo.appPkgName = "com.sina.weibo";
				appWebo.appLauncherClassName = "com.sina.weibo.composerinde.ComposerDispatchActivity";
				appWebo.appShowName = mContext.getString(R.string.share_text_webo);
				appWebo.appShowIcon = mContext.getDrawable(R.drawable.share_icon_weibo);

				AppInfo appQQ = new AppInfo();
				appQQ.appPkgName = "com.tencent.mobileqq";
				appQQ.appLauncherClassName = "com.tencent.mobileqq.activity.JumpActivity";
				appQQ.appShowName = mContext.getString(R.string.share_text_qq);
				appQQ.appShowIcon = mContext.getDrawable(R.drawable.share_icon_qq);

				AppInfo appDouyin = new AppInfo();
				appDouyin.appPkgName = "com.ss.android.ugc.aweme";
				appDouyin.appLauncherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
				appDouyin.appShowName = mContext.getString(R.string.share_text_douyin);
				appDouyin.appShowIcon = mContext.getDrawable(R.drawable.share_icon_douyin);

				priorVideoShares.add(appWechat);
				priorVideoShares.add(appWebo);
				priorVideoShares.add(appQQ);
				priorVideoShares.add(appDouyin);
			} else {
				AppInfo appDouyin = new AppInfo();
				appDouyin.appPkgName = "com.ss.android.ugc.aweme";
				appDouyin.appLauncherClassName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
				appDouyin.appShowName = mContext.getString(R.string.share_text_douyin);
				appDouyin.appShowIcon = mContext.getDrawable(R.drawable.share_icon_douyin);
				priorVideoShares.add(appDouyin);
			}
		}
		for (AppInfo appinfo : priorVideoShares) {
			if (appinfo.appLauncherClassName.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_wechat);
			} else if (appinfo.appLauncherClassName.equals("com.sina.weibo.composerinde.ComposerDispatchActivity")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_webo);
			} else if (appinfo.appLauncherClassName.equals("com.tencent.mobileqq.activity.JumpActivity")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_qq);
			} else if (appinfo.appLauncherClassName.equals("com.ss.android.ugc.aweme.share.SystemShareActivity")) {
				appinfo.appShowName = mContext.getString(R.string.share_text_douyin);
			}
		}
		return priorVideoShares;
	}

	/**
	 * Each sortIndex is reset to -1 and the weights are then added to it. From -1:
	 * "com.ss.android.ugc.aweme" gets 700 + 550 and ends at 1249, "com.youku" at 999,
	 * "com.tencent.mm" at 899, and "com.tencent.mobileqq" only reaches the plain "com.tencent"
	 * branch at 599. The "com.tencent.mm" test must stay ahead of "com.tencent".
	 */
	private void sortNativeApps(List<AppInfo> infos) {
		for (AppInfo info : infos) {
			// A package matching none of the prefixes stays at -1 and sorts after all weighted
			// ones.
			info.sortIndex = -1;
			// The youku test is a separate if, so its 1000 would add to any branch below, just as
			// the aweme 550 is added on top of the 700 from the else-if chain.
			if (info.appPkgName.startsWith("com.youku")) {
				info.sortIndex += 1000;
			}
			if (info.appPkgName.startsWith("com.tencent.mm")
					|| info.appPkgName.startsWith("com.facebook")) {
				info.sortIndex += 900;
			} else if (info.appPkgName.startsWith("com.sina.weibo")
					|| info.appPkgName.startsWith("com.whatsapp")) {
				info.sortIndex += 800;
			} else if (info.appPkgName.startsWith("com.qzone")
					|| info.appPkgName.startsWith("com.instagram")
					|| info.appPkgName.startsWith("com.ss.android.ugc.aweme")) {
				info.sortIndex += 700;
			} else if (info.appPkgName.startsWith("com.tencent")
					|| info.appPkgName.startsWith("jp.naver.line.android")) {
				info.sortIndex += 600;
			}
			if (info.appPkgName.startsWith("com.ss.android.ugc.aweme")) {
				info.sortIndex += 550;
			}
		}
		// compareTo orders from high to low, so Douyin at 1249 comes before 999 and 899.
		Collections.sort(infos);
	}

	/**
	 * Never returns null, since every path either starts from or falls back to Uri.fromFile. For
	 * TEXT on API 24 and up the file Uri is kept.
	 */
	public static Uri getShareFileUri(Context context, File file, int shareResType) {
		Uri fileUri = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			fileUri = Uri.fromFile(file);
		} else {
			fileUri = Uri.fromFile(file);
			// From Android 11 MediaStore refuses to register a file by its DATA path (the album is
			// in the app's own folder, which it does not index); the file Uri then stands.
			try {
				// These lookups may insert a new MediaStore row when the file exists but is not
				// yet indexed.
				if (shareResType == SHARE_TYPE_VIDEO) {
					fileUri = getVideoContentUri(context, file);
				} else if (shareResType == SHARE_TYPE_IMG) {
					fileUri = getImageContentUri(context, file);
				}
			} catch (IllegalArgumentException e) {
				VLog.w(TAG, "not in MediaStore: " + file + ", " + e.getMessage());
			}
			// A lookup returns null when the file is neither indexed nor on disk, and the file Uri
			// then stands.
			if (fileUri == null) {
				fileUri = Uri.fromFile(file);
			}
		}
		return fileUri;
	}

	/**
	 * Looks for a MediaStore image whose DATA column equals the absolute path and builds its
	 * content Uri from the _ID. Failing that, it registers an existing file by inserting a row
	 * with only DATA and returns the inserted Uri, or returns null when the file is missing.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						MediaStore.Images.Media._ID
				},
				MediaStore.Images.Media.DATA + "=? ",
				new String[] {
						filePath
				}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			// The cursor is closed on both branches before returning.
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) cursor.close();
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	public static Uri getVideoContentUri(Context context, File videoFile) {
		String filePath = videoFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						MediaStore.Video.Media._ID
				},
				MediaStore.Video.Media.DATA + "=? ",
				new String[] {
						filePath
				}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/video/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) cursor.close();
			if (videoFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * Same lookup-or-insert against the audio table; getShareFileUri has no audio case, so this is
	 * reached only when called directly.
	 */
	public static Uri getAudioContentUri(Context context, File soundFile) {
		String filePath = soundFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						MediaStore.Audio.Media._ID
				},
				MediaStore.Audio.Media.DATA + "=? ",
				new String[] {
						filePath
				}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/audio/media");
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) cursor.close();
			if (soundFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	/**
	 * sortIndex starts at -1 and is set only through sortNativeApps.
	 */
	public static class AppInfo implements Comparable<AppInfo> {
		public boolean isInstalled = false;//是否安装了
		public String  appPkgName;
		public String  appLauncherClassName;
		public String  appShowName;
		public int     appShowIconId;
		public int     sortIndex     = -1; // 默认是显示-1，可以理解为图标索引起始为-1
		public Drawable appShowIcon;

		@Override
		public String toString() {
			return "AppInfo [appPkgName=" + appPkgName + ", appLauncherClassName=" + appLauncherClassName
					+ ", appShowName=" + appShowName + ", appShowIcon=" + appShowIcon + "]";
		}

		@Override
		public int compareTo(AppInfo another) {
			// Comparing with > and < rather than subtracting avoids int overflow, and ties return
			// 0, which keeps insertion order under Collections.sort.
			if (sortIndex > another.sortIndex) {
				return -1; // 即图标索引大的排在前面显示
			} else if (sortIndex < another.sortIndex) {
				return 1;
			} else {
				return 0;
			}
		}

	}
}
