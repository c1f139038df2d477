package com.elvorix.net;

/**
 * Whether the engine library holding the patch call has been loaded in this process.
 */
public final class NativeLoader {
    public static boolean loaded = false;
}
