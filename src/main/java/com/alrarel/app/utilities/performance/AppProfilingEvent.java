/*
 * Times a named event between start() and stop() in wall-clock milliseconds. When CPU tracking is
 * on, it also snapshots the first line of /proc/stat at each end. start() and stop() store
 * timestamps and CPUUsage snapshots on the instance, and the getters and calculateCpuUsage read
 * them back. The started, finished and valid checks depend only on the two timestamps.
 */
package com.alrarel.app.utilities.performance;

import android.util.Log;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AppProfilingEvent {

    private static final String STAT_FILE = "/proc/stat";

    private String key = "";
    /**
     * Zero means start() has not run. getDuration is zero before either call and negative after
     * start() alone, so the finished checks stay false until stop(); a stop in the same
     * millisecond as start also reads as not finished.
     */
    private long startTime = 0;
    private long endTime = 0;
    private boolean trackCPUUsage = false;
    /**
     * These stay null unless tracking is on and readCpuTime could read the stat file, because it
     * returns null otherwise.
     */
    private CPUUsage startingUsage;
    private CPUUsage endingUsage;

    /**
     * AppProfilingEvent without CPU data.
     * @param key
     */
    public AppProfilingEvent(String key) {
        this.key = key;
        this.trackCPUUsage = false;
    }

    /**
     * AppProfilingEvent with CPU data.
     * @param key
     * @param trackCPUUsage
     */
    public AppProfilingEvent(String key, boolean trackCPUUsage) {
        this.key = key;
        this.trackCPUUsage = trackCPUUsage;
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        if (trackCPUUsage) {
            this.startingUsage = readCpuTime(startTime);
        }
    }


    public void stop() {
        this.endTime = System.currentTimeMillis();
        if (trackCPUUsage) {
            this.endingUsage = readCpuTime(endTime);
        }
    }

    public long getDuration() {
        return this.endTime - this.startTime;
    }

    public boolean isValid() {
        return ((getDuration() > 0) && !Strings.isNullOrEmpty(key));
    }

    public boolean hasFinished() {
        return (getDuration() > 0);
    }

    public boolean hasStarted() {
        return (startTime > 0);
    }

    public String getKey() {
        return key;
    }

    /**
     * Calculate cpu usage.
     * @return percentage of time spent in system and user space
     */
    public Float calculateCpuUsage() {
        float cpuUsage = 0;
        // Every path returns a number rather than null, with 0 when tracking is off or either
        // snapshot is missing.
        if (trackCPUUsage && (startingUsage != null) && (endingUsage != null)) {
            if (startingUsage.totalCpuTime == 0 || endingUsage.totalCpuTime == 0) {
                return cpuUsage;
            }

            // (total processor time used - idle time) / total system time
            float startingWorkTime = (float) startingUsage.totalCpuTime - startingUsage.idle;
            float startingWorkTimePercentage = startingWorkTime / startingUsage.totalCpuTime;

            float endingWorkTime = (float) endingUsage.totalCpuTime - endingUsage.idle;
            float endingWorkTimePercentage = endingWorkTime / endingUsage.totalCpuTime;

            // Example: start total 1000, idle 600; end total 2000, idle 1000; busy delta 600 over
            // total delta 1000 gives a returned usage of 60.
            long workDelta = (endingUsage.totalCpuTime - endingUsage.idle)
                    - (startingUsage.totalCpuTime - startingUsage.idle);
            long totalDelta = endingUsage.totalCpuTime - startingUsage.totalCpuTime;
            // The result comes from the change in the cumulative counters between the two
            // snapshots, not from either snapshot's own ratio. A total that did not advance yields
            // 0 instead of a division by zero, and a negative busy delta is clamped to 0 below.
            float workTimeLifeCycle = totalDelta > 0 ? (float) workDelta / totalDelta : 0;
            if (workTimeLifeCycle < 0) {
                workTimeLifeCycle = 0;
            }

            cpuUsage = Float.valueOf((workTimeLifeCycle) * 100);
        }

        return cpuUsage;
    }

    public CPUUsage readCpuTime(Long currentTime) {
        CPUUsage snapshot;

        String cpustat = readData(STAT_FILE);

        if (cpustat == null) {
            snapshot = null;
        } else {
            //cpu  289097 62 503185 6415739 18762 0 2574 0 0 0 // the first four are relevant
            String[] segs = cpustat.split("[ ]+");
            // After splitting on runs of spaces, index 0 is the "cpu" label and indices 1 to 4 are
            // user, nice, system and idle ticks. Later counters such as iowait are left out of the
            // total, and idle is included, so total minus idle is the busy time.
            Long startingTotalCpuTime = Long.parseLong(segs[1]) + Long.parseLong(segs[2])
                    + Long.parseLong(segs[3]) + Long.parseLong(segs[4]);
            Long startingIdleTime = Long.parseLong(segs[4]);
            snapshot = new CPUUsage(currentTime, startingTotalCpuTime, startingIdleTime);
        }
        return snapshot;
    }

    /**
     * Reads the first line of the given file, or returns null if it cannot be read.
     */
    private String readData(String filename) {
        try {
            FileReader fstream = new FileReader(filename);
            try {
                // Closing fstream in the finally block releases the file on every path, including
                // when readLine throws.
                BufferedReader in = new BufferedReader(fstream, 500);
                return in.readLine();
            } finally {
                fstream.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(this.getClass().toString(), "Could not read " + STAT_FILE);
        } catch (IOException e) {
            Log.e(this.getClass().toString(), "IO error");
        }
        // This is reached only after a logged exception; the null makes readCpuTime store no
        // snapshot.
        return null;
    }

    // non-static inner class. whee.
    public class CPUUsage {
        /**
         * The timestamp is in wall-clock milliseconds, while the two counters below are cumulative
         * ticks since boot, so only differences between snapshots are meaningful.
         */
        public long currentTime;
        public long totalCpuTime;
        public long idle;

        public CPUUsage(long currentTime, long totalCpuTime, long idle) {
            this.currentTime = currentTime;
            this.totalCpuTime = totalCpuTime;
            this.idle = idle;
        }
    }
}
