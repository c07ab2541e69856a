/*
 * Builds Universal Image Loader display options. All of them cache in memory and on disk and
 * decode as RGB_565, which uses 2 bytes per pixel instead of 4. getOption maps a small code to one
 * drawable used while loading, for an empty URI and on failure alike.
 */
package com.torverex.qmlm.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torverex.qmlm.R;

public class ImageOptionsUtil {

	public static DisplayImageOptions getOption(int option) {

		// Codes 0, 2 and 3 give img_default_user, 1 img_union_logo, 4 default_banner, 5 stu_add, 6
		// img_user_add, and any other code img_error.
		if (option == 0) {
			return initLoadImage(R.drawable.img_default_user,
					R.drawable.img_default_user,
					R.drawable.img_default_user, 0);
		} else if (option == 1) {
			return initLoadImage(R.drawable.img_union_logo,
					R.drawable.img_union_logo,
					R.drawable.img_union_logo, 0);
		} else if (option == 2) {
			return initLoadImage(R.drawable.img_default_user,
					R.drawable.img_default_user,
					R.drawable.img_default_user, 0);
		} else if (option == 3) {
			return initLoadImage(R.drawable.img_default_user,
					R.drawable.img_default_user, R.drawable.img_default_user, 0);

		} else if (option == 4) {
			return initLoadImage(R.drawable.default_banner,
					R.drawable.default_banner, R.drawable.default_banner, 0);
		} else if (option == 5) {
			return initLoadImage(R.drawable.stu_add,
					R.drawable.stu_add, R.drawable.stu_add, 0);
		}else if (option==6){
				return initLoadImage(R.drawable.img_user_add,
						R.drawable.img_user_add, R.drawable.img_user_add, 0);
		}else {
			return initLoadImage(R.drawable.img_error, R.drawable.img_error,
					R.drawable.img_error, 0);
		}
	}

	public static DisplayImageOptions initLoadImage(int stuId, int printId,
                                                    int failId, int longnum) {
		// imageScaleType is set twice; the builder keeps the later IN_SAMPLE_INT, which decodes at
		// a power-of-two reduced size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(stuId)
				.showImageForEmptyUri(printId).showImageOnFail(failId)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		return options;
	}

	public static DisplayImageOptions getRoundImageOption(int stuId,
                                                          int printId, int failId, int longnum) {
		// displayer is set twice and the builder keeps the last one, so images are drawn by the
		// RoundedBitmapDisplayer with an 8-pixel corner radius.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(stuId).showImageForEmptyUri(printId)
				.showImageOnFail(failId).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(longnum))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(8)).build();
		return options;
	}
}
