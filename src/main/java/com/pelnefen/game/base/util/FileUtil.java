package com.pelnefen.game.base.util;

import android.net.Uri;
import android.text.TextUtils;

import com.vallavan.lib.leto.trace.LetoTrace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Small file helpers: read, write, rename, hash, names. */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /** The whole file as UTF-8 text, or null if it can't be read. */
    public static String readContent(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            LetoTrace.w(TAG, "read " + file + " failed: " + e);
            return null;
        } finally {
            IOUtil.closeAll(in);
        }
    }

    /** Writes the text in the charset, replacing the file and making its folder. */
    public static boolean write(File file, String content, String charset) {
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes(Charset.forName(TextUtils.isEmpty(charset) ? "UTF-8" : charset)));
            out.flush();
            return true;
        } catch (Exception e) {
            LetoTrace.w(TAG, "write " + file + " failed: " + e);
            return false;
        } finally {
            IOUtil.closeAll(out);
        }
    }

    /** Renames (moves) a file, replacing what is at the target. */
    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (!src.exists()) {
            return false;
        }
        if (dst.exists()) {
            dst.delete();
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return src.renameTo(dst);
    }

    /** The file's MD5 as 32 lower-case hex digits, or "" if it can't be read. */
    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MD5.digest();
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return MD5.hex(digest.digest());
        } catch (Exception e) {
            LetoTrace.w(TAG, "md5 of " + file + " failed: " + e);
            return "";
        } finally {
            IOUtil.closeAll(in);
        }
    }

    /** A local path as a file:// URI; a string that already has a scheme stays as it is. */
    public static String toUriString(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The extension of the path's last segment with its dot (".zip"), leaving out any query or
     * fragment; "" when it has none.
     */
    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = path.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        String p = path.substring(0, end);
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        if (dot <= slash) {
            return "";
        }
        return p.substring(dot);
    }
}
