/*
 * Binds message entities to rows that show the sender's nickname, avatar and send time, the
 * message body and a badge for VIP senders. Rows are recycled through a holder kept in the view
 * tag. Avatars are fetched asynchronously by the shared image loader into the holder's round photo
 * view.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.MsgEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

public class ActivityMsgAdapter extends BaseAdapter {
    private final String TAG = "ActivityMsgAdapter";
    private List<MsgEntity> list;
    private Context context;
    private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
    private LayoutInflater inflater;

    public ActivityMsgAdapter (Context context,List<MsgEntity> list)
    {
        this.context=context;
        this.list=list;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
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
        // Only a view that already carries a holder is reused. Any other view gets a fresh layout,
        // whose child views are looked up once and stored in its tag.
        if(convertView!=null&&convertView.getTag()!=null)
        {
            holder = (Holder) convertView.getTag();
        }else
            {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_activity_msg, null);
                holder.img_head = (RoundPhoto) convertView
                        .findViewById(R.id.img_head_activity_msg);
                holder.txt_name = (TextView) convertView
                        .findViewById(R.id.txt_name_activity_msg);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time_activity_msg);
                holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content_activity_msg);

                holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
                convertView.setTag(holder);
            }
        MsgEntity item = list.get(position);
        holder.txt_name.setText(item.getFrom_nick_name());
        // create_time holds seconds and is scaled to milliseconds before formatting; for example,
        // "1600000000" becomes 1600000000000. A value that is not numeric throws
        // NumberFormatException.
        holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(item.getCreate_time())*1000));
        String message_content = item.getMessage_content();
        // The raw content is logged before it is rendered, so the log shows any markup it
        // contains.
        Log.e("qmlm_dev","活动消息item==="+message_content);
        // The content is parsed as HTML, so tags in it become styled text rather than literal
        // characters.
        holder.txt_content.setText(Html.fromHtml(item.getMessage_content()));

        // Both branches set the visibility, because a recycled row may still show the previous
        // sender's badge.
        if (item.isVip())
        {
            holder.img_v.setVisibility(View.VISIBLE);
        }else
            {
                holder.img_v.setVisibility(View.GONE);
            }
        // The avatar is fetched asynchronously, and the shared option set controls how it is
        // displayed.
        ImageLoader.getInstance().displayImage(item.getFrom_avatar(), holder.img_head,
                option);
        return convertView;
    }

    /**
     * Holds the looked-up child views of one row, so that rebinding a recycled row skips
     * findViewById.
     */
    class Holder {
        TextView txt_name, txt_time,txt_content;
        RoundPhoto img_head;
        ImageView  img_v;
    }
}
