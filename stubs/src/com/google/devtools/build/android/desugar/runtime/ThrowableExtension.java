// Stand-in for the desugar runtime's ThrowableExtension, which the code calls; no registry serves it.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Prints a throwable's stack trace the way the desugar runtime does on modern Android.
 */
public class ThrowableExtension {

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
