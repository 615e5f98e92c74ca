/*
 * Flattens the in-progress campaigns reply into two lists. One holds an Offer per campaign. The
 * other holds a CalendarizedOfferDatum per unlock timestamp of each offer in each campaign that is
 * not marked as impossible to complete. Parsing walks campaigns, then their offers, then each
 * offer's timestamps. It copies campaign-level fields (title, logo, package id) and offer-level
 * fields (end time, timer text, daily data cap) into every entry. Server times in seconds are
 * scaled to milliseconds and stored beside the device clock. A missing required key ends parsing
 * with a AlrarelJsonError, and entries already added are kept.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.CalendarizedOfferDatum;
import com.alrarel.client.model.Offer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCalendarizedOffersResponse extends ApiResponse {
	/**
	 * Keys read from the offer data. CANNOT_COMPLETE_FLAG also serves as the value that marks an
	 * offer to skip.
	 */
	String CANNOT_COMPLETE_FLAG = "cannot_complete";
	String COMPLETE_ANY_TIME_FLAG = "complete_any_time";
	String PERCENTAGE_COMPLETE_FLAG = "percentage_complete";
	String DATA_USAGE_CAP_PER_DAY_FLAG = "data_usage_cap_per_day";

	private List<CalendarizedOfferDatum> calendarizedOfferData;
	private List<Offer> offers;

	public GetCalendarizedOffersResponse() {
		this.calendarizedOfferData = new ArrayList<CalendarizedOfferDatum>();
		this.offers = new ArrayList<Offer>();
	}

	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			if (getError() == null) {
				// Get the campaigns hash
				JSONObject rawData = response.getJSONObject("campaigns");
				// current_time is in seconds, so 1000 becomes 1000000 ms. Every entry receives
				// both this server time and the device time read just after it, so the two clocks
				// can be compared later.
				long currentServerTime = response.getLong("current_time") * 1000;
				long now = System.currentTimeMillis();

				Iterator<String> campaignIter = rawData.keys();
				while (campaignIter.hasNext()) {
					String campaignId = campaignIter.next();
					JSONObject campaignObject = rawData.getJSONObject(campaignId);

					// Add the offer details
					JSONObject campaignData = campaignObject.getJSONObject("serialized_campaign");
					Offer offer = new Offer(campaignData);
					offers.add(offer);
					String title = offer.getTitle();
					String logoURL = offer.getLogoUrl();
					String packageId = offer.getAndroidPackageId();

					// Get the calendarized offer data
					JSONObject rawCalendarizedOfferData = campaignObject.getJSONObject("calendarized_offer_data");

					// A campaign without an offers key adds only its Offer and no calendar
					// entries.
					if (rawCalendarizedOfferData.has("offers")) {
						// Loop over each offer in the rawCalendarizedOfferData
						JSONObject offers = rawCalendarizedOfferData.getJSONObject("offers");

						// Inside this block the local offers object shadows the offers list field.
						Iterator<String> offerIter = offers.keys();
						while (offerIter.hasNext()) {
							String offerId = offerIter.next();
							JSONObject rawCalendarizedOfferDatum = offers.getJSONObject(offerId);

							// An offer is skipped entirely only when its cannot_complete value is
							// the string cannot_complete itself. Any other value keeps it.
							if (rawCalendarizedOfferDatum.has(this.CANNOT_COMPLETE_FLAG)
									&& rawCalendarizedOfferDatum.getString(this.CANNOT_COMPLETE_FLAG)
											.equals(this.CANNOT_COMPLETE_FLAG))
								continue;

							// -1 means no end time. Otherwise seconds become ms, so 60 becomes
							// 60000.
							long timestampEndEpoch = -1;
							if (rawCalendarizedOfferDatum.has("timestamp_end")) {
								timestampEndEpoch = rawCalendarizedOfferDatum.getLong("timestamp_end") * 1000;
							}

							String timerTextOverride = "";
							if (rawCalendarizedOfferDatum.has("timer_text_override")) {
								timerTextOverride = rawCalendarizedOfferDatum.getString("timer_text_override");
							}

							double dataUsageCapPerDay = 0;
							// The daily cap is read only for offer ids starting with duo, and it
							// is then removed from the parsed object. Every other offer gets 0.
							if (offerId.startsWith("duo") && rawCalendarizedOfferDatum.has(this.DATA_USAGE_CAP_PER_DAY_FLAG)) {
								dataUsageCapPerDay = rawCalendarizedOfferDatum.getDouble(this.DATA_USAGE_CAP_PER_DAY_FLAG);

								// Remove the data_usage_cap_per_day key and value from the raw data
								rawCalendarizedOfferDatum.remove(this.DATA_USAGE_CAP_PER_DAY_FLAG);
							}

							if (rawCalendarizedOfferDatum.has("timestamps")) {
								JSONObject timestamps = rawCalendarizedOfferDatum.getJSONObject("timestamps");

								Iterator<String> timestampIter = timestamps.keys();
								while (timestampIter.hasNext()) {
									String timestamp = timestampIter.next();
									Long unlockTimestamp;
									Boolean completeAnyTime;

									// The complete_any_time key gets Integer.MAX_VALUE as its
									// unlock time, used as-is without scaling. Numeric keys are
									// seconds, so "3600" becomes 3600000 ms.
									if (timestamp.equals(this.COMPLETE_ANY_TIME_FLAG)) {
										unlockTimestamp = (long) Integer.MAX_VALUE;  // Placeholder timestamp for offers completable any time
										completeAnyTime = true;
									}
									else {
										unlockTimestamp = Long.valueOf(timestamp) * 1000;
										completeAnyTime = false;
									}

									JSONObject dayDict = timestamps.getJSONObject(timestamp);
									// compensation is required for every timestamp; if it is
									// missing, parsing ends with a AlrarelJsonError.
									Double compensationAmount = dayDict.getDouble("compensation");

									int percentageComplete = 0;
									if (offerId.startsWith("duo") && dayDict.has(PERCENTAGE_COMPLETE_FLAG)) {
										percentageComplete = dayDict.getInt(PERCENTAGE_COMPLETE_FLAG);
									}

									// complete defaults to false and cpoDirective defaults to null
									// when their keys are absent.
									Boolean complete = false;
									if (dayDict.has("complete")) {
										complete = dayDict.getBoolean("complete");
									}

									String cpoDirective = null;
									if (dayDict.has("cpo_directive")) {
										cpoDirective = dayDict.getString("cpo_directive");
									}

									// Offer-level and campaign-level values repeat in each entry,
									// so an offer with three timestamps yields three entries
									// sharing the same title, end time and cap.
									CalendarizedOfferDatum currData = new CalendarizedOfferDatum(
											campaignId, offerId, unlockTimestamp, compensationAmount, complete,
											currentServerTime, now, percentageComplete, dataUsageCapPerDay,
											timerTextOverride, timestampEndEpoch, completeAnyTime,
											cpoDirective, title, logoURL, packageId);

									calendarizedOfferData.add(currData);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}

	public List<CalendarizedOfferDatum> getCalendarizedOfferData() {
		return calendarizedOfferData;
	}

	public List<Offer> getOffers() {
		return offers;
	}
}
