package com.torverex.qmlm.response;

import com.torverex.qmlm.model.UnionEntity;

import java.util.List;

public class ListUnionResult {

    List<UnionEntity> result;

    public List<UnionEntity> getResult() {
        return result;
    }

    public void setResult(List<UnionEntity> result) {
        this.result = result;
    }
}
