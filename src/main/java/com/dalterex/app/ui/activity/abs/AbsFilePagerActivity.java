/*
 * Shows album photos and videos in a swipeable pager with a horizontal thumbnail strip that
 * follows the current page, leaving the data, page views and actions to subclasses. onCreate calls
 * prepareData before initView, so a subclass must fill filePathList and curPagerPosition there.
 * Page changes go through pageChangeListener into setPageData, which updates the title and scrolls
 * the strip; updateRecyclerItemBackgroud then widens the current thumbnail to 16:9 and centers it.
 * A thumbnail tap sets isFromClickRecycleItem so the selection is reported at once instead of on
 * scroll idle.
 */
package com.dalterex.app.ui.activity.abs;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.widget.anim.ViewSizeChangeAnimation;
import com.dalterex.app.ui.widget.gridview.RecyclerViewSpacingItemDecoration;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 浏览相册照片/视频页面
 * 
 */
public abstract class AbsFilePagerActivity extends AbsActionbarActivity implements View.OnClickListener, PhotoViewPager.OnInterceptTouchListener{

	public static final String INTENT_FROM_FLAG = "from";
	public static final int INTENT_FROM_MAIN_WARN = 2;
	public static final int INTENT_FROM_MAIN_NORAMAL = 1;
	public static final int INTENT_FROM_CAMERA = 3;

	public static final int LOCAL_ALBUM = 0;
	public static final int CAMERA_ALBUM = 1;

	protected int albumType = LOCAL_ALBUM;

	protected ImageView backBtn;	// 返回按钮

	protected ImageView landFilterBtn;		// 横屏筛选
	protected ImageView landShareBtn;		// 横屏分享
	protected ImageView landDownBtn;		// 横屏下载
	protected ImageView landSnapshotBtn;	// 横屏截图

	protected ViewGroup landscapeCtrlLayout, portraitCtrlLayout;

	protected ViewGroup verFilterBtn;	// 竖屏筛选
	protected ViewGroup verShareBtn;	// 竖屏分享
	protected ViewGroup verToMp4Btn;	// 竖屏转mp4
	protected ViewGroup verDeleteBtn;	// 竖屏删除
	protected ViewGroup verDownBtn;		// 竖屏下载
	protected ViewGroup verSnapshotBtn;	// 竖屏截图

	protected ViewGroup titleBar;		// 标题栏
	protected ImageView titleDelBtn;	// 标题栏删除
	protected TextView titleTv;		// 标题栏文本

	protected PhotoViewPager fileViewPager;

	protected PagerAdapter pagerAdapter;

	private RecyclerView recyclerView;
	protected ImageRecyclerAdapter recyclerAdapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	protected DisplayMetrics dm;
	/**
	 * Its tag must hold a PhotoView, because onTouchIntercept casts it; while it is null the pager
	 * gets NONE.
	 */
	protected View curPageView = null;		// current show view
	/**
	 * Must be non-null once prepareData returns, since initView reads its size and every page,
	 * title and thumbnail index points into it.
	 */
	public List<String> filePathList;
	protected LocalResService localResMgr;
	/**
	 * Created only after prepareData, so it is still null during that call.
	 */
	protected Set<Integer> noLocalFileSet;	// 本地没有文件的索引
	private LinearLayoutManager layoutManager;

	protected RecyclerViewSpacingItemDecoration itemDecoration;
	public int curPagerPosition;
	/**
	 * Position last passed to onPageSelectedAndAnimStopped, so each newly selected page is
	 * reported once.
	 */
	protected int lastPagerPosition;
	/**
	 * While true, onBindViewHolder leaves thumbnail widths alone; the delayed task in setPageData
	 * sets it back to false.
	 */
	protected boolean isClickScrolling = false;
	protected boolean isFromClickRecycleItem;
	/**
	 * Width of a square thumbnail, measured once from the first visible item; 0 means not measured
	 * yet.
	 */
	private int thumbItemWidth = 0;
	private ViewSizeChangeAnimation thumbItemSizeAnim;

	public AlbumService albumService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor(Color.TRANSPARENT, isPortrait());
		setContentView(R.layout.activity_file_pager_layout);
		albumService = DalterexSDK.getModule(AlbumService.class);
		localResMgr = albumService.localResService;
		// Runs before dm, noLocalFileSet and every view exist, so the subclass may only set up
		// data here.
		prepareData();

