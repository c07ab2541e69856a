/*
 * Shows one editable row (name, number and price fields plus a delete icon) for each GoodsEntity,
 * then reads the typed values back as new entities. getView records the holder used at each
 * position in a SparseArray and keeps the most recently bound one in mHolder. getRealItem walks
 * the list and turns each position's three fields into a fresh GoodsEntity. Rows are never filled
 * from the list's entities, so the list only sets how many rows appear.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.GoodsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺待选择的商品商品数量
 */
public class GoodsAdapter extends BaseAdapter {
  private List<GoodsEntity> list;

  private int count = 1;
  private LayoutInflater inflater;
  private Holder mHolder;
  /**
   * Keyed by list position; an entry is overwritten each time that position is drawn and is never
   * removed.
   */
  private SparseArray<Holder> holders = new SparseArray<>();
  private View mView;

  public GoodsAdapter(Context context, final List<GoodsEntity> list) {
    inflater = LayoutInflater.from(context);
    this.list = list;
  }

  class Holder {

    EditText et_goods_name;
    EditText et_goods_num;
    EditText et_goods_price;
    ImageView img_del;

  }

  @Override
  public int getCount() {
    return list == null ? 0 : list.size();
  }

  @Override
  public Object getItem(int arg0) {
    return list.get(arg0);
  }

  @Override
  public long getItemId(int arg0) {
    return arg0;
  }

  /**
   * Builds one entity per list item, reading the fields of the holder bound at each position,
   * falling back to mHolder. getView must have run at
   * least once before this, since mHolder is read without a null check.
   */
  public List<GoodsEntity> getRealItem() {
    List<GoodsEntity> goodss = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) {

      Holder holder = holders.get(i, mHolder);
      String type = holder.et_goods_name.getText().toString().trim();
      String num = holder.et_goods_num.getText().toString().trim();
      String price = holder.et_goods_price.getText().toString().trim();
      GoodsEntity entity = new GoodsEntity();
      // A blank trimmed field leaves that property unset, so the entity keeps GoodsEntity's
      // default for it rather than an empty string.
      if(!TextUtils.isEmpty(type))entity.setGoodsType(type);
      if(!TextUtils.isEmpty(num)) entity.setGoodsNum(num);
      if(!TextUtils.isEmpty(price))entity.setGoodsPrice(price);
      goodss.add(entity);

    }
    return goodss;
  }


  @Override
  public View getView(int position, View v, ViewGroup parent) {

    Holder holder;
    // A recycled view without a holder tag is treated as new and inflated again.
    if (v == null || v.getTag() == null) {
      holder = new Holder();
      v = inflater.inflate(R.layout.item_goods_detail, null);
      holder.et_goods_name = (EditText) v.findViewById(R.id.et_goods_name);
      holder.et_goods_num = (EditText) v.findViewById(R.id.et_goods_num);
      holder.et_goods_price = (EditText) v.findViewById(R.id.et_goods_price);

      holder.img_del = (ImageView) v.findViewById(R.id.img_del);
      v.setTag(holder);
    } else {
      holder = (Holder) v.getTag();
    }

    // After each call mHolder is the holder of the last position drawn, which getRealItem uses for
    // positions not yet in holders.
    mHolder = holder;
    holders.put(position, holder);

    return v;
  }



}
