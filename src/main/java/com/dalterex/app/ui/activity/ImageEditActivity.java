/*
 * Shows an image whose path arrives in the intent, lets the user try GPU filters or crop frames on
 * it, and keeps a linear undo/redo history of confirmed edits. Each edit is recorded as a
 * SaveImageInfo in tempSaveInfoList, and curEditStepIndex marks the entry on screen. Entering
 * filter or crop mode swaps in a second toolbar and a horizontal list; confirming appends a step
 * through saveEditHistoryInfo, which first drops any redo entries, and then returns to normal
 * mode. Back and forward buttons move the index and either switch only the filter or reload that
 * step's image file. Decoding and file writes run in VTask doBackground, and views are updated in
 * doPost; on done, the filtered rendering is written to a new file and both paths are returned as
 * the activity result.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.base.MyFileFactory;
import com.dalterex.app.core.libs.maps.localtion.JpegGpsInfo;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.edmodo.cropper.CropImageView;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.imgfilter.insta.IF1977Filter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFAmaroFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFBrannanFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFEarlybirdFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFHefeFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFHudsonFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFInkwellFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFLomofiFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFLordKelvinFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFNashvilleFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFNormalFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFRiseFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFSierraFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFSutroFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFToasterFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFValenciaFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFWaldenFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.IFXproIIFilter;
import com.dalterex.app.ui.widget.imgfilter.insta.InstaFilter;
import com.dalterex.app.ui.widget.viewpager.OnItemClickListener;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ImageEditActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String KEY_FILTER_IMAGE_PATH = "key_filter_image_path";
    public static final String KEY_SAVE_IMAGE_PATH = "key_save_image_path";
    public static final String KEY_FROM_SHARE = "key_from_share";
    /**
     * Static, so every instance shares these; updateImgViewSize rewrites them from the screen and
     * image size each time an image is decoded.
     */
    private static int DEFAULT_IMAGE_WIDTH;
    private static int DEFAULT_IMAGE_HEIGHT;
    /**
     * Used as curWorkMode, as SaveImageInfo.workMode of a history step, and as the showMode that
     * tells loadImage whether the bitmap goes to the crop view or the GPU view.
     */
    private static final int TYPE_NON = 0, TYPE_FILTER = 1, TYPE_CROP = 2;
    private static final String TAG = "ImageEditActivity";

    private GPUImageView mGpuImage;
    private CropImageView mCropView;
    private TextView mTvHeaderTitle;
    private ViewGroup imgContainLayout;
    private String originalImagePath;
    private ImageView mBtnCancel, mBtnFilterPre, mBtnFilterNext;
    private ViewGroup mControlUndoLayout, mTitleBarLayout, mBottomBarLayout, mBtnImageFilter, mBtnImageCrop, mBottomSecondCtrlBar;
    private ImageView mBtnSecondCancel, mBtnSecondConfirm;
    private TextView mBtnSecondTitle, mBtnFinalDone;

    private FilterInfoRecyclerAdapter mFilterOrCropInfoAdapter;
    private RecyclerView recyclerView;

    /**
     * The cancel and done buttons act only while this is TYPE_NON; in filter or crop mode the
     * second toolbar's cancel and confirm are used instead.
     */
    private int curWorkMode = TYPE_NON;
    /**
     * The history entry currently shown; its image path and filter are what loadImage displays
     * whenever the mode changes.
     */
    private SaveImageInfo curSaveInfo;
    /**
     * Index 0 holds the original image; a size above 1 means at least one edit was confirmed,
     * which drives the exit prompt, the undo controls and whether done writes a file.
     */
    private List<SaveImageInfo> tempSaveInfoList;
    private List<InstaFilter> gpuImageFilterList;
    /**
     * The adapter keeps a reference to this same list, so clearing and refilling it for filter or
     * crop mode changes what the list shows.
     */
    private List<BaseInfo> mFilterOrCropIconInfoList = new ArrayList<>();
    /**
     * 最大操作步骤、当前操作步骤
     */
    private int maxEditStepIndex = 0, curEditStepIndex = 0;
    // 是否从分享界面跳入
    private boolean mIsShare;
    // 当前选中裁切的索引
    private int selectCropInfoPosition = 0;
    /**
     * Thumbnails by list position; a tapped position is also used to index gpuImageFilterList, so
     * both hold 18 entries in the same order and must stay aligned, and R.array.filter_names needs
     * at least as many entries.
     */
    private static final int[] sFilterResIds = new int[]{
            R.drawable.filter_0,
            R.drawable.filter_1,
            R.drawable.filter_2,
            R.drawable.filter_3,
            R.drawable.filter_4,
            R.drawable.filter_5,
            R.drawable.filter_6,
            R.drawable.filter_7,
            R.drawable.filter_8,
            R.drawable.filter_9,
            R.drawable.filter_10,
            R.drawable.filter_11,
            R.drawable.filter_12,
            R.drawable.filter_13,
            R.drawable.filter_14,
            R.drawable.filter_15,
            R.drawable.filter_16,
            R.drawable.filter_17,
    };

    /**
     * The order matters: initData sizes imgContainLayout and binds listeners to views, so
     * initViews has to run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter_layout);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        setStatusBarColor(Color.TRANSPARENT, false);

        mTitleBarLayout = findViewById(R.id.img_filter_title_bar);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mTvHeaderTitle = findViewById(R.id.tv_head_center_title);
        mControlUndoLayout = findViewById(R.id.ll_control_filter_step);
        mBtnFilterPre = findViewById(R.id.btn_filter_back);
        mBtnFilterNext = findViewById(R.id.btn_filter_forward);
        imgContainLayout = findViewById(R.id.rl_image_area);
        mGpuImage = findViewById(R.id.gpu_image);
        mCropView = findViewById(R.id.crop_view);
        mBottomBarLayout = findViewById(R.id.ll_filter_menu_layout);
        mBtnImageFilter = findViewById(R.id.img_filter_btn);
        mBtnImageCrop = findViewById(R.id.img_crop_btn);
        mBtnFinalDone = findViewById(R.id.img_edit_all_done);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false));

        mBottomSecondCtrlBar = findViewById(R.id.edit_confirm_toolbar);
        mBtnSecondCancel = findViewById(R.id.btn_edit_second_cancel);
        mBtnSecondTitle = findViewById(R.id.btn_edit_center_title);
        mBtnSecondConfirm = findViewById(R.id.btn_edit_second_confirm);

        // Starting state: title and main bottom bar shown, the option list and the confirm toolbar
        // hidden until a mode is entered.
        mTitleBarLayout.setVisibility(View.VISIBLE);
        mBottomBarLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        mBottomSecondCtrlBar.setVisibility(View.GONE);
    }

    private void initListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnFinalDone.setOnClickListener(this);
        mBtnFilterPre.setOnClickListener(this);
        mBtnFilterNext.setOnClickListener(this);
        mBtnImageFilter.setOnClickListener(this);
        mBtnImageCrop.setOnClickListener(this);
        mBtnSecondCancel.setOnClickListener(this);
        mBtnSecondConfirm.setOnClickListener(this);
    }

    /**
     * Without a path the activity finishes and returns before the history and filter lists are
     * built, which is why onDestroy checks gpuImageFilterList for null.
     */
    private void initData() {
        originalImagePath = getIntent().getStringExtra(KEY_FILTER_IMAGE_PATH);
        if (StringUtils.isEmpty(originalImagePath)) {
            VLog.v(TAG, "filter image path is null or empty");
            doFinish();
            return;
        }
        // The container is sized from the file's stored dimensions before the slower decode, so
        // the layout already has the image's proportions; size[0] is the width and size[1] the
        // height.
        int[] size = ImgUtils.getImgSize(originalImagePath);
        updateImgViewSize(size[0], size[1]);
        mIsShare = getIntent().getBooleanExtra(KEY_FROM_SHARE, false);
        // 保存图片集合
        tempSaveInfoList = new ArrayList<>();
        gpuImageFilterList = new ArrayList<>();
        gpuImageFilterList.add(new IFNormalFilter(this));
        gpuImageFilterList.add(new IFAmaroFilter(this));
        gpuImageFilterList.add(new IFRiseFilter(this));
        gpuImageFilterList.add(new IFHudsonFilter(this));
        gpuImageFilterList.add(new IFXproIIFilter(this));
        gpuImageFilterList.add(new IFSierraFilter(this));
        gpuImageFilterList.add(new IFLomofiFilter(this));
        gpuImageFilterList.add(new IFEarlybirdFilter(this));
        gpuImageFilterList.add(new IFSutroFilter(this));
        gpuImageFilterList.add(new IFToasterFilter(this));
        gpuImageFilterList.add(new IFBrannanFilter(this));
        gpuImageFilterList.add(new IFInkwellFilter(this));
        gpuImageFilterList.add(new IFWaldenFilter(this));
        gpuImageFilterList.add(new IFHefeFilter(this));
        gpuImageFilterList.add(new IFValenciaFilter(this));
        gpuImageFilterList.add(new IFNashvilleFilter(this));
        gpuImageFilterList.add(new IF1977Filter(this));
        gpuImageFilterList.add(new IFLordKelvinFilter(this));

        // The first history entry is the untouched original with the normal filter; its workMode
        // keeps the default 0, which equals TYPE_NON.
        curSaveInfo = new SaveImageInfo();
        curSaveInfo.imagePath = originalImagePath;
        curSaveInfo.filter = gpuImageFilterList.get(0);
        tempSaveInfoList.add(curSaveInfo);
        loadImage(curSaveInfo, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT, TYPE_NON);
    }

    /**
     * The width is the full screen width, while the height scales the shorter screen side by the
     * image's aspect ratio; for a 1080x2340 screen and a 4000x3000 image that is 1080 * 3000 /
     * 4000 = 810. A zero image width falls back to 16:9, giving 1080 * 9 / 16 = 607.
     */
    private void updateImgViewSize(int imgWidth, int imgHeight) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DEFAULT_IMAGE_WIDTH = dm.widthPixels;
        if (imgWidth != 0) {
            DEFAULT_IMAGE_HEIGHT = Math.min(dm.widthPixels, dm.heightPixels) * imgHeight / imgWidth;
        } else {
            DEFAULT_IMAGE_HEIGHT = Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16;
        }
        ViewGroup.LayoutParams imgLayoutParams = imgContainLayout.getLayoutParams();
        imgLayoutParams.width = DEFAULT_IMAGE_WIDTH;
        imgLayoutParams.height = DEFAULT_IMAGE_HEIGHT;
        imgContainLayout.setLayoutParams(imgLayoutParams);
    }

    /**
     * @param showMode 0 普通模式 1 滤镜模式 2 裁剪模式
     */
    private void loadImage(final SaveImageInfo saveImageInfo, final int width, final int height, final int showMode) {
        // The whole file is decoded in doBackground; if decoding returns null, doPost changes
        // nothing on screen.
        new VTask<Void, Bitmap>() {
            @Override
            protected Bitmap doBackground(Void aVoid) {
                    return BitmapFactory.decodeFile(saveImageInfo.imagePath);
            }

            @Override
            protected void doPost(Bitmap bitmap) {
                if (bitmap != null) {
                    // Resizes the container again from the bitmap actually decoded, which matters
                    // after a crop has changed the image's proportions.
                    updateImgViewSize(bitmap.getWidth(), bitmap.getHeight());
                    if (showMode == TYPE_CROP) {
                        mCropView.setImageBitmap(bitmap);
                    } else {
                        // 只使用一个GPUImage 需要释放操作
                        mGpuImage.getGPUImage().deleteImage();
                        // 判断滤镜是不是相同的,只使用一个GPUImage 需要在setImage中使用 setFilter
                        if (mGpuImage.getFilter() != saveImageInfo.filter) {
                            mGpuImage.setFilter(saveImageInfo.filter);
                        }
                        mGpuImage.setImage(bitmap);
                    }
                }
            }
        }.start();
    }

    /**
     * Filters are matched by reference, so only the instances held in gpuImageFilterList can be
     * found.
     */
    private boolean isSameGpuImageFilter(GPUImageFilter cur, GPUImageFilter match) {
        return cur == match;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // 已经修改过，需要弹窗提示
                if (curWorkMode == TYPE_NON) {
                    if (tempSaveInfoList.size() > 1) {
                        exitConfirm();
                    } else {
                        doFinish();
                    }
                }
                break;
            case R.id.btn_filter_back:
                // Undo does nothing at the first step; after decrementing, the back icon is greyed
                // at step 0 and the forward icon is restored because a later step now exists.
                if (curEditStepIndex <= 0) {
                    return;
                }

                curEditStepIndex--;
                if (curEditStepIndex == 0) {
                    mBtnFilterPre.setImageResource(R.drawable.ic_filter_non_back);
                }
                curSaveInfo = tempSaveInfoList.get(curEditStepIndex);
                mBtnFilterNext.setImageResource(R.drawable.ic_filter_forward);
                if (curSaveInfo != null) {
                    // 如果之前回退一步裁剪图片，先去找裁剪图片一步
                    if (curSaveInfo.workMode == TYPE_FILTER && curSaveInfo.workMode == tempSaveInfoList.get(curEditStepIndex + 1).workMode) {
                        mGpuImage.setFilter(curSaveInfo.filter);
                    } else {
                        loadImage(curSaveInfo, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT, TYPE_NON);
                    }
                }
                break;
            case R.id.btn_filter_forward:
                // Redo mirrors undo: it stops at the last entry, greys the forward icon on
                // reaching it, and compares the new step with the one just left.
                if (curEditStepIndex >= tempSaveInfoList.size() - 1) {
                    return;
                }
                curEditStepIndex++;
                mBtnFilterPre.setImageResource(R.drawable.ic_filter_back);
                if (curEditStepIndex >= tempSaveInfoList.size() - 1) {
                    mBtnFilterNext.setImageResource(R.drawable.ic_filter_non_forward);
                }
                curSaveInfo = tempSaveInfoList.get(curEditStepIndex);
                if (curSaveInfo != null) {
                    // 如果之前下一步为裁剪图片，先去找裁剪图片一步
                    if (curSaveInfo.workMode == TYPE_FILTER && curSaveInfo.workMode == tempSaveInfoList.get(curEditStepIndex - 1).workMode) {
                        mGpuImage.setFilter(curSaveInfo.filter);
                    } else {
                        loadImage(curSaveInfo, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT, TYPE_NON);
                    }
                }
                break;
            case R.id.img_filter_btn:
                intoMode(TYPE_FILTER);
                break;
            case R.id.img_crop_btn:
                intoMode(TYPE_CROP);
                break;
            case R.id.btn_edit_second_cancel:
                // 取消修改
                intoMode(TYPE_NON);
                break;
            case R.id.btn_edit_second_confirm:
                // Records the current filter or crop as a new history step and returns to normal
                // mode when the background work succeeds.
                saveTmpEditImage();
                break;
            case R.id.img_edit_all_done:
                // 完成修改
                if (curWorkMode == TYPE_NON) {
                    saveImgAndToNextPage();
                }
                break;
        }
    }

    /**
     * 退出提示
     */
    private void exitConfirm() {
        // Only the exit button gets a listener here; it closes the dialog before finishing the
        // activity.
        final DefaultDialog exitDlg = DialogUitls.createChoiceDlg(this,
                getString(R.string.exit_filter_dialog_content), "needPermission_DLG");
        exitDlg.setFirstBtnText(getString(R.string.comm_btn_cancel));
        exitDlg.setSecondBtnText(getString(R.string.comm_btn_exit));
        exitDlg.setSecondBtnTextClickListener(v -> {
            exitDlg.dismiss();
            doFinish();
        });
        exitDlg.show();
    }


    /**
     * Switching modes always ends by reloading curSaveInfo into the view that the new mode shows.
     */
    private void intoMode(int modeType) {
        curWorkMode = modeType;
        if (curWorkMode == TYPE_NON) {
            // The undo/redo pair replaces the title only when there is history to move through;
            // the icons are reset and then greyed at whichever end the index sits.
            if (tempSaveInfoList.size() > 1) {
                mTvHeaderTitle.setVisibility(View.GONE);
                mControlUndoLayout.setVisibility(View.VISIBLE);
                mBtnFilterPre.setImageResource(R.drawable.ic_filter_back);
                mBtnFilterNext.setImageResource(R.drawable.ic_filter_forward);
                if (curEditStepIndex >= tempSaveInfoList.size() - 1) {
                    mBtnFilterNext.setImageResource(R.drawable.ic_filter_non_forward);
                }
                if (curEditStepIndex <= 0) {
                    mBtnFilterPre.setImageResource(R.drawable.ic_filter_non_back);
                }
            } else {
                mTvHeaderTitle.setVisibility(View.VISIBLE);
                mControlUndoLayout.setVisibility(View.GONE);
            }
            mTitleBarLayout.setVisibility(View.VISIBLE);
            mBottomBarLayout.setVisibility(View.VISIBLE);
            mGpuImage.setVisibility(View.VISIBLE);
            mCropView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            mBottomSecondCtrlBar.setVisibility(View.GONE);
            // Dropping the adapter means the next mode builds a fresh one, with an empty selection
            // map and the right workMode, which fixes the view holder type at construction.
            mFilterOrCropInfoAdapter = null;
        } else if (curWorkMode == TYPE_FILTER || curWorkMode == TYPE_CROP) {
            mTitleBarLayout.setVisibility(View.INVISIBLE);
            mBottomBarLayout.setVisibility(View.GONE);
            mBottomSecondCtrlBar.setVisibility(View.VISIBLE);
            if (curWorkMode == TYPE_FILTER) {
                mBtnSecondTitle.setText(getString(R.string.img_filter_menu));
                mGpuImage.setVisibility(View.VISIBLE);
                mCropView.setVisibility(View.GONE);
                loadFilterIconInfoList();
            } else {
                mBtnSecondTitle.setText(getString(R.string.img_crop_menu));
                mGpuImage.setVisibility(View.GONE);
                mCropView.setVisibility(View.VISIBLE);
                // 设置为false之后下一个相等比例有自由裁切，修改之后需重置到setGuidelines(2)、setFixedAspectRatio(false);
                mCropView.setFixedAspectRatio(false);
                loadCropInfoList();
            }
            // Runs after the info list has been filled, because the adapter shows that same list.
            loadHorizontalList(curWorkMode);
        }
        loadImage(curSaveInfo, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT, curWorkMode);
    }

    /**
     * Pairs each thumbnail with its name by index, so R.array.filter_names must be at least as
     * long as sFilterResIds.
     */
    private void loadFilterIconInfoList() {
        mFilterOrCropIconInfoList.clear();
        String[] filterNames = getResources().getStringArray(R.array.filter_names);
        for (int i = 0; i < sFilterResIds.length; i++) {
            mFilterOrCropIconInfoList.add(new FilterInfo(sFilterResIds[i], filterNames[i]));
        }
    }

    /**
     * Each crop_frame_size entry is a comma pair such as "30,20" that sets the icon size in dp;
     * Integer.valueOf throws on anything else. Entry 0 is free cropping and gets its own icons,
     * and crop_frame_size needs at least as many entries as crop_frame_name.
     */
    private void loadCropInfoList() {
        mFilterOrCropIconInfoList.clear();
        String[] cropNames = getResources().getStringArray(R.array.crop_frame_name);
        String[] cropWidthHeights = getResources().getStringArray(R.array.crop_frame_size);
        for (int i = 0; i < cropNames.length; i++) {
            String[] sizes = cropWidthHeights[i].split(",");
            int crop_width = Integer.valueOf(sizes[0]);
            int crop_height = Integer.valueOf(sizes[1]);
            if (i == 0) {
                mFilterOrCropIconInfoList.add(new CropInfo(crop_width, crop_height, cropNames[i], R.drawable.tailoring_icon_free_nor, R.drawable.tailoring_icon_free_pre));
            } else {
                mFilterOrCropIconInfoList.add(new CropInfo(crop_width, crop_height, cropNames[i], R.drawable.image_filter_crop_frame_nor, R.drawable.image_filter_crop_frame_sel));
            }
        }
    }

    /**
     * @param modeType 1滤镜 2裁剪
     */
    private void loadHorizontalList(final int modeType) {
        recyclerView.setVisibility(View.VISIBLE);
        if (mFilterOrCropInfoAdapter == null) {
            mFilterOrCropInfoAdapter = new FilterInfoRecyclerAdapter(ImageEditActivity.this, mFilterOrCropIconInfoList, curWorkMode);
            mFilterOrCropInfoAdapter.setOnItemClickListener(((v, position) -> {
                // SparseBooleanArray.get returns false for a position never stored, so an
                // unselected item passes this check.
                if (mFilterOrCropInfoAdapter.itemSelectedMap.get(position)) {
                    return;
                }
                if (curWorkMode == TYPE_FILTER) {
                    // The filter is only previewed here; it enters the history only when the
                    // confirm button is pressed.
                    mGpuImage.setFilter(gpuImageFilterList.get(position));
                }
                if (curWorkMode == TYPE_CROP) {
                    String[] cropNames = getResources().getStringArray(R.array.crop_frame_name);
                    if (position == 0) {
                        mCropView.setGuidelines(2);
                        mCropView.setFixedAspectRatio(false);
                    } else {
                        // The fixed ratio is parsed from the display name rather than the size
                        // array, so names after the first must look like "16:9", giving 16 and 9.
                        String[] sizes = cropNames[position].split(":");
                        int crop_width = Integer.valueOf(sizes[0]);
                        int crop_height = Integer.valueOf(sizes[1]);
                        mCropView.setGuidelines(0);
                        mCropView.setFixedAspectRatio(true);
                        mCropView.setAspectRatio(crop_width, crop_height);
                    }
                    // saveTmpEditImage later reads this to record which frame the crop used.
                    selectCropInfoPosition = position;
                }
                mFilterOrCropInfoAdapter.updateItemSelected(position);
            }));
            recyclerView.setAdapter(mFilterOrCropInfoAdapter);
        }
        refreshListItemSelected(modeType);
    }

    /**
     * @param modeType 1滤镜 2裁剪
     */
    private void refreshListItemSelected(int modeType) {
        if (modeType == TYPE_FILTER) {
            GPUImageFilter gpuImageFilter = mGpuImage.getFilter();
            if (gpuImageFilter == null) {
                mFilterOrCropInfoAdapter.itemSelectedMap.put(0, true);
            } else {
                int position = getGpuImageFilterPosition(gpuImageFilter);
                mFilterOrCropInfoAdapter.itemSelectedMap.put(position, true);
                mFilterOrCropInfoAdapter.lastSelectedPosition = position;
            }
        } else if (modeType == TYPE_CROP) {
            mFilterOrCropInfoAdapter.itemSelectedMap.put(0, true);
        }
    }

    /**
     * A linear search that returns 0, the normal filter, when nothing matches.
     */
    private int getGpuImageFilterPosition(GPUImageFilter gpuImageFilter) {
        int position = 0;
        for (int i = 0; i < gpuImageFilterList.size(); i++) {
            if (isSameGpuImageFilter(gpuImageFilter, gpuImageFilterList.get(i))) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void saveImgAndToNextPage() {
        Bitmap bitmap = null;
        try {
            // The GPU view is read back with the current filter applied, on the calling thread and
            // before the background task; an interrupt shows a failure toast and nothing is saved.
            bitmap = mGpuImage.capture();
        } catch (InterruptedException e) {
            VLog.e(TAG, e);
            toastLong(R.string.comm_msg_save_failed);
            return;
        }
        final Bitmap gpuBitmap = bitmap;
        new VTask<Void, Integer>() {
            String finalSavePath;

            @Override
            protected void doPre() {
                super.doPre();
            }

            @Override
            protected Integer doBackground(Void aVoid) {
                // 未做修改时不保存
                if (tempSaveInfoList == null || tempSaveInfoList.size() != 1) {
                    try {
                        finalSavePath = getSaveImagePath(originalImagePath);
                        ImgUtils.saveBitmapToFile(gpuBitmap, finalSavePath);
                        setJpegExInfo(finalSavePath);
                    } catch (OutOfMemoryError e) {
                        // After running out of memory once, a garbage collection is requested and
                        // the write retried once; a second failure returns -1, which doPost shows
                        // as a failure toast.
                        System.gc();
                        try {
                            ImgUtils.saveBitmapToFile(gpuBitmap, finalSavePath);
                            setJpegExInfo(finalSavePath);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            return -1;
                        }
                    }
                }
                return 0;
            }

            @Override
            protected void doPost(Integer result) {
                // On success the result carries the original path and the saved path, which is
                // null when nothing was edited.
                if (result == 0) {
                    if (mIsShare) {
                        share();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_FILTER_IMAGE_PATH, originalImagePath);
                        intent.putExtra(KEY_SAVE_IMAGE_PATH, finalSavePath);
                        setResult(RESULT_OK, intent);
                        doFinish();
                    }
                } else {
                    toastLong(R.string.comm_msg_save_failed);
                }
            }
        }.start();
    }

    private void saveTmpEditImage() {
        new VTask<Void, SaveImageInfo>() {
            // These initializers run when the task is constructed on the calling thread, so the
            // filter is read from the GPU view before any background work starts.
            SaveImageInfo saveImageInfo = new SaveImageInfo();
            GPUImageFilter cropGpuImageFilter = mGpuImage.getFilter();

            @Override
            protected SaveImageInfo doBackground(Void aVoid) {
                saveImageInfo.workMode = curWorkMode;
                saveImageInfo.filter = cropGpuImageFilter;
                if (curWorkMode == TYPE_CROP) {
                    // 滤镜操作时生有产多个缓存图片，需再次重新裁剪
                    Bitmap cropBitmap = mCropView.getCroppedImage();
                    // 保存截图上一次裁剪信息
                    saveImageInfo.cropInfo = (CropInfo) mFilterOrCropIconInfoList.get(selectCropInfoPosition);
                    // This CropInfo is the same object held in mFilterOrCropIconInfoList, so its
                    // dp icon size is overwritten in place with the cropped bitmap's pixel size;
                    // loadCropInfoList builds new objects the next time crop mode opens.
                    saveImageInfo.cropInfo.width = cropBitmap.getWidth();
                    saveImageInfo.cropInfo.height = cropBitmap.getHeight();
                    try {
                        // The timestamp has one-second resolution, so two crops confirmed within
                        // the same second map to the same file name.
                        saveImageInfo.imagePath = getTempImagePath(originalImagePath);
                        ImgUtils.saveBitmapToFile(cropBitmap, saveImageInfo.imagePath);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        try {
                            saveImageInfo.imagePath = getTempImagePath(originalImagePath);
                            ImgUtils.saveBitmapToFile(cropBitmap, saveImageInfo.imagePath);
                        } catch (OutOfMemoryError oom) {
                            VLog.e(TAG, oom);
                            return null;
                        }
                    }
                } else if (curWorkMode == TYPE_FILTER) {
                    // 已滤镜操作时界面添加；未操作时与原始图片一致
                    saveImageInfo.imagePath = tempSaveInfoList.get(curEditStepIndex).imagePath;
                }
                return saveImageInfo;
            }

            @Override
            protected void doPost(SaveImageInfo saveImageInfo) {
                // A null result, from running out of memory twice, leaves the user in crop mode
                // with nothing recorded.
                if (saveImageInfo != null) {
                    // 缓存本次操作，以便回退操作时加载显示
                    saveEditHistoryInfo(saveImageInfo);
                    intoMode(TYPE_NON);
                }
            }
        }.start();
    }

    /**
     * 缓存本次操作，以便回退操作时加载显示
     */
    private void saveEditHistoryInfo(SaveImageInfo saveInfo) {
        // When the user had undone steps before this edit, the redo entries are removed from the
        // end back to just after the shown step; only crop steps own their temp files, since
        // filter steps share an earlier file, and index 0 is the original. With four entries, max
        // 3 and current 1, entries 3 and 2 are removed, max becomes 1, the new step lands at 2,
        // and current and max both become 2.
        if (maxEditStepIndex > curEditStepIndex) {
            // 删除当前步骤之后的记录
            for (int i = tempSaveInfoList.size() - 1; i > curEditStepIndex; i--) {
                SaveImageInfo info = tempSaveInfoList.get(i);
                if (info != null && info.imagePath != null && info.workMode == TYPE_CROP) {
                    VLog.v(TAG, "delete temp image path = " + info.imagePath + ", result = " + new File(info.imagePath).delete());
                }
                tempSaveInfoList.remove(i);
            }
            maxEditStepIndex = curEditStepIndex;
        }
        tempSaveInfoList.add(saveInfo);
        // This keeps maxEditStepIndex equal to the history size minus 1 and leaves the new step as
        // the one shown.
        curEditStepIndex = ++maxEditStepIndex;
        curSaveInfo = saveInfo;
    }

    private String getSaveImagePath(String originalPath) {
        return MyFileFactory.makeEditImagePath(originalPath);
    }

    private String getTempImagePath(String originalPath) {
        // The file goes into the app's temp cache directory and is deleted only when a later edit
        // discards it as a redo entry.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
        return StorageMgr.TEMP_CACHE_FILE_PATH + File.separator + "XXX_" + timeStamp + ".jpg";
    }

    /**
     * GPS data comes from the original file's EXIF; without it, the latitude and longitude stored
     * for the original in the album database are used with 0 as the third value. The new file is
     * then registered with the local resource service and the GPS data written into the JPEG.
     */
    private void setJpegExInfo(String finalSavePath) {
        LocalResService localRes = ((AlbumService) (DalterexSDK.getModule("module_album"))).localResService;
        JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(originalImagePath);
        if (gpsInfo == null) {
            VImage vImage = localRes.imageDao.findByLocalPath(originalImagePath);
            gpsInfo = new JpegGpsInfo(vImage.getLatitude(), vImage.getLongitude(), 0L);
        }
        localRes.newFileSave(finalSavePath, gpsInfo);
        MapUtils.writeGpsInfoToJpeg(getBaseContext(), finalSavePath, gpsInfo);
    }

    private void doFinish() {
        finish();
    }

    private void share() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each filter is released in its own try, so one failure is logged without stopping the
        // rest; the list is then cleared to null.
        if (gpuImageFilterList != null && gpuImageFilterList.size() > 0) {
            for (int i = 0; i < gpuImageFilterList.size(); i++) {
                try {
                    if (gpuImageFilterList.get(i) != null) {
                        gpuImageFilterList.get(i).release();
                    }
                } catch (Throwable e) {
                    VLog.e(TAG, e);
                }
            }
            gpuImageFilterList = null;
        }

    }

    /**
     * resId is the list icon and name the label shown under it.
     */
    private static abstract class BaseInfo {
        int resId;
        String name;

        BaseInfo() {
        }

        BaseInfo(int resID, String name) {
            this.resId = resID;
            this.name = name;
        }
    }

    /**
     * 裁剪Bean数据
     */
    private static final class CropInfo extends BaseInfo {
        /**
         * 选中后显示的图片
         */
        int selectedId;
        /**
         * 图片的显示宽度，dp
         */
        int width;
        /**
         * 图片的显示高度，dp
         */
        int height;

        /**
         * Sets the inherited fields directly through BaseInfo's empty constructor; note the
         * argument order, with width and height first and the selected icon last.
         */
        CropInfo(int width, int height, String name, int resId, int selectedId) {
            this.width = width;
            this.height = height;
            this.name = name;
            this.resId = resId;
            this.selectedId = selectedId;
        }
    }

    private static final class FilterInfo extends BaseInfo {
        FilterInfo(int resID, String name) {
            super(resID, name);
        }
    }

    /**
     * One history step: workMode TYPE_NON for the original, and cropInfo set only for crop steps;
     * imagePath and filter together are what undo and redo restore.
     */
    private static final class SaveImageInfo {
        CropInfo cropInfo;
        GPUImageFilter filter;
        long filterPostion;
        String imagePath;
        int workMode;
    }

    /**
     * An inner class, so it reads the activity's mode constants, and the activity reads and writes
     * itemSelectedMap and lastSelectedPosition directly when marking the starting selection.
     */
    private class FilterInfoRecyclerAdapter extends RecyclerView.Adapter<FilterInfoRecyclerAdapter.BaseInfoViewHolder> {
        private OnItemClickListener onItemClickListener;
        private List<BaseInfo> filterOrCropIconInfoList;
        private SparseBooleanArray itemSelectedMap;
        /**
         * 1 滤镜 2 裁剪
         */
        private int workMode;
        /**
         * 用于screen适配
         */
        private DisplayMetrics dm;
        private Context context;
        private int lastSelectedPosition = 0;

        FilterInfoRecyclerAdapter(Context context, List<BaseInfo> filterOrCropIconInfoList, int workMode) {
            this.context = context;
            this.filterOrCropIconInfoList = filterOrCropIconInfoList;
            this.workMode = workMode;
            dm = context.getResources().getDisplayMetrics();
            itemSelectedMap = new SparseBooleanArray();
        }

        @Override
        public BaseInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view holder type follows the mode fixed at construction; intoMode creates the
            // adapter only in filter or crop mode, where one of these two branches applies.
            if (workMode == TYPE_FILTER) {
                return new FilterInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.image_filter_list_item, parent, false));
            } else if (workMode == TYPE_CROP) {
                return new CropInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.image_crop_list_item, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseInfoViewHolder holder, int position) {
            if (holder instanceof FilterInfoViewHolder) {
                FilterInfo filterInfo = (FilterInfo) getItem(position);
                FilterInfoViewHolder fdh = (FilterInfoViewHolder) holder;
                fdh.tvFilterImageDes.setText(filterInfo.name);
                fdh.ivFilterImage.setImageDrawable(context.getDrawable(filterInfo.resId));

                // Filter items show the selection as a background frame and theme-coloured text,
                // and are reset otherwise because recycled holders keep their old styling.
                if (itemSelectedMap.get(position)) {
                    fdh.ivFilterImage.setBackgroundResource(R.drawable.image_filter_selected_bg);
                    fdh.tvFilterImageDes.setTextColor(ContextCompat.getColor(context, R.color.color_theme));
                } else {
                    fdh.ivFilterImage.setBackgroundResource(0);
                    fdh.tvFilterImageDes.setTextColor(ContextCompat.getColor(context, R.color.white_full));
                }

            } else if (holder instanceof CropInfoViewHolder) {
                CropInfo cropInfo = (CropInfo) getItem(position);
                CropInfoViewHolder cdh = (CropInfoViewHolder) holder;
                cdh.tvCropImageDes.setText(cropInfo.name);
                // Crop items swap icons instead of adding a frame; the icon size converts dp to
                // pixels by screen density and truncates, so 30 dp at density 3 becomes 90 px.
                if (itemSelectedMap.get(position)) {
                    cdh.ivCropImage.setImageDrawable(context.getDrawable(cropInfo.selectedId));
                    cdh.tvCropImageDes.setTextColor(ContextCompat.getColor(context, R.color.color_theme));
                } else {
                    cdh.ivCropImage.setImageDrawable(context.getDrawable(cropInfo.resId));
                    cdh.tvCropImageDes.setTextColor(ContextCompat.getColor(context, R.color.white_full));
                }
                ViewGroup.LayoutParams layoutParams = cdh.ivCropImage.getLayoutParams();
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cropInfo.width, dm);
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cropInfo.height, dm);
                cdh.ivCropImage.setLayoutParams(layoutParams);
            }
        }


        @Override
        public int getItemCount() {
            return filterOrCropIconInfoList.size();
        }

        private BaseInfo getItem(int position) {
            return filterOrCropIconInfoList.get(position);
        }

        /**
         * Sets the new position before clearing the old, then redraws both rows; tapping 5 while 2
         * was selected stores 5 as true and 2 as false. The click handler returns early on the
         * selected item, so the two positions differ here.
         */
        void updateItemSelected(int newPosition) {
            itemSelectedMap.put(newPosition, true);
            itemSelectedMap.put(lastSelectedPosition, false);
            notifyItemChanged(newPosition);
            notifyItemChanged(lastSelectedPosition);
            lastSelectedPosition = newPosition;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * The whole item view is the click target, and the tap is passed on with the holder's
         * adapter position.
         */
        abstract class BaseInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            BaseInfoViewHolder(View convertView) {
                super(convertView);
                convertView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        }

        private class FilterInfoViewHolder extends BaseInfoViewHolder {
            ImageView ivFilterImage;
            TextView tvFilterImageDes;

            FilterInfoViewHolder(View convertView) {
                super(convertView);
                ivFilterImage = convertView.findViewById(R.id.iv_image_filter_item);
                tvFilterImageDes = convertView.findViewById(R.id.tv_image_filter_des);
            }
        }

        private class CropInfoViewHolder extends BaseInfoViewHolder {
            ImageView ivCropImage;
            TextView tvCropImageDes;

            CropInfoViewHolder(View convertView) {
                super(convertView);
                ivCropImage = convertView.findViewById(R.id.iv_image_filter_crop_item);
                tvCropImageDes = convertView.findViewById(R.id.tv_image_filter_crop_des);
            }
        }

    }
}
