/*
 * Small helpers around a Context: a short toast, a connectivity check, and a static lookup of the
 * app's version name.
 */
package com.vallato.bftnew.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class BftUtils {

    private Context mContext;

    public BftUtils(Context context) {
        mContext = context;
    }

    /**
     * 显示Toast
     */
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断网络是否连接
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the next line reports as false; the call needs the
        // ACCESS_NETWORK_STATE permission.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 获取当前版本名
     */
    public static String getAppVersionName(Context context) {
        // Starts empty, so a failed lookup returns an empty string instead of throwing.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
