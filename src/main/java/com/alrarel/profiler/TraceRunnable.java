package com.alrarel.profiler;

/**
 * Wraps work handed to another thread or to a later time so that its run is a trace of its own,
 * named after the trace (or method) that queued it.
 */
public class TraceRunnable {

    public static Runnable trace(final Runnable runnable) {
        String origin = ProfilingWrapper.currentTrace();
        if (origin == null) {
            origin = ProfilingWrapper.callerName(new Throwable().getStackTrace());
        }
        final String name = origin + " > " + runnable.getClass().getName();
        return new Runnable() {
            @Override
            public void run() {
                ProfilingWrapper.setTrace(name);
                try {
                    runnable.run();
                } finally {
                    ProfilingWrapper.stopTrace();
                }
            }
        };
    }
}
