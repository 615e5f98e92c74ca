/*
 * Holds a daily promotion's amount, currency code and two eligibility flags. The values come
 * either from explicit arguments passed through the setters or from a JSON object. In the JSON
 * case, a key that is null or absent leaves that field at its default. isSet reports whether both
 * an amount and a currency code that passes Strings.isBlank are present.
 */
package com.alrarel.client.model;

import com.alrarel.client.utils.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyAppPromotionData {

	/**
	 * Starts at zero, and setAmount turns a null argument into zero, so the setters and the JSON
	 * constructor never leave this null.
	 */
	private Float mAmount = 0.0f;
	private String mCurrencyCode;
	private boolean mEligible;
	private boolean promoEligible;
	
	public DailyAppPromotionData(Float amount, String currencyCode, boolean eligible, boolean promoEligible) {
		setAmount(amount);
		setCurrencyCode(currencyCode);
		setEligible(eligible);
		setPromoEligible(promoEligible);
	}
	
	public DailyAppPromotionData(JSONObject data)
	{
        try {
            if(!data.isNull("amount")) { 
            	// The JSON number is read as a double and narrowed to a Float, so precision beyond
            	// float is lost.
            	mAmount = new Float(data.getDouble("amount"));
            }
            if(!data.isNull("currency_code")) { 
            	mCurrencyCode = data.getString("currency_code");
            }
            if(!data.isNull("eligible")) { 
            	mEligible = data.getBoolean("eligible");
            }
            if(!data.isNull("promo_eligible")) { 
            	promoEligible = data.getBoolean("promo_eligible");
            }
        }
        catch(JSONException e) {
        	// On a type mismatch the amount, currency and eligibility are reset. promoEligible
        	// keeps whatever value was parsed before the failure.
        	mAmount = 0f;
        	mCurrencyCode = null;
        	mEligible = false;
        	
        }
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	/**
	 * @param currencyCode the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode) {
		mCurrencyCode = currencyCode;
	}

	/**
	 * @return the amount
	 */
	public Float getAmount() {
		return mAmount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(Float amount) {
		mAmount = (null == amount) ? 0.0f : amount;
	}
	
	public boolean isEligible() {
		return mEligible;
	}

	public void setEligible(boolean eligibilityStatus) {
		mEligible = eligibilityStatus;
	}
	
	/**
	 * 
	 * @return <code>true</code> iff the daily app data has been set
	 */
	public boolean isSet() {
		// Since the amount stays non-null in practice, the result depends on the currency code.
		// For example, amount 0 with currency "USD" counts as set.
		return !((null == mAmount) || Strings.isBlank(mCurrencyCode));
	}
		
	public boolean isPromoEligible() {
		return promoEligible;
	}

	public void setPromoEligible(boolean promoEligible) {
		this.promoEligible = promoEligible;
	}



}
