/*
 * Publishes a feed with three uploaded pictures of distinct widths (60, 80 and 30 pixels) and
 * opens its detail. A tap on the second picture opens the viewer, which pages to the third, saves
 * it and opens the original-size viewer. The distinct widths let the saved file show which picture
 * was saved. NATIVE graphics mode decodes real bitmaps, so the pictures keep their true sizes.
 */
package com.torverex.qmlm.media;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.*;
import com.torverex.qmlm.widget.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A feed's pictures in the viewer: at the tapped one, paged, the original, saved to the device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureViewerTest extends MediaSteps {

    /**
     * Sends a down and an up 50 ms apart at (5,5), making a short tap. It then runs the main
     * looper 500 ms ahead, so that any work the tap posts with a delay has run before the caller
     * checks.
     */
    static void tapOn(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void picturesOpenAtTheTappedOnePageToTheOriginalAndOneIsSaved() throws Exception {
        signedIn("13900000071", "摄影师");
        String a = upload(jpeg(60, 40), "cdn.imagebucket.example", ".jpg");
        String b = upload(jpeg(80, 50), "cdn.imagebucket.example", ".jpg");
        String c = upload(jpeg(30, 90), "cdn.imagebucket.example", ".jpg");
        // linkUrl lists the three picture URLs in order, separated by commas; original_drawing is
        // 1, and under that the viewer offers the original.
        String id = feed("feedContent", "看台", "linkUrl", a + "," + b + "," + c, "original_drawing", "1");
        DynamicActivity d = open(DynamicActivity.class, new Intent().putExtra("id", id).putExtra("code", "1"));
        GridView grid = (GridView) head((ListView) d.findViewById(R.id.lv_dynamic)).findViewById(R.id.gr_feed);
        // Tapping grid cell 1 should open the viewer at index 1, the second of 3 pictures.
        grid.getAdapter().getView(1, null, grid).performClick();
        PhotoActivity photo = follow(d, PhotoActivity.class);
        ViewPager vp = (ViewPager) photo.findViewById(R.id.id_viewpager);
        assertEquals(1, vp.getCurrentItem());
        assertEquals(3, vp.getAdapter().getCount());
        // Waits for the first page's picture, which loads off the main thread.
        until(() -> ((PhotoView) vp.getChildAt(0)).getDrawable() != null);
        vp.setCurrentItem(2); // a swipe to the next one
        assertEquals(View.VISIBLE, photo.findViewById(R.id.tv_original).getVisibility());

        click(photo, R.id.img_down);
        // After the prefix, the toast carries the saved file's path.
        until(() -> lastToast().startsWith("图片已保存"));
        // the third picture, as the viewer shows it
        assertEquals(30, ImageIO.read(new File(lastToast().substring("图片已保存".length()))).getWidth());
        // The download button is enabled again once the save is done.
        assertTrue(photo.findViewById(R.id.img_down).isEnabled());

        click(photo, R.id.tv_original);
        OriginPhotoActivity origin = follow(photo, OriginPhotoActivity.class);
        // The original viewer receives all three URLs in feed order and opens at the same page, 2.
        assertEquals(Arrays.asList(a, b, c), origin.getIntent().getStringArrayListExtra("pics"));
        ViewPager ovp = (ViewPager) origin.findViewById(R.id.id_viewpager);
        assertEquals(2, ovp.getCurrentItem());
        // a tap on the picture closes the original and the viewer under it
        tapOn(ovp.getChildAt(0));
        assertTrue(origin.isFinishing());
        assertTrue(photo.isFinishing());
    }
}
