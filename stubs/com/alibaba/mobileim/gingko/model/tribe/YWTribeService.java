// Stand-in for the IM SDK's tribe service (com.alibaba.mobileim.gingko.model.tribe): inert, no tribes exist.
package com.alibaba.mobileim.gingko.model.tribe;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWTribeService {

    public YWTribe getTribe(long tribeId) {
        return null;
    }

    public void unblockTribe(YWTribe tribe, final IWxCallback cb) {
        IMChannel.post(() -> cb.onError(-1, "no such tribe"));
    }
}
