/*
 * Lists SKUs with minus and plus buttons for choosing a quantity of each, and keeps a running
 * price total in a TextView supplied by the caller. The constructor copies each SkuInfo into
 * newData with its quantity set to "0"; data is what the rows display, while the chosen counts are
 * written only to newData, which getData returns. Each click parses the row's EditText, moves the
 * count by one, updates newData at that position and adds or subtracts the unit price from
 * mTotalPrice before showing the formatted total.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.utils.CommonMethods;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺商品的数量
 */
public class GoodsNumberAdapter extends BaseAdapter {

    private Context mContext;
    private List<SkuInfo> data;
    /**
     * Parallel to data by index, so position i in both lists refers to the same SKU.
     */
    private List<SkuInfo> newData;
    private TextView tv_total;
    /**
     * Starts at 0.0 and changes by exactly one unit price per click, e.g. price 12.5 with two plus
     * clicks and one minus click leaves 12.5.
     */
    private double mTotalPrice;
    private int lastNumber;
    private double lastTotal,currTotal;
    public GoodsNumberAdapter(Context context, List<SkuInfo> data, TextView tv_total) {
        this.mContext = context;
        this.data = data;
        newData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            SkuInfo skuInfo = new SkuInfo();
            SkuInfo sku = data.get(i);
            skuInfo.setSku_name(sku.getSku_name());
            skuInfo.setSku_price(sku.getSku_price());
            // Every quantity starts at "0" regardless of the source SKU's own number.
            skuInfo.setSku_num("0");
            skuInfo.setId(sku.getId());
            skuInfo.setLink_id(sku.getLink_id());
            skuInfo.setLink_type(sku.getLink_type());
            skuInfo.setOrg_code(sku.getOrg_code());
            skuInfo.setSku_limit(sku.getSku_limit());
            skuInfo.setStatus(sku.getStatus());
            skuInfo.setUser_id(sku.getUser_id());
            skuInfo.setCreate_time(sku.getCreate_time());
            newData.add(skuInfo);
        }
        this.tv_total = tv_total;
    }

    public List<SkuInfo> getData(){
        return newData;
    }

    @Override
    public int getCount() {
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

    class ViewHolder {
        TextView tv_type, tv_type0, tv_price;
        ImageView iv_lose, iv_add;
        EditText et_number;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SkuInfo bean = data.get(position);
        String sku_name = bean.getSku_name();
        int strCount = CommonMethods.getStrCount(sku_name);

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_goods_number2, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_type0 = (TextView) convertView.findViewById(R.id.tv_type0);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.iv_lose = (ImageView) convertView.findViewById(R.id.iv_lose);
            holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.et_number = (EditText) convertView.findViewById(R.id.et_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both name views are hidden first so a recycled row never shows the long and short
        // variants at once.
        holder.tv_type.setVisibility(View.GONE);
        holder.tv_type0.setVisibility(View.GONE);
        // A name whose getStrCount result is above 17 goes to tv_type, e.g. 18 selects tv_type and
        // 17 selects tv_type0.
        if (strCount > 17) {
            holder.tv_type.setVisibility(View.VISIBLE);
            holder.tv_type.setText(bean.getSku_name());
        } else {
            holder.tv_type0.setVisibility(View.VISIBLE);
            holder.tv_type0.setText(bean.getSku_name());
        }
        // The total is redrawn from mTotalPrice on every getView, so it stays in step with the
        // clicks.
        tv_total.setText("¥" +CommonMethods.formatDouble(mTotalPrice));
        final String strPrice = bean.getSku_price();
        holder.tv_price.setText("¥" +strPrice);
        bean.getSku_num();
        final String strNumber = bean.getSku_limit();
        // The count shown comes from newData, so a chosen quantity survives scrolling and row
        // recycling.
        holder.et_number.setText(newData.get(position).getSku_num());

        // The parsed limit is not used; a sku_limit that is not integer text makes this call throw
        // out of getView.
        Integer.parseInt(strNumber);
        // sku_price must parse as a double, otherwise getView throws.
        final double price = Double.parseDouble(strPrice);

        // New listeners are attached on every getView, so a recycled row's buttons always act on
        // the position and EditText it is currently bound to.
        final EditText temEt = holder.et_number;
        final int final_position = position;
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dev:", "点击了加======" + final_position);
                String strEt = temEt.getText().toString();
                // An empty field counts as 0; text that is not an integer makes parseInt throw.
                if (TextUtils.isEmpty(strEt)) {
                    strEt = "0";
                }
                int curNumber = Integer.parseInt(strEt);
                curNumber++;
                lastNumber = curNumber;
                temEt.setText(curNumber + "");

                SkuInfo updataBean = newData.get(final_position);
                updataBean.setSku_num(curNumber+"");
                // Removing and re-inserting the same object at the same index leaves newData's
                // order unchanged.
                newData.remove(final_position);
                newData.add(final_position,updataBean);
                Log.e("dev==", "当前price=" + price + "当前mTotalPrice=" + mTotalPrice);
                mTotalPrice = mTotalPrice + price;
                Log.e("dev==", "相加之后mTotalPrice=" + mTotalPrice);
                // Only the displayed value is formatted; mTotalPrice keeps full precision, so
                // rounding does not build up over many clicks.
                lastTotal = CommonMethods.formatDouble(mTotalPrice);
                tv_total.setText("¥" +lastTotal);
            }
        });
        holder.iv_lose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dev:", "点击了减======" + final_position);

                String strNumber = temEt.getText().toString();
                if (TextUtils.isEmpty(strNumber)) {
                    strNumber = "0";
                }
                int curNumber = Integer.parseInt(strNumber);
                // At 0 the minus click does nothing, so neither the count nor the total drops
                // below this row's starting point.
                if (curNumber != 0) {
                    curNumber--;
                    lastNumber = curNumber;
                    temEt.setText(curNumber + "");

                    mTotalPrice = mTotalPrice - price;

                    SkuInfo updataBean = newData.get(final_position);
                    updataBean.setSku_num(curNumber+"");
                    newData.remove(final_position);
                    newData.add(final_position,updataBean);

                    lastTotal = CommonMethods.formatDouble(mTotalPrice);
                    tv_total.setText("¥" +lastTotal);
                }
            }
        });
        return convertView;
    }

}
