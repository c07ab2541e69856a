package com.torverex.qmlm.response;

import com.torverex.qmlm.model.UnionEntity;

public class UnionResult {

    UnionEntity alliance_info;

    public UnionEntity getAlliance_info() {
        return alliance_info;
    }

    public void setAlliance_info(UnionEntity alliance_info) {
        this.alliance_info = alliance_info;
    }
}
