/*
 * Models one offer card built from a server JSON object, plus UI state for whether its app details
 * are expanded. The JSON constructor first sets the same defaults as the empty constructor. It
 * then copies each key only when that key is present and not JSON null, so absent keys keep their
 * defaults. Compensation comes from the first present object among incentive, compensation, quote
 * and expected_compensation, and a cpe_data block can then override the maximum and add a list of
 * CpeOffer entries. The status checks combine memberCpiStatus, appStatus and that list, and
 * supportsThisAndroid compares the device release with the minimum version.
 */
package com.alrarel.client.model;

import android.os.Build;

import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.utils.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements CardViewItem {

    public static String DEVICE_SPECIFIC_APP_SIZE = "device_specific";

	private String offerId;
	private String title;
	private String description;
	private String callToAction;
	private String campaignUrl;
	/**
	 * Primitive, so it is 0.0 when the JSON carries no amount; it is never null.
	 */
	private double compensationAmount;
	private String compensationCurrencyCode;
	/**
	 * Starts equal to compensationAmount, but a max_compensation inside cpe_data replaces it later
	 * in the constructor.
	 */
	private Double maxCompensation;
	private Double earnedCompensation;
	private String maxIncentiveString;
	private MemberCampaignStatus memberCampaignStatus;
	private String campaignId;
	private MemberCpiStatus memberCpiStatus;

    private AppStatus appStatus;
	private String headline;
	private String androidPackageId;
	private String logoUrl;
	private Boolean startedInCurrentMatch;
	private String minimumAndroidVersion;

	private Boolean userHiddenStatus;
    private Boolean appReminderHidden;
	private Boolean ended;
    private Boolean retargeting;
    private Boolean playStoreCampaign;
    private String source;

    private Boolean hasCpeOffers;
    private Boolean paused;
    private List<CpeOffer> cpeList;
	private String appSize;
    private Double appRating;
    private ArrayList<String> cpeUninstallDialogTitles;
	/**
	 * -1 means the JSON gave no sliding_window_completes value.
	 */
	private int slidingWindowCompletes;
    private OfferStatus status;

    /**
     * Keeps track of whether the app details about the app expanded or not.
     */
    private boolean isUIDetailsExpanded;

	/**
	 * 0 unless a timestamp key is present; when both timestamps are sent, the completed one wins
	 * because it is read after the started one.
	 */
	private long updatedTime;


	/**
	 * Anchored with ^, so only the start of the URL is tested; validCampaignUrl lower-cases the
	 * input first, which makes the scheme check case-insensitive.
	 */
	Pattern CAMPAIGN_URL = Pattern.compile("^(https?|ftp|market)");


	/**
	 * Fields not set here, such as title, offerId and campaignUrl, stay null; these defaults are
	 * repeated in the JSON constructor, so a change to one list must be made in both.
	 */
	public Offer() {
        updatedTime = 0L;
        ended = false;
        userHiddenStatus = false;
        startedInCurrentMatch = false;
        playStoreCampaign = true;
        paused = false;
        appSize = null;
        appRating = null;
        hasCpeOffers = false;
        retargeting = false;
        cpeList = new ArrayList<CpeOffer>();
        cpeUninstallDialogTitles = new ArrayList<String>();
        slidingWindowCompletes = -1;
        appReminderHidden = false;
        isUIDetailsExpanded = false;
	}

	/**
	 * A key that is present but has the wrong type, such as a string under user_hidden, makes the
	 * getter throw JSONException, and no Offer is built.
	 */
	public Offer(JSONObject data) throws JSONException {
        updatedTime = 0L;
        ended = false;
        userHiddenStatus = false;
        startedInCurrentMatch = false;
        playStoreCampaign = true;
        paused = false;
        appSize = null;
        appRating = null;
        hasCpeOffers = false;
        retargeting = false;
        cpeList = new ArrayList<CpeOffer>();
        cpeUninstallDialogTitles = new ArrayList<String>();
        slidingWindowCompletes = -1;
        appReminderHidden = false;
        isUIDetailsExpanded = false;

		if (!data.isNull("headline")) {
			headline = data.getString("headline");
		}

		if (!data.isNull("title")) {
			title = data.getString("title");
		}

		if (!data.isNull("offer_id")) {
			offerId = data.getString("offer_id");
		}

		if (!data.isNull("android_package_id")) {
			androidPackageId = data.getString("android_package_id");
		}

		if (!data.isNull("app_size")) {
			appSize = data.getString("app_size");
		}

		// An empty string counts as no rating. Otherwise getDouble parses the value, so "4.5"
		// gives 4.5; both absent and "" give the sentinel -1, which hasAppRating rejects.
		if (!data.isNull("play_store_rating") && !data.getString("play_store_rating").isEmpty()) {
			appRating = data.getDouble("play_store_rating");
		} else {
            appRating = -1.d;
        }

		if (!data.isNull("minimum_android_version")) {
			minimumAndroidVersion = data.getString("minimum_android_version");
		}

		if (!data.isNull("description")) {
			description = data.getString("description");
		}

		if (!data.isNull("button")) {
			callToAction = data.getString("button");
		}

		if (!data.isNull("status")) {
			String memberCpiStatusFromJson = data.getString("status");
			// Trimming and upper-casing let " completed " match a constant named COMPLETED;
			// Locale.ENGLISH keeps the case mapping of letters such as i fixed whatever the device
			// locale.
			memberCpiStatusFromJson = memberCpiStatusFromJson.trim().toUpperCase(Locale.ENGLISH);

			try {
				memberCpiStatus = MemberCpiStatus.valueOf(memberCpiStatusFromJson);

			} catch (IllegalArgumentException e) {
				// An unknown status string leaves memberCpiStatus null, which hasNotBeenStarted
				// treats as not started.
				memberCpiStatus = null;
			}
		}

        if (!data.isNull("app_status")) {
            String appStatusFromJson = data.getString("app_status");
            appStatus = AppStatus.getEnumConstant(appStatusFromJson);
        }

		if (!data.isNull("campaign_url")) {
			campaignUrl = data.getString("campaign_url");
		}

		if (!data.isNull("user_hidden")) {
			userHiddenStatus = data.getBoolean("user_hidden");
		}

        if (!data.isNull("app_reminder_hidden")) {
            appReminderHidden = data.getBoolean("app_reminder_hidden");
        }

        if (!data.isNull("source")) {
            source = data.getString("source");
        }

        JSONObject incentiveObject = null;

		// Only the first present key in this chain is used; for example, when both incentive and
		// quote are sent, quote is ignored.
		if (!data.isNull("incentive")) {
			incentiveObject = data.getJSONObject("incentive");

		} else if (!data.isNull("compensation")) {
			incentiveObject = data.getJSONObject("compensation");

		} else if (!data.isNull("quote")) {
			incentiveObject = data.getJSONObject("quote");

		} else if (!data.isNull("expected_compensation")) {
			incentiveObject = data.getJSONObject("expected_compensation");
		}

		if (incentiveObject != null) {
			if (!incentiveObject.isNull("amount")) {
				compensationAmount = incentiveObject.getDouble("amount");
				maxCompensation = compensationAmount;
			}

			if (!incentiveObject.isNull("currency")) {
				compensationCurrencyCode = incentiveObject.getString("currency");

			} else if (!incentiveObject.isNull("currency_code")) {
				compensationCurrencyCode = incentiveObject.getString("currency_code");
			}
		}

		// The top-level currency_code is only a fallback, used when the incentive object supplied
		// neither currency nor currency_code.
		if ((compensationCurrencyCode == null) && !data.isNull("currency_code")) {
			compensationCurrencyCode = data.getString("currency_code");
		}

		if (!data.isNull("offer_ended")) {
			ended = data.getBoolean("offer_ended");
		}

		if (!data.isNull("started_in_current_match")) {
			startedInCurrentMatch = data.getBoolean("started_in_current_match");
		}

		if (!data.isNull("timestamp_started")) {
			updatedTime = data.getLong("timestamp_started");
		}

		if (!data.isNull("timestamp_completed")) {
			updatedTime = data.getLong("timestamp_completed");
		}

		if (!data.isNull("logo_url")) {
			logoUrl = data.getString("logo_url");
		}

        if (!data.isNull("not_google_ps_campaign")) {
            // The JSON flag is negated: not_google_ps_campaign true makes playStoreCampaign false.
            playStoreCampaign = !data.getBoolean("not_google_ps_campaign");
        }

        if (!data.isNull("offer_paused")) {
            paused = data.getBoolean("offer_paused");
        }

        if (!data.isNull("cpe_uninstall_dialog_titles")) {
            JSONArray array = data.getJSONArray("cpe_uninstall_dialog_titles");
            for (int j = 0; j < array.length(); j++) {
                cpeUninstallDialogTitles.add(array.getString(j));
            }
        }

        // The cpe_data object is only captured here; it is processed at the end so its
        // max_compensation overrides the value taken from the incentive object.
        JSONObject cpeData = null;
        if (!data.isNull("cpe_data")) {
            cpeData = data.getJSONObject("cpe_data");
        }

        if (!data.isNull("is_retargeting")) {
            retargeting = data.getBoolean("is_retargeting");
        }

        if (!data.isNull("campaign_id")) {
            campaignId = data.getString("campaign_id");
        }

        if (!data.isNull("sliding_window_completes")) {
            slidingWindowCompletes = data.getInt("sliding_window_completes");
        }

        if (cpeData != null) {
            // Set whenever cpe_data is present, even if its cpe_list is missing or empty.
            hasCpeOffers = true;

            if (!cpeData.isNull("max_compensation"))
                maxCompensation = cpeData.getDouble("max_compensation");

            if (!cpeData.isNull("earned_compensation"))
                earnedCompensation = cpeData.getDouble("earned_compensation");

            if (!cpeData.isNull("incentive_string"))
                maxIncentiveString = cpeData.getString("incentive_string");

            if (!cpeData.isNull("campaign_status"))
                memberCampaignStatus = MemberCampaignStatus.getEnumConstant(cpeData.getString("campaign_status"));

            JSONArray cpeDataList = null;
            if (!cpeData.isNull("cpe_list")) {
                cpeDataList = cpeData.getJSONArray("cpe_list");
            }

            if (cpeDataList != null) {
                for (int i = 0; i < cpeDataList.length(); i++) {
                    JSONObject json = cpeDataList.getJSONObject(i);
                    // Each CpeOffer also receives its index in the array, so list order matches
                    // the JSON order.
                    cpeList.add(new CpeOffer(json, i));
                }
            }
        }
	}

	/**
	 * A null status, whether absent or unrecognised, counts as not completed.
	 */
	public Boolean inCompletedState() {
        return memberCpiStatus != null && memberCpiStatus.isCompletedStatus();
	}

	public Boolean hasNotBeenStarted() {
        return memberCpiStatus == null || memberCpiStatus.hasNotStarted();
	}

    public Boolean isInProgress() {
        // Because && binds tighter than ||, this is true when the offer is not completed and
        // either it has started with an app status that is non-null and not INSTALL_NOT_DETECTED,
        // or any CPE is completed or failed. For example, a started offer with a null appStatus
        // and no CPEs gives false.
        return !inCompletedState() && (!hasNotBeenStarted() && getAppStatus() != AppStatus.INSTALL_NOT_DETECTED && getAppStatus() != null || hasCpeComplete());
    }

    /**
     * Null entries are skipped; true as soon as one CPE is completed or failed.
     */
    public Boolean hasCpeComplete() {
        if (cpeList != null) {
            for (CpeOffer cpe : cpeList) {
                if (cpe != null && cpe.inCompletedOrFailedState()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    /**
     * The constructor stores -1 when no rating was sent, so any value above -1 counts as a real
     * rating.
     */
    public boolean hasAppRating() {
        return appRating != null && appRating > -1.0;
    }

    public Double getAppRating() {
        return appRating;
    }

    public void setAppRating(Double appRating) {
        this.appRating = appRating;
    }

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public String getCampaignUrl() {
		return campaignUrl;
	}

	public boolean validCampaignUrl() {
		String url = campaignUrl;
		boolean valid = !Strings.isBlank(url);

		if (valid) {
			Matcher m = CAMPAIGN_URL.matcher(url.toLowerCase(Locale.ENGLISH));
			valid = m.find();
		}

		return valid;
	}

	public void setCampaignUrl(String campaignUrl) {
		this.campaignUrl = campaignUrl;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Double getCompensationAmount() {
		return compensationAmount;
	}

	/**
	 * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
	 */
	public void setCompensationAmount(Double compensationAmount) {
		this.compensationAmount = compensationAmount;
	}

	public String getCompensationCurrencyCode() {
		return compensationCurrencyCode;
	}

	public void setCompensationCurrencyCode(String compensationCurrencyCode) {
		this.compensationCurrencyCode = compensationCurrencyCode;
	}

	public MemberCpiStatus getMemberCpiStatus() {
		return memberCpiStatus;
	}

	public void setMemberCpiStatus(MemberCpiStatus memberCpiStatus) {
		this.memberCpiStatus = memberCpiStatus;
	}

	public AppStatus getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(AppStatus appStatus) {
        this.appStatus = appStatus;
    }

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getHeadline() {
		return headline;
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	public Boolean isEnded() {
		return ended;
	}

    public Boolean isRetargeting() {
        return retargeting;
    }

    /**
     * Unboxes retargeting; offerId is only read when retargeting is true, and then it must be
     * non-null.
     */
    public Boolean isReactivation() {
        return retargeting && offerId.startsWith("cpo_");
    }

    public void setIsRetargeting(boolean isRetargeting) {
        this.retargeting = isRetargeting;
    }

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public String getAndroidPackageId() {
		return androidPackageId;
	}

	public void setAndroidPackageId(String androidPackageId) {
		this.androidPackageId = androidPackageId;
	}

	public String getLogoUrl() { return logoUrl; }

	public void setLogoUrl(String url) { logoUrl = url; }

	public Boolean isStartedInCurrentMatch() { return startedInCurrentMatch; }

	public void setIsStartedInCurrentMatch(boolean startedInCurrentMatch) {
		this.startedInCurrentMatch = startedInCurrentMatch;
	}

	public String getMinimumAndroidVersion() {
		return minimumAndroidVersion;
	}

	public void setMinimumAndroidVersion(String minSdktVersion) {
		minimumAndroidVersion = minSdktVersion;
	}

	/**
	 * With no minimum version, every device is supported; otherwise the device release must be
	 * equal to or above it, for example "8.1.0" against "5.0" gives supported.
	 */
	public boolean supportsThisAndroid() {
		boolean supported = true;
		String minVersion = getMinimumAndroidVersion();

		if (!Strings.isBlank(minVersion)) {
            supported = compareVersions(Build.VERSION.RELEASE, minVersion) >= 0;
		}

		return supported;
	}

	/** Compares dotted versions part by part as numbers, so "15" comes after "5.0". */
	private static int compareVersions(String a, String b) {
		// Missing parts count as 0, so "5" and "5.0" are equal; the first differing part decides,
		// so "15" against "5.0" compares 15 with 5 and returns a positive number.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) return d;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		// Keeps only the leading digits of a part: "0-beta" reads as 0, and a part with no leading
		// digit, such as "rc1", also reads as 0. A digit run too long for an int makes parseInt
		// throw NumberFormatException.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

    public Boolean isPlayStoreCampaign() {
        // A null set through setPlayStoreCampaign reads as true, the same as the constructors'
        // default.
        return playStoreCampaign == null ? true : playStoreCampaign;
    }

    public void setPlayStoreCampaign(Boolean playStoreCampaign) { this.playStoreCampaign = playStoreCampaign; }

	public Boolean getUserHiddenStatus() {
		return userHiddenStatus;
	}

	public void setUserHiddenStatus(Boolean userHiddenStatus) {
		this.userHiddenStatus = userHiddenStatus;
	}

    public Boolean getAppReminderHidden() {
        return appReminderHidden;
    }

    public void setAppReminderHidden(Boolean appReminderHidden) {
        this.appReminderHidden = appReminderHidden;
    }

    public Boolean isPaused() {
        return paused;
    }

    public void setPaused(Boolean paused) {
        this.paused = paused;
    }

    public Double getMaxCompensation() {
        return maxCompensation;
    }

    public void setMaxCompensation(double maxCompensation) {
        this.maxCompensation = maxCompensation;
    }

    public Double getEarnedCompensation() {
        return earnedCompensation;
    }

    public void setEarnedCompensation(double earnedCompensation) {
        this.earnedCompensation = earnedCompensation;
    }

    public String getMaxIncentiveString() {
        return maxIncentiveString;
    }

    public void setMaxIncentiveString(String maxIncentiveString) {
        this.maxIncentiveString = maxIncentiveString;
    }

    public MemberCampaignStatus getMemberCampaignStatus() {
        return memberCampaignStatus;
    }

    public void setMemberCampaignStatus(MemberCampaignStatus memberCampaignStatus) {
        this.memberCampaignStatus = memberCampaignStatus;
    }

    public boolean hasCpeOffers() {
        return hasCpeOffers;
    }

    public void setHasCpeOffers(boolean hasCpeOffers) {
        this.hasCpeOffers = hasCpeOffers;
    }

    /**
     * Returns the offer's own list, so changes made by callers alter this offer.
     */
    public List<CpeOffer> getCpeList() {
        return cpeList;
    }

    public void setCpeList(List<CpeOffer> cpeList) {
        this.cpeList = cpeList;
    }

    public ArrayList<String> getCpeUninstallDialogTitles() {
        return cpeUninstallDialogTitles;
    }

    /**
     * True for a null or empty list, so an offer with no CPEs counts as all completed or failed.
     */
    public boolean allCpesCompletedOrFailed() {
        if (cpeList != null) {
            for (CpeOffer cpeOffer : cpeList) {
                if (!cpeOffer.inCompletedOrFailedState()) return false;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType() {
        // Every offer uses the offer card view type.
        return OFFER_CARD;
    }

    public void setStatus(OfferStatus status) {
        this.status = status;
    }

    public OfferStatus getStatus() {
        return status;
    }
    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSlidingWindowCompletes(int slidingWindowCompletes) {
        this.slidingWindowCompletes = slidingWindowCompletes;
    }

    public int getSlidingWindowCompletes() {
        return slidingWindowCompletes;
    }

    /**
     * Returns the first CPE whose offer id starts with "duo_", or null when there is none or the
     * list is null or empty; each CPE visited must have a non-null offer id.
     */
    public CpeOffer getDuoOffer() {
        if (cpeList != null && !cpeList.isEmpty()) {
            for (CpeOffer cpeOffer : cpeList) {
                if (cpeOffer.getOfferId().startsWith("duo_")) {
                    return cpeOffer;
                }
            }

            return null;
        }
        return null;
    }

    public boolean isUIDetailsExpanded() {
        return isUIDetailsExpanded;
    }

    public void setUIDetailsExpanded(boolean UIDetailsExpanded) {
        isUIDetailsExpanded = UIDetailsExpanded;
    }
}
