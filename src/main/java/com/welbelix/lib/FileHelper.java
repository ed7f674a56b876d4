/*
 * Static helpers for hashing strings, reading and writing whole files as UTF-8 text or bytes,
 * copying files, decoding images and resolving Uris to file paths. Reading and copying share the
 * same 8 KB buffer loop, and the file streams are closed in finally blocks, so a failed read or
 * write does not leave them open.
 */
package com.welbelix.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File and digest helpers shared by the app.
 */
public class FileHelper {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String md5(String str) {
        // Any failure, including a missing MD5 provider, returns null instead of throwing.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and padding to two digits gives 32 hex characters; byte -1
                // becomes ff, not ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the file does not exist.
     */
    public static String readFileAsString(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // The whole file is read into memory before decoding, so a multi-byte character split by a
        // buffer boundary is still decoded correctly.
        return new String(getBytesFromFile(file), "UTF-8");
    }

    /**
     * Creates or truncates the file; the stream is closed even when the write fails.
     */
    public static void writeFileAsString(String path, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Copy errors are swallowed; the caller sees them as a missing or short destination file.
     */
    public static void copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                copyStream(in, dst);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failure opening src happens before dst is created, so in that case dst is left
            // untouched.
            e.printStackTrace();
        }
    }

    /**
     * Creates or truncates dst; the loop ends when read returns -1 at end of stream.
     */
    private static void copyStream(InputStream in, File dst) throws IOException {
        FileOutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /**
     * A missing file counts as size 0, the same as an empty one.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * Reads until end of stream into a growing buffer, so the result is whatever was read, not a
     * size taken from File.length.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the image at path; null when it is missing or unreadable.
     */
    public static Bitmap readImageFrom(String path, Context context) {
        // Checking existence first returns null for a missing path without a decode attempt;
        // decodeFile itself gives null for data it cannot decode.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The file path behind a file:// or content:// Uri, or null when it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Asks the content provider for the media DATA column; the first row's value is the
            // path, and a missing or empty cursor leaves data null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // Any other scheme, such as http, gives null.
        return data;
    }
}
