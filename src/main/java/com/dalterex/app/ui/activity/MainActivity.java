/*
 * Hosts the app's three main tabs (camera, album, me) in a swipeable pager with a bottom tab
 * strip. MainPagerAdapter creates each tab fragment lazily and caches it in the fragments array,
 * which the page-change listener, back handling and activity-result forwarding then read.
 * currFragment tracks the visible tab so it can be told when it appears and disappears. The status
 * bar stays transparent, with its icon style chosen per tab. Permissions are checked on every
 * resume, and permission results go back to the same PermissionHandler.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.handler.PermissionHandler;
import com.dalterex.app.ui.widget.buttomTab.PagerSlidingTabStrip;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

public class MainActivity extends AbsActionbarActivity {

    /**
     * The index constants below must stay in 0..MAIN_NUM-1 because they index TAB_NAMES and
     * fragments directly.
     */
    private static final int MAIN_NUM = 3; // 主页面个数
    private static final int CAMERA_INDEX = 0;
    private static final int ALBUM_INDEX = 1;
    private static final int MY_INDEX = 2;


    private final String[] TAB_NAMES = new String[MAIN_NUM];
    private MyViewPager mViewPager;
    private PagerSlidingTabStrip tabs;
    private PermissionHandler permissionHandler;

    private MainPagerAdapter mainVPAdapter;
    /**
     * Filled lazily by getItem; a slot stays null until the pager asks for that page, so every
     * reader checks for null.
     */
    private BaseTabFragment[] fragments = new BaseTabFragment[MAIN_NUM];
    /**
     * Set by getItem for the starting page and by onPageSelected afterwards; back presses consult
     * it first.
     */
    private BaseTabFragment currFragment;
    /**
     * Milliseconds of the last back press that showed the exit toast, used for the two-second
     * double-press exit.
     */
    private long lastBackPressedTime;

    private int curTabIndex = CAMERA_INDEX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);

        setStatusBarColor(Color.TRANSPARENT, true);

        initViews();
        initData();
        initListener();
    }

    protected void initViews() {
        permissionHandler = new PermissionHandler(this);
        // Titles are filled before the adapter is attached, since getItem and getPageTitle read
        // them.
        TAB_NAMES[CAMERA_INDEX] = getString(R.string.main_tab_camera);
        TAB_NAMES[ALBUM_INDEX] = getString(R.string.main_tab_album);
        TAB_NAMES[MY_INDEX] = getString(R.string.main_tab_more);

        tabs = findViewById(R.id.main_tabs);
        mViewPager = findViewById(R.id.pager);

        // fragments使用默认初始化即可
        mainVPAdapter = new MainPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mainVPAdapter);
        mViewPager.setScrollEnable(true);
        // A limit of 3 pages on each side covers all three tabs, so no tab fragment is released
        // once created.
        mViewPager.setOffscreenPageLimit(MAIN_NUM); //设置viewPager的最大缓存页

        tabs.setViewPager(mViewPager);
    }

    private void initListener() {
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page selected before getItem has built its fragment is ignored, leaving
                // curTabIndex and currFragment unchanged.
                BaseTabFragment fragment = fragments[position];
                if (fragment == null) return;
                // The old tab is notified before the new one, so at most one fragment is told it
                // is visible.
                if (currFragment != null) {
                    currFragment.onTabFragmentDisappear();
                }
                curTabIndex = position;
                currFragment = fragment;
                currFragment.onTabFragmentAppear();
                if (MY_INDEX == position) {
                    // 获取背景底色，计算颜色
                    int colorI = getColor(R.color.color_me_tab_title);
                    int redI = Color.red(colorI);
                    int greenI = Color.green(colorI);
                    int blueI = Color.blue(colorI);

                    // 计算亮度
                    final int lightValue = (int) (0.299 * redI + 0.587 * greenI + 0.114 * blueI);

                    // Only values above 192 switch to dark status-bar content; exactly 192 stays
                    // light.
                    boolean darkBar = lightValue > 192;
                    setStatusBarColor(Color.TRANSPARENT, darkBar);
                } else {
                    // The camera and album tabs always get dark status-bar content, matching
                    // onCreate.
                    setStatusBarColor(Color.TRANSPARENT, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so permissions revoked while the app was in the background are
        // caught on return.
        permissionHandler.check();

        // 推送终端信息
        DalterexSDK.getModule(MsgerService.class).asyncPushTerminalInfos(false);

    }

    @Override
    public void onBackPressed() {
        // The visible tab gets the first chance to consume back; the exit logic runs only if it
        // returns false.
        if (currFragment != null && currFragment.onBackPressed()) {
            return;
        }

        // A first press, or one more than 2000 ms after the last, shows a toast and records the
        // time. A second press within 2000 ms ends the whole process rather than just finishing
        // the activity.
        if (System.currentTimeMillis() - lastBackPressedTime > 2000) {
            toastLong("");
            lastBackPressedTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album tab's lists make their MediaStore delete requests from this activity, so the
        // results come here and go on to the tab.
        if (fragments[ALBUM_INDEX] != null) {
            fragments[ALBUM_INDEX].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Every permission result goes to the handler, whatever its requestCode.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Supplies pages, titles and normal and selected icons to the pager and tab strip, by index.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseTabFragment getItem(int i) {
            // getItem sets currFragment only for the page at curTabIndex, the one showing.
            BaseTabFragment fragment = fragments[i];
            if (fragment != null) {
                return fragment;
            }

            // Each index builds its fragment once; the cache check above keeps repeated calls from
            // creating duplicates.
            switch (i) {
                case CAMERA_INDEX://相机控制
                    fragment = new CameraTabFragment().init(MainActivity.this);
                    break;
                case ALBUM_INDEX: // 相册
                    fragment = new AlbumTabFragment().init(MainActivity.this);
                    break;
                case MY_INDEX:
                    fragment = new MeTabFragment().init(MainActivity.this);
                    break;
                default:
                    // Out-of-range indexes yield null and are never cached.
                    return null;
            }

            // 命名
            fragment.titleName = TAB_NAMES[i];
            fragments[i] = fragment;
            if (i == curTabIndex) {
                currFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return MAIN_NUM;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_NAMES[position];
        }

        @Override
        public Drawable getPageIconRes(int i) {
            // Unknown indexes fall back to the me icon instead of null.
            switch (i) {
                case CAMERA_INDEX:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_camera);
                case ALBUM_INDEX:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_album);
                case MY_INDEX:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_my);
                default:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_sel_my);
            }
        }

        @Override
        public Drawable getPageSelectedIconRes(int i) {
            switch (i) {
                case CAMERA_INDEX:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_camera_pre);
                case ALBUM_INDEX:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_album_pre);
                case MY_INDEX:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_my_pre);
                default:
                    return ContextCompat.getDrawable(MainActivity.this, R.drawable.tab_img_my_pre);
            }
        }
    }

}
