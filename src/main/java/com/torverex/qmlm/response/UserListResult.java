package com.torverex.qmlm.response;

import com.torverex.qmlm.model.User;
import java.util.List;

public class UserListResult {
	List<User> result;

	public List<User> getResult() {
		return result;
	}

	public void setResult(List<User> result) {
		this.result = result;
	}
}
