package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.TopicEntity;
import java.util.List;

public class SearchTopicResponse extends BaseEntity {
	List<TopicEntity> data;

	public List<TopicEntity> getData() {
		return data;
	}

	public void setData(List<TopicEntity> data) {
		this.data = data;
	}
}
