/*
 * Blocking file and download helpers built on java.io and HttpURLConnection. Both public download
 * methods share download: it opens the URL with 15-second timeouts and accepts only HTTP 200. It
 * then creates the target folder, streams the body to dir/filename and deletes a partial file on
 * IOException. read and Helper.getStringFromUrl both rely on readText, which drains a stream into
 * memory and closes it; write is the matching helper for saving text.
 */
package com.galsavio.gallery.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.listener.OnProviderCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * The images cache folder (cacheDir/images).
     */
    public static String getCachedLocation(Context context) {
        // Concatenates onto the File's string form, giving the cache path followed by /images; the
        // folder is not created here.
        return context.getCacheDir() + "/images";
    }

    /**
     * Deletes file, or the folder and all in it.
     */
    public static void deleteFile(File file) {
        // A null or missing file is a no-op, so deleting twice is harmless.
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file or an unreadable folder, so a plain file goes
        // straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Runs after the children because a folder can only be deleted once it is empty; the
        // result is ignored, so a failed delete is silent.
        file.delete();
    }

    /**
     * The DCIM folder path, or null when external storage is not mounted.
     */
    public static String getDCIMPath() {
        // Any state but MEDIA_MOUNTED, including read-only, returns null, so callers must check
        // before building paths on it.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    /**
     * Saves the picture at url as dir/filename (blocking); null on failure.
     */
    public static File downloadBitmap(String url, String dir, String filename) {
        return download(url, dir, filename);
    }

    /**
     * Saves url as dir/filename (blocking); listener, when given, gets 1 and the file (or -3 and null) on the main thread.
     */
    public static File downloadFile(String url, String dir, String filename, final OnProviderCallbackListener listener) {
        // The download runs on the calling thread and only the result is posted, so the caller
        // must already be off the main thread.
        final File file = download(url, dir, filename);
        if (listener != null) {
            // A new Handler on the main looper makes the callback run on the UI thread, whichever
            // thread did the download.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.finishedCallbackOnUI(file != null ? ProviderStatus.SUCCESS : ProviderStatus.NULL_RESULT, file);
                }
            });
        }
        return file;
    }

    private static File download(String url, String dir, String filename) {
        // A missing argument fails before any connection is opened.
        if (url == null || dir == null || filename == null) {
            return null;
        }
        // Created before connecting so that the catch block can delete a partial file.
        File file = new File(dir, filename);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 returns null before the folder or file is touched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File folder = new File(dir);
            // The mkdirs result is not checked; if it fails, opening the FileOutputStream throws
            // and the catch returns null.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks; read returns -1 only at end of stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            // Removes whatever was written before the failure, so a truncated file is not left at
            // dir/filename.
            file.delete();
            return null;
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The UTF-8 text of the file at path, or null when there is no such file.
     */
    public static String read(String path) {
        // isFile also rejects a folder or a missing path, so null comes back without opening
        // anything.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            // readText closes the stream, so nothing is left open here.
            return readText(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads in to its end as UTF-8 text and closes it.
     */
    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes once, after all bytes are collected, so a multi-byte character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Writes text as UTF-8 to path, replacing it; false on failure.
     */
    public static boolean write(String path, String text) {
        // A null text fails instead of writing an empty file.
        if (path == null || text == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent folders are created on demand; if that fails, the open below throws and the
        // method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // FileOutputStream truncates an existing file, so old contents are replaced rather
            // than appended to.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unlike deleteFile, this does not recurse, so a non-empty folder stays.
     */
    public static void delFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
