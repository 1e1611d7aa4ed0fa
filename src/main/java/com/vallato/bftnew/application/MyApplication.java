/*
 * Sets up the global ImageLoader with default settings at start, and keeps two static fields that
 * any component can read or write.
 */
package com.vallato.bftnew.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vallato.bftnew.bean.PoorBasic;

import java.util.List;

public class MyApplication extends Application {

    /**
     * Static, so it lives as long as the process and stays null until something assigns it.
     */
    public static List<PoorBasic> poors;//我的贫困户

    public static String sId;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化图片加载
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
