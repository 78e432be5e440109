/*
 * Starts ACRA crash reporting before base application setup, then installs MultiDex so classes
 * from extra dex files load.
 */
package com.syvalix.appsbackup.application;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import org.acra.ACRA;

public class MyApplication extends MultiDexApplication
{
    private static final String TAG = "MyApp";

    @Override
    public void onCreate()
    {
        ACRA.init(this);

        super.onCreate();
        MultiDex.install(this);
    }
}
