/*
 * A lazily created singleton that resolves named cache subfolders and creates them if they are
 * missing.
 */
package com.renrevex.camarelibs.imageutil;

import android.content.Context;

import java.io.File;

/**
 * 按名字取缓存目录（绝对路径）：有外部缓存目录时用外部的，否则用内部缓存目录。
 */
public class CacheDirs {
    private static CacheDirs instance;
    private final Context context;

    private CacheDirs(Context context) {
        // Keeps the application context, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so only one instance is made; contexts passed on later calls are ignored.
     */
    public static synchronized CacheDirs getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDirs(context);
        }
        return instance;
    }

    public String getCacheDirectory(String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
