/*
 * Binds ExtensionBean items into item_text rows for a RecyclerView, showing the text from getName
 * and colouring it by each item's isSelected flag. Subclasses change only getName, so layout,
 * colouring and count stay shared. Selection is read from the items, so the caller sets the flags
 * and then notifies the adapter.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.ExtensionBean;

import java.util.List;

/**
 * 发布动态: 可关联的活动 (one name a row; the selected row in the main colour). Taps come through
 * RecyclerItemClickListener.
 */
public class RelationActivityAdapter extends RecyclerView.Adapter<RelationActivityAdapter.Holder> {
	private Context mContext;
	private List<ExtensionBean> data;

	public RelationActivityAdapter(Context context, List<ExtensionBean> data) {
		mContext = context;
		this.data = data;
	}

	/** The text a row shows. */
	protected String getName(ExtensionBean item) {
		return item.getActivity_name();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_text, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		ExtensionBean item = data.get(position);
		holder.tv_name.setText(getName(item));
		// The colour is set in both branches because holders are recycled; a reused holder would
		// otherwise keep the colour of the row it showed before.
		holder.tv_name.setTextColor(mContext.getResources().getColor(
				item.isSelected() ? R.color.main_color : R.color.gray2));
	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		TextView tv_name;

		Holder(android.view.View itemView) {
			super(itemView);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
