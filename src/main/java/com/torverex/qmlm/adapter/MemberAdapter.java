/*
 * Shows users in item_org_member rows and lets the viewer follow or unfollow each one. The
 * constructor fixes the list kind (type) and the source screen (from), which decide whether the
 * follow button shows and which background it gets. A button click sends a follow request through
 * UserImpl; the reply's isFollowed value then updates the member, the button, the static follow
 * count on UserInfoActivity and, for the follow list, the row set. The follow-count updates cast
 * the context to UserInfoActivity, so that must be the hosting activity whenever a follow reply
 * arrives.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.HashMap;
import java.util.List;

/**
 * 机构成员
 */
public class MemberAdapter extends BaseAdapter {
    private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
    private Context context;
    private LayoutInflater inflater;
    private List<User> list;
    /**
     * Read on every bind and in every follow reply; it never changes after construction.
     */
    private int type;// 0 是关注，1是粉丝
    /**
     * Must be non-null, since getView calls equals on it.
     */
    private String from;// 标识从哪个界面过来的

    /**
     * One instance per adapter, shared by all rows' follow clicks.
     */
    private UserImpl userImpl;

    public MemberAdapter(Context context, List<User> list, int type, String from) {
        super();
        this.context = context;
        this.list = list;
        this.type = type;
        this.from = from;
        userImpl = new UserImpl();

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_org_member, null);
            holder.img_head = (RoundPhoto) convertView.findViewById(R.id.img_member_head);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_memeber_name);
            holder.btn_isAtten = (Button) convertView.findViewById(R.id.btn_guanzhu);
            holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Only "1" shows the follow button; any other source hides it. The button still gets its
        // selection state and listener below, even when hidden.
        if (from.equals("1")) {// 是自关注过来的，就要看type，type 0代表关注 1代表粉丝
            holder.btn_isAtten.setVisibility(View.VISIBLE);
            if (type == 0) {
                holder.btn_isAtten.setBackground(context.getResources().getDrawable(
                        R.drawable.btn_atten_selector));
            } else if (type == 1) {
                holder.btn_isAtten.setBackground(context.getResources().getDrawable(
                        R.drawable.btn_fans_selector));
            }
        } else {
            holder.btn_isAtten.setVisibility(View.GONE);
        }

        User en = list.get(position);

        holder.txt_name.setText(en.getNick_name());

        ImageLoader.getInstance().displayImage(en.getAvatar(), holder.img_head, option);

        // 根据字段判断是否已经关注，如果已经关注，则设置按钮为已关注状态，否则设置为未关注状态

        if (en.getHasFollowed().equals("1")) {// 如果已经关注，要选中
            // hasFollowed must be "1" to select the button. Any other value leaves it unselected,
            // and a null throws.
            holder.btn_isAtten.setSelected(true);
        } else {
            holder.btn_isAtten.setSelected(false);
        }

        // Rebuilt each bind so a recycled button targets the user now in this row; the member
        // object itself is looked up inside toAtten.
        holder.btn_isAtten.setOnClickListener(toAtten(holder.btn_isAtten, en.getUser_id(),
                position));

        if (en.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }

        // Opens the profile without a login check, passing the id under "id".
        holder.img_head.setOnClickListener(toPerInfoActivity(en.getUser_id()));
        return convertView;
    }

    /**
     * 点击进入个人信息
     */
    private View.OnClickListener toPerInfoActivity(final String userID) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id", userID);
                context.startActivity(intent);
            }
        };
    }

    /**
     * 关注
     */
    private View.OnClickListener toAtten(final Button btn_opt, final String id,
                                         final int _positon) {
        // The member is fetched when the row is bound, not at click time, so the reply updates
        // this object even if positions shift later.
        final User member = list.get(_positon);

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> params = BaseParams.instance.getParams();
                // The request map comes from BaseParams with only the target user's "id" added
                // here; the server decides whether this call follows or unfollows.
                params.put("id", id);

                userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {
                    @Override
                    public void onSucces(FollowResponse t) {
                        // getData() must be non-null. "0" means the user is now unfollowed and "1"
                        // means now followed; any other value changes nothing.
                        String code = t.getData().getIsFollowed();

                        if (code.equals("0")) {
                            // In the follow list (type 0) an unfollowed user no longer belongs, so
                            // the row is removed; in the fans list (type 1) the row stays and only
                            // the button clears.
                            if (type == 0) {
                                // Removing the member bound to this row stays correct even if
                                // the list changed since that bind. notifyDataSetChanged then
                                // rebinds the remaining rows with their new positions.
                                list.remove(member);
                                notifyDataSetChanged();
                                // followedCount is a static counter on UserInfoActivity; the cast
                                // on the next line throws ClassCastException if the context is any
                                // other activity.
                                UserInfoActivity.followedCount--;
                                ((UserInfoActivity) context).setFollowedCount();
                            } else {
                                member.setHasFollowed("0");
                                btn_opt.setSelected(false);
                                UserInfoActivity.followedCount--;
                                ((UserInfoActivity) context).setFollowedCount();
                            }

                        } else if (code.equals("1")) {
                            // The stored flag is set to true on a follow; no branch here clears it
                            // on unfollow.
                            MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);

                            member.setHasFollowed("1");
                            btn_opt.setSelected(true);
                            UserInfoActivity.followedCount++;
                            ((UserInfoActivity) context).setFollowedCount();
                        }
                    }

                    @Override
                    public void onError(String e) {
                        // A null or empty error message shows nothing, so failures with no text
                        // are silent.
                        if (!TextUtils.isEmpty(e)) {
                            ToastMgr.showShort(context, e);
                        }
                    }
                });
            }
        };
    }

    class Holder {
        RoundPhoto img_head;// 头像
        TextView txt_name;
        Button btn_isAtten;
        ImageView img_v;
    }
}
