package com.torverex.qmlm.model;

/**
 * One goods line as type, quantity and price, each a String. A total needs parsing: goodsNum "3"
 * and goodsPrice "2.5" give 7.5.
 */
public class GoodsEntity {
	String goodsType;
	String goodsNum;
	String goodsPrice;

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
}
