// Stand-in for the Qiniu upload SDK: asked whether to stop an upload.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
