/*
 * Base class for actions that need a Context. It reads the Context out of a weak reference once,
 * when the object is constructed, and uses it for resource strings and short toasts. AsyncTask
 * runs are passed on to AsyncTaskUtils.
 */
package com.fm.commons.action;

import android.content.Context;
import android.os.AsyncTask;

import com.fm.commons.thread.UIThread;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.ToastUtils;

import java.lang.ref.WeakReference;

public class ActionSupport {

    public ActionSupport(WeakReference<? extends Context> contextRef) {
        // The context is read only here, and the class then keeps its own reference to it; if the
        // weak reference is already cleared, context stays null and getString fails.
        this.context = contextRef.get();
    }
    
    protected void showNotice(final CharSequence msg) {
        // The toast is shown from a Runnable posted through UIThread, not on the calling thread.
        UIThread.post(new Runnable() {
            @Override
            public void run() {
                // A null notice shows nothing.
                ToastUtils.showShortToast(context, msg == null ? null : msg.toString());
            }
        });
    }
    
    public Context getContext() {
        return context;
    }
    
    public String getString(int resourceId) {
        return getContext().getString(resourceId);
    }
    
    protected void execute(AsyncTask<?, ?, ?> task) {
        AsyncTaskUtils.execute(task);
    }
    
    protected void execute(AsyncTask<?, ?, ?> task, String... params) {
        AsyncTaskUtils.execute(task, params);
    }
    
    private Context context;
}
