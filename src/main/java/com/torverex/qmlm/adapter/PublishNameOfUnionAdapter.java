/*
 * A list adapter for union tags that keeps at most one tag selected. vector holds one Boolean per
 * list entry at the same index, and addData grows both together. changeState toggles the clicked
 * item and clears the item recorded in lastPosition. getView reads the flags to set each name's
 * selected state.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.utils.LogMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *  联盟发帖界面
 */
public class PublishNameOfUnionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UnionEntity> list = new ArrayList<>();

    /**
     * Selection flags, index i belonging to list item i; elementAt fails if the vector is shorter
     * than the list.
     */
    public Vector<Boolean> vector = new Vector<Boolean>();
    /**
     * -1 means no item has been clicked yet, so there is no earlier selection to clear.
     */
    public int lastPosition = -1;


    public PublishNameOfUnionAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void addData(List<UnionEntity> data) {
        this.list.addAll(data);
        // One false flag is appended per new item so the indices keep matching the list.
        for (int i=0;i<data.size();i++){
            vector.add(false);
        }
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled view with no holder tag is inflated again rather than cast.
        if (convertView == null|| convertView.getTag()==null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_union_tag, null);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_tag_name);
            holder.li_tag_group = (LinearLayout) convertView.findViewById(R.id.li_tag_group);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        UnionEntity data = list.get(position);
        // 数据填充
        holder.txt_name.setText(data.getName());

        if (vector.elementAt(position)) {
            LogMgr.d("===1:");
            holder.txt_name.setSelected(true);
        } else {
            LogMgr.d("===2:");
            holder.txt_name.setSelected(false);
        }
        return convertView;

    }

    class Holder {
        TextView txt_name;
        LinearLayout li_tag_group;
    }
    public void changeState(int position) {
        // Clicking the same item again toggles it, so a second click deselects it. lastPosition
        // stays the same, so a third click selects it again.
        if (position == lastPosition) {//在点击自己的情况
            LogMgr.d("p=l");
            boolean b = vector.elementAt(position);
            vector.setElementAt(!b, position);
            notifyDataSetChanged();
        } else {//点击别人的情况
            // Example: item 2 is selected and item 5 is clicked. Flag 2 becomes false, flag 5
            // flips to true, and lastPosition becomes 5.
            if (-1 != lastPosition)
                vector.setElementAt(false, lastPosition);
            LogMgr.d("position: " + position);
            boolean b = vector.elementAt(position);
            vector.setElementAt(!b, position);
            LogMgr.d("aaa:" + String.valueOf(vector.elementAt(position)));
            lastPosition = position;
            notifyDataSetChanged();
        }
    }


}
