/*
 * The middle layer, holding the ReMinderEntity as result inside ReMinderResponse.data.
 */
package com.torverex.qmlm.model;

public class ReMinderData{
	ReMinderEntity result;

	public ReMinderEntity getResult() {
		return result;
	}

	public void setResult(ReMinderEntity result) {
		this.result = result;
	}
	
	
}
