package com.google.a.a.a.a.a;

/**
 * Stand-in for the obfuscated stack-trace helper the app's code calls in its catch blocks
 * (not served by any registry): prints the throwable's stack trace.
 */
public class a_2 {
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
