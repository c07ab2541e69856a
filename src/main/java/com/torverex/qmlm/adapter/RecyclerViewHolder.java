/*
 * Holds the six views of one union row, looked up once when the holder is created so that binding
 * only sets their content.
 */
package com.torverex.qmlm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverex.qmlm.R;

public class RecyclerViewHolder extends RecyclerView.ViewHolder{
    public ImageView img_logo,img_mark;
    public TextView txt_org_name,txt_org_member_count,txt_org_msg_count,txt_des;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        img_logo = (ImageView) itemView.findViewById(R.id.img_logo);
        img_mark = (ImageView) itemView.findViewById(R.id.img_mark);
        txt_org_name = (TextView) itemView.findViewById(R.id.txt_org_name);
        txt_org_member_count = (TextView) itemView.findViewById(R.id.txt_org_member_count);
        // The message-count field is bound to the txt_org_comment_count view, so layout changes
        // must keep that id.
        txt_org_msg_count = (TextView) itemView.findViewById(R.id.txt_org_comment_count);
        txt_des = (TextView) itemView.findViewById(R.id.txt_des);
    }
}
