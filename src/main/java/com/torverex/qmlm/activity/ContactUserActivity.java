package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.AskContactAdapter;
import com.torverex.qmlm.adapter.ContactUserAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ContactUser;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.UserListResponse;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.PhoneUtil;
import com.torverex.qmlm.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactUserActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_user);
        phoneUtil = new PhoneUtil(this);
        initView();
        submitPhone();
        initAskAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("手机联系人");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("手机联系人");
        MobclickAgent.onPause(this);
    }

    PhoneUtil phoneUtil;

    private final String TAG = "ContactUserActivity";

    private List<ContactUser> contactUsers = null;
    private MyListView mlv;
    private ContactUserAdapter adapter;

    private MyListView recomentLv;
    private AskContactAdapter askAdater;
    private TextView txt_recomment_friend;
    private ScrollView sc;

    private void initView() {
        mlv = (MyListView) findViewById(R.id.lv_contact_user);
        txt_recomment_friend = (TextView) findViewById(R.id.txt_recomment_friend);
        recomentLv = (MyListView) findViewById(R.id.lv_recomment_contact_user);
        sc = (ScrollView) findViewById(R.id.sc_contact);
        sc.smoothScrollTo(0, 0);
        adapter = new ContactUserAdapter(this, mList);
        askAdater = new AskContactAdapter(this, alist);

        mlv.setAdapter(adapter);
        recomentLv.setAdapter(askAdater);

    }

    private List<User> mList = new ArrayList<User>();
    private List<ContactUser> alist = new ArrayList<ContactUser>();

    /**
     * 提交用户手机号
     */
    private void submitPhone() {
        contactUsers = phoneUtil.getPerson();
        //若里面没有数据就隐藏掉 “通讯录朋友”
        if(contactUsers != null && contactUsers.size() != 0) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < contactUsers.size(); i++) {
                list.addAll(contactUsers.get(i).getPhones());
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i)).append(",");
            }
            String _args = sb.substring(0, sb.length() - 1);

            HashMap<String, String> map = BaseParams.instance.getParams();
            map.put("phoneList", _args);
            LogMgr.d(TAG, "map: " + map.toString());
            UserImpl impl = new UserImpl();
            impl.getPhoneUser(map, new OnLoadDataFinished<UserListResponse>() {
                @Override
                public void onSucces(UserListResponse t) {
                    mList.clear();
                    if (t.getData().getResult() != null) {
                        mList.addAll(t.getData().getResult());
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String e) {
                    if (!TextUtils.isEmpty(e)) {
                        if (e.equals("5")) {
                            GetAuthToken.getAuth(ContactUserActivity.this);
                        }
                    }
                }
            });
        }else{
            txt_recomment_friend.setVisibility(View.GONE);
        }
    }

    private void initAskAdapter(){
        if(contactUsers == null || contactUsers.size() == 0){
            txt_recomment_friend.setVisibility(View.GONE);
        }else {
            alist.clear();
            alist.addAll(phoneUtil.getPerson());
            askAdater.notifyDataSetChanged();
        }
    }

}
