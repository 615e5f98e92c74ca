/*
 * Hosts the offer-bundle home screen. On create it inflates the layout, binds views and pulls
 * helper instances from mApplication; when the bundle experiment is off it forwards to
 * HomeActivity and finishes. On resume it gives each helper this activity, registers on the
 * application bus, shows the helpers' dialogs in a fixed order, then hands the bound views to
 * OfferBundleHelper. Pause unregisters from the bus and cancels ThreadPoolUtils work, so the bus
 * registration is paired across resume and pause. onNewIntent merges a few offer extras into the
 * stored intent so that later getIntent calls see them.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;
import com.alrarel.app.utilities.AddressBookManager;
import com.alrarel.app.utilities.BackPressedManager;
import com.alrarel.app.utilities.BundleBalanceButtonHelper;
import com.alrarel.app.utilities.DrawerNavHelper;
import com.alrarel.app.utilities.ExtrasHelper;
import com.alrarel.app.utilities.LollipopStatusBarHelper;
import com.alrarel.app.utilities.NPSHelper;
import com.alrarel.app.utilities.NotificationHelper;
import com.alrarel.app.utilities.OfferBundleHelper;
import com.alrarel.app.utilities.OfferNotAvailableHelper;
import com.alrarel.app.utilities.ReengagementNotificationHelper;
import com.alrarel.app.utilities.ReviewPromptHelper;
import com.alrarel.app.utilities.SessionKeepAliveHelper;
import com.alrarel.app.utilities.StillInstalledHelper;
import com.alrarel.app.utilities.UpdateChinaKrakenHelper;
import com.alrarel.app.utilities.UpdateKrakenNudgeHelper;
import com.alrarel.app.utilities.UsageAccessHelper;
import com.alrarel.app.utilities.appusage.AppUsageManager;
import com.alrarel.app.utilities.location.LocationHelper;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.alrarel.app.utilities.tabs.newapps.NewAppsGridHelper;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.ProfilingWrapper;

public class BundleHomeActivity extends BaseAlraRelActionBarActivity implements ActivityResumeActions {
	
	public static final String TAG = "BundleHomeActivity";

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.balance_button) LinearLayout balanceButton;
	@BindView(R.id.balance_button_text) TextView balanceButtonText;
	@BindView(R.id.navigation_drawer_button) Button drawerNavButton;
	@BindView(R.id.balance_button_wrapper) FrameLayout balanceButtonWrapper;
	@BindView(R.id.loading_offers_text) TextView loadingOffersText;
	@BindView(R.id.offer_bundle_container) CardView offerBundleContainer;
	@BindView(R.id.instruction_card_headline) TextView instructionCardHeadline;
	@BindView(R.id.instruction_card_sub_text) TextView instructionCardText;

	@BindView(R.id.offer_bundle_divider_1) View dividerOne;
	@BindView(R.id.offer_bundle_divider_2) View dividerTwo;

	@BindView(R.id.offer_bundle_container_1) View containerOne;
	@BindView(R.id.offer_bundle_container_2) View containerTwo;
	@BindView(R.id.offer_bundle_container_3) View containerThree;

	@BindView(R.id.offer_bundle_instructions) View instructionCard;

	@BindView(R.id.offer_bundle_timer) CardView offerBundleTimer;
	@BindView(R.id.time_until_next_offer_period_text) TextView timeUntilNextPeriodText;

	@BindView(R.id.not_enough_for_recharge_container_card) CardView notEnoughRechargeContainerCard;

	@BindView(R.id.earn_x_more_in) TextView earnXMoreIn;

	@BindView(R.id.offer_bundle_payment_card) CardView offerBundlePaymentCard;

	@BindView(R.id.payment_progress_bar) ProgressBar paymentProgressBar;
	@BindView(R.id.payment_amount) TextView paymentAmountText;
	@BindView(R.id.payment_main_text) TextView paymentMainText;
	@BindView(R.id.payment_complete_green_circle_background) ImageView paymentProgressBarComplete;

	@BindView(R.id.tutorial_question_mark) FrameLayout tutorialQuestionMark;

	@BindView(R.id.reload_button) Button reloadButton;

	@BindView(R.id.loading_progress) ProgressBar loadingProgress;

    /**
     * All helper fields are assigned from mApplication getters in onActivityCreate and are null
     * until that method has run.
     */
    DrawerNavHelper drawerNavHelper;
    BackPressedManager backPressedManager;
    NotificationHelper notificationHelper;
    UpdateKrakenNudgeHelper updateKrakenNudgeHelper;
    SessionKeepAliveHelper sessionKeepAliveHelper;
    StillInstalledHelper stillInstalledHelper;
    UsageAccessHelper usageAccessHelper;
    ExtrasHelper extrasHelper;
    LocationHelper locationHelper;
    LollipopStatusBarHelper lollipopStatusBarHelper;
    AppUsageManager appUsageManager;
    NewAppsGridHelper newAppsGridHelper;
    ReengagementNotificationHelper reengagementNotificationHelper;
    AddressBookManager addressBookManager;
    OfferNotAvailableHelper offerNotAvailableHelper;
    BundleBalanceButtonHelper bundleBalanceButtonHelper;
    NPSHelper npsHelper;
    ReviewPromptHelper reviewPromptHelper;
    UpdateChinaKrakenHelper updateChinaKrakenHelper;
    OfferBundleHelper offerBundleHelper;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {

		super.onActivityCreate(savedInstanceState);

		// The layout must be inflated before ButterKnife.bind, because binding looks up each
		// @BindView id in the current content view.
		setContentView(R.layout.activity_home_bundle);
		ButterKnife.bind(this);

        addressBookManager = mApplication.getAddressBookManager();
        lollipopStatusBarHelper = mApplication.getLollipopStatusBarHelper();
        backPressedManager = mApplication.getBackPressedManager();
        extrasHelper = mApplication.getExtrasHelper();
        npsHelper = mApplication.getNpsHelper();
        reviewPromptHelper = mApplication.getReviewPromptHelper();
        notificationHelper = mApplication.getNotificationHelper();
        updateKrakenNudgeHelper = mApplication.getUpdateKrakenNudgeHelper();
        updateChinaKrakenHelper = mApplication.getUpdateChinaKrakenHelper();
        sessionKeepAliveHelper = mApplication.getSessionKeepAliveHelper();
        usageAccessHelper = mApplication.getUsageAccessHelper();
        locationHelper = mApplication.getLocationHelper();
        newAppsGridHelper = mApplication.getNewAppsGridHelper();
        reengagementNotificationHelper = mApplication.getReengagementNotificationHelper();
        drawerNavHelper = mApplication.getDrawerNavHelper();
        appUsageManager = mApplication.getAppUsageManager();
        offerNotAvailableHelper = mApplication.getOfferNotAvailableHelper();
        stillInstalledHelper = mApplication.getStillInstalledHelper();
        // Every helper is assigned before the experiment check, so they are set even when this
        // activity forwards and finishes.
        this.bundleBalanceButtonHelper = mApplication.getBundleBalanceButtonHelper();
        this.offerBundleHelper = mApplication.getOfferBundleHelper();

		// Outside the experiment this forwards to HomeActivity and copies the extras and action,
		// so deep-link data still reaches it, and finishes this activity.
		if (!this.offerBundleHelper.inBundleExperiment()) {
			Intent intent = new Intent(mApplication, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only the extras and the action are carried over; the incoming data URI is not set on
			// the forwarded intent.
			intent.putExtras(getIntent());
			intent.setAction(getIntent().getAction());
			startActivity(intent);
			finish();
		}

    }

	@Override
	public void onActivityResume() {

		super.onActivityResume();

        // Each helper receives this activity through setUp before any of the showDialog or
        // handleExtras calls further down.
        npsHelper.setUp(this);
        reviewPromptHelper.setUp(this);
        extrasHelper.setUp(this);
        notificationHelper.setUp(this);
        updateKrakenNudgeHelper.setUp(this);
        updateChinaKrakenHelper.setUp(this);
		usageAccessHelper.setUp(this);
		locationHelper.setUp(this);
        backPressedManager.setUp(this);
        lollipopStatusBarHelper.setUp(this);
        offerNotAvailableHelper.setUp(this);

        // The drawer helper is registered as a back-press listener here, and onBackPressed routes
        // through backPressedManager.
        backPressedManager.registerBackPressedListener(drawerNavHelper);

        // Registration on the bus is undone in onActivityPause, so each resume must be matched by
        // a pause before the next register.
        mApplication.getBus().register(this);

		// The dialogs are requested in this fixed order on every resume, after all the setUp
		// calls.
		offerNotAvailableHelper.showDialog();
        reviewPromptHelper.showDialog();
        updateKrakenNudgeHelper.showDialog();
        updateChinaKrakenHelper.showDialog();

        npsHelper.showNPSDialog();

        usageAccessHelper.showDialog();

        extrasHelper.handleExtras();

		// The three offer rows are looked up by the same child ids inside containerOne,
		// containerTwo and containerThree, so each row's layout must contain offer_bundle_title,
		// offer_bundle_logo and offer_bundle_button of those view types. Otherwise the casts fail
		// or null is passed.
		offerBundleHelper.setUp(this,
								balanceButton, balanceButtonText, drawerNavButton, balanceButtonWrapper,
								toolbar, loadingOffersText, offerBundleContainer,
                                (TextView) containerOne.findViewById(R.id.offer_bundle_title),
                                (ImageView) containerOne.findViewById(R.id.offer_bundle_logo),
                                (Button) containerOne.findViewById(R.id.offer_bundle_button),
                                (TextView) containerTwo.findViewById(R.id.offer_bundle_title),
                                (ImageView) containerTwo.findViewById(R.id.offer_bundle_logo),
                                (Button) containerTwo.findViewById(R.id.offer_bundle_button),
                                (TextView) containerThree.findViewById(R.id.offer_bundle_title),
                                (ImageView) containerThree.findViewById(R.id.offer_bundle_logo),
                                (Button) containerThree.findViewById(R.id.offer_bundle_button),
								instructionCardHeadline, instructionCardText, dividerOne, dividerTwo, containerOne, containerTwo, containerThree, instructionCard,
								offerBundleTimer, timeUntilNextPeriodText,
								notEnoughRechargeContainerCard, earnXMoreIn,
								offerBundlePaymentCard, paymentProgressBar, paymentAmountText, paymentMainText, paymentProgressBarComplete,
								tutorialQuestionMark, reloadButton,
								loadingProgress);

        // setUpViews runs after setUp has received the views, and it takes the balance button
        // helper held by this activity.
        offerBundleHelper.setUpViews(this.bundleBalanceButtonHelper);

	}

    @Override
    public void postResumeTask() {

        // This follows the resume work: installed counter, then the contacts permission request,
        // then the offer bundle post-resume step, notifications, and finally the finish extra.
        stillInstalledHelper.fireCounter();

		// Ask for Contacts permissions if not already granted
		PermissionsHelper.requestContactsPermission(this);

		offerBundleHelper.onPostResume();

        notificationHelper.handleNotifications();

        extrasHelper.handleFinishExtra();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onActivityPause() {

        super.onActivityPause();

        // The unregister matches the register in onActivityPause's counterpart onActivityResume;
        // ThreadPoolUtils.cancelAll then runs on every pause.
        mApplication.getBus().unregister(this);
        ThreadPoolUtils.cancelAll();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The trace brackets the whole focus change, including the base class handling.
        ProfilingWrapper.setTrace();

        super.onWindowFocusChanged(hasFocus);

        // hasFocus is written straight through, so losing window focus records false and regaining
        // it records true.
        sessionKeepAliveHelper.setAppInForegroundSharedPreference(hasFocus);

        ProfilingWrapper.stopTrace();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here; what a back press does is left entirely to
        // backPressedManager and its registered listeners.
        backPressedManager.backPressed();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ProfilingWrapper.setTrace();

        super.onActivityResult(requestCode, resultCode, data);

        // Only requestCode is passed on; resultCode and data are not used by this activity.
        usageAccessHelper.handleAppUsagePermissionResult(requestCode);

        ProfilingWrapper.stopTrace();
    }

    @Override
    protected void onNewIntent (Intent intent) {

        super.onNewIntent(intent);

        // Android does not replace getIntent with the new intent, so the new values are copied
        // into the stored one. The extras that are read later, for example by extrasHelper, then
        // see them.
        Intent oldIntent = getIntent();

        // Absent extras overwrite old ones. If the new intent has no offer_id, the stored offer_id
        // becomes null, and a missing show_offer_not_available_dialog becomes false. Other extras
        // in the stored intent are kept, and its action is unchanged.
        oldIntent.putExtra("offer_id", intent.getStringExtra("offer_id"));
        oldIntent.putExtra("offer_logo_url", intent.getStringExtra("offer_logo_url"));
        oldIntent.putExtra("show_offer_not_available_dialog", intent.getBooleanExtra("show_offer_not_available_dialog", false));
        oldIntent.setData(intent.getData());

        setIntent(oldIntent);

    }

}
