/*
 * A lazily created singleton that maps a name to a folder under the app's external files
 * directory, or under internal storage when that is unavailable.
 */
package com.renrevex.camarelibs.imageutil;

import android.content.Context;

import java.io.File;

/**
 * 按名字取存储目录（绝对路径）：有外部存储时用应用的外部文件目录，否则用内部文件目录。
 */
public class StoragePaths {
    private static StoragePaths instance;
    private final Context context;

    private StoragePaths(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StoragePaths getInstance(Context context) {
        if (instance == null) {
            instance = new StoragePaths(context);
        }
        return instance;
    }

    public String getDirPath(String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // Unlike CacheDirs, this does not create the folder, so callers must make it before
        // writing.
        return new File(base, name).getAbsolutePath();
    }
}
