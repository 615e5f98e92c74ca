/*
 * Defines a report event that holds one of three fixed event names plus any arguments; the
 * constructor accepts only names listed in EVENT_TYPES.
 */
package com.alrarel.app.utilities.yadup;

import java.util.Arrays;

public class YadupEvents {
	public static class YadupReportEvent {
		public static final String EVENT_NOT_SENT = "report_not_sent";
		public static final String EVENT_SENT_SUCCESSFUL = "report_success";
		public static final String EVENT_SENT_FAILED = "report_failed";
		
		public static final String EVENT_TYPES[] = { "report_not_sent", "report_success", "report_failed" };
		
		private String event = null;
		private Object[] args = null;
		
		/**
		 * An unknown event name leaves both event and args null, so getEvent callers must handle
		 * null.
		 */
		public YadupReportEvent(String event, Object... args) {
			if (Arrays.asList(EVENT_TYPES).contains(event)) {
				this.event = event;
				this.args = args;
			}
		}
		
		public String getEvent() { return this.event; }
		public Object[] getArgs() { return this.args; }
	}
}
