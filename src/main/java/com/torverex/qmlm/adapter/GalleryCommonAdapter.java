/*
 * Feeds a ViewPager with full-size ImageViews built on demand from a list of image paths, each
 * loaded through Universal Image Loader with the options from ImageOptionsUtil.getOption(4). With
 * two or more paths the pager is told there are Integer.MAX_VALUE pages, and every pager position
 * is reduced modulo the list size, so the pages appear to cycle. A single path gives exactly one
 * page, and a null or empty list gives none. An optional click listener is attached to each page
 * view as it is created.
 */
package com.torverex.qmlm.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.ImageOptionsUtil;

import java.util.List;

public class GalleryCommonAdapter extends PagerAdapter {
    /**
     * 展示图片实体集合
     */
    protected List<String> imagePaths;
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(4);
    private View.OnClickListener onClickListener;

    public GalleryCommonAdapter(List<String> imagePaths) {
        super();
        this.imagePaths = imagePaths;
    }

    /**
     * Only pages created after this call get the listener, so it should be set before the adapter
     * is attached to a pager.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // a single image is shown once, several loop endlessly
        return imagePaths == null || imagePaths.isEmpty() ? 0 : imagePaths.size() == 1 ? imagePaths.size() : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Maps the huge pager position back into the list, e.g. with 3 paths position 7 shows
        // index 1; getCount returns 0 for an empty list, so the modulo never divides by zero.
        position %= imagePaths.size();
        ImageView photoView = new ImageView(container.getContext());
        photoView.setId(R.id.vp_banner);
        // The tag holds the list index rather than the pager position, so a listener reading it
        // gets a value from 0 to size-1.
        photoView.setTag(position);
        photoView.setAdjustViewBounds(true);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (onClickListener != null)
            photoView.setOnClickListener(onClickListener);

        ImageLoader.getInstance().displayImage(imagePaths.get(position), photoView, option1);

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, which makes this an identity check.
        return view == object;
    }

}
