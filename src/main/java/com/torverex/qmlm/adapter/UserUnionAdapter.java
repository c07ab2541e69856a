/*
 * Adds nothing to MyUnionAapter; it passes the context and list to that class's constructor, so
 * user pages get the same rows.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;

import com.torverex.qmlm.model.UnionEntity;

import java.util.List;

/**
 * 用户主页的组织列表: the same rows as MyUnionAapter.
 */
public class UserUnionAdapter extends MyUnionAapter {

	public UserUnionAdapter(Context context, List<UnionEntity> list) {
		super(context, list);
	}
}
