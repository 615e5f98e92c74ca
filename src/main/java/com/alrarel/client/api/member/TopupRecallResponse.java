/*
 * Parses the reply to a top-up recall on top of the inherited top-up detail parsing. parseErrors
 * turns a server "error" into a AlraRelError carrying one of four string resources, chosen by the
 * error's type. parseResponse stores the airtime record as the top-up detail and keeps the recall
 * record. A recall whose recalled flag is false is treated as a failure.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.R;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.TopUpDetail;
import com.alrarel.client.model.TopupRecallRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /topup_recall contents API endpoint
 */
public class TopupRecallResponse extends TopUpDetailsResponse {
	private TopupRecallRecord topupRecallRecord;
	
	@Override
	public void parseErrors(JSONObject response) {
		try {
			super.parseErrors(response);
			
			// The server error is mapped only when the base class set none. Its own details are
			// replaced by a local message.
			if (getError() == null) {
				if (!response.isNull("error")) {	
					Object responseError = response.get("error");
					AlraRelError error = new AlraRelError(responseError);
					
					String error_type = error.getErrorType();

					if (error_type.equals("AirtimeAlreadyCompleted")) {
						setError(new AlraRelError(R.string.topup_already_completed));
					}
					else if (error_type.equals("AirtimeAlreadyRecalled")) {
						setError(new AlraRelError(R.string.topup_already_recalled));
					}
					else if (error_type.equals("AirtimeRequestProcessing")) {
						setError(new AlraRelError(R.string.topup_currently_processing));
					}
					else {
						// Any error type other than the three above falls back to the generic
						// recall-failed message.
						setError(new AlraRelError(R.string.topup_recall_failed));
					}
				}
			}
		}
		catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}	
	
	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			
			if (!response.isNull("airtime_record")) {
				topupDetail = new TopUpDetail(response.getJSONObject("airtime_record"));
			}
			
			if (!response.isNull("recall_record")) {
				JSONObject recall = response.getJSONObject("recall_record");
				topupRecallRecord = new TopupRecallRecord(recall);
			
				// The flag is checked only when no error is set yet, so a more specific error from
				// parseErrors is not overwritten by the generic one.
				if (!topupRecallRecord.getRecalled() && (getError() == null)) {
					setError(new AlraRelError(R.string.topup_recall_failed));
				}
			}
		} 
		catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}		
	}
	
	/**
	 * @return the recall record with respect to this topup
	 */
	public TopupRecallRecord getTopupRecallRecord() {
		return topupRecallRecord;
	}
}
