// Stand-in for the obfuscated stack-trace helper com.google.a.a.a.a.a.a_2 that the shipped code calls.
package com.google.a.a.a.a.a;

/** Prints a caught throwable's stack trace. */
public class a_2 {
    public static void a(Throwable t) {
        t.printStackTrace();
    }
}
