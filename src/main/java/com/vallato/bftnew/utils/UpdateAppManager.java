/*
 * Asks through a dialog whether to update. On yes, it downloads the APK at the given URL on a new
 * thread into a fixed file in the app's external files directory, then opens the package installer
 * on it. The download thread reports progress and the outcome by posting to a main-looper Handler,
 * and only those posts touch the progress dialog after it is shown. An IOException dismisses the
 * dialog and installs nothing.
 */
package com.vallato.bftnew.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示更新，下载新版本APK并启动安装
 */
public class UpdateAppManager {

    private Context context;
    /**
     * Created in showDownloadDialog, then read only by runnables posted to handler.
     */
    private ProgressDialog progressDialog;//下载进度
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateAppManager(Context context) {
        this.context = context;
    }

    /**
     * 提示是否更新
     */
    public void checkUpdateInfo(final String apkUrl) {
        // Needs a Context that can show a window, such as an Activity, since both dialogs attach
        // to it.
        new AlertDialog.Builder(context)
                .setTitle("软件版本更新")
                .setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog(apkUrl);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showDownloadDialog(final String apkUrl) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside taps cannot close it; only the posted dismiss calls do.
        progressDialog.setCancelable(false);
        // Matches the percentage computed in the download loop.
        progressDialog.setMax(100);
        progressDialog.show();
        // A fixed name, so each download overwrites the file left by the previous one.
        final File apkFile = new File(context.getExternalFilesDir(null), "bftnew.apk");
        //后台线程下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // This is -1 when the server sends no length; progress is then never updated
                    // and the bar stays at 0 until the dialog closes.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[8192];
                    int count = 0;
                    int numRead;
                    while ((numRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, numRead);
                        count += numRead;
                        if (length > 0) {
                            // Multiplying as a long keeps the product from overflowing an int: at
                            // 30,000,000 bytes, count*100 is 3,000,000,000. With length 4096 and
                            // 2048 bytes read, progress is 50.
                            final int progress = (int) (count * 100L / length);
                            // One post per buffer read, so only the UI thread ever touches the
                            // dialog.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress(progress);
                                }
                            });
                        }
                    }
                    fos.close();
                    is.close();
                    conn.disconnect();
                    // Posted after the streams close, so the installer sees the complete file.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            installApk(apkFile);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 安装APK
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Required to start an activity from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
