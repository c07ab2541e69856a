package com.torverex.qmlm.model;

/**
 * checkSignUpStatus reply: message is the sign-up button text; data.type "0".."9" its state and
 * data.content the pending order number (type 7).
 */
public class SignStatusEntity extends BaseEntity {
	Status data;

	public Status getData() {
		return data;
	}

	public void setData(Status data) {
		this.data = data;
	}

	public static class Status {
		String type;
		String content;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
