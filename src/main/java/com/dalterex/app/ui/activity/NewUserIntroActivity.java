/*
 * Shows a paged introduction with one image fragment per page, a row of indicator dots and two
 * description texts that follow the selected page. Pages change through the ViewPager's own swipes
 * or through onTouchEvent, which moves curIndex one step per horizontal gesture. onPageSelected
 * then syncs the dots, the texts and the start button, which appears only on the last page.
 * Leaving goes through the start button's click handler: when launched from the splash screen it
 * opens MainActivity in a new task, otherwise it just finishes. onStop fires the same click if the
 * user never pressed it.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class NewUserIntroActivity extends BaseActivity {

    /**
     * Must not exceed the length of INTRO_DES_ID and INTRO_DES_SMALL_ID, since positions up to
     * INTRO_NUM-1 index both arrays.
     */
    private int INTRO_NUM = 3;
    private List<WelcomeFragment> pages = new ArrayList<WelcomeFragment>(INTRO_NUM);
    private ViewPager viewPager;

    /**
     * Image resource ids, one per page; getCount returns its size, so the pager shows as many
     * pages as this list holds.
     */
    private List<Integer> imgs = null;

    private static final String TAG = "NewUserIntroActivity";

    private float lastX;

    public static final String FORM_WHERE = "form_where";
    public static final int FORM_SPLASH_VALUE = 1;
    /**
     * Stays -1 when the launching intent carries no FORM_WHERE extra, which leads to the plain
     * finish path.
     */
    private int startFrom = -1;
    /**
     * Set once the start button's handler has run, so onStop does not fire it a second time.
     */
    private boolean isUserOpt = false;
    private View startBtn;

    private int curIndex = 0;
    private ViewGroup directorLayout;

    private static final int[] INTRO_DES_ID = new int[]{R.string.intro_des_1, R.string.intro_des_2, R.string.intro_des_3};
    private static final int[] INTRO_DES_SMALL_ID = new int[]{R.string.intro_des_1_small, R.string.intro_des_2_small, R.string.intro_des_3_small};

    private TextView tvIntroDes;
    private TextView tvIntroDesSmall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundleDatas = getIntent().getExtras();
        if (bundleDatas != null) {
            startFrom = bundleDatas.getInt(FORM_WHERE, -1);
            VLog.v(TAG, "from:" + startFrom);
        }
        super.onCreate(savedInstanceState);


        setContentView(R.layout.intro_activity_layout);

        directorLayout = findViewById(R.id.director_layout);

        tvIntroDes = findViewById(R.id.tv_intro_des);
        tvIntroDesSmall = findViewById(R.id.tv_intro_des_small);


        // 初始化数据
        initData();

        viewPager = findViewById(R.id.welcome_pager);
        viewPager.setAdapter(new pagerAdapter(getSupportFragmentManager()));
        // The listener reads startBtn, which is assigned just below; it must be set before the
        // first page change arrives.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curIndex = position;

                updateIndicator(position);

                updateIntroDes(position);

                // With INTRO_NUM 3 the button shows only at position 2; on 0 and 1 it is hidden
                // but keeps its space.
                boolean isEnd = position == (INTRO_NUM - 1);
                startBtn.setVisibility(isEnd ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        startBtn = findViewById(R.id.start_button);
        startBtn.setOnClickListener(view -> {
            isUserOpt = true;
            if (startFrom == FORM_SPLASH_VALUE) {
                // Forces the window out of fullscreen before handing over to MainActivity.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                Intent intent = new Intent(NewUserIntroActivity.this, MainActivity.class);
                // CLEAR_TOP with NEW_TASK starts MainActivity in a new task and removes activities
                // above an existing instance; this activity then finishes itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {

                finish();
            }
        });
    }

    class pagerAdapter extends FragmentPagerAdapter {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }

        @Override
        public synchronized Fragment getItem(int i) {
            // Reuses a cached page; otherwise builds one from imgs.get(i), which must exist.
            if (i < pages.size() && pages.get(i) != null) {

                return pages.get(i);
            } else {
                WelcomeFragment fragment = new WelcomeFragment();
                fragment.setImg(imgs.get(i));

                // add(i, ...) inserts and shifts later entries, and throws if i exceeds the list's
                // current size, so pages must be requested in order from 0.
                pages.add(i, fragment);
                return fragment;
            }
        }


        @Override
        public int getCount() {
            return imgs.size();
        }
    }

    /**
     * Static so the system can recreate it; the image id travels in its arguments.
     */
    public static class WelcomeFragment extends Fragment {
        View adjustWeight;
        ImageView image;
        int imgId;
        View view = null;
        Bitmap bitmap = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            view = inflater.inflate(R.layout.intro_fragment_layout, null);
            adjustWeight = view.findViewById(R.id.adjust_weight);

            image = view.findViewById(R.id.welcome_img);
            // setImg must be called before the view is created. The id is read from the
            // arguments, which the system keeps when it recreates the fragment.
            imgId = getArguments() == null ? imgId : getArguments().getInt("imgId");
            image.setBackgroundResource(imgId);

            return view;
        }


        public void setImg(int img) {
            this.imgId = img;
            Bundle args = new Bundle();
            args.putInt("imgId", img);
            setArguments(args);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A gesture is the x difference between ACTION_DOWN and ACTION_UP. Down at 300 and up at
        // 100 gives -200, a leftward swipe to the next page.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();// 获得x轴坐标
                break;
            case MotionEvent.ACTION_UP:
                float distance = event.getX() - lastX;
                // Zero distance, a tap without movement, takes the else branch and steps back one
                // page.
                if (distance < 0) {//left

                    if (curIndex == INTRO_NUM - 1) {
                        // At either end the step is refused and false is returned, leaving
                        // curIndex unchanged.
                        return false;
                    }

                    ++curIndex;

                    // setCurrentItem leads to onPageSelected, which stores the same index into
                    // curIndex again and updates the dots and texts.
                    viewPager.setCurrentItem(curIndex);
                } else {//right
                    if (curIndex == 0) {
                        return false;
                    }
                    --curIndex;
                    viewPager.setCurrentItem(curIndex);
                }
                break;
        }
        return true;
    }

    /**
     * 更新指示器
     */
    private void updateIndicator(int newPosition) {
        // Every child of directorLayout must be an ImageView or the cast throws. The child at
        // newPosition gets the selected dot and all others the unselected one.
        for (int i = 0; i < directorLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) directorLayout.getChildAt(i);
            if (i == newPosition) {
                imageView.setImageResource(R.drawable.intro_selected_circle);
            } else {
                imageView.setImageResource(R.drawable.intro_unselected_circle);
            }
        }
    }

    private void updateIntroDes(int position) {
        // position must lie in 0..2, the length of both description arrays.
        tvIntroDes.setText(getString(INTRO_DES_ID[position]));
        tvIntroDesSmall.setText(getString(INTRO_DES_SMALL_ID[position]));
    }


    private void initData() {
        imgs = new ArrayList<Integer>(INTRO_NUM);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen without pressing start, for example through home, still runs the
        // start handler, so the user is routed onward or the activity finishes.
        if (!isUserOpt) {
            startBtn.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
