/*
 * Shows users as rows with an avatar, a nickname, a VIP badge and a follow toggle. Each bind sets
 * the toggle's selected state from the user's hasFollowed flag and hides the toggle on the
 * signed-in user's own row. A tap on the toggle sends a follow request through UserImpl. The
 * server's isFollowed answer, not the tap, decides the new state, which is written back into the
 * User and the button before the list refreshes. Tapping the avatar opens that user's profile.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class ContactUserAdapter extends BaseAdapter {

    private Context context;
    private List<User> list;
    /**
     * One request helper per adapter, used by every row's follow listener.
     */
    private UserImpl userImpl;
    private LayoutInflater inflater;
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);

    public ContactUserAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
        this.userImpl = new UserImpl();
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list shows as empty, while getItem and getView still index it directly.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        Holder holder;

        // Reuse the cached holder when the recycled view carries one; otherwise inflate the row
        // and store its lookups in the tag.
        if (view != null && view.getTag() != null) {
            holder = (Holder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_union_member, null);
            holder = new Holder();
            holder.img_head = (RoundPhoto) view.findViewById(R.id.img_member_head);
            holder.txt_name = (TextView) view.findViewById(R.id.txt_memeber_name);
            holder.btn_guanzhu = (ImageView) view.findViewById(R.id.btn_guanzhu);
            holder.img_v = (ImageView) view.findViewById(R.id.img_v);
            view.setTag(holder);
        }
        final User item = list.get(position);
        holder.txt_name.setText(item.getNick_name());
        // hasFollowed must be non-null; only "1" selects the toggle, and any other value shows it
        // unselected.
        if (item.getHasFollowed().equals("1"))//有没有关注

            holder.btn_guanzhu.setSelected(true);
        else
            holder.btn_guanzhu.setSelected(false);

        // Compares against the user id kept in shared preferences, so the user_id must be
        // non-null.
        if (item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId()))
            holder.btn_guanzhu.setVisibility(View.GONE);
        else
            holder.btn_guanzhu.setVisibility(View.VISIBLE);

        // The listener is rebuilt on every bind, so it captures this row's user and button rather
        // than those from the recycled view's earlier bind.
        holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu, item.getUser_id(), item));

        ImageLoader.getInstance().displayImage(item.getAvatar(), holder.img_head, option0);
        holder.img_head.setOnClickListener(toPerInfo(item.getUser_id()));

        if (item.isVip())
            holder.img_v.setVisibility(View.VISIBLE);
        else
            holder.img_v.setVisibility(View.GONE);

        return view;
    }

    class Holder {

        ImageView btn_guanzhu, img_v;
        RoundPhoto img_head;
        TextView txt_name;

    }

    private View.OnClickListener toAtten(final ImageView btn_opt, final String id, final User user) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Takes the common parameters from BaseParams and adds the target id under "id";
                // no follow or unfollow flag is sent, so the response reports which state
                // resulted.
                HashMap<String, String> params = BaseParams.instance.getParams();
                params.put("id", id);
                userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {

                    @Override
                    public void onSucces(FollowResponse entity) {
                        String code = entity.getData().getIsFollowed();
                        // "0" marks unfollowed and "1" marks followed; any other code changes
                        // nothing but still triggers the refresh below.
                        if (code.equals("0")) {
                            user.setHasFollowed("0");
                            btn_opt.setSelected(false);

                        } else if (code.equals("1")) {
                            // Following also sets the hasAtten flag in shared preferences;
                            // unfollowing leaves that flag unchanged.
                            MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);
                            user.setHasFollowed("1");
                            btn_opt.setSelected(true);
                        }

                        // Rebinds the visible rows, so the updated User drives each toggle even if
                        // the captured button now shows another user.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        // Null or empty error messages produce no toast.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastMgr.showShort(context, msg);
                        }
                    }
                });


            }
        };

    }

    private View.OnClickListener toPerInfo(final String id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile directly, with no login check.
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
            }
        };
    }

}
