/*
 * Holds a SKU's name, price and count, all as strings. Price and count are not parsed here, so any
 * arithmetic on them needs a conversion first.
 */
package com.torverex.qmlm.model;

public class SkuEntity {
	String sku_name;
	String sku_price;
	String sku_num;

	public String getSku_name() {
		return sku_name;
	}

	public void setSku_name(String sku_name) {
		this.sku_name = sku_name;
	}

	public String getSku_price() {
		return sku_price;
	}

	public void setSku_price(String sku_price) {
		this.sku_price = sku_price;
	}

	public String getSku_num() {
		return sku_num;
	}

	public void setSku_num(String sku_num) {
		this.sku_num = sku_num;
	}
}
