/*
 * Lists contacts with nickname and avatar, and lets the user send each one an SMS invitation from
 * a button on the row. Binding clears the button's listener and attaches a new one only when the
 * contact's first phone number is non-empty. That listener opens a messaging app addressed to the
 * number, with a prefilled invitation that starts with the current user's name from shared
 * preferences. Rows reuse their views through a holder kept in the tag.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.ContactUser;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

public class AskContactAdapter extends BaseAdapter {
    private List<ContactUser> list;
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);


    public AskContactAdapter(Context context, List<ContactUser> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getItem is not reached.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a view whose tag already holds a holder is reused; otherwise the contact row layout
        // is inflated and its views are cached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_union_member2, null);
            holder = new Holder();
            holder.img_head = (RoundPhoto) convertView
                    .findViewById(R.id.img_member_head);
            holder.txt_name=(TextView) convertView
                    .findViewById(R.id.txt_memeber_name);
            holder.btn_guanzhu=(ImageView) convertView
                    .findViewById(R.id.btn_guanzhu);
            convertView.setTag(holder);
        }

        ContactUser item = list.get(position);
        holder.txt_name.setText(item.getNick_name());
        // 复用的行不能保留上一个联系人的点击事件
        holder.btn_guanzhu.setOnClickListener(null);
        // Only the first number is used. A null or empty list, or an empty first entry, leaves the
        // button without a listener, so a tap does nothing.
        List<String> phones = item.getPhones();
        if(phones!=null&&phones.size()>0){
            String s = item.getPhones().get(0);
            if(!TextUtils.isEmpty(s)){
                holder.btn_guanzhu.setOnClickListener(toAsk(s));
            }
        }
        ImageLoader.getInstance().displayImage(item.getAvatar(), holder.img_head,
                option0);
        return convertView;
    }


    /**
     * Builds a listener bound to one phone number. The number is captured as final, so each row's
     * listener keeps its own number.
     */
    private View.OnClickListener toAsk(final String phone){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The smsto scheme combined with ACTION_SENDTO targets messaging apps and fills in
                // the recipient; for example, "smsto:5551234" addresses 5551234.
                Uri smsToUri = Uri.parse("smsto:"+phone);
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                // The sms_body extra prefills the message text: the stored user name followed by a
                // fixed invitation and a download link.
                intent.putExtra("sms_body", MyApplication.getInstance().sharedPreferencesFactory.getUserName()+"邀请你加入球迷联盟——有趣的足球迷社交APP， 从此找到组织，和志同道合的球迷一起活动！还有更多球迷服务等你来体验！点击下载" +
                        "  http://app.fanleague.example");
                context.startActivity(intent);
            }
        };
    }
    /**
     * Caches one row's avatar, name and invite button, so that rebinding does not look them up
     * again.
     */
    class Holder {
        RoundPhoto img_head;
        TextView txt_name;
        ImageView btn_guanzhu;
    }
}
