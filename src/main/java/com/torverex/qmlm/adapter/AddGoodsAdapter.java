package com.torverex.qmlm.adapter;

/**
 * 添加商品 (PublishBuyingActivity only declares a field of this type; its goods rows are added by hand).
 */
public class AddGoodsAdapter {
}
