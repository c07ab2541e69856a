package com.torverex.qmlm.response;

import com.torverex.qmlm.model.UnionMember;

import java.util.List;

public class UserListOfUnionResult {

    List<UnionMember> result;

    public List<UnionMember> getResult() {
        return result;
    }

    public void setResult(List<UnionMember> result) {
        this.result = result;
    }
}
