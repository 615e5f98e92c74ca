package com.alrarel.app.utilities.yadup;

import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.datasource.APKEngagementDataSource;
import com.alrarel.app.datasource.yadup.YadupAppsDataSource;
import com.alrarel.app.model.APKEngagement;
import com.alrarel.app.model.yadup.YadupApp;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.MemberCpeStatus;
import com.alrarel.client.model.Offer;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

public class YadupOfferChecksManager {
		
	private AlraRelApplication mAlraRelApplication;
	
	public YadupOfferChecksManager(AlraRelApplication mAlraRelApplication) {
		this.mAlraRelApplication = mAlraRelApplication;
	}
	
	/**
	 * True when any tracked offer earned new units; the call also updates the stored per-offer
	 * tracking.
	 */
	public boolean offerChecksForce() {
		return userNeedsComp();
	}
	
	// ALRAREL: Duo Offer Handling. update and read tracked data to send comp when needed
	private boolean userNeedsComp() {
		SharedPreferences sharedPreferences = mAlraRelApplication.getSharedPreferences();
		List<Offer> offers = mAlraRelApplication.getOfferDataSource().getAllOffers();
		YadupAppsDataSource yadupAppsDataSource = mAlraRelApplication.getYadupAppsDataSource();
		
		boolean needsComp = false;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		for (Offer o : offers) {
			if (isValidDuoOffer(o)) {
				CpeOffer duoOffer = o.getDuoOffer();
				String offerID = duoOffer.getOfferId();
				String periodCUKey = "com.alrarel.app.duo_period_compensation_units:" + offerID;
				String totalDataKey = "com.alrarel.app.duo_total_data_used:" + offerID; 
				String periodDataKey = "com.alrarel.app.duo_period_data:" + offerID;
				String periodEndKey = "com.alrarel.app.duo_period_end:" + offerID;
				// We maintain state regarding the User's progress in the App.
				// We track CU earned per period as well as the New Data only in order to not double send compensation previously sent.
				// We also track the total data used by the app at the last update, so only newly used data is counted.
				// We also maintain a stored period time; the period based trackers are reset once the period length has passed since it.
			
				int periodMax = duoOffer.getMaxPeriodCompensationUnits();
				int periodLength = duoOffer.getPeriodLength();
				long compUnitSize = duoOffer.getCompensationUnitBytes();
				// clear our tracking once the offer has been completed
				if (duoOffer.getStatus() == MemberCpeStatus.COMPLETED) {
					editor.remove(periodCUKey);
					editor.remove(totalDataKey);
					editor.remove(periodDataKey);
					editor.remove(periodEndKey);
					continue;
				}
				// A zero unit size would divide by zero below; offers with any zero limit are
				// skipped and their state is left as is.
				if (compUnitSize == 0 || periodMax == 0 || periodLength == 0) { continue; }
			
				long totalDataAtLastUpdate = sharedPreferences.getLong(totalDataKey, 0);
				YadupApp yadupApp = yadupAppsDataSource.getApp(o.getAndroidPackageId());
				// Without a tracked app record there is no usage total, so this offer's stored
				// state is not touched.
				if (yadupApp == null) { continue; }
				long totalDataUsedByApp = yadupApp.getAccumulatedDataUsage();
			
				//update period
				Long newPeriodEnd = getNewDUOPeriodEnd(periodLength, offerID);
				if (newPeriodEnd != null) {
					editor.putLong(periodEndKey, newPeriodEnd);
					editor.putLong(periodDataKey, 0L);
					editor.putLong(periodCUKey, 0L);
				}
			
				long compUnitsSentThisPeriod = newPeriodEnd != null ? 0L : sharedPreferences.getLong(periodCUKey, 0);
				long newDataThisPeriod = newPeriodEnd != null ? 0L : sharedPreferences.getLong(periodDataKey, 0);
				newDataThisPeriod += (totalDataUsedByApp - totalDataAtLastUpdate);
				// Whole units earned this period minus units already sent, e.g. 3500 bytes at 1000
				// per unit with 2 sent gives 3 - 2 = 1.
				long newCompUnits = (newDataThisPeriod / compUnitSize) - compUnitsSentThisPeriod;
				editor.putLong(periodDataKey, newDataThisPeriod);
				editor.putLong(totalDataKey, totalDataUsedByApp);
			
				// The limit is checked against units sent before this call, so one call can raise
				// the stored count above periodMax.
				if (newCompUnits > 0 && compUnitsSentThisPeriod < periodMax) {
					needsComp = true;
					editor.putLong(periodCUKey, newCompUnits + compUnitsSentThisPeriod);
				}
			}
		}
		// All offers' edits are written together once the loop ends.
		editor.apply();
		return needsComp;
	}
	
	/**
	 * Period ends are stored in seconds. Returns now, in seconds, when none is stored or more than
	 * periodLength days have passed since it; otherwise null.
	 */
	private Long getNewDUOPeriodEnd(int periodLength, String offerID) {
		SharedPreferences sharedPreferences = mAlraRelApplication.getSharedPreferences();
		long oldPreiodEnd = sharedPreferences.getLong("com.alrarel.app.duo_period_end:" + offerID, 0);
		DateTime now = new DateTime(DateTimeUtils.currentTimeMillis());
		if (oldPreiodEnd == 0) { //first run, need to define period
			return now.getMillis()/1000;
		}
		else {
			// The stored seconds are turned back into milliseconds for DateTime.
			DateTime oldPeriodEndDT = new DateTime(oldPreiodEnd * 1000);
			DateTime nextPeriodStart = oldPeriodEndDT.plusDays(periodLength);
			if (now.isAfter(nextPeriodStart)) { return now.getMillis()/1000; }
		}
		return null; //default
	}

	private boolean isValidDuoOffer(Offer offer) {
		APKEngagementDataSource apkEngagementDataSource = mAlraRelApplication.getAPKEngagementDataSource();
		Map<String,APKEngagement> apkEngagements = apkEngagementDataSource.getAPKEngagementsMap();
		APKEngagement appPackageEngagement = apkEngagements.get(offer.getAndroidPackageId());
		// Offers qualify only with a stored engagement for their package, attribution to Kraken, a
		// duo offer and the "app_api" source.
		return appPackageEngagement != null && appPackageEngagement.isAttributedToKraken() && offer.getDuoOffer() != null && "app_api".equals(offer.getSource());
	}
}
