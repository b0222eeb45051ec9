/*
 * Resolves a uri to a readable local path in three tiers. A scheme-less or file uri gives its own
 * path. A content uri gives its data column when that column names an existing file. Otherwise the
 * content is streamed into a copy under the app's files directory. column runs a one-column query
 * that yields null on any failure, and copyOf uses it again to get the display name before
 * copying.
 */
package com.qq.reader.common.utils;

import android.content.ContentResolver;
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
 * The file path behind a uri handed to the app: a file uri, a content uri with a data column, or
 * else the content read through the ContentResolver's stream into the app's copy of it.
 */
public class UriPathUtils {

    /** The path, or null when the uri names no file that can be found. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = column(context, uri, MediaStore.MediaColumns.DATA);
            // The data column can name a file that is missing or can't be reached; isFile sends
            // that case to the copy as well.
            return path != null && new File(path).isFile() ? path : copyOf(context, uri);
        }
        return null;
    }

    private static String column(Context context, Uri uri, String name) {
        Cursor cursor = null;
        // Any exception from the query or the cursor ends as null, and the finally closes the
        // cursor on every path.
        try {
            cursor = context.getContentResolver().query(uri, new String[]{name}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(name);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The content's copy under the app's files ("imported/<its name>"), null when it can't be read. */
    private static String copyOf(Context context, Uri uri) {
        String name = column(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            // The fallbacks run in order: the display name, then the uri's last segment, then
            // "book.txt".
            name = uri.getLastPathSegment() == null ? "book.txt" : uri.getLastPathSegment();
        }
        // getName keeps only the last part of the name, so a display name with slashes still lands
        // directly under "imported"; a later import with the same name overwrites the earlier
        // copy.
        File file = new File(new File(context.getFilesDir(), "imported"), new File(name).getName());
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            // A read or write failure removes the partly written copy.
            file.delete();
            return null;
        }
    }
}
