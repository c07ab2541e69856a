/*
 * Reviews one join request. onCreate takes the request directly from the "data" bundle or, for a
 * push, loads the message by id and pulls the same five values out of it. Both paths end in fill,
 * which sets applyId and msgId. Agree and refuse both go through check, which sends the decision
 * with the message id, then posts an OnrefreshEvent so listeners can reload, and closes the
 * screen.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.MsgEntity;
import com.torverex.qmlm.modelimf.MsgRecvListImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.MsgResponse;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 处理入会申请: shows who applies to which union with what message, and approves (status "0")
 * or rejects ("1") it. From a system message the values come in Bundle "data" {id = apply id,
 * orgName, content, nickName, msgId}; from a push, Bundle "_JPUSH" {id = message id}, and the
 * message is loaded first.
 */
public class MsgOnResultActivity extends BaseActivity {

	private TextView tv_nick_name, tv_org_name, tv_content;
	/**
	 * Both stay null until fill runs, and check does nothing while applyId is empty, so taps made
	 * before the push message has loaded are ignored.
	 */
	private String applyId, msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_on_result);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_org_name = (TextView) findViewById(R.id.tv_org_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		Bundle data = getIntent().getBundleExtra("data");
		if (data != null) {
			fill(data.getString("id"), data.getString("msgId"), data.getString("nickName"),
					data.getString("orgName"), data.getString("content"));
		} else if (getIntent().hasExtra("_JPUSH")) {
			getMsg(getIntent().getBundleExtra("_JPUSH").getString("id"));
		}
	}

	private void fill(String applyId, String msgId, String nickName, String orgName, String content) {
		this.applyId = applyId;
		this.msgId = msgId;
		// fill can run late, from the async load callback, so it sets the ids as well as the
		// texts. An empty or null content shows the no-message placeholder.
		tv_nick_name.setText(nickName + " 申请加入");
		tv_org_name.setText(orgName);
		tv_content.setText(TextUtils.isEmpty(content) ? "（无附言）" : content);
	}

	private void getMsg(String messageId) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("message_id", messageId);
		showWaitDialog();
		new MsgRecvListImpl().getMsgOne(map, new OnLoadDataFinished<MsgResponse>() {
			@Override
			public void onSucces(MsgResponse response) {
				hideWaitDialog();
				MsgEntity msg = response.getData();
				// In a loaded message, the apply id and the applicant's note sit in
				// system.descrip_arr, the union name in system.name, and the sender's nickname in
				// from_nick_name.
				fill(msg.getSystem().getDescrip_arr().getId(), msg.getMessage_id(), msg.getFrom_nick_name(),
						msg.getSystem().getName(), msg.getSystem().getDescrip_arr().getApply_extra());
			}

			@Override
			public void onError(String e) {
				hideWaitDialog();
				ToastMgr.showShort(MsgOnResultActivity.this, "消息加载失败");
			}
		});
	}

	public void onAgree(View v) {
		check("0");
	}

	public void onRefuse(View v) {
		check("1");
	}

	private void check(final String status) {
		if (TextUtils.isEmpty(applyId)) {
			return;
		}
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("apply_id", applyId);
		map.put("status", status);
		map.put("message_id", msgId);
		showWaitDialog();
		new UnionImpl().checkForMsg(map, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String t) {
				hideWaitDialog();
				OnrefreshEvent event = new OnrefreshEvent();
				event.success = "true";
				// isAdd tells listeners whether a member was added: approval status "0" gives "1",
				// and rejection "1" gives "0".
				event.isAdd = "0".equals(status) ? "1" : "0";
				EventBus.getDefault().post(event);
				finish();
			}

			@Override
			public void onError(String e) {
				hideWaitDialog();
				// The server's error text is shown when there is one, and the screen stays open so
				// the user can try again.
				ToastMgr.showShort(MsgOnResultActivity.this, TextUtils.isEmpty(e) ? "操作失败" : e);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("处理入会申请");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("处理入会申请");
		MobclickAgent.onPause(this);
	}
}
