package com.alrarel.profiler;

import java.io.File;

/**
 * Settings of the profiler. The application hands it a private directory at start-up, where
 * classes generated for ProfilingWrapper would be kept.
 */
public class Profiler {
    private static File dexCache;

    public static void setDexCache(File directory) {
        dexCache = directory;
    }

    public static File getDexCache() {
        return dexCache;
    }
}
