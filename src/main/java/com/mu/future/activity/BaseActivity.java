/*
 * Shared base for activities, with helpers for wiring clicks, starting an activity by class and
 * running AsyncTasks through AsyncTaskUtils. menuItemClick instantiates the target class to decide
 * what a click does: an Activity subclass starts that activity, while a class that cannot be
 * instantiated and is DepositAction or one of its supertypes starts a deposit.
 */
package com.mu.future.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fm.commons.util.AsyncTaskUtils;
import com.mu.future.action.DepositAction;

import java.lang.ref.WeakReference;

public class BaseActivity extends AppCompatActivity  {


    /**
     * newInstance runs the no-arg constructor only for the type check; an instance that is not an
     * Activity gets no listener.
     */
    void menuItemClick(View itemView, final Class<?> targetClass) {
        try {
            if (targetClass.newInstance() instanceof Activity) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startIntent(targetClass);
                    }
                });
            }
        } catch (InstantiationException e) {
            // 非活动
            if (targetClass.isAssignableFrom(DepositAction.class)) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DepositAction depositAction = new DepositAction(new WeakReference<>(BaseActivity.this));
                        depositAction.startDeposit();
                    }
                });
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void onFinish(View view) {
        finish();
    }

    void installClickListener(View button, View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    void startIntent(Class<?> clz) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        this.startActivity(intent);
    }

    AsyncTask<?, ?, ?> execute(AsyncTask<?, ?, ?> task) {
        return AsyncTaskUtils.execute(task);
    }

    /**
     * Chosen over the Object... overload when a String[] is passed, as AppealActivity does for
     * sent text.
     */
    AsyncTask<?, ?, ?> execute(AsyncTask<?, ?, ?> task, String[] params) {
        return AsyncTaskUtils.execute(task, params);
    }

    AsyncTask<?, ?, ?> execute(AsyncTask<?, ?, ?> task, Object... params) {
        return AsyncTaskUtils.execute(task, params);
    }
}
