/*
 * Wraps FileProvider to build a content URI for a file, with an authority derived from the package
 * name.
 */
package com.milero.sdk.provider;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderHelper {

    /**
     * 与AndroidManifest里声明的FileProvider使用同一个authority
     */
    public static Uri getUriForFile(Activity activity, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for that authority.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
