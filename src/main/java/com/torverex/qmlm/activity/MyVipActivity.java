/*
 * Loads the member list through DuesImpl.getMyMemberList on every resume and replaces the contents
 * of the list the adapter was built on, so coming back from VipActivity shows fresh data. A row
 * click stores the union id in the static MyApplication.ALLIANCE_ID, then starts VipActivity with
 * the row as the "myMember" extra.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.MyVipListAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.MyMember;
import com.torverex.qmlm.model.MyMemberListResponse;
import com.torverex.qmlm.modelimf.DuesImpl;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的VIP: the unions whose membership the user holds or can buy. A row opens VipActivity for
 * that union (its id goes to MyApplication.ALLIANCE_ID, which VipActivity reads).
 */
public class MyVipActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object, so the list is cleared and refilled in place;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	private List<MyMember> data = new ArrayList<MyMember>();
	private MyVipListAdapter adapter;
	private View txt_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_vip);
		txt_empty = findViewById(R.id.txt_empty);
		ListView lv = (ListView) findViewById(R.id.lv_my_vip);
		adapter = new MyVipListAdapter(this, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyMember myMember = data.get(position);
				// This is set before startActivity so the value is in place when VipActivity reads
				// it.
				MyApplication.ALLIANCE_ID = myMember.getAlliance_id();
				Intent intent = new Intent(MyVipActivity.this, VipActivity.class);
				intent.putExtra("myMember", myMember);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的VIP");
		MobclickAgent.onResume(this);
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的VIP");
		MobclickAgent.onPause(this);
	}

	private void getData() {
		new DuesImpl().getMyMemberList(BaseParams.instance.getParams(), new OnLoadDataFinished<MyMemberListResponse>() {
			@Override
			public void onSucces(MyMemberListResponse response) {
				data.clear();
				// A null data block or a null result leaves the list empty, which shows the
				// empty-view text.
				if (response.getData() != null && response.getData().getResult() != null) {
					data.addAll(response.getData().getResult());
				}
				adapter.notifyDataSetChanged();
				txt_empty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(String e) {
				// On failure, the previous rows and the empty-view state stay as they were.
				ToastMgr.showShort(MyVipActivity.this, "加载失败");
			}
		});
	}
}
