/*
 * Two static lists shared process-wide; callers fill and clear them, and nothing here keeps them
 * in step.
 */
package com.torverex.qmlm.utils;

import com.torverex.qmlm.model.TagEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择界面之间共享的已选标签
 */
public class TagUtils {
	public static List<TagEntity> userTagList = new ArrayList<TagEntity>();
	public static List<String> userTagstr = new ArrayList<String>();
}
