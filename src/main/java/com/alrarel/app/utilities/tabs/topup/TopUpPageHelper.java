/*
 * Runs the top-up (recharge) screen: it binds views handed in by an activity, shows one of three
 * states (a message, a progress bar, or the network and plan spinners), starts a purchase and
 * shows a timed result banner. setUpViews, or setUpViewsForRechargeActivity which calls it, must
 * run before anything else, since every render method uses the view fields it fills. Data comes
 * from the application's TopUpManager and BalanceManager. The manager calls back through
 * updateTopUpViews and showTopUpResponse. The recharge-only views are used only while the stored
 * activity is the one passed to setUpViewsForRechargeActivity.
 */
package com.alrarel.app.utilities.tabs.topup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.SettingsActivity;
import com.alrarel.app.activities.topup.TopUpCatalogActivity;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.model.TopUpSKU;
import com.alrarel.profiler.TraceRunnable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves as both the purchase responder and the view-update listener for TopUpManager; setUpViews
 * registers it with attachListener(this).
 */
public class TopUpPageHelper implements TopUpManager.TopUpPurchaseResponder, TopUpManager.UpdateTopUpViewListener {
    /**
     * Application services are taken once in the constructor, while the view fields stay null
     * until setUpViews runs.
     */
    private final AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;
    private Activity activity;
    private BalanceManager balanceManager;
    private TopUpManager topUpManager;
    private KeyValueSpinner<CharSequence> phoneNetworkSpinner;
    private KeyValueSpinner<CharSequence> topUpSKUSpinner;
    private Button topUpButton;
    private ProgressBar progressBar;
    private TextView topUpBalanceTextView;
    private TextView topUpProductDescription;
    private View topUpResponseContainer;
    private View topUpContentContainer;
    private View topUpMessageContainer;
    private TextView topUpResponseTextView;
    private TextView topUpResponseSubTextView;
    private ImageView topUpResponseImage;
    private TextView topUpMessageTextView;
    /** The recharge screen's own views; set only while that screen is the one shown. */
    private Activity rechargeActivity;
    /**
     * Recharge-screen views; they stay null unless setUpViewsForRechargeActivity has been called,
     * so they are touched only under the activity == rechargeActivity check.
     */
    private TextView selectedSkuText, currentBalanceText, percentageToRecharge, youNeedXMoreForMinimumRechargeText;
    private View notEnoughToRechargeContainer;
    private ImageView rechargeProgressBarArc;
    /**
     * Milliseconds the result banner stays fully visible before it fades, because
     * Handler.postDelayed takes milliseconds (5 seconds).
     */
    private static final int TOPUP_RESPONSE_PERSIST_LENGTH = 5000;
    public static final String TAG = "topUpPageHelper";

