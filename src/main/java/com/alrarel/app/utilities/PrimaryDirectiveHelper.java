/*
 * Works out what to show for one offer: a progress percentage, status text, directive text,
 * compensation text and whether to show the directive icon. The constructor takes a snapshot of
 * the offer's facts. These are whether it is CPI (by id prefix), whether it is retargeting, the
 * member CPI status, and whether its package is installed. The getters combine that snapshot with
 * the offer's current app status. Offers fall into three kinds: CPI, non-CPI retargeting
 * (reactivation), and others, which get no directive or compensation text.
 */
package com.alrarel.app.utilities;

import android.content.Context;
import android.content.res.Resources;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.model.AppStatus;
import com.alrarel.client.model.MemberCpiStatus;
import com.alrarel.client.model.Offer;

public class PrimaryDirectiveHelper {

    private AlraRelApplication alraRelApplication;

    private Offer offer;
    private Context context;
    private boolean isCpiOffer;
    private boolean isRetargeting;
    private boolean isAlreadyInstalled;
    private MemberCpiStatus memberCpiStatus;

    /**
     * Progress steps in percent: not started, installed, awaiting callback, completed.
     */
    public static int CPI_NOT_STARTED_PERCENTAGE = 0;
    public static int CPI_INSTALLED_PERCENTAGE = 33;
    public static int CPI_PENDING_CALLBACK_PERCENTAGE = 66;
    public static int CPI_COMPLETED_PERCENTAGE = 100;

    /*
     * Constructors
     */

    public PrimaryDirectiveHelper(Offer offer, Context context) {
        // The application context must be an AlraRelApplication, or the cast fails.
        this.alraRelApplication = (AlraRelApplication)context.getApplicationContext();
        this.offer = offer;
        this.context = context;
        // The id prefix is the only CPI test; for example, "cpi_42" is CPI and "offer_42" is not.
        this.isCpiOffer = offer.getOfferId().startsWith("cpi_");
        this.isRetargeting = offer.isRetargeting();
        this.memberCpiStatus = offer.getMemberCpiStatus();
        // Checked once, so an install that happens later is seen only by a new helper.
        this.isAlreadyInstalled = alraRelApplication.isOfferPackageInstalled(offer);
    }

    /**
     * For reactivation offers, a detected running app means done: detected gives 100, not detected
     * gives 66, and any other status gives 0.
     */
    private int getRetargetingInProgressPercentage() {
        int inProgressPercentage = 0;
        AppStatus appStatus = offer.getAppStatus();
        if (AppStatus.APP_RUNNING_DETECTED.equals(appStatus)) {
            inProgressPercentage = CPI_COMPLETED_PERCENTAGE;
        } else if (AppStatus.APP_RUNNING_NOT_DETECTED.equals(appStatus)) {
	    	inProgressPercentage = CPI_PENDING_CALLBACK_PERCENTAGE;
        }
        return inProgressPercentage;
    }
    
    /**
     * One step lower than reactivation: detected gives 66, not detected gives 33, and any other
     * status gives 0.
     */
    private int getInProgressPercentage() {
        int inProgressPercentage = 0;
        AppStatus appStatus = offer.getAppStatus();
        if (AppStatus.APP_RUNNING_DETECTED.equals(appStatus)) {
        	inProgressPercentage = CPI_PENDING_CALLBACK_PERCENTAGE;
        } else if (AppStatus.APP_RUNNING_NOT_DETECTED.equals(appStatus)) {
        	inProgressPercentage = CPI_INSTALLED_PERCENTAGE;
        }
        return inProgressPercentage;
    }

    /*
     * Primary Directive
     */

    public int getPrimaryProgressPercentage() {
        // Completed is checked before not-started, and both come before the per-kind split. With
        // no member status the result is 0. Example: with the app detected, a CPI offer gives 66
        // while a non-CPI retargeting offer gives 100.
        int primaryProgressPercentage = 0;
        if (memberCpiStatus != null) {
            if (memberCpiStatus.isCompletedStatus()) {
                primaryProgressPercentage = CPI_COMPLETED_PERCENTAGE;
            } else if (memberCpiStatus.hasNotStarted()) {
                primaryProgressPercentage = CPI_NOT_STARTED_PERCENTAGE;
            } else if (!isCpiOffer && isRetargeting) {
	        primaryProgressPercentage = getRetargetingInProgressPercentage();
            } else {
                primaryProgressPercentage = getInProgressPercentage();
            }
        }

        return primaryProgressPercentage;
    }
    
