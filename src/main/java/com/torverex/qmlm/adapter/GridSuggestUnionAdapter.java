/*
 * Fills a grid cell for each UnionEntity with its name, description and logo, and shows a marker
 * when is_vip equals "1". Cell views are recycled through a Holder kept in the view's tag, and the
 * logo is loaded through ImageLoader. Every field is rebound on each getView, so a recycled cell
 * never keeps the previous item's content.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.fragment.TabUnionFragment;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

/**
 * 推荐精品圈子
 */
public class GridSuggestUnionAdapter extends BaseAdapter {

  private Context context;
  private List<UnionEntity> list;
  private LayoutInflater inflater;

  public GridSuggestUnionAdapter(Context context, List<UnionEntity> list) {
    this.context = context;
    this.list = list;
    inflater = LayoutInflater.from(context);
  }

  public void setFragment(TabUnionFragment fm) {

  }

  class Holder {
    RoundPhoto img_suggest_icon;
    TextView txt_union_des;
    TextView txt_union_name;
    ImageView img_v;
  }


  @Override
  public int getCount() {
    // A null list is treated as empty, though getItem and getView still expect a non-null list.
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
    // A recycled view without a Holder tag is inflated again, just like a new cell.
    if (convertView == null || convertView.getTag() == null) {
      convertView = inflater.inflate(R.layout.item_suggest_union2, null);
      holder = new Holder();

      holder.img_suggest_icon = (RoundPhoto) convertView.findViewById(R.id.img_suggest_icon);
      holder.txt_union_des = (TextView) convertView.findViewById(R.id.txt_union_des);
      holder.txt_union_name = (TextView) convertView.findViewById(R.id.txt_union_name);
      holder.img_v = (ImageView)convertView.findViewById(R.id.img_v);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    UnionEntity item = list.get(position);
    holder.txt_union_name.setText(item.getName());
    holder.txt_union_des.setText(item.getAlliance_decription());
    // No DisplayImageOptions are passed, so the loader's configured defaults apply to the logo.
    ImageLoader.getInstance().displayImage(item.getLogo_url(), holder.img_suggest_icon);
    // Only the exact string "1" shows the marker; the else branch hides it again when a cell is
    // reused. A null is_vip value would throw here.
    if (item.getIs_vip().equals("1")) {
      holder.img_v.setVisibility(View.VISIBLE);
    } else {
      holder.img_v.setVisibility(View.GONE);
    }
    return convertView;
  }

}
