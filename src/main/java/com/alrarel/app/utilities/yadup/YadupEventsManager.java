/*
 * Reports counter metrics through the application's client, with one method for each failure or
 * process kind. Each call fetches the client and its session id. It then passes a count of 1,
 * three resource-string keys, and detail strings specific to that method.
 */
package com.alrarel.app.utilities.yadup;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;

public class YadupEventsManager {
	public static final String TAG = YadupEventsManager.class.getSimpleName();
	
	private AlraRelApplication alraRelApplication;
	
	public YadupEventsManager(AlraRelApplication alraRelApplication) {
		this.alraRelApplication = alraRelApplication;
	}
	
	/**
	 * Unlike the next two methods, this one passes table, cause and packageId through unchanged,
	 * with no null substitution.
	 */
	public void SQLiteWriteFailure(String table, String cause, String packageId) {
		Client client = alraRelApplication.getAlraRelClient();
		client.count(client.getSessionId(),
				alraRelApplication.getString(R.string.k1_yadup),
				1,
				alraRelApplication.getString(R.string.k2_yadup_collection),
				alraRelApplication.getString(R.string.k3_yadup_sqlite),
				table,
				cause,
				packageId);
	}
	
	public void dataUsageCollectionFailure(String cause, String packageId, String e_msg) {
		// A null package id is sent as an empty string.
		if (packageId == null) { packageId = ""; }
		
		Client client = alraRelApplication.getAlraRelClient();
		client.count(client.getSessionId(),
				alraRelApplication.getString(R.string.k1_yadup),
				1,
				alraRelApplication.getString(R.string.k2_yadup_collection),
				alraRelApplication.getString(R.string.k3_yadup_data_usage),
				cause,
				packageId,
				e_msg);
	}
	
	public void reportingFailure(String cause, String packageId, String e_msg) {
		if (packageId == null) { packageId = ""; }
		
		Client client = alraRelApplication.getAlraRelClient();
		client.count(client.getSessionId(),
				alraRelApplication.getString(R.string.k1_yadup),
				1,
				alraRelApplication.getString(R.string.k2_yadup_reporting),
				alraRelApplication.getString(R.string.k3_yadup_failure),
				cause,
				packageId,
				e_msg);
	}
	
	/**
	 * The discrepancy count is sent as its decimal string, so 3 is sent as "3".
	 */
	public void cleanupDiscrepancies(String cause, int discrepancies) {
		Client client = alraRelApplication.getAlraRelClient();
		client.count(client.getSessionId(),
				alraRelApplication.getString(R.string.k1_yadup),
				1,
				alraRelApplication.getString(R.string.k2_yadup_processes),
				alraRelApplication.getString(R.string.k3_yadup_cleanup_discrepancy),
				cause,
				Integer.toString(discrepancies));
	}
	
	/**
	 * The offset is sent as its decimal string next to the caller-supplied now text; for example,
	 * an offset of -1500 is sent as "-1500".
	 */
	public void reportOffset(long offset, String now) {
		Client client = alraRelApplication.getAlraRelClient();
		client.count(client.getSessionId(),
				alraRelApplication.getString(R.string.k1_yadup),
				1,
				alraRelApplication.getString(R.string.k2_yadup_processes),
				alraRelApplication.getString(R.string.k3_yadup_device_time_offset),
				String.valueOf(offset),
				now);
	}
	
	/**
	 * Sends only the three keys and the count, with no detail strings.
	 */
	public void reportWifiStateFailure() {
		Client client = alraRelApplication.getAlraRelClient();
		client.count(client.getSessionId(),
				alraRelApplication.getString(R.string.k1_yadup),
				1,
				alraRelApplication.getString(R.string.k2_yadup_processes),
				alraRelApplication.getString(R.string.k3_yadup_invalid_wifi_state));
	}
	
}
