package com.alrarel.profiler;

import android.os.Trace;
import android.util.Log;

import java.util.ArrayDeque;

/**
 * Timing traces. setTrace opens a named trace on the calling thread and stopTrace closes the
 * latest open one; traces nest. Each trace is a section of the platform trace (systrace), and its
 * duration is logged when it closes.
 *
 * A wrapper around a helper gives callers the helper to use. The helper classes are concrete, so a
 * timing proxy would need a subclass generated at run time (kept in Profiler.getDexCache()); no
 * generator is bundled, so proxy() hands back the helper itself and its calls are timed by the
 * traces its callers open.
 */
public class ProfilingWrapper<T> {
    static final String TAG = "Profiler";
    private static final int MAX_SECTION_NAME = 127;

    private static final ThreadLocal<ArrayDeque<Object[]>> traces = new ThreadLocal<ArrayDeque<Object[]>>() {
        @Override
        protected ArrayDeque<Object[]> initialValue() {
            return new ArrayDeque<>();
        }
    };

    private final T target;
    private final Object[] constructorArgs;
    private final Class[] constructorTypes;

    public ProfilingWrapper(T target, Object[] constructorArgs, Class[] constructorTypes) {
        if (constructorArgs.length != constructorTypes.length) {
            throw new IllegalArgumentException("constructor arguments and types differ in length");
        }
        this.target = target;
        this.constructorArgs = constructorArgs;
        this.constructorTypes = constructorTypes;
    }

    public T proxy() {
        return target;
    }

    /** Opens a trace named after the calling method, for example "SplashActivity.onNewIntent". */
    public static void setTrace() {
        setTrace(callerName(new Throwable().getStackTrace()));
    }

    public static void setTrace(String name) {
        traces.get().push(new Object[]{name, System.nanoTime()});
        Trace.beginSection(name.length() > MAX_SECTION_NAME ? name.substring(0, MAX_SECTION_NAME) : name);
    }

    /** Closes the latest open trace of this thread; does nothing when none is open. */
    public static void stopTrace() {
        Object[] trace = traces.get().poll();
        if (trace != null) {
            Trace.endSection();
            long elapsedMs = (System.nanoTime() - (Long) trace[1]) / 1000000L;
            Log.d(TAG, trace[0] + ": " + elapsedMs + " ms");
        }
    }

    /** The name of the latest open trace of this thread, or null. */
    static String currentTrace() {
        Object[] trace = traces.get().peek();
        return trace == null ? null : (String) trace[0];
    }

    static String callerName(StackTraceElement[] stack) {
        if (stack.length < 2) {
            return "unknown";
        }
        String className = stack[1].getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + stack[1].getMethodName();
    }
}
