// Stand-in for the IM SDK's IWxCallback (com.alibaba.mobileim.channel.event): result of an asynchronous call, delivered on the main thread.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
