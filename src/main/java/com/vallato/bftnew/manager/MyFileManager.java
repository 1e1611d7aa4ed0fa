/*
 * Reads and writes whole text files in the app's private files directory. Errors are only printed:
 * a failed read returns an empty string, and a failed write returns without signalling anything.
 */
package com.vallato.bftnew.manager;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MyFileManager {

    /**
     * 读取内部存储的私有Text文件，即Files文件夹下的fileName文件
     */
    public static String readPrivateFile(Context context, String fileName) {
        Log.e("PRIVATE_FILE", "读取文件");
        String res = "";
        try {
            FileInputStream fin = context.openFileInput(fileName);
            int length = fin.available();
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void writePrivateFile(Context context, String fileName, String fileContent) {
        Log.e("PRIVATE_FILE", "写入文件");
        try {
            // MODE_PRIVATE overwrites any existing file of this name instead of appending.
            FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which on Android is UTF-8 and matches
            // the decoding in readPrivateFile.
            byte[] bytes = fileContent.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
