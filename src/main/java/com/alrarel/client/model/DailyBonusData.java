/*
 * Holds one day's check-in bonus state: amount and currency, eligibility, a random-payout prize
 * list, lock status with its unlock messages, and day and offer counters. It is shown as a card
 * item of view type 1. The explicit constructor routes every value through the setters. The JSON
 * constructor reads each key only when it is present and non-null, and if a JSONException escapes,
 * it resets every field except mDuplicate to a fixed default. getMaxPayout works out the largest
 * payout either from the prize list or from the fixed amount.
 */
package com.alrarel.client.model;

import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.client.interfaces.CardViewItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyBonusData implements CardViewItem {

	/**
	 * Log tag used when prize parsing fails.
	 */
	private static final String TAG = DailyBonusData.class.getCanonicalName();

	/**
	 * Starts at 0.0f, and setAmount turns null into 0; the JSON path always stores a Float. So the
	 * shown code never leaves this field null.
	 */
	private Float mAmount = 0.0f;
	private String mCurrencyCode;
    private boolean mEligible;
	/**
	 * Set only by the JSON constructor and has no setter, so objects from the explicit constructor
	 * always report false.
	 */
	private boolean mDuplicate;
	private boolean randomPayout = false;
	private boolean useCheckinV3 = false;
	private boolean locked = false;
    private String checkinExperiment;
	private String unlockMessageShort;
	private String unlockMessageDetailed;
	private String unlockMessageGCM;
	/**
	 * Null until set; getDaysLeft reports null as -1.
	 */
	private Integer daysLeft = null;
	/**
	 * Null until set; getDayLimit reports null as -1.
	 */
	private Integer dayLimit = null;
    private boolean isSkipped = false;

	/**
	 * Defaults to 0 here and in the JSON reset.
	 */
	private Integer offersBeforeLock = 0;
	private Integer daysBeforeLock = 0;

	/**
	 * Prize values are scaled by 1000 relative to the payout, as getMaxPayout divides them by
	 * 1000; e.g. 2500 becomes 2.5.
	 */
	private ArrayList<Integer> prizesMil = Lists.newArrayList();


    /**
     * daysLeft, dayLimit, daysBeforeLock and offersBeforeLock are unboxed by int setters, so a
     * null for any of them throws a NullPointerException.
     */
    public DailyBonusData(Float amount, String currencyCode, boolean eligible, boolean getsRandomPayout, String randomPrizeJSONString, boolean useCheckinV3, String checkinExperiment, String messageShort, String messageDetailed, String messageGCM, boolean lockedStatus, Integer daysLeft, Integer dayLimit, boolean isSkipped, Integer daysBeforeLock, Integer offersBeforeLock) {
        setAmount(amount);
        setCurrencyCode(currencyCode);
        setEligible(eligible);
        setRandomPayout(getsRandomPayout);
        setPrizesMil(randomPrizeJSONString);
        setUseCheckinV3(useCheckinV3);
        setCheckinExperiment(checkinExperiment);
        setUnlockMessageShort(messageShort);
        setUnlockMessageDetailed(messageDetailed);
        setUnlockMessageGCM(messageGCM);
        setLockedStatus(lockedStatus);
		setDaysLeft(daysLeft);
		setDayLimit(dayLimit);
        setIsSkipped(isSkipped);
        setDaysBeforeLock(daysBeforeLock);
        setOffersBeforeLock(offersBeforeLock);
    }

	/**
	 * Any JSONException that escapes the key reads lands in the reset below, which drops all
	 * values parsed before it. Prize parsing catches its own errors, so a bad prize element does
	 * not trigger the reset.
	 */
	public DailyBonusData(JSONObject data) {

		try {
			if (!data.isNull("amount")) {
				// Read as a double and narrowed to a float, e.g. 0.25 becomes 0.25f.
				mAmount = new Float(data.getDouble("amount"));
			}

			if (!data.isNull("currency_code")) {
				mCurrencyCode = data.getString("currency_code");
			}

			if (!data.isNull("eligible")) {
				mEligible = data.getBoolean("eligible");
			}

			if(!data.isNull("duplicate")) {
				mDuplicate = data.getBoolean("duplicate");
			}

			if (!data.isNull("random_payout")) {
				randomPayout = data.getBoolean("random_payout");
			}

			if (!data.isNull("prizes_mill")) {
				setPrizesMil(data.getJSONArray("prizes_mill"));
			}

			if (!data.isNull("use_checkin_v3")) {
				useCheckinV3 = data.getBoolean("use_checkin_v3");
			}

			if (!data.isNull("checkin_experiment")) {
				checkinExperiment = data.getString("checkin_experiment");
			}

			if (!data.isNull("locked")) {
				locked = data.getBoolean("locked");
			}

			if (!data.isNull("unlock_message_short")) {
				unlockMessageShort = data.getString("unlock_message_short");
			}

			if (!data.isNull("unlock_message_detailed")) {
				unlockMessageDetailed = data.getString("unlock_message_detailed");
			}

			if (!data.isNull("unlock_message_gcm")) {
				unlockMessageGCM = data.getString("unlock_message_gcm");
			}

			if (!data.isNull("days_left")) {
				daysLeft = data.getInt("days_left");
			}

			if (!data.isNull("day_limit")) {
				dayLimit = data.getInt("day_limit");
			}

            if (!data.isNull("skip_checkins")) {
                isSkipped = data.getBoolean("skip_checkins");
            }

            if (!data.isNull("days_before_lock")) {
                daysBeforeLock = data.getInt("days_before_lock");
            }

            if (!data.isNull("offers_needed_before_lock")) {
                offersBeforeLock = data.getInt("offers_needed_before_lock");
            }

		} catch (JSONException e) {
			// The reset does not touch mDuplicate, so a "duplicate" value read before the failure
			// survives. daysLeft and dayLimit become -1, which is what their getters would report
			// for null anyway.
			mAmount = 0.0f;
			mCurrencyCode = null;
			mEligible = false;
			randomPayout = false;
			prizesMil.clear();
			useCheckinV3 = false;
			checkinExperiment = null;
			unlockMessageShort = null;
			unlockMessageDetailed = null;
			unlockMessageGCM = null;
			locked = false;
			daysLeft = -1;
			dayLimit = -1;
            isSkipped = false;
            daysBeforeLock = 0;
            offersBeforeLock = 0;
		}
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.mCurrencyCode = currencyCode;
	}

	public Float getAmount() {
		return mAmount;
	}

	public void setAmount(Float amount) {
		// A null amount is stored as 0, so getAmount and getMaxPayout never return null.
		mAmount = amount == null ? 0.0F : amount;
	}

	public boolean isDuplicate() {
		return mDuplicate;
	}

	public boolean isEligible() {
		return mEligible;
	}

    public void setEligible(boolean Eligible) {
        mEligible = Eligible;
    }

	public boolean getsRandomPayout() {
		return randomPayout;
	}

	public void setUseCheckinV3(boolean useV3Experiment) {
		useCheckinV3 = useV3Experiment;
	}

	public boolean useCheckinV3() {
		return useCheckinV3;
	}

	public void setRandomPayout(boolean isRandom) {
		this.randomPayout = isRandom;
	}

	public void setPrizesMil(String prizes) {
		return;
	}

	/**
	 * Clears the list first, so each call replaces the prizes rather than adding to them. If an
	 * element is not an integer, the elements read before it stay, the rest are dropped, and a
	 * debug message is logged. The array itself must not be null.
	 */
	public void setPrizesMil(JSONArray prizes) {
		prizesMil.clear();
		try {
			for (int i = 0, len = prizes.length(); i < len; ++i) {
				int nextPrize = prizes.getInt(i);
				prizesMil.add(nextPrize);
			}
		} catch (JSONException e) {
			Log.d(TAG, "Unable to parse CheckingData prizes JSON", e);
		}
	}

	public List<Integer> getPrizesMil() {
		// Returns the list held by this object, so any change a caller makes to it shows up in
		// getMaxPayout and getPrizesJSONString.
		return prizesMil;
	}

	/**
	 * Rebuilds a JSON array in list order, e.g. [500, 1000, 2500] gives "[500,1000,2500]", and an
	 * empty list gives "[]".
	 */
	public String getPrizesJSONString() {
		JSONArray jsonPrizes = new JSONArray();

		for (Integer prize : getPrizesMil()) {
			jsonPrizes.put(prize);
		}

		return jsonPrizes.toString();
	}

	public void setCheckinExperiment(String experimentName) {
		checkinExperiment = experimentName;
	}

	public String getCheckinExperiment() {
		return checkinExperiment;
	}

	// Helper to calculate max amount
	public Float getMaxPayout() {
		// With random payout it takes the last prize, which is the largest only when the list is
		// in ascending order. For example, [500, 1000, 2500] gives 2.5f, and an empty list gives
		// 0. Without random payout it returns the fixed amount.
		Float maxPayout;
		if (randomPayout) {
			List<Integer> prizes = getPrizesMil();
			maxPayout = prizes.isEmpty() ? 0.0f : prizes.get(prizes.size() - 1) / 1000.0f;
		}
		else {
			maxPayout = getAmount();
		}

		return maxPayout;
	}

	public boolean isSet() {
		// mAmount is never null in the shown code, so the result comes down to the currency code
		// being non-null and non-empty.
		return (mAmount != null && !Strings.isNullOrEmpty(mCurrencyCode));
	}

	public void setUnlockMessageShort(String messageShort) {
		unlockMessageShort = messageShort;
	}
	public String getUnlockMessageShort() {
		return unlockMessageShort;
	}

	public void setUnlockMessageDetailed(String messageDetailed) {
		unlockMessageDetailed = messageDetailed;
	}
	public String getUnlockMessageDetailed() {
		return unlockMessageDetailed;
	}

	public void setUnlockMessageGCM(String messageGCM) {
		unlockMessageGCM = messageGCM;
	}
	public String getUnlockMessageGCM() {
		return unlockMessageGCM;
	}

	/**
	 * The Boolean is unboxed into a primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public void setLockedStatus(Boolean lockedStatus) {
		locked = lockedStatus;
	}
	public Boolean isLocked() {
		return locked;
	}

	@Override
	public int getItemViewType() {
		return 1;
	}

	public Integer getDaysLeft() {
		// -1 stands for "not set", including after the JSON reset.
		return daysLeft == null ? -1 : daysLeft;
	}

	public void setDaysLeft(int daysLeft) {
		this.daysLeft = daysLeft;
	}

	public Integer getDayLimit() {
		// -1 stands for "not set", including after the JSON reset.
		return dayLimit == null ? -1 : dayLimit;
	}

	public void setDayLimit(int dayLimit) {
		this.dayLimit = dayLimit;
	}

    public boolean isSkipped() {
        return isSkipped;
    }

    public void setIsSkipped(boolean isSkipped) {
        this.isSkipped = isSkipped;
    }

    public void setDaysBeforeLock(int daysBeforeLock) {
        this.daysBeforeLock = daysBeforeLock;
    }

    public void setOffersBeforeLock(int offersBeforeLock) {
        this.offersBeforeLock = offersBeforeLock;
    }

    public int getDaysBeforeLock() { return daysBeforeLock; }

    public int getOffersBeforeLock() { return offersBeforeLock; }
}
