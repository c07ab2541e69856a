/*
 * Reuses the parent's rows and selection colouring for league choices; overriding getName is the
 * only change, so each row shows the item's league name.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;

import com.torverex.qmlm.model.ExtensionBean;

import java.util.List;

/**
 * 发布动态: 可关联的联赛; rows as RelationActivityAdapter, showing league_name.
 */
public class RelationLeagueAdapter extends RelationActivityAdapter {

	public RelationLeagueAdapter(Context context, List<ExtensionBean> data) {
		super(context, data);
	}

	@Override
	protected String getName(ExtensionBean item) {
		return item.getLeague_name();
	}
}
