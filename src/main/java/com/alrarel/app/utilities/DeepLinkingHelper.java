/*
 * Turns incoming deep-link URIs into activity launches and analytics counts. Several handle
 * methods take the link activity, read query parameters or path segments from its intent, record
 * counts through the client, then start the splash or home screen and finish the activity. Offer
 * links take two steps: setActiveDeepLinkFromUri stores an id in shared preferences, and a later
 * launchDeepLink or launchDeepLinkLanding reads that id, asks the server about it and routes from
 * the response callback. getServiceIntent maps a URI's first path segment to the activity class
 * that should receive it.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.AccountActivity;
import com.alrarel.app.activities.NewPasswordActivity;
import com.alrarel.app.activities.AirtimeGiftingActivity;
import com.alrarel.app.activities.DeepViewLandingActivity;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.NewActivationReferralsLinkActivity;
import com.alrarel.app.activities.OfferLinkActivity;
import com.alrarel.app.activities.SettingsActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.activities.WebSignInLinkActivity;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedPageFragment;
import com.alrarel.app.utilities.tabs.airtimegifting.AirtimeGiftPageFragment;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.offers.GetDeepLinkData;
import com.alrarel.client.api.offers.GetDeepLinkDataResponse;
import com.alrarel.client.api.offers.GetDeepLinkLandingData;
import com.alrarel.client.api.offers.GetDeepLinkLandingDataResponse;
import com.alrarel.client.model.DeepLink;
import com.alrarel.client.model.Offer;
import com.alrarel.client.model.OfferStatus;
import com.alrarel.client.model.referral.ReferralEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Routes incoming deep links to activities and keeps one pending deep link id in shared
 * preferences under "com.alrarel.app.deep_link_id". Activities are started from the application
 * context, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
 */
public class DeepLinkingHelper extends BaseHelper {
    public static final String TAG = "DeepLinkingHelper";
    /**
     * Used for two value types: handleHomeActivityLinks reads a URL string under this key, while
     * showDeepViewLanding puts a DeepLink object under it.
     */
    public static final String DEEPLINK_EXTRA_KEY = "deeplink";

    // offer deep link path constants
    public static final String OFFER_DEEP_LINK_HOST = "l";
    /**
     * Same "l" marker that setActiveDeepLinkFromUri checks, though that method compares against
     * the literal rather than these constants.
     */
    public static final String OFFER_DEEP_LINK_PATH_PREFIX = "/l/";

    // deep link path constants
    public static final String NEW_ACTIVATION_REFERRAL = "r";
    /**
     * These are matched against the first path segment in getServiceIntent; PROFILE and CONTACTS
     * have no branch there, so they fall through to HomeActivity.
     */
    public static final String OFFERS = "offer";
    public static final String PROFILE = "profile";
    public static final String SIGN_IN = "signin";
    public static final String CONTACTS = "contacts";
    public static final String HOME = "h";
    public static final String SHARE = "share";
    public static final String ACCOUNT = "acct";
    public static final String SETTINGS = "settings";

    /**
     * Both collaborators are fetched from the application once, at construction, and reused for
     * every link.
     */
    private TabsManager tabsManager;
    OfferDataSource offerDataSource;

