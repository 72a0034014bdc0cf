// Stand-in for the desugar tool's runtime class
// com.google.devtools.build.android.desugar.runtime.ThrowableExtension.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
