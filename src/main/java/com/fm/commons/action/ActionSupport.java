package com.fm.commons.action;

import android.content.Context;
import android.os.AsyncTask;

import com.fm.commons.thread.UIThread;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.ToastUtils;

import java.lang.ref.WeakReference;

public class ActionSupport {

    public ActionSupport(WeakReference<Context> contextRef) {
        // The referent is taken once and then held strongly; if it was already cleared, context is
        // null and getString throws.
        this.context = contextRef.get();
    }
    
    protected void showNotice(final CharSequence msg) {
        UIThread.post(new Runnable() {
            @Override
            public void run() {
                // msg.toString() runs when the posted task executes, not when showNotice is
                // called.
                ToastUtils.showShortToast(context, msg.toString());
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
    
    protected void execute(AsyncTask<?, ?, ?> task, String[] params) {
        AsyncTaskUtils.execute(task, params);
    }
    
    private Context context;
}
