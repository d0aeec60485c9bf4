// Stand-in for the IM SDK's IMChannel (com.alibaba.mobileim.channel): the Application, and delivery of callbacks on the main thread.
package com.alibaba.mobileim.channel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class IMChannel {

    private static Application application;
    private static Handler main;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /** Runs r now when called on the main thread, else posts it there. */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    /** Posts r to the main thread, as the SDK's asynchronous callbacks arrive. */
    public static synchronized void post(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }
}
