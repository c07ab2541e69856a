/*
 * Shows the server's tag groups as four-column grids, one per group, lets the user pick tags and a
 * tag count, and submits the choice. getData fetches the list; the first successful response is
 * kept in resp and builds the grids through initTagData, and later responses are ignored. mHandler
 * is handed to every adapter, and a what 0 message rebuilds the label from TagUtils.userTagList, a
 * static list shared with other code. onSubmit_tag sends the comma-joined names and opens
 * MainActivity on success. Back and all other key presses are swallowed, so submitting is the only
 * way forward.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.UserTagAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.UserTagEntity;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.TagListResponse;
import com.torverex.qmlm.utils.TagUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserFirstTabActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout li_group;
	private NoScrollGridView[] grs;
	private UserTagAdapter[] adapters;
	private TextView txt_tag, tv_select_num;
	private UserImpl userImpl;
	private int size;
	private TagListResponse resp;
	SelectUploadPicPopupWindow popWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_tab);
		// Empties the shared static selection so tags picked on an earlier visit do not show in
		// the label or get submitted from this screen.
		TagUtils.userTagList.clear();
		userImpl = new UserImpl();
		initView();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择标签");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择标签");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		li_group = (LinearLayout) findViewById(R.id.li_group);
		txt_tag = (TextView) findViewById(R.id.txt_tag);
		tv_select_num = (TextView) findViewById(R.id.tv_select_num);
		tv_select_num.setOnClickListener(this);
		// TAG_NUMBER is static and application-wide, so a count chosen earlier is shown here; when
		// it is empty the layout's own text stays.
		if(!TextUtils.isEmpty(MyApplication.TAG_NUMBER)){
			tv_select_num.setText("前"+MyApplication.TAG_NUMBER+"个");
		}
		// This activity is also the popup's click listener; the ll_1 to ll_3 cases in onClick
		// handle its items.
		popWindow = new SelectUploadPicPopupWindow(this, this);
		popWindow.setType(1);
		popWindow.setMessage("前1个","前2个","前3个");
	}

	private void initTagData() {
		if (resp != null) {
			// Each call appends new grids to li_group, so it must run once; onSucces ensures that
			// by returning early once resp is set, and size was set from the same response just
			// before.
			grs = new NoScrollGridView[size];
			for (int i = 0; i < size; i++) {
				NoScrollGridView gr = new NoScrollGridView(this);
				gr.setNumColumns(4);
				gr.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in raw pixels, so this gap does not scale with screen
				// density.
				lp.topMargin = 14;
				gr.setLayoutParams(lp);
				li_group.addView(gr);
				grs[i] = gr;
			}
			adapters = new UserTagAdapter[size];
			for (int i = 0; i < size; i++) {
				// Each element of the response list is cast to UserTagEntity, and the grid at the
				// same index shows that group.
				UserTagEntity entity = (UserTagEntity) resp.getData().get(i);
				adapters[i] = new UserTagAdapter(this, entity, mHandler);
				grs[i].setAdapter(adapters[i]);
			}
		}
	}

	private void getData() {
		UserImpl impl = new UserImpl();
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("flag", "1");
		impl.getAllTag(map, new OnLoadDataFinished<TagListResponse>() {

			@Override
			public void onSucces(TagListResponse t) {
				// Keeps a second success, such as one from a retry started in onSubmit_tag, from
				// building a second set of grids.
				if (resp != null) {
					return;
				}
				// Both size and resp must be set before initTagData, which reads both.
				size = t.getData().size();
				resp = t;
				initTagData();
			}

			@Override
			public void onError(String e) {
				// The message asks the user to tap submit, because onSubmit_tag calls getData
				// again while resp is still null.
				ToastMgr.showShort(UserFirstTabActivity.this, "标签加载失败，点击提交重试");
			}
		});
	}

	public void onSubmit_tag(View v) {
		// With no tag list loaded, submit acts as a retry of the fetch.
		if (resp == null) {
			getData();
			return;
		}
		HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
		if (TagUtils.userTagList.size() > 0) {
			// Names A, B and C become "A,B,C," and the substring drops the last comma to give
			// "A,B,C"; this runs only for a non-empty list, so the string is never empty here.
			String _tagNames = "";
			int size = TagUtils.userTagList.size();
			for (int i = 0; i < size; i++) {
				_tagNames += TagUtils.userTagList.get(i).getName() + ",";
			}
			_tagNames = _tagNames.substring(0, _tagNames.length() - 1);
			map.put("tag", _tagNames);
			// tag_num is sent only if the user picked a count in this or an earlier screen.
			if(!TextUtils.isEmpty(MyApplication.TAG_NUMBER)){
				map.put("tag_num", MyApplication.TAG_NUMBER);
			}
			userImpl.editUserInfo(map, new OnLoadDataFinished<Object>() {

				@Override
				public void onSucces(Object t) {
					Intent intent = new Intent(UserFirstTabActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so MainActivity does not return to it on
					// back.
					finish();
				}

				@Override
				public void onError(String e) {
					// A null or empty error string fails with no message at all.
					if(!TextUtils.isEmpty(e)){
						ToastMgr.showShort(UserFirstTabActivity.this, "提交失败");
					}
				}
			});
		} else
			ToastMgr.showShort(this, "请至少选择一种标签");
	}

	/**
	 * Left empty so back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key event, back included.
		return true;
	}

	@Override
	public void onBack(View v) {

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (TagUtils.userTagList.size() > 0) {
					String tagNames = "";
					for (int i = 0; i < TagUtils.userTagList.size(); i++) {
						TagEntity item = TagUtils.userTagList.get(i);
						// Names A and B give "、A、B", and substring(1) removes the leading
						// separator to show "A、B".
						tagNames += ("、" + item.getName());
					}
					String _tagName = tagNames.substring(1, tagNames.length());
					txt_tag.setText(_tagName);

				} else if (TagUtils.userTagList.size() == 0) {
					txt_tag.setText("");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_num:
			// The popup opens at the bottom centre of rl_rootView.
			popWindow.showAtLocation(findViewById(R.id.rl_rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
			break;
			
		case R.id.ll_1:
			// The count is stored in the shared TAG_NUMBER, which onSubmit_tag sends as tag_num.
			MyApplication.TAG_NUMBER = "1";
			tv_select_num.setText("前1个");
			popWindow.dismiss();
			break;
			
		case R.id.ll_2:
			MyApplication.TAG_NUMBER = "2";
			tv_select_num.setText("前2个");
			popWindow.dismiss();
			break;
			
		case R.id.ll_3:
			MyApplication.TAG_NUMBER = "3";
			tv_select_num.setText("前3个");
			popWindow.dismiss();
			break;
			
		default:
			break;
		}
	}
	
	
}
