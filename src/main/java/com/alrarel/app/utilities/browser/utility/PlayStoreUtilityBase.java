/*
 * Contract for a store opener: check the URL, derive and verify its package id, then open it.
 */
package com.alrarel.app.utilities.browser.utility;

public interface PlayStoreUtilityBase {

	public abstract boolean isURLValid();

	public abstract void setPackageId();
	
	public abstract String getPackageId();

    public abstract boolean isPackageIDMatched();

    public abstract int open();

}
