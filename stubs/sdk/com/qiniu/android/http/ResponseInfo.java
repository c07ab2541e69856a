// Stand-in for the Qiniu upload SDK (the served 7.0.7.3 resolves its own hosts and ignores the JVM's proxy, so it cannot reach the backend stand-in): the outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;
    public final String host;

    public ResponseInfo(int statusCode, String error, String host) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", host:" + host + ", error:" + error + "}";
    }
}
