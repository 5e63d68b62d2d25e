package com.pelnefen.game.base.util;

import java.io.Closeable;

/** Closes streams quietly. */
public class IOUtil {
    /** Closes each one that is not null; a failure to close is ignored. */
    public static void closeAll(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
