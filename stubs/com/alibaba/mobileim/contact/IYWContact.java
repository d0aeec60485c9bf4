// Stand-in for the IM SDK's IYWContact (com.alibaba.mobileim.contact).
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();

    /** The contact's nick once its profile is known, else null. */
    String getShowName();
}
