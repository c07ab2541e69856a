/*
 * Shows one of four message fragments in R.id.fl_msg. onTab maps the tapped view's id to its index
 * in TAB_IDS. showTab then highlights that tab, swaps in its fragment and asks the server to mark
 * that tab's message_index as read. TAB_IDS, MSG_INDEX and fragments are parallel arrays and must
 * stay in the same order.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.fragment.MsgActivityFragment;
import com.torverex.qmlm.fragment.MsgCommentFragment;
import com.torverex.qmlm.fragment.MsgLikeFragment;
import com.torverex.qmlm.fragment.MsgSystemFragment;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.MsgRecvListImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 消息: four tabs, comments (0), likes (1), activities (2) and system (3), each a fragment that
 * loads its own list. The int extra "data" picks the first tab. Opening a tab marks that kind
 * of message read.
 */
public class MsgTypeActivity extends BaseActivity {

	private static final int[] TAB_IDS = {R.id.tv_tab_0, R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3};
	/** message_index of each tab, as its fragment sends it to RecvList. */
	private static final String[] MSG_INDEX = {"5", "6", "2", "7"};
	/**
	 * One instance per tab is created with the activity and reused, so switching back to a tab
	 * shows the same fragment object again.
	 */
	private Fragment[] fragments = {new MsgCommentFragment(), new MsgLikeFragment(),
			new MsgActivityFragment(), new MsgSystemFragment()};
	private MsgRecvListImpl impl = new MsgRecvListImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_type);
		int tab = getIntent().getIntExtra("data", 0);
		// An out-of-range extra falls back to the comments tab.
		showTab(tab < 0 || tab > 3 ? 0 : tab);
	}

	public void onTab(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.main_color : R.color.gray2));
		}
		// commitAllowingStateLoss lets the switch go through even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_msg, fragments[index])
				.commitAllowingStateLoss();
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("message_index", MSG_INDEX[index]);
		// Both callbacks are empty: marking messages read is fire-and-forget, and a failure is not
		// shown.
		impl.batchUpdataMSg(map, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String s) {
			}

			@Override
			public void onError(String e) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("消息");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息");
		MobclickAgent.onPause(this);
	}
}
