/*
 * Sets up the libraries the screens share, once per process: xUtils with debug logging that
 * follows the build type, the image loader with default settings, and the Baidu map SDK. It keeps
 * the application context in a static field so showMessage can show a toast from anywhere, and it
 * builds a database config that screens fetch with getDaoConfig.
 */
package com.selletra.jksx.activity;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selletra.jksx.BuildConfig;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The application: sets up xUtils, the image loader and the map SDK for every screen.
 */
public class MainApplication extends Application {

    /**
     * Set in onCreate, which runs before any activity, so screens can call showMessage.
     */
    private static Context context;
    private DbManager.DaoConfig daoConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SDKInitializer.initialize(this);
        // Only the config is built here; no database is opened at this point.
        daoConfig = new DbManager.DaoConfig().setDbName("jksx_xutils.db").setDbVersion(1);
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public static void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
