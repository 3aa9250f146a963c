/*
 * Keeps the running Application in a static field set in onCreate, with static accessors for it,
 * its context and mConfig. init runs after that field and TAG are set, so subclasses can use the
 * accessors inside it.
 */
package com.nortetia.roav.base.ui;

import android.app.Application;
import android.content.Context;

import com.nortetia.roav.base.Config;

public abstract class BaseApplication extends Application {
    protected static String TAG;

    protected static BaseApplication mApplication;

    public static BaseApplication get() {
        return mApplication;
    }

    public static Context getContext(){
        return mApplication.getApplicationContext();
    }

    public static Config getConfig(){
        return mApplication.mConfig;
    }

    protected Config mConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        TAG = this.getClass().getSimpleName();
        mApplication = this;
        init();
    }

    protected abstract void init();

}
