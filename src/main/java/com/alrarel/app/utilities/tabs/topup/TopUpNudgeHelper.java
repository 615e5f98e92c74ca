/*
 * Drives a drop-down nudge that offers a mobile top-up once the member's balance allows a payout.
 * The constructor caches managers from the application, and setUp binds the nudge views inside the
 * activity and registers with TopUpManager. Balance changes arrive through updateTopUpViews, which
 * fills in a default phone number, product, brand and amount and sets the shared-preference flags
 * that canShowDropDown reads. showDropDown reveals the nudge once and then records that it has
 * been shown. The button sends a purchase through TopUpManager, and showTopUpResponse displays the
 * result and then fades it out and slides the nudge away.
 */
package com.alrarel.app.utilities.tabs.topup;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.client.Client;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.profiler.TraceRunnable;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopUpNudgeHelper implements TopUpManager.TopUpPurchaseResponder, TopUpManager.UpdateTopUpViewListener{

    /* CONSTANTS */
    private static final String TAG = "TopUpNudgeHelper";
    /**
     * The result banner stays fully visible for 5000 ms, then fades over 500 ms, so it is gone
     * about 5.5 s after showTopUpResponse is called.
     */
    private static final int TOPUP_RESPONSE_PERSIST_LENGTH = 5000;
    private static final int TOPUP_RESPONSE_FADE_LENGTH = 500;

    private BalanceManager balanceManager;
    private TopUpManager topUpManager;
    private ExperimentManager experimentManager;
    private Client alraRelClient;
    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;
    private Resources res;
    private BaseAlraRelActionBarActivity activity;

    private LinearLayout nudgeView;
    private RelativeLayout topupNudgeMain;
    private TextView nudgeHeadline;
    private TextView nudgeSubtitle;
    private KeyValueSpinner<CharSequence> nudgePhoneNumberSpinner;
    private ImageView nudgeCloseX;
    private Button nudgeButton;
    private LinearLayout topUpResponseContainer;
    private ImageView topUpResponseImage;
    private TextView topUpResponseTextView;
    private TextView topUpResponseSubTextView;
    private LinearLayout progressBar;

    /**
     * The four selection fields are filled by renderTopUpInfo and by the spinner listener. The
     * purchase button does nothing unless all four are non-null and non-empty.
     */
    private String phoneNumber = null;
    private String productId = null;
    private String topupAmount = null;
    private String mobileBrandId = null;

    /**
     * Only caches collaborators and touches no views, so setUp must run before any method that
     * reads the view fields.
     */
    public TopUpNudgeHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        balanceManager = alraRelApplication.getBalanceManager();
        experimentManager = alraRelApplication.getExperimentManager();
        alraRelClient = alraRelApplication.getAlraRelClient();
        topUpManager = alraRelApplication.getTopUpManager();
        sharedPreferences = alraRelApplication.getSharedPreferences();
        res = alraRelApplication.getResources();
    }

    /**
     * The activity layout must contain topup_nudge_main, because every child view is looked up
     * through it. Registering with topUpManager at the end means updateTopUpViews callbacks can
     * only reach views that are already bound.
     */
    public void setUp(BaseAlraRelActionBarActivity activity){
        this.activity = activity;

        nudgeView = (LinearLayout)this.activity.findViewById(R.id.topup_nudge_linear);
        topupNudgeMain = (RelativeLayout) this.activity.findViewById(R.id.topup_nudge_main);
        nudgeHeadline = (TextView) topupNudgeMain.findViewById(R.id.topup_nudge_headline);
        nudgeSubtitle = (TextView) topupNudgeMain.findViewById(R.id.topup_nudge_subtitle);
        nudgePhoneNumberSpinner = (KeyValueSpinner<CharSequence>) topupNudgeMain.findViewById(R.id.topup_nudge_spinner);
        nudgeCloseX = (ImageView) topupNudgeMain.findViewById(R.id.topup_nudge_close_x);
        nudgeButton = (Button) topupNudgeMain.findViewById(R.id.topup_nudge_button);
        topUpResponseContainer = (LinearLayout) topupNudgeMain.findViewById(R.id.top_up_response_container);
        topUpResponseImage = (ImageView) topupNudgeMain.findViewById(R.id.top_up_response_image);
        topUpResponseTextView = (TextView) topupNudgeMain.findViewById(R.id.top_up_response_text);
        topUpResponseSubTextView = (TextView) topupNudgeMain.findViewById(R.id.top_up_response_grey_text);
        progressBar = (LinearLayout) topupNudgeMain.findViewById(R.id.progress_bar);

        nudgeHeadline.setText(res.getString(R.string.congratulations));
        nudgeSubtitle.setText(res.getString(R.string.top_up_available_subtitle));

        nudgeCloseX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDropDown();
            }
        });

        nudgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored unless a full selection exists. The progress bar shown here is
                // hidden again in showTopUpResponse.
                if (!Strings.isNullOrEmpty(phoneNumber) && !Strings.isNullOrEmpty(productId) && !Strings.isNullOrEmpty(topupAmount) && !Strings.isNullOrEmpty(mobileBrandId)) {
                    progressBar.setVisibility(View.VISIBLE);
                    purchaseTopUp();
                }
            }
        });
        topUpManager.attachListener(this);
    }

    public void showDropDown(){
        // Writing TOP_UP_NUDGE_SHOWN before the slide-down makes canShowDropDown return false
        // afterwards. The nudge therefore appears only once, until updateTopUpViews clears the
        // flag when a payout becomes unavailable.
        if(canShowDropDown() && isSimpleTopupExperimentOn()) {
            alraRelApplication.updateSharedPreferences(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.TOP_UP_NUDGE_SHOWN), true);
            topupNudgeMain.setVisibility(View.VISIBLE);
            final Animation slideDownAnimation = AnimationUtils.loadAnimation(alraRelApplication, R.anim.topup_nudge_slide_down);
            topupNudgeMain.startAnimation(slideDownAnimation);
        }
    }

    /**
     * All three must hold. For example, with SHOW_TOP_UP_NUDGE true but TOP_UP_NUDGE_SHOWN also
     * true, the result is false. Both flags are per-member keys and default to false when unset.
     */
    public boolean canShowDropDown(){
        return isTopupInfoNotEmpty() &&
               sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SHOW_TOP_UP_NUDGE), false) &&
               !sharedPreferences.getBoolean(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.TOP_UP_NUDGE_SHOWN), false);
    }

    /**
     * Slides nudgeView up by its own height with an accelerating curve of factor 2. Visibility is
     * left unchanged.
     */
    public void hideDropDown() {
        if (nudgeView != null) {
            nudgeView.animate()
                    .translationY(-nudgeView.getHeight())
                    .setInterpolator(new AccelerateInterpolator(2))
                    .setStartDelay(0);
        }
    }

    /**
     * Any variant above 0 counts as on, and variant 0 counts as off.
     */
    public boolean isSimpleTopupExperimentOn() {
        return experimentManager.getExperimentVariant(alraRelApplication.getString(R.string.simplified_topup)) > 0;
    }

    /**
     * Both maps from TopUpManager must hold at least one entry.
     */
    private boolean isTopupInfoNotEmpty(){
        return !topUpManager.getPhoneNumberToMinProductId().isEmpty() &&
               !topUpManager.getTopUpPhoneNetworkValues().isEmpty();
    }

    public boolean isTopupAvailable() {
        final MemberBalance memberBalance = balanceManager.getBalance();
        return memberBalance.isPayoutAvailable();
    }

    private void purchaseTopUp(){
        topUpManager.purchaseTopUp(this, productId, phoneNumber, mobileBrandId, topupAmount);
    }

    /**
     * The spinner's entries come from the phone-network values map, with row and drop-down layouts
     * set separately. Each selection re-derives all four purchase fields from the selected key and
     * updates the button label to match.
     */
    private void setupPhoneNumberSpinner(final Map<String, String> phoneNumberToMinProductId){
        LinkedHashMap<String,String> topupPhoneNetworkValuesMap = topUpManager.getTopUpPhoneNetworkValues();
        KeyValueSpinner.Adapter<CharSequence> adapter = KeyValueSpinner.Adapter.createFromMap(
                activity, topupPhoneNetworkValuesMap, R.layout.topup_nudge_spinner_item);
        adapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);

        nudgePhoneNumberSpinner.setAdapter(adapter);
        nudgePhoneNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner key is the phone number, which is also the key into
                // phoneNumberToMinProductId. The brand, amount and currency all follow from the
                // product id found there.
                phoneNumber = (String) nudgePhoneNumberSpinner.getKey();
                productId = phoneNumberToMinProductId.get(phoneNumber);
                mobileBrandId = topUpManager.getMobileBrandIDFromProductId(productId);
                topupAmount = topUpManager.getTopupAmountFromProductId(productId);
                String currencyCode = topUpManager.getCurrencyCodeFromProductId(productId);

                // The label is the top-up string followed by the amount parsed as a float and
                // formatted with the product's currency code.
                nudgeButton.setText(alraRelApplication.getString(R.string.top_up) + " " +
                             alraRelApplication.getCompensationString(Float.parseFloat(topupAmount),currencyCode));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setTopupInfo(){

    }

    /**
     * With no phone numbers, SHOW_TOP_UP_NUDGE is turned off. Otherwise the first number in the
     * map's iteration order becomes the default selection.
     */
    private void renderTopUpInfo(){
        Map<String, String> phoneNumberToMinProductId = topUpManager.getPhoneNumberToMinProductId();
        if (phoneNumberToMinProductId.size() < 1) {
            alraRelApplication.updateSharedPreferences(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SHOW_TOP_UP_NUDGE), false);
        } else {
            phoneNumber = phoneNumberToMinProductId.keySet().iterator().next();
            productId = phoneNumberToMinProductId.get(phoneNumber);
            mobileBrandId = topUpManager.getMobileBrandIDFromProductId(productId);
            topupAmount = topUpManager.getTopupAmountFromProductId(productId);
            String currencyCode = topUpManager.getCurrencyCodeFromProductId(productId);

            // With exactly one number there is no choice to make, so the spinner is hidden and the
            // button names that number's amount. With two or more, the spinner is shown.
            if(phoneNumberToMinProductId.size() == 1){
                nudgePhoneNumberSpinner.setVisibility(View.GONE);
                nudgeButton.setText(alraRelApplication.getString(R.string.top_up) + " " +
                        alraRelApplication.getCompensationString(Float.parseFloat(topupAmount),currencyCode));
            } else {
                nudgePhoneNumberSpinner.setVisibility(View.VISIBLE);
                nudgeButton.setText(alraRelApplication.getString(R.string.top_up) + " " +
                                    alraRelApplication.getCompensationString(Float.parseFloat(topupAmount),currencyCode));
                // This runs after the defaults are set, so a later spinner selection overwrites
                // them.
                setupPhoneNumberSpinner(phoneNumberToMinProductId);
            }
        }
    }

    @Override
    public void updateTopUpViews() {
        // If a payout is available, the top-up info is rendered and the show flag is turned on. If
        // not, both flags are cleared, so the nudge can be shown again once a payout becomes
        // available.
        if (isTopupAvailable()) {
            renderTopUpInfo();
            alraRelApplication.updateSharedPreferences(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SHOW_TOP_UP_NUDGE), true);
        } else {
            alraRelApplication.updateSharedPreferences(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.SHOW_TOP_UP_NUDGE), false);
            alraRelApplication.updateSharedPreferences(alraRelApplication.personalizedPrefKey(SharedPreferenceKeys.TOP_UP_NUDGE_SHOWN), false);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Fills the banner for success or failure, hides the progress bar and shows the banner. After
     * a delay, it fades the banner out, and the end-of-fade listener hides the whole nudge.
     */
    public void showTopUpResponse(boolean isError){
        final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);

        Animation.AnimationListener fadeOutAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // re-prep visibility and opacity for next request
                topUpResponseContainer.setVisibility(View.GONE);
                topUpResponseContainer.setAlpha(1.0f);
                // Once the result has faded, the nudge itself slides away.
                hideDropDown();
            }
        };

        // Each outcome sets its own image and text and records a count under the same first key,
        // with a second key for success or failure.
        if (!isError) {
            topUpResponseImage.setImageResource(R.drawable.topup_submitted_white);
            topUpResponseTextView.setText(alraRelApplication.getString(R.string.topup_submitted_mainline_v2));
            topUpResponseSubTextView.setText(alraRelApplication.getString(R.string.topup_submitted_subline_v2));

            alraRelClient.count(alraRelApplication.getString(R.string.k2_simplified_topup_clicked),
                              alraRelApplication.getString(R.string.k3_simplified_topup_successful));
        } else {
            topUpResponseImage.setImageResource(R.drawable.gift_failure_white);
            topUpResponseTextView.setText(alraRelApplication.getString(R.string.sorry_ellipsis));
            topUpResponseSubTextView.setText(alraRelApplication.getString(R.string.topup_error));

            alraRelClient.count(alraRelApplication.getString(R.string.k2_simplified_topup_clicked),
                              alraRelApplication.getString(R.string.k3_simplified_topup_failed));
        }

        topUpResponseContainer.setVisibility(View.VISIBLE);
        // Ends the loading state that began with the button tap.
        progressBar.setVisibility(View.GONE);

        // One 500 ms fade from opaque to transparent, with no repeats.
        fadeOutAnimation.setDuration(TOPUP_RESPONSE_FADE_LENGTH);
        fadeOutAnimation.setRepeatCount(0);
        fadeOutAnimation.setAnimationListener(fadeOutAnimationListener);
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(TraceRunnable.trace(new Runnable() {
            public void run() {
                topUpResponseContainer.startAnimation(fadeOutAnimation);
            }
        }), TOPUP_RESPONSE_PERSIST_LENGTH);
    }
}
