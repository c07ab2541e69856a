package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.UploadTokenEntity;

public class UpLoadTokenResponse extends BaseEntity {
	UploadTokenEntity data;

	public UploadTokenEntity getData() {
		return data;
	}

	public void setData(UploadTokenEntity data) {
		this.data = data;
	}
}
