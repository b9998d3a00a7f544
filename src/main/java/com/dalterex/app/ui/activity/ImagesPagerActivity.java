/*
 * Full-screen viewer for a list of image file paths passed in the launching intent, with a
 * horizontal thumbnail strip kept in step with the swipeable pager, plus delete, share and edit
 * actions on the shown image. Both adapters read the same imageList, and curPagerPosition is the
 * shared index that page selection, thumbnail taps and deletion all update. Page changes flow
 * through onPageSelected into setPageData, which refreshes the title and scrolls the strip. Each
 * page decodes its bitmap on a background task, and the bitmap is recycled when the page is
 * destroyed or the activity ends. Touch interception asks the current page's PhotoView whether it
 * wants horizontal drags.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.anim.ViewSizeChangeAnimation;
import com.dalterex.app.ui.widget.dialogs.BottomShareDialog;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.gridview.RecyclerViewSpacingItemDecoration;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class ImagesPagerActivity extends AbsActionbarActivity implements View.OnClickListener, PhotoViewPager.OnInterceptTouchListener {

    private PhotoViewPager photoViewPager;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Backing list for both the pager and the thumbnail strip; list order defines every position
     * used in this class.
     */
    private List<String> imageList;
    /**
     * Page view made primary by the pager in setPrimaryItem; its tag holds the PhotoView that
     * onTouchIntercept queries.
     */
    private View curPageView = null;
    protected LocalResService localResMgr;
    /**
     * Index into imageList of the shown image; becomes -1 once the last remaining image is
     * deleted, which doShare and doFilter check for.
     */
    private int curPagerPosition;
    private DisplayMetrics dm;
    /**
     * Positions in this set trigger a "deleted file" toast when their page becomes primary.
     */
    private Set<Integer> noLocalFileSet;

    private RecyclerView recyclerView;
    private ImageRecyclerAdapter recyclerAdapter;
    private AdapterView.OnItemClickListener onRecyclerItemClickListener;
    protected BottomShareDialog shareBottomDlg;
    private TextView titleTv;

    private LinearLayoutManager layoutManager;
    /**
     * Width of one square thumbnail; 0 means not yet measured, and it is captured once from the
     * first visible child.
     */
    private int thumbItemWidth = 0;

    private RecyclerViewSpacingItemDecoration itemDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pager_layout);

        // Album module's local resource service, used here for deleting files and looking up
        // thumbnail paths.
        localResMgr = ((AlbumService)DalterexSDK.getModule("module_album")).localResService;
        Bundle bundle = getIntent().getExtras();
        String[] images = bundle.getStringArray("imgs_extr");
        curPagerPosition = bundle.getInt("img_pos", 0);
        // Copied into an ArrayList so doDelete can remove entries.
        imageList = new ArrayList<>(images.length);
        for (int i = 0; i < images.length; i++) {
            imageList.add(images[i]);
        }
        dm = DisplayUtils.getDisplaySize(this);
        noLocalFileSet = new HashSet<>();

        // initView needs imageList and dm already filled; initListener runs after the views exist.
        initView();
        initListener();
    }

    private void initView() {
        titleTv = findViewById(R.id.tv_album_title);

        photoViewPager = findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter();
        photoViewPager.setAdapter(pagerAdapter);
        photoViewPager.addOnPageChangeListener(pageChangeListener);

        recyclerView = this.findViewById(R.id.image_hor_listview);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerAdapter = new ImageRecyclerAdapter();
        recyclerView.setAdapter(recyclerAdapter);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(this);
        // Starting spacing is half the screen width, e.g. 540 on a 1080-pixel-wide screen;
        // updateRecyclerItemBackgroud later replaces it with a value derived from the strip width.
        itemDecoration = new RecyclerViewSpacingItemDecoration(dm.widthPixels / 2, imageList.size());
        recyclerView.addItemDecoration(itemDecoration);

        // Runs after setAdapter so the starting index from "img_pos" has a page to select.
        photoViewPager.setCurrentItem(curPagerPosition);

        // With fewer than two images the strip is hidden.
        if(imageList.size() < 2) {
            recyclerView.setVisibility(View.GONE);
        }

        shareBottomDlg = DialogUitls.createShareDialog(this,
                ShareUtils.SHARE_TYPE_IMG,
                () -> new ShareViewLayout.ShareInfo(
                        Uri.parse("file://" + imageList.get(curPagerPosition)),
                        ShareUtils.SHARE_TYPE_IMG,
                        ""
                )
        );

        initTitle(curPagerPosition);

        setOrientationFollowSystem();
    }

    private void initListener() {
        // Thumbnail taps jump the pager without animation; the resulting onPageSelected then
        // updates the title and the strip.
        onRecyclerItemClickListener = (parent, view, position, id) -> photoViewPager.setCurrentItem(position, false);
        findViewById(R.id.file_delete_btn_lay).setOnClickListener(this);
        findViewById(R.id.file_share_btn_lay).setOnClickListener(this);
        findViewById(R.id.file_filter_btn_lay).setOnClickListener(this);
    }

    /**
     * Title is the file name followed by a 1-based counter, e.g. position 2 of 5 gives
     * "name(3/5)".
     */
    private void initTitle(int pos) {
        String fileName = FileUtils.getFileName(imageList.get(pos));
        String postfix = "(" + (pos + 1) + "/" + imageList.size() + ")";
        titleTv.setText(fileName + postfix);
    }

    /**
     * The parameter shadows the field: the clamped parameter only drives the title, while the
     * strip scroll and highlight below use the field this.curPagerPosition.
     */
    private void setPageData(int curPagerPosition) {
        if (imageList.size() == 0) return;

        if (curPagerPosition >= imageList.size()) {
            curPagerPosition = imageList.size() - 1;
        }

        // 更新当前的横向PageTitle
        initTitle(curPagerPosition);

        // 更新选定的图片项
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(this.curPagerPosition);
            VLog.w(TAG, "recycler scroll to position:" + this.curPagerPosition);
            // Called right after the smooth scroll starts; it reposts itself until the target
            // thumbnail is laid out.
            updateRecyclerItemBackgroud();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_delete_btn_lay:
                doDelete();
                break;
            case R.id.file_filter_btn_lay:
                doFilter();
                break;
            case R.id.file_share_btn_lay:
                doShare();
                break;
        }
    }

    private void doShare() {
        // A negative index means every image was deleted.
        if (curPagerPosition < 0) {
            toastShort(R.string.album_con_deleted_file);
            return;
        }
        shareBottomDlg.show();
    }

    private void doFilter() {
        if (curPagerPosition < 0) {
            toastShort(R.string.album_con_deleted_file);
            return;
        }
        String filterImagePath = imageList.get(curPagerPosition);
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", filterImagePath);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then deletes the current file through localResMgr and rebuilds both
     * lists around the removal.
     */
    private void doDelete() {
        DefaultDialog dlg = DialogUitls.createChoiceDlg(this,
                this.getString(R.string.comm_confirm_delete), "needPermission_DLG");
        dlg.setSecondBtnText(getString(R.string.comm_btn_delete));
        dlg.setSecondBtnColor(R.color.color_EB1E1E);
        dlg.setSecondBtnTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Re-checks the index at click time, since it may have become -1 after earlier
                // deletions.
                if (curPagerPosition >= 0 && curPagerPosition < imageList.size()) {
                    boolean result = localResMgr.deleteFile(imageList.get(curPagerPosition), 1);
                    if (result) {
                        int deletedPosition = curPagerPosition;
                        toastShort(R.string.comm_file_del_done);
                        // Removing shifts later images down by one; getItemPosition returning
                        // POSITION_NONE makes the pager rebuild its pages after this notify.
                        imageList.remove(curPagerPosition);
                        pagerAdapter.notifyDataSetChanged();
                        recyclerAdapter.notifyDataSetChanged();
                        // Deleting the last entry moves back one, e.g. removing index 2 of 3
                        // leaves index 1; removing the only image yields -1.
                        if (curPagerPosition >= imageList.size()) {
                            curPagerPosition = imageList.size() - 1;
                        }
                        photoViewPager.setCurrentItem(curPagerPosition);
                        // If the index did not change, e.g. deleting index 1 of 4 shows the former
                        // index 2 at index 1, setCurrentItem fires no page-selected callback, so
                        // title and strip are refreshed here.
                        if (curPagerPosition == deletedPosition) {
                            setPageData(curPagerPosition);
                        }
                    } else {
                        toastShort(R.string.comm_file_del_failed);
                    }
                } else {
                    toastShort(R.string.album_con_deleted_file);
                }
            }
        });
        dlg.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles bitmaps of pages still attached to the pager; destroyItem only covers pages the
        // pager removed itself.
        if (photoViewPager != null) {
            photoViewPager.destroyDrawingCache();
            final int childCount = photoViewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object obj = photoViewPager.getChildAt(i).getTag();
                if (obj != null && obj instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) obj;
                    if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                        photoView.getPhoto().recycle();
                    }
                    photoView.clear();
                }
            }
            photoViewPager.removeAllViews();
            photoViewPager = null;
        }
    }

    /**
     * Only page selection matters here: it stores the new index and syncs title and strip.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            curPagerPosition = position;
            setPageData(curPagerPosition);
        }

    };

    /**
     * Combines the current PhotoView's left and right answers into one intercept type; with no
     * current page the result is NONE.
     */
    @Override
    public PhotoViewPager.InterceptType onTouchIntercept(float x, float y) {
        boolean left = false;
        boolean right = false;
        if (curPageView != null) {
            left = ((PhotoView) curPageView.getTag()).interceptMoveLeft(
                    x, y);
            right = ((PhotoView) curPageView.getTag())
                    .interceptMoveRight(x, y);
        }

        if (left) {
            if (right) {
                return PhotoViewPager.InterceptType.BOTH;
            } else {
                return PhotoViewPager.InterceptType.LEFT;
            }
        } else if (right) {
            return PhotoViewPager.InterceptType.RIGHT;
        } else {
            return PhotoViewPager.InterceptType.NONE;
        }
    }

    /**
     * Returns null when the file is missing. Decodes at the screen size divided by scale; on
     * OutOfMemoryError it runs gc and retries at half that, e.g. 1080x1920 at scale 1, then
     * 540x960; a second failure returns null.
     */
    protected Bitmap getBitmapLocal(final int position, final int scale, String path) {
        Bitmap bmpLocal = null;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        try {
            bmpLocal = ImgUtils.getImageThumbnail(
                    path,
                    dm.widthPixels / scale,
                    dm.heightPixels / scale,
                    false);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bmpLocal = ImgUtils.getImageThumbnail(
                        path,
                        dm.widthPixels / (2 * scale),
                        dm.heightPixels / (2 * scale),
                        false);
            } catch (OutOfMemoryError e2) {

                //catch进来说明发生了内存溢出等

            }
        }
        return bmpLocal;
    }

    /**
     * Pager adapter that builds one PhotoView page per path in imageList.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public void startUpdate(View container) {

        }

        /**
         * Inflates a page, starts the background decode and tags the view with its PhotoView so
         * destroyItem, setPrimaryItem, onDestroy and onTouchIntercept can reach it.
         */
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = LayoutInflater.from(ImagesPagerActivity.this.getBaseContext()).inflate(
                    R.layout.image_listitem_pager, container, false);

            final PhotoView photoView = (PhotoView) view
                    .findViewById(R.id.image);
            photoView.setMaxInitialScale(1f);
            photoView.enableImageTransforms(true);

            new VTask<Object, Bitmap>() {

                protected Bitmap doBackground(Object params) {
                    Bitmap bmpLocal = null;
                    try {
                        bmpLocal = getBitmapLocal(position, 1, imageList.get(position));
                    } catch (OutOfMemoryError exception) {
                        System.gc();
                    }
                    return bmpLocal;
                }

                // Runs with the decoded bitmap; on a null result the page stays empty.
                protected void doPost(Bitmap bmp) {
                    if (bmp != null)
                        photoView.bindPhoto(bmp);
                }
            }.start();

            view.setTag(photoView);
            container.addView(view, 0);
            return view;
        }

        /**
         * Recycles the page's bitmap before removing the view so its pixel memory is released
         * right away.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            Object objTag = view.getTag();
            if (objTag != null && objTag instanceof PhotoView) {
                PhotoView photoView = (PhotoView) objTag;

                if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                    photoView.getPhoto().recycle();
                }
                photoView.clear();
            }
            container.removeView(view);

        }

        //Called when the a change in the shown pages has been completed.
        public void finishUpdate(View container) {

        }

        public int getCount() {
            return imageList == null ? 0 : imageList.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        /**
         * Marks every page as changed, so after a deletion all pages are recreated with their
         * shifted positions instead of showing stale images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Resets the zoom and pan of the previous primary page before switching, so swiping back
         * shows it unzoomed.
         */
        public void setPrimaryItem(View container, int position,
                                   Object object) {
            if (curPageView != null && curPageView.getTag() != null
                    && curPageView.getTag() instanceof PhotoView) {
                ((PhotoView) curPageView.getTag()).resetTransformations();
            }
            curPageView = (View) object;
            if (position < imageList.size() && noLocalFileSet.contains(position)) {
                VToast.makeShort(R.string.album_con_deleted_file);
            }
        }

    }

    /**
     * Thumbnail strip adapter over the same imageList as the pager.
     */
    private class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_recycle_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Falls back to the full image path when no thumbnail path is returned.
            String low_fileThumbnail = localResMgr.getFileThumbnail(imageList.get(position), 1);
            low_fileThumbnail = StringUtils.isEmpty(low_fileThumbnail) ? imageList.get(position) : low_fileThumbnail;
            Glide.with(getBaseContext())
                    .load(low_fileThumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.recyclerImage);
            // The position tag is how updateRecyclerItemBackgroud maps laid-out children to image
            // indices.
            holder.rootView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView recyclerImage;
            View rootView;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                recyclerImage = itemView.findViewById(R.id.recycler_image);
                // getAdapterPosition is read at click time, so taps stay correct after items are
                // removed.
                recyclerImage.setOnClickListener((view) -> onRecyclerItemClickListener.onItemClick(
                        null, itemView,
                        getAdapterPosition(),
                        0));
            }
        }
    }

    /**
     * One animation instance, created on first use and retargeted to each newly selected
     * thumbnail.
     */
    private ViewSizeChangeAnimation thumbItemSizeAnim;
    /**
     * Widens the selected thumbnail to 16:9 and scrolls it to the strip's centre, while the other
     * laid-out thumbnails are set back to square; if the selected one is not among the laid-out
     * children yet, it reposts itself to retry.
     */
    private void updateRecyclerItemBackgroud() {
        int childCount = recyclerView.getLayoutManager().getChildCount();
        if (childCount > 0) {
            final FrameLayout firstChild = (FrameLayout) recyclerView.getLayoutManager().getChildAt(0);
            final FrameLayout lastChild = (FrameLayout) recyclerView.getLayoutManager().getChildAt(childCount - 1);

            // Tags on the first and last laid-out children give the visible index range.
            if (curPagerPosition >= (Integer) firstChild.getTag()
                    && curPagerPosition <= (Integer) lastChild.getTag()) {
                for (int i = 0; i < childCount; i++) {
                    FrameLayout layout = (FrameLayout) recyclerView.getLayoutManager().getChildAt(i);
                    ImageView imageView = (ImageView) layout.getChildAt(0);

                    if ((Integer) layout.getTag() == curPagerPosition) {
                        // 1，更新有边距的Child
                        int firstImagePosition = (Integer) firstChild.getTag();
                        if (thumbItemWidth == 0) {
                            thumbItemWidth = firstChild.getMeasuredWidth();
                        }
                        Rect visibleRect = new Rect();
                        recyclerView.getGlobalVisibleRect(visibleRect);
                        double spaceWidth = visibleRect.right - visibleRect.left;
                        // Extra width a 16:9 thumbnail needs over a square one, in integer
                        // arithmetic, e.g. 90 gives 160 - 90 = 70.
                        double extraWidth = thumbItemWidth * 16 / 9 - thumbItemWidth;
                        // Spacing that leaves room for the widened item centred in the strip, e.g.
                        // (1080 - 90 - 70) / 2 = 460.
                        this.itemDecoration.setSpace((int) ((spaceWidth - thumbItemWidth - extraWidth)/2));

                        // Distance of the selected item from the centered position, shortened by half the extra width toward zero
                        final double offsetX = recyclerView.getChildAt(curPagerPosition - firstImagePosition).getLeft() - (spaceWidth - thumbItemWidth) / 2;
                        // Example: strip 1080, thumbnail 90 and child left 700 give offsetX 700 -
                        // 495 = 205 and scrollX 205 - 35 = 170; a negative offset is moved up by
                        // 35 instead.
                        final double scrollX = offsetX >= 0 ? offsetX - extraWidth / 2 : offsetX + extraWidth / 2;
                        // The scroll and widening run 100 ms later on the application's UI
                        // handler.
                        MyApplication.getApplication().globalUiHanlder.postDelayed(()-> {
                            recyclerView.scrollBy((int)scrollX, 0);
                            if (thumbItemSizeAnim == null) {
                                // Built from the thumbnail height times 16/9 and the height, e.g.
                                // 90 gives 160 and 90, with a 500 ms duration.
                                thumbItemSizeAnim = new ViewSizeChangeAnimation(imageView, (imageView.getHeight() * 16 / 9), imageView.getHeight());
                                thumbItemSizeAnim.setDuration(500);
                            } else {
                                thumbItemSizeAnim.setView(imageView);
                            }
                            imageView.startAnimation(thumbItemSizeAnim);
                        }, 100);
                    } else {
                        // 2，将所有无边距的Child恢复为正方形
                        ViewGroup.LayoutParams gridImageParams = imageView.getLayoutParams();
                        int width = gridImageParams.width;
                        int height = gridImageParams.height;
                        // A width that differs from the height means this thumbnail was widened
                        // earlier; setting width to height makes it square again.
                        if (width != height) {
                            gridImageParams.width = height;
                            imageView.setLayoutParams(gridImageParams);
                        }
                    }
                }
            } else {
                // The selected thumbnail is not laid out yet, usually while the smooth scroll
                // runs, so the check is retried on the next handler pass.
                MyApplication.getApplication().globalUiHanlder.post(()-> updateRecyclerItemBackgroud());
            }
        }
    }
}
