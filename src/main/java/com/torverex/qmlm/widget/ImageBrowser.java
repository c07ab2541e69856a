/*
 * Wraps a ViewPager with a row of PointView dots that tracks the current page. setPagerAdapter
 * builds one dot per image string, installs the adapter and registers this as the page listener.
 * onPageSelected then maps the page position onto the image count, highlights the matching dot and
 * forwards that index to the Scroll callback. setOnScrollListener must be called before
 * setPagerAdapter gets a non-empty adapter, because both paths call mScroll.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;

import java.util.List;

public class ImageBrowser extends RelativeLayout implements ViewPager.OnPageChangeListener {
    protected MyBannerViewPager pager;
    protected LinearLayout viewGroup;
    private PointView[] points;
    private Scroll mScroll;
    /**
     * Raw pager position last set or selected; it is not reduced modulo the image count.
     */
    private int index;
    private List<String> imgs;

    public ImageBrowser(Context context) {
        super(context);
        init();
    }

    public ImageBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public void init() {
        inflate(getContext(), R.layout.view_image_browser, this);
        pager = (MyBannerViewPager) findViewById(R.id.pager);
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
    }

    public void setPagerIndex(int pagerIndex) {
        index = pagerIndex;
        pager.setCurrentItem(index);
    }

    public int getPagerIndex() {
        return index;
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter, List<String> imgs) {
        this.imgs = imgs;
        // With exactly one image the dot row is hidden but still takes up its space (INVISIBLE,
        // not GONE).
        if (null != imgs && imgs.size() == 1)
            viewGroup.setVisibility(View.INVISIBLE);
        else
            viewGroup.setVisibility(View.VISIBLE);

        // Dots are counted from imgs, not from the adapter, so imgs must be non-null here. The
        // adapter may report more pages than there are images.
        if (null != pagerAdapter && pagerAdapter.getCount() > 0) {
            viewGroup.removeAllViews();
            points = new PointView[imgs.size()];
            for (int i = 0; i < imgs.size(); i++) {
                PointView point = new PointView(getContext());
                points[i] = point;
                if (i == index) {
                    points[i].setSelected(true);
                } else {
                    points[i].setSelected(false);
                }
                viewGroup.addView(points[i]);
            }

            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(this);
            // Reports page 0 once the adapter is installed. A following setCurrentItem for an
            // index above 0 reports again through onPageSelected.
            mScroll.onScroll(0);
            if (index > 0)
                pager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        for (int i = 0; i < imgs.size(); i++) {
            // The modulo keeps looping adapters in range: with 3 images, position 7 selects dot 7
            // % 3 = 1 and reports 1.
            if (i == position % imgs.size()) {
                points[i].setSelected(true);
            } else {
                points[i].setSelected(false);
            }
        }

        mScroll.onScroll(position % imgs.size());
    }

    @Override
    public void setGravity(int gravity) {
        viewGroup.setGravity(gravity);
    }

    public ViewPager getViewPager() {
        return this.pager;
    }

    public void setOnScrollListener(Scroll mscroll) {
        mScroll = mscroll;
    }

    public interface Scroll {
        void onScroll(int position);
    }
}
