/*
 * Supplies one lazily created, process-wide clock that by default reads the system wall-clock
 * time.
 */
package com.ralvonix.apiclient.util;

public abstract class Clock {
  private static Clock instance;

  public static Clock getInstance() {
    if (instance == null) {
      instance = new SystemClock2();
    }
    return instance;
  }

  public abstract long currentTimeMillis();
}
