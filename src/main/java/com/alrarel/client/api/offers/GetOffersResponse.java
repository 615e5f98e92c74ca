/*
 * Parses the offers reply into three offer lists (available, started and completed), the two
 * update markers, a new-completed count, uninstall dialog titles and a next-page token. It also
 * maps server error types to specific error classes. parseErrors acts only when the base class set
 * no error. parseResponse stores the raw JSON text first and fills the other fields only when no
 * error is set. A JSONException in either method sets an AlrarelJsonError named after this class.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.IpCountryMismatchException;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.exceptions.RedirectDataPresent;
import com.alrarel.client.model.Offer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOffersResponse extends ApiResponse {
	/**
	 * The counts start at zero, not null, so their getters return 0 when the reply omits the data.
	 */
	private Integer newCompletedOfferCount, directOfferCount, programmaticOfferCount;
	/**
	 * These stay null when the reply has no value for their key, or when that value is JSON null.
	 */
	private String lastUpdate, lastBalanceUpdate, firstOfferNextPage;
	private List<Offer> availableOffers, startedOffers, completedOffers;
	private ArrayList<String> cpeUninstallDialogTitles;
	private String rawJsonResponse;

	public GetOffersResponse() {
		super();
		this.newCompletedOfferCount = 0;
		this.directOfferCount = 0;
		this.programmaticOfferCount = 0;
		this.availableOffers = new ArrayList<Offer>();
		this.startedOffers = new ArrayList<Offer>();
		this.completedOffers = new ArrayList<Offer>();
		this.firstOfferNextPage = null;
		this.cpeUninstallDialogTitles = new ArrayList<String>();
	}

	public List<Offer> getAvailableOffers() {
		return availableOffers;
	}

	public List<Offer> getStartedOffers() {
		return startedOffers;
	}

	public List<Offer> getCompletedOffers() {
		return completedOffers;
	}

	@Override
	public void parseErrors(JSONObject response) {
		try {
			super.parseErrors(response);

			if (getError() == null && !response.isNull("error")) {
				AlraRelError error = new AlraRelError(response.get("error"));
				String error_type = error.getErrorType();

				// The offer attached to RedirectDataPresent is optional; it stays null when the
				// offer key is missing or JSON null.
				if (error_type.equals("RedirectDataPresent")) {
					Offer offer = null;
					if (!response.isNull("offer")) {
						offer = new Offer(response.getJSONObject("offer"));
					}

					setError(new RedirectDataPresent(offer));
				}
				else if (error_type.equals("ConnectionError")) {
					setError(new NetworkConnectionError());
				}
				else if (error_type.equals("GeoIpCountryMismatchException")) {
					setError(new IpCountryMismatchException());
				}
				else {
					// Any other error type becomes a generic AlraRelError, and the type is dropped.
					setError(new AlraRelError());
				}
			}
		}
		catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}

	@Override
	public void parseResponse(JSONObject response) {
		// Kept as received, so a saved response can be parsed again later.
		rawJsonResponse = response.toString();
		try {
			super.parseResponse(response);

			if (getError() == null) {
				if (!response.isNull("available_offers")) {

					// getJSONArray throws a JSONException if the key holds something other than an
					// array, and the catch below turns that into a JSON error.
					JSONArray offersArray = response.getJSONArray("available_offers");

					for (int i = 0; i < offersArray.length(); i++) {
						JSONObject offerData = offersArray.getJSONObject(i);
						Offer offer = new Offer(offerData);
						availableOffers.add(offer);
						
						// Offers whose id starts with "cpi_lfa_" count as programmatic and all
						// others as direct. For example, ids "cpi_lfa_7", "abc" and "x" give a
						// programmatic count of 1 and a direct count of 2. Each available offer
						// added here raises exactly one of the two counts.
						if (offer.getOfferId().startsWith("cpi_lfa_")) {
							programmaticOfferCount++;
						}
						else {
							directOfferCount++;
						}
					}
				}

				if (!response.isNull("started_offers")) {

					JSONArray offersArray = response.getJSONArray("started_offers");

					for (int i = 0; i < offersArray.length(); i++) {
						JSONObject offerData = offersArray.getJSONObject(i);
						startedOffers.add(new Offer(offerData));
					}
				}

				if (!response.isNull("completed_offers")) {

					JSONArray offersArray = response.getJSONArray("completed_offers");

					for (int i = 0; i < offersArray.length(); i++) {
						JSONObject offerData = offersArray.getJSONObject(i);
						completedOffers.add(new Offer(offerData));
					}
				}

				if (!response.isNull("last_update")) {
					lastUpdate = response.getString("last_update");
				}

				if (!response.isNull("last_balance_update")) {
					lastBalanceUpdate = response.getString("last_balance_update");
				}

				if (!response.isNull("new_completed_offers_count")) {
					// getInt throws a JSONException if the value is not a number, and the catch
					// then sets a JSON error.
					newCompletedOfferCount = response.getInt("new_completed_offers_count");
				}

				if (!response.isNull("cpe_uninstall_dialog_titles")) {
					JSONArray titleArray = response.getJSONArray("cpe_uninstall_dialog_titles");

					for (int i = 0; i < titleArray.length(); i++) {
						// Each array element must be a string, or getString throws and the catch
						// sets a JSON error.
						cpeUninstallDialogTitles.add(titleArray.getString(i));
					}
				}

				if (!response.isNull("first_offer_next_page")) {
					firstOfferNextPage = response.getString("first_offer_next_page");
				}
			}
		}
		catch (JSONException e) {
			// Lists and fields filled before the failing key keep their values. rawJsonResponse is
			// kept as well, because it was saved before the try.
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}

	public String getLastUpdate() {
		return this.lastUpdate;
	}

	public String getLastBalanceUpdate() {
		return this.lastBalanceUpdate;
	}

	public Integer getNewCompletedOfferCount() {
		return this.newCompletedOfferCount;
	}

	public String getFirstOfferNextPage() {
		return this.firstOfferNextPage;
	}

	public ArrayList<String> getCpeUninstallDialogTitles() {
		return this.cpeUninstallDialogTitles;
	}
	
	public Integer getDirectOfferCount() {
		return directOfferCount;
	}
	
	public Integer getProgrammaticOfferCount() {
		return programmaticOfferCount;
	}	

	public String getRawJsonResponse() {
		return rawJsonResponse;
	}
}
