/*
 * Extracts a zip archive entry by entry into a target folder, creating folders as needed and
 * copying each file through an 8 KB buffer. Each entry's canonical path is checked against the
 * target's before that entry is written. The first IOException or IllegalArgumentException stops
 * the work and returns false, and files already written stay in place.
 */
package com.pelnefen.game.base.util;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacks zip files (game packages). */
public class ZipUtil {
    public static boolean unzipFile(String zipPath, String targetDir) {
        return unzipFile(zipPath, targetDir, "UTF-8");
    }

    /**
     * Unpacks every entry under targetDir, reading entry names in the given charset; false on any
     * error, or on an entry whose path leads outside targetDir.
     */
    public static boolean unzipFile(String zipPath, String targetDir, String charset) {
        try (ZipFile zip = new ZipFile(new File(zipPath), Charset.forName(charset))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(targetDir, entry.getName());
                String dir = new File(targetDir).getCanonicalPath() + File.separator;
                // Adding the separator to both sides keeps a sibling such as /data/game2 from
                // passing as inside /data/game, so an entry named ../game2/x fails here.
                if (!(out.getCanonicalPath() + File.separator).startsWith(dir)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
