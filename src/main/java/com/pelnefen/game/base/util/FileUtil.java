package com.pelnefen.game.base.util;

import android.net.Uri;

import com.google.a.a.a.a.a.a_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/** Reading, writing and naming local files. */
public class FileUtil {
    /** The file's text (UTF-8), or "" when it can't be read. */
    public static String readContent(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            a_2.a(e);
            return "";
        }
    }

    public static boolean write(File file, String content, String charset) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(charset));
            return true;
        } catch (IOException e) {
            a_2.a(e);
            return false;
        }
    }

    /** A file:// URI for a local path. */
    public static String toUriString(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /** The file's MD5 as lower-case hex, or null when it can't be read. */
    public static String getMD5(File file) {
        MessageDigest digest = MD5.digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return MD5.hex(digest.digest());
        } catch (IOException e) {
            a_2.a(e);
            return null;
        }
    }
}
