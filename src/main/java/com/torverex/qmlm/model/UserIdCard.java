/*
 * Holds the id_card string, with no format check.
 */
package com.torverex.qmlm.model;

public class UserIdCard {
	String id_card;

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}
	
}
