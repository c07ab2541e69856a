/*
 * Creates a click listener that opens the photo viewer on a single picture, passed as a one-item
 * "pics" list with position 0.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torverex.qmlm.activity.PhotoActivity;

import java.util.ArrayList;

public class LookBigPicture {

	public static View.OnClickListener toLook(final Context context,
			final String pic) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null or empty picture the click does nothing.
				if (!TextUtils.isEmpty(pic)) {
					Intent intent = new Intent(context, PhotoActivity.class);
					ArrayList<String> pics = new ArrayList<String>();
					pics.add(pic);
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("pics", pics);
					context.startActivity(intent);
				}
			}
		};
	}

}
