package com.torverex.qmlm.event;

/**
 * Activity edit flow: code 0 carries the chosen notify type to the editor, code 1 says the
 * activity was saved.
 */
public class PublishActivitiesEvent {
	public int code;
	String mEditNotifyType;

	public PublishActivitiesEvent(int code) {
		this.code = code;
	}

	public String getmEditNotifyType() {
		return mEditNotifyType;
	}

	public void setmEditNotifyType(String mEditNotifyType) {
		this.mEditNotifyType = mEditNotifyType;
	}
}
