package com.torverex.qmlm.response;

/**
 * 没有data数据需要
 */
public class OnresultResponse {
    /**
     * 成功返回 true,失败返回 false
     */
    public boolean isSuccess;
    /**
     * 失败或成功的信息提示
     */
    public String message;
}
