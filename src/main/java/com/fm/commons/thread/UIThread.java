package com.fm.commons.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @功能描述: 主线程执行。投递的任务若与等待中的任务相等（equals），则取代它
 */
public class UIThread {

    private static Handler handler;
    private static final List<Pending> pending = new ArrayList<Pending>();

    public static synchronized void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    public static synchronized void postDelayed(Runnable r, long delayMillis) {
        init();
        cancel(r);
        Pending p = new Pending(r);
        pending.add(p);
        handler.postDelayed(p, delayMillis);
    }

    public static synchronized void cancel(Runnable r) {
        for (Iterator<Pending> it = pending.iterator(); it.hasNext();) {
            Pending p = it.next();
            if (p.task == r || p.task.getClass() == r.getClass() && p.task.equals(r)) {
                handler.removeCallbacks(p);
                it.remove();
            }
        }
    }

    private static class Pending implements Runnable {
        final Runnable task;

        Pending(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (UIThread.class) {
                pending.remove(this);
            }
            task.run();
        }
    }
}
