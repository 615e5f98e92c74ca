/*
 * Lists referral lifecycle events and maps each one to a lowercase endpoint name.
 */
package com.alrarel.client.model.referral;

import java.util.Locale;

public enum ReferralEvent {
	UNKNOWN, REFERREE_ARRIVED, REFERREE_REGISTRATION_COMPLETE, REFERREE_LOGIN_COMPLETE, NEW_ACTIVATION_COMPLETE, REACTIVATION_COMPLETE, REFERREE_OFFER_COMPLETION, REFERRER_COMPENSATED, COMPENSATION_BLOCKED, REFERRAL_BLOCKED_SAME_DEVICE;

	public String getEndpoint() {
		// REFERRER_COMPENSATED becomes "referrer_compensated"; the fixed English locale gives the
		// same result whatever the device locale.
		return this.toString().toLowerCase(Locale.ENGLISH);
	}

	public boolean isAuthenticationEvent() {
		return this.equals(REFERREE_REGISTRATION_COMPLETE)
				|| this.equals(REFERREE_LOGIN_COMPLETE);
	}
}
