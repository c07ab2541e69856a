/*
 * Offers ways to find friends: a search field and a contacts entry, both of which need login, plus
 * share buttons for WeChat, QQ and Sina Weibo. mHandler is handed to the bind-phone dialog and
 * also receives onCreate's delayed message 3. About 1.5 s after creation, that message shows the
 * dialog if no phone is stored and the user has not opted out. Messages 0 and 2 either open the
 * bind-phone screen or record the opt-out in shared preferences.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.CustomShareBoard;
import com.torverex.qmlm.widget.DialogBindPhone;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

public class AddFriendActivity extends BaseActivity {
	private EditText et_search;
	private DialogBindPhone bindDialog;// 绑定手机号对话框

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 0 opens the phone-binding screen.
			case 0:
				Log.e("AddFriend", "确定");
				Intent intent = new Intent(AddFriendActivity.this,
						BindPhoneActivity.class);
				startActivity(intent);
				break;
			case 2:
				Log.e("AddFriend", "不再提醒");
				// Storing true makes the case-3 check skip the dialog on later visits.
				MyApplication.getInstance().sharedPreferencesFactory
						.setNShowBindDialog(true);
				break;
			case 3:
				// The dialog is shown only when no phone is stored and getNShowBindDialog()
				// returns false ("不再提醒" sets it true).
				Log.e("AddFriend", "延迟检测是否绑定手机");
				// 延迟检测是否绑定手机
				if (TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory
						.getPhone())
						&& !MyApplication.getInstance().sharedPreferencesFactory
								.getNShowBindDialog()) {
					showDialog();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initView();
		Message.obtain();
		// The check itself runs in case 3 of mHandler, 1500 ms after creation.
		mHandler.sendEmptyMessageDelayed(3, 1500);// 延迟显示绑定手机号dialog
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加好友");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加好友");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		// A tap opens the separate search screen when the user is logged in; otherwise it starts
		// login through GetAuthToken.
		et_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().isLogin()) {
					Intent intent = new Intent(AddFriendActivity.this,
							SearchAllFriendActivity.class);
					startActivity(intent);
				} else {
					GetAuthToken.getAuth(AddFriendActivity.this);
				}
			}
		});

		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is handled. Returning false leaves the event to the
				// field's default handling, and hiding the keyboard relies on the window having a
				// focused view.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 先隐藏键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(AddFriendActivity.this
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					ToastMgr.showShort(AddFriendActivity.this, "开始搜索");
				}
				return false;
			}

		});
	}

	/**
	 * Applies the same login gate as the search field before opening contacts.
	 */
	public void toContactUser(View v) {
		if (!MyApplication.getInstance().isLogin()) {
			GetAuthToken.getAuth(this);
		} else {
			Intent intent = new Intent(this, ContactUserActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The dialog is built and added to the top of the window once; later calls reuse and re-show
	 * the same instance.
	 */
	private void showDialog() {
		if (bindDialog == null) {
			bindDialog = new DialogBindPhone(this, mHandler);
			CommonMethods.addViewInWindowTop(this, bindDialog);
		}
		bindDialog.show();
	}

	/**
	 * Each share button builds a new board and shares straight to one platform; the three methods
	 * differ only in their SHARE_MEDIA value.
	 */
	public void onWxShare(View v) {
		CustomShareBoard shareBoard = new CustomShareBoard(this, "", "content",
				"title", "");
		shareBoard.performShare(SHARE_MEDIA.WEIXIN);
	}

	public void onQQshare(View v) {
		CustomShareBoard shareBoard = new CustomShareBoard(this, "", "content",
				"title", "");
		shareBoard.performShare(SHARE_MEDIA.QQ);
	}

	public void onSinaShare(View v) {
		CustomShareBoard shareBoard = new CustomShareBoard(this, "", "content",
				"title", "");
		shareBoard.performShare(SHARE_MEDIA.SINA);

	}

}
