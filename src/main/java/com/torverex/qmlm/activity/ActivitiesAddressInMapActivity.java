/*
 * Reads the five string extras once in onCreate and shows them. It keeps the coordinates and
 * marker name in fields for onNavigate, which builds a geo: URI and lets an installed map app
 * handle it. If no app can handle the URI, a toast appears instead of a crash.
 */
package com.torverex.qmlm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动地址: the activity's name, place, address and coordinates (String extras latitude,
 * longitude, activitiesName, address, markerName); "导航" hands the point to a map app.
 */
public class ActivitiesAddressInMapActivity extends BaseActivity {

	/**
	 * These stay strings exactly as passed, and both the location line and the geo URI are built
	 * from them by plain concatenation.
	 */
	private String latitude, longitude, markerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_in_map);
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		markerName = getIntent().getStringExtra("markerName");
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("activitiesName"));
		((TextView) findViewById(R.id.tv_marker)).setText(markerName);
		((TextView) findViewById(R.id.tv_address)).setText(getIntent().getStringExtra("address"));
		((TextView) findViewById(R.id.tv_location)).setText("纬度 " + latitude + "，经度 " + longitude);
	}

	public void onNavigate(View v) {
		try {
			// The URI has the form geo:lat,lng?q=lat,lng(label), so latitude "31.2" and longitude
			// "121.5" give geo:31.2,121.5?q=31.2,121.5(label). Uri.encode percent-encodes the
			// marker name, so spaces or brackets in it cannot break the query.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude
					+ "?q=" + latitude + "," + longitude + "(" + Uri.encode(markerName) + ")")));
		} catch (ActivityNotFoundException e) {
			ToastMgr.showShort(this, "没有可用的地图应用");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("活动地址");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动地址");
		MobclickAgent.onPause(this);
	}
}