    /**
     * Caches the shared preferences, balance manager and top-up manager from the application; no
     * view work happens here.
     */
    public TopUpPageHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.balanceManager = alraRelApplication.getBalanceManager();
        this.topUpManager = alraRelApplication.getTopUpManager();
    }

    /**
     * Milliseconds the result banner takes to fade out once the persist delay has passed.
     */
    private static final int TOPUP_RESPONSE_FADE_LENGTH = 500;

    /**
     * Stores every view, registers for manager callbacks and then builds the UI. The assignments
     * must come first, because updateViews, and any callback that arrives after attachListener,
     * read these fields.
     */
    public void setUpViews(final Activity activity,
                           TextView topUpBalanceTextView,
                           KeyValueSpinner<CharSequence> phoneNetworkSpinner,
                           KeyValueSpinner<CharSequence> topUpSKUSpinner,
                           Button topUpButton,
                           ProgressBar progressBar,
                           View topUpContentContainer,
                           View topUpResponseContainer,
                           TextView topUpResponseTextView,
                           TextView topUpResponseSubTextView,
                           View topUpMessageContainer,
                           TextView topUpMessageTextView,
                           ImageView topUpResponseImage,
                           TextView topUpProductDescription) {
        this.activity = activity;
        this.topUpBalanceTextView = topUpBalanceTextView;
        this.phoneNetworkSpinner = phoneNetworkSpinner;
        this.topUpSKUSpinner = topUpSKUSpinner;
        this.topUpButton = topUpButton;
        this.progressBar = progressBar;
        this.topUpContentContainer = topUpContentContainer;
        this.topUpMessageContainer = topUpMessageContainer;
        this.topUpMessageTextView = topUpMessageTextView;
        this.topUpResponseContainer = topUpResponseContainer;
        this.topUpResponseTextView = topUpResponseTextView;
        this.topUpResponseSubTextView = topUpResponseSubTextView;
        this.topUpResponseImage = topUpResponseImage;
        this.topUpProductDescription = topUpProductDescription;
        // From here on the manager can call updateTopUpViews and showTopUpResponse on this object.
        this.topUpManager.attachListener(this);
        this.topUpSKUSpinner.setVisibility(View.VISIBLE);
        updateViews();
    }

    /**
     * The recharge screen: the tab's views, plus the plan catalog button, the plan picked there and
     * the card showing how far the balance is from the smallest recharge.
     */
    public void setUpViewsForRechargeActivity(final Activity activity, TextView topUpBalanceTextView,
                           KeyValueSpinner<CharSequence> phoneNetworkSpinner, KeyValueSpinner<CharSequence> topUpSKUSpinner,
                           Button topUpButton, ProgressBar progressBar, View topUpContentContainer, View topUpResponseContainer,
                           TextView topUpResponseTextView, TextView topUpResponseSubTextView, View topUpMessageContainer,
                           TextView topUpMessageTextView, ImageView topUpResponseImage, TextView topUpProductDescription,
                           Button browsePlansButton, TextView selectedSkuText, View topupCatalogContainer,
                           View notEnoughToRechargeContainer, TextView currentBalanceText, ImageView rechargeProgressBarArc,
                           TextView percentageToRecharge, TextView youNeedXMoreForMinimumRechargeText) {
        // rechargeActivity is set before setUpViews, because a cached response makes setUpViews
        // render at once, and that render checks activity == rechargeActivity to decide whether to
        // fill the recharge card.
        this.rechargeActivity = activity;
        this.selectedSkuText = selectedSkuText;
        this.notEnoughToRechargeContainer = notEnoughToRechargeContainer;
        this.currentBalanceText = currentBalanceText;
        this.rechargeProgressBarArc = rechargeProgressBarArc;
        this.percentageToRecharge = percentageToRecharge;
        this.youNeedXMoreForMinimumRechargeText = youNeedXMoreForMinimumRechargeText;
        // The catalog button gets the network spinner and activity so a plan can be picked on
        // another screen. The pick is read back in onActivityResult.
        browsePlansButton.setOnClickListener(new TopUpCatalogPlanSelectListener(alraRelApplication, phoneNetworkSpinner, activity));
        setUpViews(activity, topUpBalanceTextView, phoneNetworkSpinner, topUpSKUSpinner, topUpButton, progressBar,
                topUpContentContainer, topUpResponseContainer, topUpResponseTextView, topUpResponseSubTextView,
                topUpMessageContainer, topUpMessageTextView, topUpResponseImage, topUpProductDescription);
    }

    /**
     * Returns the product id saved under the per-user key for the selected top-up SKU, or null
     * when none has been saved.
     */
    private String getSelectedSkuProductId() {
        String prefKey = SharedPreferenceManager.personalizedPrefKey(".selected_topup_sku");
        return alraRelApplication.getSharedPreferences().getString(prefKey, null);
    }

    /**
     * Hides only the top-up fragment's tab, and only for eWallet users. Any other tab, or any tab
     * for a non-eWallet user, returns true.
     */
    public boolean showTab(TabsData mTabData) {
        return !mTabData.getFragmentClass().equals(TopUpPageFragment.class) || !alraRelApplication.getEWalletHelper().isEWalletUser();
    }

    /**
     * Giving the overlay containers a click listener makes them consume taps, so touches on a
     * message or result banner don't reach the views beneath.
     */
    private View.OnClickListener doNothingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    /**
     * Resets both spinners to a placeholder and wires the button. It then either asks the user to
     * set an operator or loads the top-up data.
     */
    private void updateViews() {
        topUpResponseContainer.setOnClickListener(doNothingClickListener);
        topUpMessageContainer.setOnClickListener(doNothingClickListener);
        // The per-user flag defaults to false when the preference has never been written.
        boolean hasSetOperator = sharedPreferences.getBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.member_set_operator"), false);

        // A single empty-key, empty-label entry gives each spinner one blank row until real data
        // replaces the adapters in initPhoneNetworkSpinner.
        Map<String,String> placeHolderValues = new HashMap<>();
        placeHolderValues.put("","");
        KeyValueSpinner.KeyValueAdapter<CharSequence> phoneNetworkAdapter =  KeyValueSpinner.KeyValueAdapter.create(activity, placeHolderValues, R.layout.topup_spinner_item);
        phoneNetworkAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        phoneNetworkSpinner.setAdapter(phoneNetworkAdapter);
        phoneNetworkSpinner.getBackground().setColorFilter(ContextCompat.getColor(alraRelApplication, R.color.alrarel_red), PorterDuff.Mode.SRC_ATOP);

        KeyValueSpinner.KeyValueAdapter<CharSequence> topUpSKUAdapter =  KeyValueSpinner.KeyValueAdapter.create(activity, placeHolderValues, R.layout.topup_spinner_item);
        topUpSKUAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        topUpSKUSpinner.setAdapter(topUpSKUAdapter);
        topUpSKUSpinner.getBackground().setColorFilter(alraRelApplication.getResources().getColor(R.color.alrarel_red), PorterDuff.Mode.SRC_ATOP);


        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopUpButtonPressed();
            }
        });
        topUpButton.setText(alraRelApplication.getString(R.string.recharge));

        // The operator prompt is shown instead of loading only when no operator was set and the
        // balance reports pending phones. Any other case goes straight to loadTopUpInfo.
        if (!hasSetOperator && balanceManager.getBalance().isPendingPhones()) {
            // Drop the alpha byte so only the RRGGBB part is used as the HTML font color
            String fontColor = Integer.toHexString(ContextCompat.getColor(alraRelApplication, R.color.alrarel_in_app_link_color)).substring(2);
            // The resource string takes the "#RRGGBB" color as a format argument and is rendered
            // as HTML. Tapping it opens Settings with the showSetOperatorDialog extra set to true.
            topUpMessageTextView.setText(Html.fromHtml(alraRelApplication.getString(R.string.needs_operator_recharge, "#" + fontColor)));
            topUpMessageTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    intent.putExtra("showSetOperatorDialog", true);
                    activity.startActivity(intent);
                }
            });
            showTopUpMessage();
        } else {
            // The call source string is passed along only so a load failure can be counted with
            // where it came from.
            loadTopUpInfo("updateViews");
        }
    }

    /**
     * Renders at once from the manager's cache when it has a response. Otherwise it shows the
     * spinner and requests the data. No success callback is passed, so drawing after a successful
     * load depends on updateTopUpViews being called.
     */
    public void loadTopUpInfo(final String callSource) {
        if (topUpManager.isResponseCached()) {
            renderTopUpInfo();
        } else {
            showProgressBar();
            topUpManager.requestTopUpInfo(new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError alraRelError) {
                    // On failure the error message replaces the progress bar, and an error count
                    // is sent with the call source and the error type.
                    renderTopUpInfoUnavailable();

                    alraRelApplication.getAlraRelClient().count(
                            alraRelApplication.getString(R.string.k2_error),
                            alraRelApplication.getString(R.string.key3_load_topup_info),
                            callSource,
                            alraRelError.getErrorType());
                }
            });
        }
    }

    /**
     * Shows the load-error text and hides the spinners and button by showing the message state.
     */
    private void renderTopUpInfoUnavailable() {
        topUpMessageTextView.setText(alraRelApplication.getString(R.string.recharge_info_load_error));
        topUpContentContainer.setVisibility(View.GONE);
        showTopUpMessage();
    }

    /**
     * Chooses among three outcomes. Suppose the next payout is 50 and the balance is 32.5: the
     * remainder is 17.5. If the remainder is positive and no payout is available, a "need X more"
     * message is shown. Otherwise, if the manager has no SKUs, an unavailable message is shown.
     * Otherwise the spinners are filled and shown. Nothing happens while the balance view is null.
     */
    private void renderTopUpInfo() {
        if (topUpBalanceTextView != null) {
            MemberBalance memberBalance = balanceManager.getBalance();

            float topUpRemainder = memberBalance.getNextPayoutAmount() - memberBalance.getAmount();
            String currencyCode = memberBalance.getCurrencyCode();
            topUpBalanceTextView.setText(
                    alraRelApplication.getString(R.string.recharge_dialog_balance_text, alraRelApplication.getCompensationString(memberBalance.getAmount(), currencyCode)));

            // The recharge card uses the same condition as the message below, so it is visible
            // exactly when the "need more" message is shown.
            if (activity == rechargeActivity) {
                boolean notEnough = topUpRemainder > 0 && !memberBalance.isPayoutAvailable();
                notEnoughToRechargeContainer.setVisibility(notEnough ? View.VISIBLE : View.GONE);
                if (notEnough) {
                    handleNotEnoughRechargeForBundle(memberBalance, topUpRemainder, currencyCode, percentageToRecharge,
                            rechargeProgressBarArc, currentBalanceText, youNeedXMoreForMinimumRechargeText, activity, alraRelApplication);
                }
            }
            // A zero or negative remainder, or an available payout, lets the flow go on to the SKU
            // check.
            if (topUpRemainder > 0 && !memberBalance.isPayoutAvailable()) {
                topUpMessageTextView.setText(alraRelApplication.getString(R.string.recharge_button_text_with_remainder,
                        alraRelApplication.getCompensationString(topUpRemainder, currencyCode)));
                showTopUpMessage();
            } else if (!topUpManager.isSkusAvailable()) {
                topUpMessageTextView.setText(alraRelApplication.getString(R.string.recharge_unavailable_for_operator));
                showTopUpMessage();
            } else {
                initPhoneNetworkSpinner();
                initTopUpSkuSpinner();
                showTopUpContent();
            }
        }
    }

    private void onTopUpButtonPressed() {
        initiateTopup();
    }

    /**
     * Does nothing when no SKU key is selected. An id with exactly three colon-separated parts,
     * such as "a:b:c", yields operator id "a" and operator name "b". Any other shape leaves both
     * null. The network spinner's key is sent as the phone number.
     */
    private void initiateTopup() {
        String productId = (String) topUpSKUSpinner.getKey();
        if (productId != null) {
            String phoneNumber = (String) phoneNetworkSpinner.getKey();
            String operatorId = null;
            String operatorName = null;
            String[] parts = productId.split(":");
            if (parts.length == 3) {
                operatorId = parts[0];
                operatorName = parts[1];
            }
            topUpManager.purchaseTopUp(this, productId, phoneNumber, operatorId, operatorName);
            // The progress bar goes up after the request is sent. showTopUpResponse hides it again
            // when this object is told the result.
            showProgressBar();
        }
    }

    /**
     * Message state: hides the progress bar and the content, and shows the message container.
     */
    private void showTopUpMessage() {
        progressBar.setVisibility(View.GONE);
        topUpContentContainer.setVisibility(View.GONE);
        topUpMessageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Content state: hides the progress bar and the message, and shows the spinners and button.
     */
    private void showTopUpContent() {
        progressBar.setVisibility(View.GONE);
        topUpContentContainer.setVisibility(View.VISIBLE);
        topUpMessageContainer.setVisibility(View.GONE);
    }

    /**
     * The progress state reuses the message state with blank text. The bar must be made visible
     * after showTopUpMessage, because that call hides it.
     */
    private void showProgressBar () {
        topUpMessageTextView.setText("");
        showTopUpMessage();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the network spinner in the manager's insertion order. Picking a network swaps the SKU
     * spinner to that network's plans. The SKU map is captured now, so later data reaches the
     * spinner only after this method runs again.
     */
    private void initPhoneNetworkSpinner() {
        LinkedHashMap<String, String> topUpPhoneNetworkValues = topUpManager.getTopUpPhoneNetworkValues();
        final Map<String, Map<String, String>> topUpSKUMapOfValues = topUpManager.getTopUpSKUMapOfValues();

        KeyValueSpinner.KeyValueAdapter<CharSequence> phoneNetworkAdapter =  KeyValueSpinner.KeyValueAdapter.create(activity, topUpPhoneNetworkValues, R.layout.topup_spinner_item);
        phoneNetworkAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        phoneNetworkSpinner.setAdapter(phoneNetworkAdapter);

        phoneNetworkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> topUpSKUValue = topUpSKUMapOfValues.get(phoneNetworkSpinner.getKey());
                if (!topUpSKUMapOfValues.isEmpty() && topUpSKUValue != null) {
                    KeyValueSpinner.KeyValueAdapter<CharSequence> topUpSKUAdapter = KeyValueSpinner.KeyValueAdapter.create(activity, topUpSKUValue, R.layout.topup_spinner_item);
                    // Only plans whose product ids the manager reports as available stay in the
                    // list, and refresh applies that filter before the adapter is attached.
                    topUpSKUAdapter.filterByProductIds(topUpManager.getAvailableProductIds());
                    topUpSKUAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
                    topUpSKUAdapter.refresh();
                    topUpSKUSpinner.setAdapter(topUpSKUAdapter);
                } else {
                    // A network with no plan map gets an empty adapter, so plans from the
                    // previously chosen network don't linger.
                    Map<String, String> emptyMap = new HashMap<String, String>();
                    KeyValueSpinner.KeyValueAdapter<CharSequence> emptyAdapter = KeyValueSpinner.KeyValueAdapter.create(activity, emptyMap, R.layout.topup_spinner_item);
                    emptyAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
                    topUpSKUSpinner.setAdapter(emptyAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Counts every finger lift on the SKU spinner as the list being opened. Returning false leaves
     * the touch to the spinner, so it still opens.
     */
    private void initTopUpSkuSpinner() {
        topUpSKUSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Client client = alraRelApplication.getAlraRelClient();
                    client.count(client.getSessionId(), 1,
                            alraRelApplication.getString(R.string.k1_topup_activity),
                            alraRelApplication.getString(R.string.k2_topup_spinner_sku_disclose));
                }
                return false;
            }
        });

        topUpSKUSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as no choice: the button is disabled, nothing is counted
                // and the description is hidden. Any other position enables the button, counts the
                // pick with its position and product id, and shows that product's description.
                topUpButton.setEnabled(position != 0);
                if(position != 0) {
                    Client client = alraRelApplication.getAlraRelClient();
                    client.count(client.getSessionId(), 1,
                            alraRelApplication.getString(R.string.k1_topup_activity),
                            alraRelApplication.getString(R.string.k2_topup_spinner_sku_select),
                            Integer.toString(position),
                            (String) topUpSKUSpinner.getKey());
                }
                if (position != 0) {
                    String productId = (String) topUpSKUSpinner.getKey();
                    displayProductDescription(productId);
                } else {
                    hideProductDescription();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    /**
     * Fills the "not enough for a recharge yet" card: how far the balance is towards the minimum
     * recharge (as a percentage and an arc), the balance, and what is still needed.
     */
    public void handleNotEnoughRechargeForBundle(MemberBalance memberBalance, float topUpRemainder, String currencyCode,
                                                 TextView percentageText, ImageView progressArc, TextView currentBalanceText,
                                                 TextView stillNeededText, Activity activity, AlraRelApplication alraRelApplication) {
        float target = memberBalance.getNextPayoutAmount();
        // Progress is balance × 100 / target, clamped to 0–100, and a zero or negative target
        // gives 0. For example, a balance of 12 against a target of 50 gives 24%. Each view is
        // null-checked, so a caller may pass only some of them.
        int percentage = target <= 0 ? 0 : (int) Math.max(0, Math.min(100, memberBalance.getAmount() * 100 / target));
        if (percentageText != null) {
            percentageText.setText(percentage + "%");
        }
        if (progressArc != null) {
            // The arc is drawn into a 96 dp square bitmap. At density 2 that is 192 px, with a 16
            // px stroke and a 16 px inset. Half the stroke (8 px) stays inside the inset, so the
            // ring isn't clipped.
            int size = (int) (96 * activity.getResources().getDisplayMetrics().density);
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth(size / 12f);
            float inset = size / 12f;
            android.graphics.RectF bounds = new android.graphics.RectF(inset, inset, size - inset, size - inset);
            paint.setColor(ContextCompat.getColor(activity, R.color.light_gray_line_separator));
            // A grey full ring is drawn first as the track. The red arc starts at -90°, the top,
            // and sweeps clockwise 360 × percentage / 100 degrees, so 24% sweeps 86.4°.
            canvas.drawArc(bounds, 0, 360, false, paint);
            paint.setColor(ContextCompat.getColor(activity, R.color.alrarel_red));
            canvas.drawArc(bounds, -90, 360f * percentage / 100f, false, paint);
            progressArc.setImageBitmap(bitmap);
        }
        if (currentBalanceText != null) {
            currentBalanceText.setText(alraRelApplication.getCompensationString(memberBalance.getAmount(), currencyCode));
        }
        if (stillNeededText != null) {
            stillNeededText.setText(alraRelApplication.getString(R.string.recharge_button_text_with_remainder,
                    alraRelApplication.getCompensationString(topUpRemainder, currencyCode)));
        }
    }

    /**
     * Fills the banner with the submitted or the failure artwork and text, then shows it over the
     * message and progress states. After TOPUP_RESPONSE_PERSIST_LENGTH it fades out over
     * TOPUP_RESPONSE_FADE_LENGTH. The content container's visibility is left as it was.
     */
    @Override
    public void showTopUpResponse(boolean isError) {
        Animation.AnimationListener afterAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Once the fade ends the banner is hidden and its alpha set back to 1, so the next
            // banner starts fully opaque.
            @Override
            public void onAnimationEnd(Animation animation) {
                topUpResponseContainer.setVisibility(View.GONE);
                topUpResponseContainer.setAlpha(1.0f);
            }
        };

        final Animation fadeOut = new AlphaAnimation(1, 0);
        
        if (!isError){
            topUpResponseImage.setImageResource(R.drawable.topup_submitted);
            topUpResponseTextView.setText(alraRelApplication.getString(R.string.recharge_submitted_mainline));
            topUpResponseSubTextView.setText(alraRelApplication.getString(R.string.topup_submitted_subline_v2));
        }else{
            topUpResponseImage.setImageResource(R.drawable.gift_failure);
            topUpResponseTextView.setText(alraRelApplication.getString(R.string.sorry_ellipsis));
            topUpResponseSubTextView.setText(alraRelApplication.getString(R.string.recharge_error));
        }

        topUpResponseContainer.setVisibility(View.VISIBLE);
        topUpMessageContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        fadeOut.setDuration(TOPUP_RESPONSE_FADE_LENGTH);
        fadeOut.setRepeatCount(0);
        fadeOut.setAnimationListener(afterAnimationListener);

        // A Handler built with no arguments binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                topUpResponseContainer.startAnimation(fadeOut);
            }
        }), TOPUP_RESPONSE_PERSIST_LENGTH);
    }

    /**
     * Reacts only to a successful catalog pick that comes with a non-null Intent. The product id
     * is read from the saved preference, not from the Intent. If the manager knows that SKU, the
     * recharge screen selects it in the spinner and shows its amount. The description is shown on
     * either screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if ((requestCode == TopUpCatalogActivity.SKU_CATALOG_SELECT_REQUEST) && (resultCode == Activity.RESULT_OK)) {

                String selectedProductId = getSelectedSkuProductId();
                TopUpSKU sku = topUpManager.getSkuByProductId(selectedProductId);
                if (sku != null) {
                    if (activity == rechargeActivity) {
                        topUpSKUSpinner.setSelectionByKey(sku.getProductId());
                        selectedSkuText.setText(alraRelApplication.getCompensationString(sku.getAmount(), sku.getCurrencyCode()));
                    }
                    displayProductDescription(sku.getProductId());
                }
            }
        }
    }
    /**
     * A blank product id leaves the description as it is. A known product with a blank description
     * hides the view.
     */
    protected void displayProductDescription (String productId) {
        if (!Strings.isBlank(productId)) {
            String productDescription =
                topUpManager.getDescriptionFromProductId(productId);
            if (Strings.isBlank(productDescription)) {
                topUpProductDescription.setVisibility(TextView.GONE);
            } else {
                topUpProductDescription.setText(productDescription);
                topUpProductDescription.setVisibility(TextView.VISIBLE);
            }
        }
    }
    /**
     * Called when the SKU spinner is back at position 0, so no stale description stays on screen.
     */
    protected void hideProductDescription () {
        topUpProductDescription.setVisibility(TextView.GONE);
    }

    /**
     * Manager callback: it redraws from the cache when a response is held and shows the load-error
     * message otherwise.
     */
    @Override
    public void updateTopUpViews() {
        if (topUpManager.isResponseCached()) {
            renderTopUpInfo();
        } else {
            renderTopUpInfoUnavailable();
        }
    }

    /**
     * Returns the fixed TAG string, the name this listener reports to the manager.
     */
    @Override
    public String getTag() {
        return TAG;
    }
}
