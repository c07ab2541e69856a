/*
 * Process-wide static state: the picked pictures and a count, shared across screens.
 */
package com.torverex.qmlm.photoutils;

import com.torverex.qmlm.model.ImageItem;

import java.util.ArrayList;

/**
 * 发布动态时已选的图片
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
