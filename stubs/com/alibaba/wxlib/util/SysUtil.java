// Stand-in for the IM SDK's SysUtil (com.alibaba.wxlib.util): keeps the Application; the stand-in has no TCMS service process.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.channel.IMChannel;

public class SysUtil {

    public static void setApplication(Application application) {
        IMChannel.setApplication(application);
    }

    /** The stand-in runs everything in the app's own process, so no process is the TCMS one. */
    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
