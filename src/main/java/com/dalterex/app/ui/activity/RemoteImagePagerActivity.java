/*
 * Shows a swipeable full-screen viewer for images stored on a remote device, reusing the local
 * image pager but sourcing its list from the album service's pending-download list. prepareData
 * snapshots that list into remoteFiles and builds filePathList from each file's remote URL in the
 * same order. Each page decodes the best local copy it can find on a background task: the
 * downloaded file first, then the big thumbnail, then the small one. When none exists, it asks for
 * a thumbnail download and waits for an EventBus message. Download, delete, share and filter
 * actions then act on curRemoteImage and refresh both adapters.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteImagePagerActivity extends LocalImagePagerActivity {


    private CameraService cameraService;
    /**
     * Private copy of the shared pending list taken in prepareData, so later changes to that
     * shared list do not change the pages shown here.
     */
    List<RemoteFile> remoteFiles = new ArrayList<>();
    AlbumService albumService;
    /**
     * Image on the page currently shown; updateTitle refreshes it from curPagerPosition, and every
     * action below reads it.
     */
    RemoteImage curRemoteImage;

    /**
     * Spinner looked up lazily in updateActionMenu; delete and download assume it has already been
     * found.
     */
    public View waitView;

    @Override
    protected void prepareData() {
        EventBus.getDefault().register(this);
        // The same index seeds both the current and the previous position, and it must be valid
        // for remoteFiles, which the cast below reads at once.
        curPagerPosition = lastPagerPosition = getIntent().getExtras().getInt("img_pos", 0);
        albumService = DalterexSDK.getModule(AlbumService.class);
        remoteFiles.addAll(albumService.remoteResService.tmpDownFileList);
        cameraService = DalterexSDK.getModule(CameraService.class);
        curRemoteImage = (RemoteImage) remoteFiles.get(curPagerPosition);
        filePathList = new ArrayList<>(remoteFiles.size());
        for (RemoteFile remoteFile : remoteFiles) {
            filePathList.add(remoteFile.remoteUrl);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        verDownBtn.setOnClickListener(this);
    }

    @Override
    protected void updateTitle(int position) {
        super.updateTitle(position);
        curRemoteImage = (RemoteImage) remoteFiles.get(curPagerPosition);
        updateActionMenu(curRemoteImage);
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        return new ImagePagerAdapter();
    }

    /**
     * Does nothing for a null image; otherwise sets what is visible from two flags on the image.
     */
    protected void updateActionMenu(RemoteImage currentRemoteImage) {
        if (currentRemoteImage == null)
            return;
        if (waitView == null)
            waitView = findViewById(R.id.wait_progress);
        boolean downloaded = currentRemoteImage.isDownloaded();

        // The spinner stays up only while there is neither a downloaded file nor a big thumbnail
        // to show.
        waitView.setVisibility(currentRemoteImage.isSomeThumbnailBigExists() || downloaded
                ? View.GONE : View.VISIBLE);
        VLog.v(TAG, "updateBottomMenu img:"+currentRemoteImage.remoteUrl);

        // Filter and share need a local file, so they appear only once the image is downloaded;
        // the download button is shown in exactly the other case.
        verFilterBtn.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        verShareBtn.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        verDownBtn.setVisibility(downloaded ? View.GONE : View.VISIBLE);

    }

    @Override
    protected void doShare() {
        int type = ShareUtils.SHARE_TYPE_IMG;
        DialogUitls.createShareDialog(this, type, () -> {
            // Runs when the dialog asks for the share info, so the path comes from whatever image
            // is current at that moment.
            Uri fileUri = Uri.parse("file://" + curRemoteImage.localFile.getLocalUrl());
            ShareViewLayout.ShareInfo shareInfo = new ShareViewLayout.ShareInfo(fileUri, ShareUtils.SHARE_TYPE_IMG, "");
            return shareInfo;
        }).show();
    }

    @Override
    protected void doFilter() {
        // Needs localFile, which these actions can count on because updateActionMenu shows the
        // filter button only for downloaded images.
        String atPathObj = curRemoteImage.localFile.getLocalUrl();
        Intent i = new Intent(this, ImageEditActivity.class);
        i.putExtra("key_filter_image_path", atPathObj);
        startActivity(i);
    }

    @Override
    protected void doSuperResolutionImage() {
        String atPathObj = curRemoteImage.localFile.getLocalUrl();
        Intent i = new Intent(this, SuperResolutionImageActivity.class);
        i.putExtra("key_filter_image_path", atPathObj);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A download starts only on the download button, and only when there is a current image
        // that is not yet local.
        if (v.getId() == R.id.file_download_btn_lay && curRemoteImage != null && !curRemoteImage.isDownloaded()) {
            // doDownload runs only after storage permission is granted; a refusal shows a hint
            // instead.
            PermissionUtils.requestStoragePermission(this, this::doDownload, () -> {
                VToast.makeLong(R.string.request_permissions_result_tip);
            });
        }
    }

    @Override
    protected void doDelete() {
        DefaultDialog f_dlg = DialogUitls.createChoiceDlg(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        f_dlg.setSecondBtnText(getString(R.string.comm_btn_delete));
        f_dlg.setSecondBtnColor(R.color.color_EB1E1E);
        f_dlg.setSecondBtnTextClickListener(v -> {
            f_dlg.dismiss();

            // Checked against filePathList when the confirm button is pressed, since the index may
            // have left its range after an earlier delete.
            if (curPagerPosition >= filePathList.size() || curPagerPosition < 0){
                toastShort(R.string.album_con_deleted_file);
                return;
            }
            // Captured before the background work starts so that paging during the delete cannot
            // change which image is removed.
            final RemoteImage delImage = curRemoteImage;
            waitView.setVisibility(View.VISIBLE);
            //execute del
            new VTask<Object, Boolean>() {

                @Override
                protected Boolean doBackground(Object o) {
                    boolean deleted;
                    // Checked again off the main thread, this time against remoteFiles.
                    if (curPagerPosition >= remoteFiles.size() || curPagerPosition < 0){
                        deleted = false;
                    }else{
                        deleted = albumService.remoteResService.deleteFile(delImage, false, null);
                    }

                    return deleted;
                }

                @Override
                protected void doPost(Boolean isDeleted) {
                    // Skips all UI work when the activity was closed while the delete ran.
                    if (isDestroyed())
                        return;
                    if (isDeleted) {
                        // Both lists are shortened on the main thread, where the adapters read them.
                        // filePathList is shortened by URL value, which keeps both lists aligned only
                        // while URLs are unique.
                        remoteFiles.remove(delImage);
                        filePathList.remove(delImage.remoteUrl);
                        whenDeleteDone();
                    } else {
                        toastShort(R.string.comm_file_del_failed);
                    }
                    waitView.setVisibility(View.GONE);
                }
            }.start();
        });
        f_dlg.show();
    }

    /**
     * Closes the viewer when the last image has gone; otherwise clamps the position and rebuilds
     * the pages. Example: five images, delete at index 4, size becomes 4, so position 4 is moved
     * to 3.
     */
    protected void whenDeleteDone() {
        toastShort(R.string.comm_file_del_done);
        //if empty
        if (remoteFiles.size() <= 0) {
            finish();
            return;
        } else {
            if (curPagerPosition >= remoteFiles.size())
                curPagerPosition = remoteFiles.size() - 1;
            // Together with getItemPosition returning POSITION_NONE, this makes the pager discard
            // and rebuild every page, so no page keeps showing the deleted image.
            pagerAdapter.notifyDataSetChanged();
            recyclerAdapter.notifyDataSetChanged();
            fileViewPager.setCurrentItem(curPagerPosition);
            updateTitle(curPagerPosition);
        }
    }

    protected void doDownload() {
        waitView.setVisibility(View.VISIBLE);
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object o) {
                try {
                    // Exceptions are only logged; success is judged afterwards by whether the
                    // image now counts as downloaded.
                    cameraService.deviceRouter.downloadImage(cameraService.curConnectedDevice, curRemoteImage, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return curRemoteImage.isDownloaded();
            }

            @Override
            protected void doPost(Boolean isDownloadOK) {
                if (!isDestroyed()) {
                    if (isDownloadOK) {
                        toastShort(R.string.dialog_save_to_local_album_des);
                        updateActionMenu(curRemoteImage);
                        // Rebuilds pages so the downloaded file replaces the thumbnail.
                        pagerAdapter.notifyDataSetChanged();
                    }else{
                        Intent intent = new Intent(RemoteImagePagerActivity.this, FileDownloadActivity.class);
                        Bundle bundle = new Bundle();
                        // Replaces the shared list with just this image before opening the
                        // download screen; the remoteFiles copy here is unaffected. The bundle put
                        // on the intent is empty.
                        albumService.remoteResService.tmpDownFileList.clear();
                        albumService.remoteResService.tmpDownFileList.add(curRemoteImage);
                        intent.putExtras(bundle);
                        RemoteImagePagerActivity.this.startActivity(intent);
                    }
                    waitView.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    @Override
    protected String getRecycleThumbPath(int curPos) {

        // An index past the end falls back to the first file.
        if (curPos >= remoteFiles.size())
            curPos = 0;

        RemoteFile remoteFile = remoteFiles.get(curPos);
        String pathObj = remoteFile.getThumbnailLocalPath();
        // Uses the downloaded file's own thumbnail only when the remote thumbnail file is missing
        // and the image is local; in every other case it keeps the remote thumbnail path.
        if (!new File(pathObj).exists() && remoteFile.isDownloaded()) {
            pathObj = remoteFile.localFile.getThumbnailPath();
        } else {
            pathObj = remoteFile.getThumbnailLocalPath();
        }
        return pathObj;
    }

    @Override
    protected void onPageSelectedAndAnimStopped(int position) {

    }

    @Override
    protected boolean isDownloaded(int pos) {
        return remoteFiles.get(pos).isDownloaded();
    }

    /**
     * Delivered on the main thread, so adapters and views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        if (msg.msgId == AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH && msg.param != null && msg.param instanceof RemoteImage) {
            RemoteImage remoteImage = (RemoteImage) msg.param;
            VLog.v(TAG,"img thumb msg come:"+ remoteImage.remoteUrl);
            // The thumbnail strip is refreshed for any finished thumbnail; the pager and spinner
            // only when it belongs to the image on screen, matched by remote URL.
            recyclerAdapter.notifyDataSetChanged();
            if (curRemoteImage.remoteUrl.equals(remoteImage.remoteUrl)) {
                pagerAdapter.notifyDataSetChanged();
                waitView.setVisibility(curRemoteImage.isSomeThumbnailBigExists() || curRemoteImage.isDownloaded()
                        ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Frees the bitmaps of pages still attached, found through the PhotoView each page keeps
        // in its tag, then detaches the pages and drops the pager reference.
        if (fileViewPager != null) {
            fileViewPager.destroyDrawingCache();
            int chilCount = fileViewPager.getChildCount();
            for (int i = 0; i < chilCount; i++) {
                Object holderObj = fileViewPager.getChildAt(i).getTag();
                if (holderObj != null && holderObj instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) holderObj;
                    if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                        photoView.getPhoto().recycle();
                    }
                    photoView.clear();
                }
            }
            fileViewPager.removeAllViews();
            fileViewPager = null;
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return remoteFiles == null ? 0 : remoteFiles.size();
        }

        //this is called when notifyDataSetChanged() is called
        @Override
        public int getItemPosition(Object object) {
            // refresh all pages when data set changed
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VLog.v(TAG, "instantiateItem:" + position);
            // Inflates each page fresh; the decode below runs off the main thread and binds the
            // bitmap only if one came back.
            View itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_listitem_pager, container, false);
            final PhotoView imageView = itemView.findViewById(R.id.image);
            imageView.setMaxInitialScale(1);
            imageView.enableImageTransforms(true);
            RemoteImage remoteImage = (RemoteImage) remoteFiles.get(position);
            new VTask<Object, Bitmap>() {
                @Override
                protected Bitmap doBackground(Object o) {
                    Bitmap bitmap = null;
                    try {
                        // Sample size 1 requests a bitmap sized to the full screen; getBitmapLocal
                        // halves it once on its own if memory runs out.
                        bitmap = getBitmapLocal(1, remoteImage);

                    } catch (OutOfMemoryError e) {
                        // Running out of memory here leaves the page blank instead of failing.
                        System.gc();
                    }
                    return bitmap;
                }

                @Override
                protected void doPost(Bitmap bitmap) {
                    if (bitmap != null)
                        imageView.bindPhoto(bitmap);
                }
            }.start();
            // The tag is what destroyItem, setPrimaryItem and onDestroy use to reach the
            // PhotoView.
            itemView.setTag(imageView);
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View itemView = (View) object;
            Object tag = itemView.getTag();
            if (tag != null && tag instanceof PhotoView) {
                PhotoView photoView = (PhotoView) tag;
                // Recycles the bitmap only if it is still live, so a page freed twice does not
                // recycle it again.
                if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                    photoView.getPhoto().recycle();
                }
                photoView.clear();
            }
            container.removeView(itemView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // Resets zoom and pan on the page that is leaving before the new page becomes current.
            if (curPageView != null && curPageView.getTag() != null && curPageView.getTag() instanceof PhotoView) {
                PhotoView photoView = (PhotoView) curPageView.getTag();
                photoView.resetTransformations();
            }
            curPageView = (View) object;

            // Warns when the selected position is listed in noLocalFileSet.
            if (position < remoteFiles.size() && noLocalFileSet.contains(position)) {
                VToast.makeShort(R.string.album_con_deleted_file);
            }
        }
    }

    /**
     * Returns null when no local image exists yet; in that case it shows the spinner and asks for
     * this image's thumbnails ahead of others, and the finished-thumbnail message later rebuilds
     * the page.
     */
    protected Bitmap getBitmapLocal(int sampleSize, RemoteImage mRemoteImage) {
        Bitmap bitmap = null;
        String path = null;
        // Sources are tried from best to worst: downloaded file, big thumbnail, small thumbnail.
        if (mRemoteImage.isDownloaded()) {
            path = mRemoteImage.localFile.getLocalUrl();
        } else if (mRemoteImage.isThumbnailBigExists()) {
            path = mRemoteImage.getBigThumbnailLocalPath();
        } else if (mRemoteImage.isThumbnailExists()) {
            path = mRemoteImage.getThumbnailLocalPath();
        } else {
            // Posted because this runs on a background task while the spinner is a view.
            post(showWaitingRunnable);
            albumService.remoteResService.downloadThumbnailsPrior(mRemoteImage);
        }
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        try {
            // Target size is the screen divided by the sample size. Example: on a 1080 by 1920
            // screen, sample 1 asks for 1080 by 1920; after an out-of-memory error it retries at
            // sample 2, 540 by 960, and a second failure returns null.
            bitmap = ImgUtils.getImageThumbnail(path, dm.widthPixels / sampleSize, dm.heightPixels / sampleSize, false);
        } catch (OutOfMemoryError e) {
            System.gc();
            //set smaller to get
            sampleSize *= 2;
            try {
                bitmap = ImgUtils.getImageThumbnail(path, dm.widthPixels / sampleSize, dm.heightPixels / sampleSize, false);
            } catch (OutOfMemoryError e1) {
            }
        }
        return bitmap;
    }

    private Runnable showWaitingRunnable = new Runnable() {
        @Override
        public void run() {
            // Judges the spinner by the image currently on screen, not the one whose load posted
            // this, and only while the activity is alive.
            if (!isDestroyed())
                waitView.setVisibility(curRemoteImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
        }
    };
}
