// Stand-in for the Qiniu upload SDK: told how much of an upload has been sent.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
