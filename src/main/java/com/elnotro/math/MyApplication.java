/*
 * Pre-initializes the UMeng common SDK, passing empty key and channel strings, when the process
 * starts.
 */
package com.elnotro.math;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        //预初始化
        UMConfigure.preInit(this, "", "");
    }

}
