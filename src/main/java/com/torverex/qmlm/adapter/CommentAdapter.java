/*
 * Binds comments to rows that show the author's avatar, name and time, the like count and the
 * content, and lets the user like or unlike each comment. A reply's content is prefixed with a
 * colored reply-to name. Tapping the like count sends a request through CommentImpl. On success,
 * the comment's liked flag and count are updated and the list is refreshed, so getView redraws the
 * row from the entity. On error, the tapped view's selected state is restored if the view still
 * shows the same comment, which is checked through the comment id stored in its tag.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CommentEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.CommentImpl;
import com.torverex.qmlm.response.LikeResonse;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private final String TAG = "CommentAdapter1";
    Context context;
    List<CommentEntity> list;

    private LayoutInflater inflater;
    private DisplayImageOptions option;
    /**
     * One CommentImpl per adapter serves every like request from its rows.
     */
    private CommentImpl impl;

    public CommentAdapter(Context context, List<CommentEntity> list) {
        this.context = context;
        this.list = list;
        impl = new CommentImpl();
        inflater = LayoutInflater.from(context);
        this.option = ImageOptionsUtil.getOption(0);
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
        if (convertView != null && convertView.getTag() != null) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder = new Holder();
            findView(holder, convertView);
            convertView.setTag(holder);
        }
        // Every bind leaves the like view enabled, whatever state a reused row carried.
        if (!holder.txt_good_num.isEnabled()) {
            holder.txt_good_num.setEnabled(true);
        }

        CommentEntity item = list.get(position);
        // The count is shown exactly as the string stored in the entity; it is parsed only after a
        // successful like request.
        holder.txt_good_num.setText(item.getComment_like_count());
        holder.txt_name.setText(item.getComment_subject_name());
        // Comment time holds seconds and is scaled to milliseconds; a value that is not numeric
        // throws NumberFormatException.
        holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(item.getComment_time()) * 1000));
        ImageLoader.getInstance().displayImage(item.getComment_subject_avatar(), holder.img_head,
                option);

        // The selected state marks a liked comment. A null flag throws NullPointerException here,
        // and the same happens with reply_type below.
        boolean f = item.getIs_liked().equals("1");
        if (f) {
            holder.txt_good_num.setSelected(true);
        } else {
            holder.txt_good_num.setSelected(false);
        }


        if(item.getReply_type().equals("1")){//如果刚好type是1就代表回复评论
            User user = item.getReply_user();
            // Without a reply user or nickname, the plain content is shown, the same as for a
            // comment that is not a reply.
            if(user!=null&&!TextUtils.isEmpty(user.getNick_name())){
                String replyToName = item.getReply_user().getNick_name();
                String s = "回复" + replyToName + " :" + item.getComment_content();

                SpannableString ss = new SpannableString(s);

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
                // The span starts at 2 to skip the two-character prefix and covers only the name.
                // For the name "Ann", the text is "回复Ann :..." and indices 2 to 5 are colored.
                ss.setSpan(colorSpan,2,2+replyToName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.txt_content.setText(ss);
            }else{
                holder.txt_content.setText(item.getComment_content());
            }

        }else{
            holder.txt_content.setText(item.getComment_content());
        }


        // Both branches set the visibility, because a recycled row may still show the previous
        // author's badge.
        if (item.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }
        // The tag records which comment this view shows now; onError compares it with the id
        // captured when the user tapped.
        holder.txt_good_num.setTag(item.getComment_id());
        // A fresh listener replaces the one left from the row's previous binding, so a tap always
        // acts on the comment currently shown.
        holder.txt_good_num.setOnClickListener(toZan(holder.txt_good_num, item));
        return convertView;
    }

    private void findView(Holder holder, View v) {
        holder.img_head = (RoundPhoto) v.findViewById(R.id.img_head);
        holder.txt_name = (TextView) v.findViewById(R.id.txt_name);
        holder.txt_time = (TextView) v.findViewById(R.id.txt_time);
        holder.txt_content = (TextView) v.findViewById(R.id.txt_content);
        holder.txt_good_num = (TextView) v.findViewById(R.id.txt_good_num);
        holder.imgParent = (LinearLayout) v.findViewById(R.id.img_parent);
        holder.img_v = (ImageView) v.findViewById(R.id.img_v);
    }

    class Holder {
        RoundPhoto img_head;
        TextView txt_name, txt_time, txt_content, txt_good_num;
        LinearLayout imgParent;
        ImageView img_v;
    }

    /**
     * Builds a like listener for one comment, capturing its id, the tapped view and the entity,
     * which the callbacks update later.
     */
    private View.OnClickListener toZan(final TextView txt_zan, final CommentEntity item) {
        final String oId = item.getComment_id();

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = BaseParams.instance
                        .getParams();
                // like_type is sent as "3", and the comment id is the like object id.
                map.put("like_type", "3");
                map.put("like_object_id", oId);// 赞的对象id

                // The state is captured before the request, so an error can restore exactly what
                // the user saw when tapping.
                final boolean wasLiked = txt_zan.isSelected();
                impl.toLike(map, new OnLoadDataFinished<LikeResonse>() {

                    @Override
                    public void onSucces(LikeResonse t) {
                        // The new count comes from the comment, which is updated too, so a row
                        // that rebinds it shows the same state and count. For example, "5"
                        // becomes 6 on "1" and 4 on "0", and any other answer rewrites it
                        // unchanged. A count that is not numeric throws NumberFormatException.
                        int count = Integer.valueOf(item.getComment_like_count().trim());

                        if (t.getData().getIs_like().equals("1")) {//点赞成功
                            item.setIs_liked("1");
                            count += 1;
                        } else if (t.getData().getIs_like().equals("0")) {
                            item.setIs_liked("0");
                            count -= 1;
                        }
                        item.setComment_like_count(count + "");
                        // The refresh rebinds the visible rows, so the view's selected state and
                        // count come from the updated entity rather than being set here.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onError(String e) {
                        // If the view has since been recycled for another comment, its tag no
                        // longer matches and nothing changes. A null id matches only a null tag.
                        if (oId == null ? txt_zan.getTag() != null : !oId.equals(txt_zan.getTag())) {
                            return;
                        }
                        // On error the view goes back to its state before the tap, and the count
                        // is left as it is.
                        if (!TextUtils.isEmpty(e)) {
                        }
                        txt_zan.setSelected(wasLiked);
                    }

                });
            }
        };
    }

}
