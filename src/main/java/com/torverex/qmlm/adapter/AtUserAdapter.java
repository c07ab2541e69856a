/*
 * Shows users as selectable rows, each with avatar, nickname, a VIP badge and a check mark when
 * the user is selected. Every getView call inflates a new row and looks up its child views,
 * ignoring any view offered for reuse. The selected state is read from each user's item_checked
 * value.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.utils.ImageOptionsUtil;

import java.util.List;

public class AtUserAdapter extends BaseAdapter {


    private List<User> data;
    private Context mContext;
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);

    public AtUserAdapter(Context context, List<User> data) {
        this.data = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // data must not be null, since its size is read with no null check.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so convertView is never reused and no state carries
        // over from an earlier binding.
        View view = View.inflate(mContext, R.layout.item_search_at, null);
        ImageView iv_head=ViewHolder.get(view,R.id.img_member_head);
        ImageView img_v=ViewHolder.get(view,R.id.img_v);
        TextView txt_memeber_name=ViewHolder.get(view,R.id.txt_memeber_name);

        ImageView iv_checked=ViewHolder.get(view,R.id.iv_checked);

        User item = data.get(position);

        if (item.isVip()){
            img_v.setVisibility(View.VISIBLE);
        }else {
            img_v.setVisibility(View.GONE);
        }
        // The avatar loads asynchronously into the new row's head image.
        ImageLoader.getInstance().displayImage(item.getAvatar(), iv_head,
                option0);
        txt_memeber_name.setText(item.getNick_name());

        if (item.getItem_checked()==1){//1选中，其他不选中
            iv_checked.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the check mark's space, so selected and unselected rows line up. The
            // VIP badge uses GONE and gives up its space instead.
            iv_checked.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