    /*
     * Status Text
     */

    private String getReactivationStatusText() {
        String statusText = "";
        AppStatus appStatus = offer.getAppStatus();
        Resources resources = context.getResources();

        // Detected shows the thank-you text and not detected shows the not-detected hint; any
        // other status gives the empty string.
        if (AppStatus.APP_RUNNING_DETECTED.equals(appStatus)) {
            statusText = resources.getString(R.string.details_thank_you);
        } else if(AppStatus.APP_RUNNING_NOT_DETECTED.equals(appStatus)) {
            statusText = resources.getString(R.string.cpi_in_progress_status_app_not_detected);
        }
        return statusText;
    }
    
    private String getStatusText() {
        String statusText = "";
	    AppStatus appStatus = offer.getAppStatus();
	    Resources resources = context.getResources();
        if (AppStatus.APP_RUNNING_DETECTED.equals(appStatus)) {
            // With the app detected, an offer with no compensation is finished from the user's
            // view and gets the thank-you text; a paid one shows the in-progress text.
            if (offer.getCompensationAmount() == 0) {
                statusText = resources.getString(R.string.details_thank_you);
            } else {
            	statusText = resources.getString(R.string.cpi_in_progress_status_app_detected);
            }
        } else if(AppStatus.APP_RUNNING_NOT_DETECTED.equals(appStatus)) {
            statusText = resources.getString(R.string.cpi_in_progress_status_app_not_detected);
	    }
        return statusText;
    }

    public String getPrimaryStatusText() {
        String statusText = "";
        Resources resources = context.getResources();

        // Uses the same branches as getPrimaryProgressPercentage. A null member status or a
        // not-started offer gives the empty string, and a completed one gives the exclamation
        // text.
        if (memberCpiStatus != null) {
            if (memberCpiStatus.isCompletedStatus()) {
                statusText = resources.getString(R.string.complete_exclamation);
            } else if (memberCpiStatus.hasNotStarted()) {
                // no status text before the offer is started
            } else if (!isCpiOffer && isRetargeting) {
                statusText = getReactivationStatusText();
            } else {
                statusText = getStatusText();
            }
        }

        return statusText;
    }

    public String getPrimaryDirectiveText() {
        // Stays null for non-CPI offers that are not retargeting.
        String primaryDirectiveText = null;
        Resources resources = context.getResources();

        if (isCpiOffer) {
            if (isRetargeting) {
                primaryDirectiveText = resources.getString(R.string.cpi_retargeting_directive);
            } else {
                primaryDirectiveText = resources.getString(R.string.cpi_directive_v2);
            }
        } else if (!isCpiOffer && isRetargeting) {
        	// Installed reactivation offers ask for re-engagement; offers whose app is not
        	// installed ask for a reinstall.
        	if (isAlreadyInstalled) {
            	primaryDirectiveText = resources.getString(R.string.reactivation_reenagement_directive);
            } else {
            	primaryDirectiveText = resources.getString(R.string.reactivation_reinstall_directive);
            }
        }

        return primaryDirectiveText;
    }

    public String getPrimaryCompensationText() {
        String primaryCompensationText = null;
        String currencyCode = offer.getCompensationCurrencyCode();
        Double compensationAmount = offer.getCompensationAmount();
        // Null unless the offer is CPI and pays a positive amount, which is then formatted with
        // its currency code.
        if (isCpiOffer && compensationAmount > 0) {
            primaryCompensationText = alraRelApplication.getCompensationString(compensationAmount, currencyCode);
        }

        return primaryCompensationText;
    }

	public boolean setPrimaryDirectiveIcon() {
		// True only for a non-CPI retargeting offer whose package was installed at construction,
		// which is the case that gets the re-engagement directive.
		if (!isCpiOffer && isRetargeting && isAlreadyInstalled) {
			return true;
		}
		return false;
	}
}
