/*
 * Maps a stream URL to a path for its recordings under the shared Movies directory.
 */
package com.selritro.xabapp.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * The folder for one stream's recordings, under the external Movies directory and named after
     * the URL with every character other than letters, digits, '.', '-' and '_' replaced by '_',
     * e.g. "rtsp://host:554/live" gives ".../Movies/rtsp___host_554_live". The caller creates it.
     */
    public static String getMoviePath(String url) {
        // String.valueOf turns a null URL into "null", so a path is still returned. Different URLs
        // can give the same name: "a:b" and "a/b" both become "a_b".
        String name = String.valueOf(url).replaceAll("[^A-Za-z0-9._-]", "_");
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return new File(movies, name).getPath();
    }
}
