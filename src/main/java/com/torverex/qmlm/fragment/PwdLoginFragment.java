/*
 * Runs the phone-and-password login screen, and its buttons also start WeChat login, registration,
 * password recovery and a second login screen. A password login is checked locally and sent
 * through LoginModelImpl.login. On success, onResult copies the session fields into
 * sharedPreferencesFactory, sets MyApplication.needRefresh and closes the host activity. WeChat
 * login asks UMShareAPI for the user's platform profile, goregister turns that profile into
 * wxLogin parameters, and on success the same kind of session fields and the user object are
 * stored before checkHasTag picks the next screen. Both paths finish the host activity once the
 * session is saved.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.AmiFansLoginActivity;
import com.torverex.qmlm.activity.FindPwdActivity;
import com.torverex.qmlm.activity.RegisterActivity;
import com.torverex.qmlm.activity.UserFirstTabActivity;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.LoginModelImpl;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.response.WeChatUserResponse;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PwdLoginFragment extends BaseFragment implements View.OnClickListener {
	private final String TAG = "PwdLoginFragment";
	private EditText ed_phone;
	private EditText ed_pwd;
	private ImageButton ib_wxlogin;
	private LoginModelImpl loginModelImpl;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is only inflated here; initView looks up its views from onActivityCreated,
		// when getView() already returns this layout.
		View v = inflater.inflate(R.layout.fragment_pwd_login, null);
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("密码登录");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("密码登录");
	}

	private void initView() {
		ed_phone = (EditText) getView().findViewById(R.id.ed_phone);
		ed_pwd = (EditText) getView().findViewById(R.id.ed_pwd);
		getView().findViewById(R.id.btn_login).setOnClickListener(this);
		getView().findViewById(R.id.txt_findpwd).setOnClickListener(this);
		getView().findViewById(R.id.txt_regesit).setOnClickListener(this);
		getView().findViewById(R.id.ib_wxlogin).setOnClickListener(this);
		getView().findViewById(R.id.ib_amihuilogin).setOnClickListener(this);
	}

	private void getData() {
		// Both fields are trimmed, so surrounding spaces neither count toward the length checks
		// nor reach the server.
		String phone = ed_phone.getText().toString().trim();
		String pwd = ed_pwd.getText().toString().trim();
		// Checks run in order and only the first failure is shown: empty phone, phone not exactly
		// 11 characters, empty password, then a password outside 6 to 18 characters. For example,
		// the 10-character phone "1380013800" stops at the second check, and an 11-character phone
		// with password "abc12" stops at the last.
		if (TextUtils.isEmpty(phone)) {
			ToastMgr.showShort(getActivity(), "手机号不能为空");
		} else if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			ToastMgr.showShort(getActivity(), "请输入11位手机号");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastMgr.showShort(getActivity(), "密码不能为空");
		} else if (pwd.length() > 18 || pwd.length() < 6) {
			ToastMgr.showShort(getActivity(), "密码为6-18位的字符");
		} else {
			// A new LoginModelImpl is built for each attempt from the current BaseParams values.
			loginModelImpl = new LoginModelImpl(BaseParams.instance.getParams());
			loginModelImpl.login(phone, pwd, 1,
					new OnLoadDataFinished<RegisterResponse>() {

						@Override
						public void onSucces(RegisterResponse t) {
							onResult(t);
						}

						@Override
						public void onError(String e) {
							// An empty error text produces no toast, so such a failure ends
							// without any message.
							if (!TextUtils.isEmpty(e)) {
								ToastMgr.showShort(getActivity(), e);
							}
						}
					});
		}
	}

	/**
	 * Receives the result of the WeChat profile request made in onWxLogin; only a completed
	 * request goes on to the server login in goregister.
	 */
	UMAuthListener authListener = new UMAuthListener() {
		/**
		 * @desc 授权开始的回调
		 * @param platform
		 *            平台名称
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			String temp = "";
			for (String key : data.keySet()) {
				temp = temp + key + " : " + data.get(key) + "\n";
			}
			// The profile map is passed on as received; goregister reads its keys.
			goregister(data);
			Log.e("devlog", "微信信息获取成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.e("devlog", "微信信息获取错误：" + t.toString());
			// A failed profile request stops here, with no server login.
			ToastMgr.showShort(getActivity(), "微信登录失败");
		}

		/**
		 * @desc 授权取消的回调
		 * @param platform
		 *            平台名称
		 * @param action
		 *            行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastMgr.showShort(getActivity(), "已取消微信登录");
		}
	};

	/**
	 * Starts the WeChat profile request; the answer comes back through authListener.
	 */
	private void onWxLogin() {
		UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(),
				SHARE_MEDIA.WEIXIN, authListener);
	}

	private void goregister(Map<String, String> arg) {
		// Builds a new map instead of using BaseParams.getParams. It holds the device code, the
		// WeChat ids, nickname, gender and avatar from the profile, and the stored push
		// registration id. Each profile key read here has to be present, since every value is
		// dereferenced with toString.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("machineCode", MyApplication.IMEI);
		map.put("wx_id", arg.get("openid").toString());
		map.put("union_id", arg.get("unionid").toString());
		map.put("nick_name", arg.get("screen_name").toString());
		map.put("gender", arg.get("gender").toString());
		map.put("avatar", arg.get("profile_image_url").toString());
		// city joins province and city with no separator, so province "A" and city "B" become
		// "AB".
		map.put("city",
				arg.get("province").toString() + arg.get("city").toString());
		// 推送id
		map.put("jpush_id",
				MyApplication.getInstance().sharedPreferencesFactory
						.getJushReistID());
		// This request takes its base parameters from getParamsWithOutData, not getParams.
		loginModelImpl = new LoginModelImpl(
				BaseParams.instance.getParamsWithOutData());
		loginModelImpl.wxLogin(map, new OnLoadDataFinished<WeChatUserResponse>() {

			@Override
			public void onSucces(WeChatUserResponse t) {
				User user = t.getData();
				MyApplication.needRefresh = true;// 标识需要刷新
				MyApplication._instance.sharedPreferencesFactory.saveToken(user
						.getToken());
				MyApplication._instance.sharedPreferencesFactory.saveUserId(user
						.getUser_id());
				MyApplication.getInstance().sharedPreferencesFactory
						.setWxId(user.getWx_id());
				MyApplication.getInstance().sharedPreferencesFactory
						.setSinaToken(t.getData().getSina_token());
				MyApplication.getInstance().sharedPreferencesFactory
						.setPhone(user.getPhone());
				// The push registration id is saved from the server's user record, replacing the
				// one stored locally that was just sent in the request.
				MyApplication._instance.sharedPreferencesFactory
						.saveJushReistID(user.getJpush_id());
				MyApplication._instance.sharedPreferencesFactory.saveUser(user);
				// Each of the two flags is true only when the server's string is exactly "1"; any
				// other value stores false.
				MyApplication
						.getInstance()
						.sharedPreferencesFactory
						.setHasAtten(
								user.getHasFollowedUser().equals("1") ? true
										: false);
				MyApplication
						.getInstance()
						.sharedPreferencesFactory
						.setHasUnion(
								user.getHasJoinAlliance().equals("1") ? true
										: false);
				MyApplication.getInstance().sharedPreferencesFactory
						.setUserName(user.getNick_name());
				// The session is fully stored before checkHasTag, because every branch of
				// checkHasTag finishes the host activity.
				checkHasTag(user);
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(getActivity(),
						TextUtils.isEmpty(e) ? "微信登录失败" : e);
			}
		});

	}

	/**
	 * A user with at least one tag just closes the login screen, while a user with none is first
	 * sent to UserFirstTabActivity; either way the host activity finishes.
	 */
	private void checkHasTag(User user) {
		List<TagEntity> list = user.getTag();
		if (list.size() > 0) {
			// 有标签，直接结束
			getActivity().finish();
		} else {
			// 没有标签，跳转到标签选择界面
			Intent intent = new Intent(getActivity(),
					UserFirstTabActivity.class);
			startActivity(intent);
			getActivity().finish();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// One Intent is created for every click, but only the register and find-password branches
		// use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_login:
			getData();
			break;
		// Register opens on top and keeps this screen, while find-password also finishes it, so
		// leaving password recovery does not return here.
		case R.id.txt_regesit:
			intent.setClass(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_findpwd:
			intent.setClass(getActivity(), FindPwdActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.ib_wxlogin:
			onWxLogin();
			break;
		case R.id.ib_amihuilogin:
			startActivity(new Intent(getActivity(), AmiFansLoginActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when resp is null. Otherwise it saves token, user id, WeChat id, Sina token,
	 * phone, nickname and the two "1"-based flags from resp.getData(), then finishes the host
	 * activity. Unlike the WeChat path, it stores no user object and does no tag check.
	 */
	private void onResult(RegisterResponse resp) {
		super.onResult();
		if (resp != null) {
			MyApplication.needRefresh = true;// 标识需要刷新
			MyApplication.getInstance().sharedPreferencesFactory
					.saveToken(resp.getData().getToken());
			MyApplication.getInstance().sharedPreferencesFactory
					.saveUserId(resp.getData().getId());
			MyApplication.getInstance().sharedPreferencesFactory
					.setWxId(resp.getData().getWx_id());
			MyApplication.getInstance().sharedPreferencesFactory
					.setSinaToken(resp.getData().getSina_token());
			MyApplication.getInstance().sharedPreferencesFactory
					.setPhone(resp.getData().getPhone());
			MyApplication.getInstance().sharedPreferencesFactory
					.setUserName(resp.getData().getNick_name());
			MyApplication
					.getInstance()
					.sharedPreferencesFactory
					.setHasAtten(
							resp.getData().getHasFollowedUser().equals("1") ? true
									: false);
			MyApplication
					.getInstance()
					.sharedPreferencesFactory
					.setHasUnion(
							resp.getData().getHasJoinAlliance().equals("1") ? true
									: false);
			getActivity().finish();

		}
	}
}
