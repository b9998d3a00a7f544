/*
 * Builds a horizontal row of equally wide tabs from a ViewPager's adapter, each tab an icon above
 * a single-line title, and keeps the selected tab's icon and colour in step with the pager.
 * setViewPager needs the adapter to be set already: it reads the current page, builds the tabs and
 * registers an inner listener. That listener records each newly selected page, restyles every tab
 * and then passes each event on to the optional delegate. Taps go the other way, through
 * setCurrentItem on the pager. Icons are shown only when the adapter implements IconTabProvider.
 */
package com.dalterex.app.ui.widget.buttomTab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;

/**
 * Tab strip bound to a ViewPager: one equally wide tab per page, showing the page icon above the
 * page title. The tab of the current page shows its selected icon and the theme colour; tapping a
 * tab shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Implemented by the pager adapter to give each tab its icons.
     */
    public interface IconTabProvider {
        Drawable getPageIconRes(int position);

        Drawable getPageSelectedIconRes(int position);
    }

    /**
     * Icon edge in dp, converted to pixels each time the tabs are built.
     */
    private static final int ICON_SIZE_DP = 24;
    /**
     * Title size in sp, so it follows the system font scale.
     */
    private static final int TITLE_SIZE_SP = 11;

    private ViewPager pager;
    /**
     * Optional; while null, page events stop at the strip.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final PageListener pageListener = new PageListener();
    /**
     * Index of the tab styled as selected; updateTabStyles compares it with each child index.
     */
    private int selectedPosition = 0;
    private final int selectedColor;
    private final int normalColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        selectedColor = ContextCompat.getColor(context, R.color.color_theme);
        normalColor = ContextCompat.getColor(context, R.color.comm_text_color_gray);
    }

    /**
     * Builds one tab per page of the pager's adapter (which must be set first) and follows the
     * pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from a previously bound pager so its page changes no longer restyle this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        // Read before buildTabs, because buildTabs ends by styling the tab at this position as
        // selected.
        selectedPosition = pager.getCurrentItem();
        buildTabs();
    }

    /**
     * The listener gets the bound pager's page events, after the strip has updated itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void buildTabs() {
        // Rebinding replaces the old tabs instead of appending to them.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        int iconSize = DisplayUtils.dip2px(getContext(), ICON_SIZE_DP);
        for (int i = 0; i < count; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tab.addView(icon, new LayoutParams(iconSize, iconSize));

            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
            CharSequence pageTitle = adapter.getPageTitle(i);
            // A null title shows as empty text, so the tab still gets its title view at child
            // index 1.
            title.setText(pageTitle == null ? "" : pageTitle);
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Each click listener captures its own copy of the loop index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly: 4 tabs on a 400-pixel strip are
            // 100 pixels wide each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        PagerAdapter adapter = pager.getAdapter();
        // Looked up on every restyle, so the icons come from whatever adapter the pager holds at
        // that moment.
        IconTabProvider iconProvider = adapter instanceof IconTabProvider ? (IconTabProvider) adapter : null;
        for (int i = 0; i < getChildCount(); i++) {
            // Relies on the layout built in buildTabs: every child is a tab with the icon at index
            // 0 and the title at index 1.
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setSelected(selected);
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            if (iconProvider != null) {
                icon.setImageDrawable(selected ? iconProvider.getPageSelectedIconRes(i) : iconProvider.getPageIconRes(i));
                icon.setVisibility(VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the icon takes no space and the title alone is
                // centred in the tab.
                icon.setVisibility(GONE);
            }
            title.setTextColor(selected ? selectedColor : normalColor);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The strip restyles before the delegate hears the event, so the delegate already sees
            // the new selection.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
