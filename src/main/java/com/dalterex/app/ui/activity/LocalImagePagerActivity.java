/*
 * Shows local images full screen in a pager built on AbsFilePagerActivity. prepareData fills the
 * shared filePathList and the starting position from intent extras, and the inner adapter decodes
 * each page's bitmap off the main thread. Share, filter, super-resolution and delete all act on
 * the path at curPagerPosition. Deletion either goes through a media request answered in
 * onActivityResult under code 13666 or through a confirm dialog. Both routes end in deleteInner,
 * which shrinks the list and refreshes the pager, recycler adapter and item decoration together.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalImagePagerActivity extends AbsFilePagerActivity {
    /**
     * Request code for the edit screen; onActivityResult matches it to insert the saved copy at
     * the front of the list.
     */
    public static final int KEY_FILTER_REQUEST = 0x3FE;

    @Override
    protected void prepareData() {
        Bundle bundle = getIntent().getExtras();
        int from = bundle.getInt("from");
        // A "from" value of 1 lists every image in the album database; any other value, including
        // a missing one (getInt yields 0), reads the paths from "imgs_extr". Both branches start
        // at "img_pos", defaulting to 0.
        if (from == 1) {
            List<VImage> imgs = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllImages();
            filePathList = new ArrayList<>(imgs.size());
            lastPagerPosition = curPagerPosition = bundle.getInt("img_pos", 0);
            for (VImage img : imgs) {
                filePathList.add(img.getLocalUrl());
            }
        } else {
            String[] imgPaths = bundle.getStringArray("imgs_extr");
            lastPagerPosition = curPagerPosition = bundle.getInt("img_pos", 0);
            filePathList = new ArrayList<>(imgPaths.length);
            for (int i = 0; i < imgPaths.length; i++) {
                filePathList.add(imgPaths[i]);
            }
        }
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        return new ImagePagerAdapter();
    }


    @Override
    protected void doShare() {
        // Shares only the image on the current page.
        ShareUtils.getInstance().shareFileBySystemUI(this, filePathList.get(curPagerPosition), ShareUtils.SHARE_TYPE_IMG);
    }

    @Override
    protected void doFilter() {
        String filePath = filePathList.get(curPagerPosition);
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", filePath);
        // Started for a result so the edited copy's path comes back to onActivityResult.
        startActivityForResult(intent, KEY_FILTER_REQUEST);
    }



    protected void doSuperResolutionImage() {
        String filePath = filePathList.get(curPagerPosition);
        Intent intent = new Intent(this, SuperResolutionImageActivity.class);
        intent.putExtra("key_filter_image_path", filePath);
        // Uses the same extra key as doFilter but is started without a result, so nothing it
        // produces is added to filePathList.
        startActivity(intent);
    }

    @Override
    protected void doDelete() {
        // The index can be stale once the list has shrunk, so it is checked before any deletion is
        // attempted.
        if (curPagerPosition >= filePathList.size() || curPagerPosition < 0) {
            toastShort(R.string.album_con_deleted_file);
            return;
        }
        boolean isNeed = false;
        // On Android R and later, the media request is tried first with request code 13666. If it
        // returns true, the outcome is expected in onActivityResult under that code. If it returns
        // false, isNeed turns true and the confirm dialog is shown instead.
        if (CommonUtil.isAndroid_R_AndLater()) {
            isNeed = !FileUtils.deleletFilesByMedia(this, 13666,
                    filePathList.get(curPagerPosition), 1);
        }
        if (isNeed || !CommonUtil.isAndroid_R_AndLater()) {
            DefaultDialog dialog = DialogUitls.createChoiceDlg(this, getString(R.string.comm_confirm_delete), "needPermission_DLG"
            );
            dialog.setSecondBtnText(getString(R.string.comm_btn_delete));
            dialog.setSecondBtnColor(R.color.color_EB1E1E);
            dialog.setSecondBtnTextClickListener(v -> {
                dialog.dismiss();
                // isFromActResult is false here, so deleteInner deletes regardless of the first
                // argument.
                deleteInner(true, false);
            });
            dialog.show();
        }
    }

    private void deleteInner(boolean isDelete, boolean isFromActResult) {
        // Reduces to: delete unless this call comes from an activity result that was refused. For
        // example, resultCode 0 gives isDelete false and leaves the list untouched.
        if (!isFromActResult || (isFromActResult && isDelete)) {
            boolean deleteDone = localResMgr.deleteFile(filePathList.get(curPagerPosition), 1);
            if (deleteDone) {
                toastShort(R.string.comm_file_del_done);
                // The list, item decoration and both adapters must change together, or the pager
                // and recycler would show counts that disagree.
                filePathList.remove(curPagerPosition);
                itemDecoration.setItemCount(filePathList.size());
                pagerAdapter.notifyDataSetChanged();
                recyclerAdapter.notifyDataSetChanged();
                if (!filePathList.isEmpty()) {
                    // Keeps the index in range after removing the last entry: deleting index 4 of
                    // 5 leaves 4 items, so the position moves to 3.
                    if (curPagerPosition >= filePathList.size()) {
                        curPagerPosition = filePathList.size() - 1;
                    }
                    fileViewPager.setCurrentItem(curPagerPosition);
                } else {
                    // No images remain, so the screen closes.
                    finish();
                }
            } else {
                toastShort(R.string.comm_file_del_failed);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientation(null);
            return;
        }
        super.onBackPressed();
    }

    public void onActionOrientation(View v) {
        if (isLandscape()) {
            setOrientationPortrait();
        } else {
            setOrientationLandscape();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setStatusBarColor(Color.TRANSPARENT, isPortrait());
        updateOrientation();
    }

    private void updateOrientation() {
        if (isPortrait()) {
            portraitCtrlLayout.setVisibility(View.VISIBLE);
            // Portrait shows the control bar and a dark title and back icon on a cleared action
            // bar background.
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleTv.setTextColor(getColor(R.color.color_2b2f33));
            backBtn.setImageResource(R.drawable.common_nav_back_black);
        } else {
            portraitCtrlLayout.setVisibility(View.GONE);
            titleTv.setTextColor(getColor(R.color.white_full));
            backBtn.setImageResource(R.drawable.common_nav_back_white);
            // Landscape hides the control bar and uses white title and icon over a rounded gray
            // bar.
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        // Since getItemPosition returns POSITION_NONE, this rebuilds every page, so the images are
        // decoded again after the orientation change.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KEY_FILTER_REQUEST && data != null) {
            String savePath = data.getStringExtra("key_save_image_path");
            // The saved image is put first and shown at once. Only a non-null data Intent is
            // required here; resultCode is not checked.
            filePathList.add(0, savePath);
            itemDecoration.setItemCount(filePathList.size());
            pagerAdapter.notifyDataSetChanged();
            recyclerAdapter.notifyDataSetChanged();
            curPagerPosition = 0;
            fileViewPager.setCurrentItem(curPagerPosition);
        } else if (requestCode == 13666) {//删除处理
            // Any resultCode other than 0 (RESULT_CANCELED) counts as consent to delete.
            deleteInner(resultCode != 0, true);
        }
    }

    @Override
    protected void onDestroy() {//回收内存工作
        super.onDestroy();
        // Each page carries its PhotoView as its tag, set in instantiateItem. The bitmaps of the
        // pages still attached are recycled before the pager is dropped.
        if (fileViewPager != null) {
            fileViewPager.destroyDrawingCache();
            int count = fileViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                Object obj = fileViewPager.getChildAt(i).getTag();
                if (obj != null && obj instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) obj;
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

    @Override
    protected void onPageSelectedAndAnimStopped(int position) {

    }

    /**
     * Loads a screen-sized thumbnail; on OOM retries once at half the size.
     */
    protected Bitmap getBitmapLocal(int position, int inSampleSize, String file) {
        // A missing file yields null, and the page then stays without a photo.
        if (!new File(file).exists())
            return null;
        Bitmap bitmap = null;
        try {
            // The target size is the screen size divided by inSampleSize; on a 1080x2340 screen
            // with inSampleSize 1, the first try asks for 1080x2340 and the retry for 540x1170. If
            // both attempts run out of memory, null is returned.
            bitmap = ImgUtils.getImageThumbnail(file, dm.widthPixels / inSampleSize, dm.heightPixels / inSampleSize, false);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = ImgUtils.getImageThumbnail(file, dm.widthPixels / (inSampleSize * 2), dm.heightPixels / (inSampleSize * 2), false);
            } catch (OutOfMemoryError e2) {
            }
        }
        return bitmap;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Recycles the page's bitmap before the view is detached, so bitmaps of off-screen
            // pages do not build up.
            View view = ((View) object);
            Object obj = view.getTag();
            if (obj != null && obj instanceof PhotoView) {
                PhotoView photoView = (PhotoView) obj;
                if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                    photoView.getPhoto().recycle();
                }
                photoView.clear();
            }
            container.removeView(view);
        }

        @Override
        public void finishUpdate(View container) {
        }



        @Override
        public int getCount() {
            // Returns 0 until prepareData has filled the list.
            return filePathList == null ? 0 : filePathList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The inflated layout is the page object, and the PhotoView is stored as its tag so
            // that destroyItem, setPrimaryItem and onDestroy can reach it.
            final View imageLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_listitem_pager, view, false);
            final PhotoView photoView = imageLayout.findViewById(R.id.image);
            photoView.setMaxInitialScale(1.0f);
            photoView.enableImageTransforms(true);
            // Decoding runs in the VTask background step, and the bitmap is bound in doPost only
            // when one was produced. The position is captured at creation, so it indexes the list
            // as it was then.
            new VTask<Object, Bitmap>() {
                @Override
                protected Bitmap doBackground(Object in) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = getBitmapLocal(position, 1, filePathList.get(position));
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                    return bitmap;
                }

                @Override
                protected void doPost(Bitmap result) {
                    if (result != null){
                        photoView.bindPhoto(result);
                    }
                }
            }.start();
            imageLayout.setTag(photoView);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the layout returned from instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // Resets zoom and pan on the previously recorded primary page before the new page
            // replaces it.
            if (curPageView != null) {
                if (curPageView.getTag() != null && curPageView.getTag() instanceof PhotoView) {
                    ((PhotoView) curPageView.getTag()).resetTransformations();
                }
            }
            curPageView = (View) object;
            // noLocalFileSet holds the positions whose files are gone, and a short toast reports
            // it when such a page becomes primary.
            if (position < filePathList.size() && noLocalFileSet.contains(position)) {
                VToast.makeShort(R.string.album_con_deleted_file);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Insertions and removals shift every position, so all pages are recreated on each
            // notifyDataSetChanged instead of being kept at stale indexes.
            return POSITION_NONE;
        }
    }
}
