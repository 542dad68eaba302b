package com.ixletra.virtualblackboardteacher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves the file behind a picked Uri.
 */
public class FileUtils {

    /**
     * The path of a file: Uri, or the _data column of a MediaStore content: Uri. Any other
     * content: Uri, such as a document picker's, is copied into the app's cache folder under its
     * display name, and the copy's path is returned. Returns null when the Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String name = uri.getLastPathSegment();
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String path = data >= 0 ? cursor.getString(data) : null;
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                    int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (display >= 0 && cursor.getString(display) != null) {
                        name = cursor.getString(display);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            File copy = new File(context.getCacheDir(), new File(name == null ? "picked" : name).getName());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return copy.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
