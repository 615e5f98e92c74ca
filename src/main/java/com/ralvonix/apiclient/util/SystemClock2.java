/*
 * Clock implementation that returns the system's wall-clock time in milliseconds.
 */
package com.ralvonix.apiclient.util;

public class SystemClock2 extends Clock {
  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