    public DeepLinkingHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.tabsManager = alraRelApplication.getTabsManager();
        this.offerDataSource = alraRelApplication.getOfferDataSource();
    }

    /**
     * The traffic code is counted even when it is absent or blank, unlike the referral and offer
     * handlers. The user always lands on the splash screen, and this activity is finished so it
     * stays off the back stack.
     */
    public void handleWebSigninLink(WebSignInLinkActivity activity) {
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            final String trafficCode = data.getQueryParameter(getString(R.string.param_traffic_code));
            client.count(getString(R.string.k2_traffic_campaign), trafficCode, getString(R.string.k4_web_signin_capture), "kraken");
            client.count(null, getString(R.string.k2_traffic_campaign), 1, trafficCode, getString(R.string.k4_web_signin_capture), "kraken");
            client.count(getString(R.string.k2_deep_link_handled), "WebSignInLinkActivity");
        }

        Intent splashIntent = new Intent(activity, SplashActivity.class);
        activity.startActivity(splashIntent);
        activity.finish();
    }

    public void handleNewActivationReferralLink(NewActivationReferralsLinkActivity activity) {
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String trafficCode = data.getQueryParameter(getString(R.string.param_traffic_code));
            // Campaign counts are skipped for a blank code, but the referral event below is still
            // recorded.
            if (!Strings.isBlank(trafficCode)) {
                client.count(getString(R.string.k2_traffic_campaign), trafficCode, getString(R.string.k4_referrals_captured));
                client.count(client.getSessionId(), getString(R.string.k2_traffic_campaign), 1, trafficCode, getString(R.string.k4_referrals_captured));
                client.count(getString(R.string.k2_deep_link_handled), "NewActivationReferralsLinkLinkActivity");
            }
        }

        // The flag is set only for members who are not signed in yet; it is never cleared here.
        if(!alraRelApplication.memberLoggedIn()) {
            SharedPreferenceManager.updateSharedPreferences("com.alrarel.app.track_referral_arrived_post_auth", true);
        }

        try {
            // Any of the four query values may be null when the link omits it; they are passed on
            // as they are.
            if (data != null) {
                String referrerCode = data.getQueryParameter(getString(R.string.param_member_code));
                String referredTrafficCode = data.getQueryParameter(getString(R.string.param_traffic_code));
                String referredCampaignId = data.getQueryParameter(getString(R.string.param_referred_campaign_id));
                String referredOfferId = data.getQueryParameter(getString(R.string.param_referred_offer_id));
                alraRelApplication.getShareManager().recordReferralEvent(ReferralEvent.REFERREE_ARRIVED, referrerCode, referredTrafficCode, referredCampaignId, referredOfferId);
            }
        } catch (UnsupportedOperationException e) {
            // Returning here skips starting the splash screen and finishing the activity.
            return;
        }

        Intent splashIntent = new Intent(activity, SplashActivity.class);
        activity.startActivity(splashIntent);
        activity.finish();
    }

    public void handleOfferLink(OfferLinkActivity activity) {
        String offerId = null;
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            List<String> pathSegments = data.getPathSegments();
            // The first segment beginning with "cpi_" wins; for "/l/cpi_42/x" the offer id is
            // "cpi_42". Links without such a segment leave offerId null.
            for (String pathSegment : pathSegments) {
                if (pathSegment.startsWith("cpi_")) {
                    offerId = pathSegment;
                    break;
                }
            }

            String trafficCode = data.getQueryParameter(getString(R.string.param_traffic_code));
            if (!Strings.isBlank(trafficCode)) {
                client.count(getString(R.string.k2_traffic_campaign), trafficCode, getString(R.string.k4_alrarel_email_link));
                client.count(client.getSessionId(), getString(R.string.k2_traffic_campaign), 1, trafficCode, getString(R.string.k4_alrarel_email_link));
            }
        }
        
        // With an offer id, Home receives it as the "offer_id" extra. Without one, the
        // auto_refresh_on_resume preference is set to true and Home opens with no extra.
        if (!Strings.isBlank(offerId)) {
            Intent homeIntent = new Intent(activity, HomeActivity.class);
            homeIntent.putExtra("offer_id", offerId);
            client.count(getString(R.string.k2_deep_link_handled), "OfferLinkActivity", "HomeActivity", offerId);
            activity.startActivity(homeIntent);
        } else {
            Intent homeIntent = new Intent(activity, HomeActivity.class);
            alraRelApplication.getSharedPreferences().edit().putBoolean("com.alrarel.app.auto_refresh_on_resume", true).apply();
            client.count(getString(R.string.k2_deep_link_handled), "OfferLinkActivity", "HomeActivity");
            activity.startActivity(homeIntent);
        }
        activity.finish();
    }

    public void handleHomeActivityLinks(HomeActivity activity) {
        Intent intent = activity.getIntent();
        Uri data = intent.getData();

        // When the intent has no URI, a string URL in the extra is parsed instead, so links
        // forwarded as extras go through the same routing.
        if(data == null && intent.hasExtra(DEEPLINK_EXTRA_KEY)) {
        	data = Uri.parse(intent.getStringExtra(DEEPLINK_EXTRA_KEY));        	
        }
        
        if (data != null) {
            int position = -1;

            // For "/h/activity_feed" the split yields ["", "h", "activity_feed"], so at least
            // three parts are needed and path[2] is the tab name.
            String[] path = data.getPath().split("/");
            boolean isDeepLink = path.length >= 3;
            if(isDeepLink) {
                if (path[2].equals("airtime_gifting")) {
                    position = tabsManager.getFragmentIndex(AirtimeGiftPageFragment.class);
                    // An airtime tab at index 0 is opened as its own activity instead. Clearing
                    // the intent data keeps a later call with this intent from routing the link
                    // again.
                    if (position == 0) {
                        intent.setData(null);
                        Intent airtimeTabIntent = new Intent(activity, AirtimeGiftingActivity.class);
                        activity.startActivity(airtimeTabIntent);
                        return;
                    }
                } else if (path[2].equals("activity_feed")) {
                    position = tabsManager.getFragmentIndex(ActivityFeedPageFragment.class);
                } else if (path[2].equals("topup")) {
                    // Top-up starts a fresh HomeActivity carrying the "top_up_tab" extra; the old
                    // intent's data is cleared first so it is not routed twice.
                    intent.setData(null);
                    intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("top_up_tab", true);
                    activity.startActivity(intent);
                    client.count(getString(R.string.k2_deep_link_handled), "HomeActivity", path[2]);
                    return;
                }
                // path[2] == tabName
                if (position != -1 && position != 0) {
                    tabsManager.setCurrentPage(position);
                    client.count(getString(R.string.k2_deep_link_handled), "HomeActivity", path[2]);
                }
            }
        }
    }

    /**
     * A password-reset e-mail link carries the member's e-mail and a one-time token; with both,
     * the screen signs in with them.
     */
    public void handleNewPasswordLink(NewPasswordActivity activity) {
        Uri data = activity.getIntent().getData();
        // Android's Uri throws UnsupportedOperationException from getQueryParameter on opaque URIs
        // (such as "mailto:"), so those links are ignored before the parameters are read.
        if (data == null || data.isOpaque()) {
            return;
        }
        String email = data.getQueryParameter("email");
        String token = data.getQueryParameter("token");
        // Both values must be non-blank; if either is missing the link is silently ignored and
        // nothing is counted.
        if (!Strings.isBlank(email) && !Strings.isBlank(token)) {
            client.count(getString(R.string.k2_deep_link_handled), "NewPasswordActivity");
            activity.authorizeViaForgotPasswordEmailLink(email, token);
        }
    }

    /**
     * Offer id of the screen passed to startGoogleIndexView, or null when none is current.
     */
    private String indexedOfferId;

    /**
     * The offer whose screen is open, for app indexing; indexing reports nothing off the device.
     */
    public void startGoogleIndexView(Offer offer) {
        // Passing null clears the current offer.
        indexedOfferId = offer == null ? null : offer.getOfferId();
    }

    public void stopGoogleIndexView(Offer offer) {
        // The current offer is cleared only when the stopped offer has the same id, so stopping a
        // screen that was already replaced leaves the newer one in place.
        if (offer != null && offer.getOfferId() != null && offer.getOfferId().equals(indexedOfferId)) {
            indexedOfferId = null;
        }
    }

	public void handleLink(Intent intent, String activityName) {
		Uri data = intent.getData();
		// Only intents that carry a URI are counted.
		if (data != null) {
			client.count(getString(R.string.k2_deep_link_handled, activityName));
		}
	}

    public Intent getServiceIntent(Uri uri, Activity activity){
        Class activityClass = HomeActivity.class; //default case
        // "/r/abc" splits into ["", "r", "abc"], so path[1] is "r". An empty path gives [""]
        // (length 1), and "/" gives an empty array, so both keep the HomeActivity default.
        String[] path = uri.getPath().split("/");
        boolean isDeepLink = path.length > 1;
        if(isDeepLink) {
            String tabName = path[1];
            if(NEW_ACTIVATION_REFERRAL.equals(tabName)) {
                activityClass = NewActivationReferralsLinkActivity.class;
            } else if(OFFERS.equals(tabName)) {
                activityClass = HomeActivity.class;
            } else if(SIGN_IN.equals(tabName)) {
                activityClass = WebSignInLinkActivity.class;
            } else if(HOME.equals(tabName)) {
                activityClass = HomeActivity.class;
            } else if (SHARE.equals(tabName)) {
                // The share target comes from the share manager at call time, so it may vary.
                activityClass = alraRelApplication.getShareManager().getShareActivityClass();
            } else if (ACCOUNT.equals(tabName)) {
                activityClass = AccountActivity.class;
            } else if (SETTINGS.equals(tabName)) {
                activityClass = SettingsActivity.class;
            }
        }
        Intent intent = new Intent(activity, activityClass);
        // The initial-offer-load extra is added to every HomeActivity result, including unknown
        // segments that fell to the default, and to the share class when it is HomeActivity.
        if (activityClass == HomeActivity.class)
            intent.putExtra(alraRelApplication.getString(R.string.offer_load_initial), true);

        // The original URI travels with the intent so the target activity can parse it again, as
        // the handle methods above do.
        intent.setData(uri);
        return intent;
    }

    public void setActiveDeepLink(String deepLinkId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Null or blank ids remove the key rather than storing an empty value, so the key is
        // either absent or non-blank after this call.
        if(Strings.isBlank(deepLinkId)) {
            editor.remove("com.alrarel.app.deep_link_id");
        } else {
            editor.putString("com.alrarel.app.deep_link_id", deepLinkId);
        }

        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences object already see the new value.
        editor.apply();
    }

    public void setActiveDeepLinkFromUri(Uri uri) {
        if (uri != null) {
            String deepLinkId = null;
            List<String> pathSegments = uri.getPathSegments();

            if(pathSegments.size() >= 2 && "l".equals(pathSegments.get(0))) {
                deepLinkId = pathSegments.get(1);
            } else if("l".equals(uri.getHost()) && !pathSegments.isEmpty()) {
                deepLinkId = pathSegments.get(0);
            }

            // A URI matching neither shape leaves any previously stored id untouched and counts
            // nothing.
            if(deepLinkId != null) {
                setActiveDeepLink(deepLinkId);
                client.count(getString(R.string.k2_offer_deep_link_app_open), deepLinkId);
            }
        }
    }

    public boolean hasPendingDeepLink() {
        // A whitespace-only stored value counts as no pending link.
        String pendingDeepLinkId = sharedPreferences.getString("com.alrarel.app.deep_link_id", null);
        return !Strings.isBlank(pendingDeepLinkId);
    }

    public String getPendingDeepLinkId() {
        // Returns the raw value, which is null when nothing is pending; it is not checked for
        // blankness.
        return sharedPreferences.getString("com.alrarel.app.deep_link_id", null);
    }

    public void clearPendingDeepLink() {
        sharedPreferences.edit().remove("com.alrarel.app.deep_link_id").apply();
    }

    public void launchDeepLinkLanding() {
        final String pendingDeepLinkId = sharedPreferences.getString("com.alrarel.app.deep_link_id", null);

        // Clearing also removes a whitespace-only value that might have been stored directly.
        if(Strings.isBlank(pendingDeepLinkId)) {
            clearPendingDeepLink();
            directToSplash();
            return;
        }

        // The request carries the session id as well as the pending id. Results arrive later in
        // the callbacks below, which route the user from the application context.
        AlraRelRequest request = new AlraRelRequest(new GetDeepLinkLandingData(client.getSessionId(), pendingDeepLinkId), new AlraRelResponse.ResponseCallback<GetDeepLinkDataResponse>() {
            @Override
            public void onResponse(AlraRelResponse response) {
                GetDeepLinkLandingDataResponse data = (GetDeepLinkLandingDataResponse) response.getApiResponse();
                DeepLink deepLink = data.getDeepLink();
                // A response without a deep link clears the pending id and goes to splash. On
                // success the id is left stored, so hasPendingDeepLink still reports true while
                // the landing screen shows.
                if (deepLink == null) {
                    clearPendingDeepLink();
                    directToSplash();
                    return;
                }
                showDeepViewLanding(deepLink);
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                int errorStrId = R.string.k4_endpoint_error;
                String errorDetailValue = error.toString();
                String errorType = error.getErrorType();
                // For a not-found error the detail and type fields are emptied and a distinct key
                // is used; any other error is counted with its text and type. Every error path
                // clears the pending id and goes to splash.
                if (error instanceof GetDeepLinkDataResponse.DeepLinkNotFoundError) {
                    errorDetailValue = "";
                    errorType = "";
                    errorStrId = R.string.k4_deep_link_not_found;
                }
                client.count(getString(R.string.k2_offer_deep_link_landing), pendingDeepLinkId, getString(errorStrId), errorDetailValue, errorType);
                clearPendingDeepLink();
                directToSplash();
            }
        });

        // This request goes through the application's logging wrapper, whereas launchDeepLink
        // hands its request straight to the client.
        alraRelApplication.logAndHandleAPIRequest(request);
    }

    private void showDeepViewLanding(DeepLink deepLink) {
        Intent intent = new Intent(alraRelApplication, DeepViewLandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DEEPLINK_EXTRA_KEY, deepLink);
        alraRelApplication.startActivity(intent);
    }

    public void launchDeepLink() {
        final String pendingDeepLinkId = sharedPreferences.getString("com.alrarel.app.deep_link_id", null);

        // A missing id still lands the user on the home screen instead of leaving them with
        // nothing opened.
        if(Strings.isBlank(pendingDeepLinkId)) {
            handleOfferNotFound();
            clearPendingDeepLink();
            return;
        }

        AlraRelRequest<GetDeepLinkDataResponse> request = new AlraRelRequest<GetDeepLinkDataResponse>( new GetDeepLinkData(pendingDeepLinkId), new AlraRelResponse.ResponseCallback<GetDeepLinkDataResponse>() {
            @Override
            public void onResponse(AlraRelResponse response) {
                GetDeepLinkDataResponse data = (GetDeepLinkDataResponse) response.getApiResponse();

                // handle exact match
                if(data.hasExactOffer()) {
                    client.count(getString(R.string.k2_offer_deep_link), pendingDeepLinkId, getString(R.string.k4_offer_found), getString(R.string.k5_exact_match), data.getPrimaryOffer().getOfferId());
                    offerDataSource.saveOffer(data.getPrimaryOffer(), OfferStatus.ALL);
                    directToOffer(data.getPrimaryOffer());

                    // handle alternate match
                } else if(data.hasAlternateOffers()) {
                    // All alternates are saved, but only the first is counted and used for
                    // navigation; this branch depends on hasAlternateOffers meaning the array has
                    // at least one element.
                    Offer[] offers = data.getAlternateOffers();
                    offerDataSource.saveOffers(new ArrayList<>(Arrays.asList(offers)), null);
                    client.count(getString(R.string.k2_offer_deep_link), pendingDeepLinkId, getString(R.string.k4_offer_found), getString(R.string.k5_similar_match), offers[0].getOfferId());
                    directToOffer(offers[0]);

                    // handle no match
                } else {
                    client.count(getString(R.string.k2_offer_deep_link), pendingDeepLinkId, getString(R.string.k4_no_offer_found));
                    handleOfferNotFound();
                }
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                if (error instanceof GetDeepLinkDataResponse.DeepLinkNotFoundError) {
                    client.count(getString(R.string.k2_offer_deep_link), pendingDeepLinkId, getString(R.string.k4_deep_link_not_found));
                } else {
                    client.count(getString(R.string.k2_offer_deep_link), pendingDeepLinkId, getString(R.string.k4_endpoint_error), error.toString(), error.getErrorType());
                }

                // Every error ends on the home screen, just like a response with no match.
                handleOfferNotFound();
            }
        });

        // The id is cleared before the request is sent, so it is consumed whether the request
        // succeeds or fails, and a repeated call finds nothing pending. The callbacks use the
        // captured final local instead of re-reading preferences.
        clearPendingDeepLink();
        client.handle(request);
    }

    private void directToSplash() {
        Intent intent = new Intent(alraRelApplication, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alraRelApplication.startActivity(intent);
    }

    private void directToOffer(Offer offer) {
        Intent intent = new Intent(alraRelApplication, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Building through TaskStackBuilder adds HomeActivity's declared parent activities beneath
        // it, so Back navigates up through them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(alraRelApplication);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The blocking flag is written before Home is started, so it is already set when Home
        // reads it; nothing in this class resets it.
        sharedPreferences.edit().putBoolean("com.alrarel.app.deep_link_blocking_offer_update", true).apply();
        try {
            // The intent is passed as fill-in data with code 0. If the pending intent has been
            // cancelled, the activity is started directly from the application context as a
            // fallback.
            pendingIntent.send(alraRelApplication, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            alraRelApplication.startActivity(intent);
        }
    }

    private void handleOfferNotFound() {
        // Used for blank ids, no-match responses and errors alike: Home opens with no extras.
        Intent intent = new Intent(alraRelApplication, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alraRelApplication.startActivity(intent);
    }
}