		dm = DisplayUtils.getDisplaySize(this);
		noLocalFileSet = new HashSet<Integer>();
		// Needs dm for the strip spacing and filePathList from prepareData.
		initView();
		initListener();
	}

	protected abstract void prepareData();

	protected void initView() {
		titleBar = findViewById(R.id.activity_title_bar);
		backBtn = findViewById(R.id.btn_album_page_back);
		titleTv = findViewById(R.id.tv_album_title);
		titleDelBtn = findViewById(R.id.btn_title_album_delete);

		fileViewPager = findViewById(R.id.pager);
		pagerAdapter = getPagerAdapter();
		fileViewPager.setAdapter(pagerAdapter);
		fileViewPager.addOnPageChangeListener(pageChangeListener);

		portraitCtrlLayout = findViewById(R.id.protrait_ctrl_menu);
		verFilterBtn = findViewById(R.id.file_filter_btn_lay);
		verShareBtn = findViewById(R.id.file_share_btn_lay);
		verToMp4Btn = findViewById(R.id.file_tomp4_lay);		
		verDeleteBtn = findViewById(R.id.file_delete_btn_lay);
		verDownBtn = findViewById(R.id.file_download_btn_lay);
		verSnapshotBtn = findViewById(R.id.file_snapshot_btn_lay);
		landscapeCtrlLayout = findViewById(R.id.landscape_ctrl_menu);
		landFilterBtn = findViewById(R.id.landscape_file_filter);
		landShareBtn = findViewById(R.id.landscape_file_share);
		landDownBtn = findViewById(R.id.landscape_file_download);
		landSnapshotBtn = findViewById(R.id.landscape_file_snapshot);

		recyclerView = findViewById(R.id.image_hor_listview);
		// 设置布局管理器
		layoutManager = new LinearLayoutManager(this);
		// 设置为水平布局
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerAdapter = new ImageRecyclerAdapter();
		recyclerView.setAdapter(recyclerAdapter);
		recyclerView.scrollToPosition(curPagerPosition);
		// 添加RecyclerView的间距器ItemDecoration
		itemDecoration = new RecyclerViewSpacingItemDecoration(dm.widthPixels/2, filePathList.size());
		recyclerView.addItemDecoration(itemDecoration);

		fileViewPager.setCurrentItem(curPagerPosition);
		// With zero or one file the strip has nothing to navigate, so it is hidden.
		if (filePathList.size() < 2) {
			recyclerView.setVisibility(View.GONE);
		}
		// Requires curPagerPosition to index filePathList, because updateTitle reads that entry.
		updateTitle(curPagerPosition);
	}

	private void initListener() {
		onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before setCurrentItem so the onPageSelected call it triggers sees the flag.
				isFromClickRecycleItem = true;
				// Jumps without smooth scrolling; onPageSelected then reports the page at once
				// instead of waiting for scroll idle.
				fileViewPager.setCurrentItem(position, false);
			}
		};
		verShareBtn.setOnClickListener(this);
		verFilterBtn.setOnClickListener(this);
		verSnapshotBtn.setOnClickListener(this);
		verToMp4Btn.setOnClickListener(this);
		verDeleteBtn.setOnClickListener(this);
		
		landFilterBtn.setOnClickListener(this);
		landShareBtn.setOnClickListener(this);
		titleDelBtn.setOnClickListener(this);
	}

	/**
	 * Null hides the duration label in the strip; subclasses return text to show it.
	 */
	protected String getVideoTimeShow(int index) {
		return null;
	}

	/**
	 * Subclasses can override this to take thumbnails from another source.
	 */
	protected String getRecycleThumbPath(int index) {
		return localResMgr.getFileThumbnail(filePathList.get(index), 1);
	}
	protected abstract PagerAdapter getPagerAdapter();

	// 相册标题赋值
	protected void updateTitle(int index) {
		// For the third of five files the title reads the extracted name followed by "(3/5)",
		// since the index is zero-based.
		String fileName = FileUtils.getFileName(filePathList.get(index));
		String positionTitle = "(" + (index+1) + "/" + filePathList.size() + ")";
		titleTv.setText(fileName + positionTitle);
	}

	/**
	 * False hides the download label on the thumbnail.
	 */
	protected boolean isDownloaded(int index) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every resume the title and strip selection are refreshed 100 ms later.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setPageData(curPagerPosition);
			}
		}, 100);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Fires once per settled page change, because lastPagerPosition is brought up to date
			// here.
			if (state == ViewPager.SCROLL_STATE_IDLE && lastPagerPosition != curPagerPosition) {
				lastPagerPosition = curPagerPosition;
				onPageSelectedAndAnimStopped(curPagerPosition);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Runs mid-swipe, so the title and strip update before the swipe settles.
			curPagerPosition = position;
			setPageData(curPagerPosition);
			if (isFromClickRecycleItem) {
				isFromClickRecycleItem = false;
				// Recorded so the idle state that follows does not report the same page again.
				lastPagerPosition = curPagerPosition;
				onPageSelectedAndAnimStopped(curPagerPosition);
			}

		}
	};

	/**
	 * Called once per newly selected page, on scroll idle after a swipe or right away after a
	 * thumbnail tap.
	 */
	protected abstract void onPageSelectedAndAnimStopped(int position);

	private void setPageData(final int index) {
		// An empty list leaves the title and strip untouched.
		if (filePathList.size() == 0) {
			return;
		}
		int tmpIndex = index;
		// Keeps the title in range, e.g. index 5 with 5 files shows file 5; the strip still
		// scrolls to curPagerPosition.
		if (tmpIndex >= filePathList.size()) {
			tmpIndex = filePathList.size() - 1;
		}
		updateTitle(tmpIndex);

		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(curPagerPosition);
			VLog.w(TAG, "recycler scroll to position:" + curPagerPosition);
			// After 50 ms the thumbnail sizes are recomputed and normal sizing in onBindViewHolder
			// resumes.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateRecyclerItemBackgroud();
					isClickScrolling = false;
				}
			}, 50);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// The title-bar and bottom delete buttons share one handler, as do the portrait and
		// landscape filter and share buttons.
		case R.id.btn_title_album_delete:
		case R.id.file_delete_btn_lay:
			doDelete();
			break;
		case R.id.file_filter_btn_lay:
		case R.id.landscape_file_filter:
			doFilter();
			break;
		case R.id.file_share_btn_lay:
		case R.id.landscape_file_share:
			doShare();
			break;
		default:
			break;
		}
	}
	protected abstract void doDelete();

	protected abstract void doFilter();

	protected abstract void doShare();

	@Override
	public PhotoViewPager.InterceptType onTouchIntercept(float x, float y) {
		// Both stay false when no page view is set, which yields NONE.
		boolean left = false, right = false;
		if (curPageView != null) {
			left = ((PhotoView)curPageView.getTag()).interceptMoveLeft(x, y);
			right = ((PhotoView)curPageView.getTag()).interceptMoveRight(x, y);
		}
		// Both sides true gives BOTH, only left LEFT, only right RIGHT.
		if (left) {
			if (right) {
				return PhotoViewPager.InterceptType.BOTH;
			} else {
				return PhotoViewPager.InterceptType.LEFT;
			}
		} else {
            return right ? PhotoViewPager.InterceptType.RIGHT : PhotoViewPager.InterceptType.NONE;
		}
	}

	protected void updateRecyclerItemBackgroud() {
		int visibleChildCount = recyclerView.getLayoutManager().getChildCount();
		if (visibleChildCount > 0) {
			FrameLayout firstItemLayout = (FrameLayout)recyclerView.getLayoutManager().getChildAt(0);	// 第一项可见的item
			FrameLayout lastItemLayout = (FrameLayout)recyclerView.getLayoutManager().getChildAt(visibleChildCount - 1);	// 最后一项可见的item
			// Tags are the adapter positions set in onBindViewHolder.
			int firstItemPos = (Integer) firstItemLayout.getTag();		// 获取第一项可见的item的index
			int lastItemPos = (Integer) lastItemLayout.getTag();

			// Resizing needs the current thumbnail on screen; otherwise the check is posted again
			// until the smooth scroll brings it into view.
			if( curPagerPosition >= firstItemPos && curPagerPosition <= lastItemPos) {
				for (int i = 0; i < visibleChildCount; i++) {
					FrameLayout childLayout = (FrameLayout)recyclerView.getLayoutManager().getChildAt(i);
					final ImageView childImage = (ImageView)childLayout.getChildAt(0);
					int childPos = (Integer) childLayout.getTag();
					if (childPos == curPagerPosition) {
						if (thumbItemWidth == 0) {
							thumbItemWidth = firstItemLayout.getMeasuredWidth();
						}
						Rect r = new Rect();
						recyclerView.getGlobalVisibleRect(r);
						double width = r.right - r.left;
						// 选中项放大为16:9后增加的宽度
						double extraWidth = thumbItemWidth * 16 / 9 - thumbItemWidth;
						// With a 1080 px strip the spacing is (1080 - 90 - 70) / 2 = 460, which
						// lets the first and last items reach the center.
						itemDecoration.setSpace((int) ((width - thumbItemWidth - extraWidth) / 2.0));
						// Distance from the item's left edge to where a centered square item would
						// start, e.g. 600 - (1080 - 90) / 2 = 105.
						double offset = recyclerView.getChildAt(curPagerPosition - firstItemPos).getLeft() - (width - thumbItemWidth) / 2.0;
						double halfExtraWidth = extraWidth / 2.0;
						// Half the added width is taken off a positive offset, e.g. 105 - 35 = 70,
						// and added to a negative one, so the widened item ends up centered.
						final int dx = (int) (offset >= 0 ? offset - halfExtraWidth : offset + halfExtraWidth);

						// Scrolling and animating 30 ms later uses the new spacing.
						MyApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
							@Override
							public void run() {
								recyclerView.scrollBy(dx, 0);

								// animation
								if (thumbItemSizeAnim == null) {
									// The animation is built once; later selections only swap the
									// view, so the sizes from the first image's height stay in
									// use.
									thumbItemSizeAnim = new ViewSizeChangeAnimation(childImage, childImage.getHeight()*16/9, childImage.getHeight());
									thumbItemSizeAnim.setDuration(200);
								} else {
									thumbItemSizeAnim.setView(childImage);
								}
								childImage.startAnimation(thumbItemSizeAnim);
							}
						}, 30);

					} else {
						// Every other visible thumbnail is set back to square.
						ViewGroup.LayoutParams layoutParams = childImage.getLayoutParams();
						if (layoutParams.width != layoutParams.height) {
							layoutParams.width = layoutParams.height;
							childImage.setLayoutParams(layoutParams);
						}
					}
				}
			} else {
				MyApplication.getApplication().globalUiHanlder.post(new Runnable() {
					@Override
					public void run() {
						updateRecyclerItemBackgroud();
					}
				});
			}

		}
	}

	public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ViewHolder> {

		protected ImageRecyclerAdapter() {
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_recycle_item, parent, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			String thumbPath = getRecycleThumbPath(position);
			// The placeholder shows until Glide loads the thumbnail from thumbPath.
			Glide.with(getBaseContext()).load(thumbPath).placeholder(R.drawable.album_file_thumb_default).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.recyclerImage);
			String timeShow = getVideoTimeShow(position);
			if (StringUtils.isEmpty(timeShow)) {
				holder.videoDurationTv.setVisibility(View.GONE);
			} else {
				holder.videoDurationTv.setVisibility(View.VISIBLE);
				holder.videoDurationTv.setText(timeShow);
			}
			holder.downloadTv.setVisibility(isDownloaded(position) ? View.VISIBLE : View.GONE);
			// updateRecyclerItemBackgroud reads this tag to match items to pages.
			holder.rootView.setTag(position);
			if (!isClickScrolling) {
				if (position != curPagerPosition) {
					// A view not yet measured reports 0 for both sides, so its width is left as
					// inflated.
					if (holder.recyclerImage.getWidth() != holder.recyclerImage.getHeight()) {
						holder.recyclerImage.getLayoutParams().width = holder.recyclerImage.getHeight();
					}
				} else {
					// The current page's thumbnail is drawn at 16:9, e.g. height 90 gives width
					// 160.
					holder.recyclerImage.getLayoutParams().width = holder.recyclerImage.getHeight() * 16/9;
				}
			}
		}

		@Override
		public int getItemCount() {
			// One thumbnail per entry in filePathList, matching the pager pages.
			return filePathList.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			View rootView;
			ImageView recyclerImage;
			TextView videoDurationTv;
			TextView downloadTv;

			public ViewHolder(View itemView) {
				super(itemView);
				rootView = itemView;
				recyclerImage = itemView.findViewById(R.id.recycler_image);
				videoDurationTv = itemView.findViewById(R.id.video_thumb_duration_text);
				downloadTv = itemView.findViewById(R.id.tv_file_item_download);
				recyclerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes a null parent and id 0; only the position is used by the
						// listener.
						onItemClickListener.onItemClick(null, itemView, getAdapterPosition(), 0L);
					}
				});
			}
		}
	}
}
