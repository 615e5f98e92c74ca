/*
 * Runs the airtime-gifting screen and decides whether gifting is offered at all, using a feature
 * flag, the eWallet status and the denominations cached in shared preferences. The screen calls
 * setupViews first, which stores the views and shows the progress bar. Then onContactsCacheUpdated
 * sets up the contact selector and calls updateViews, which builds the denomination spinner from
 * what the balance allows, resets the inputs and attaches the listeners. Picking or typing a
 * recipient fills the phone field and runs a membership lookup, which sets isReferral and the
 * non-member notice. Sending posts a gift request and shows a result panel that fades after a
 * delay; balance updates and tab changes rebuild the views through updateViews.
 */
package com.alrarel.app.utilities.airtimegifting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.FeatureFlags;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.customviews.contactselector.ContactSelectorAdapter;
import com.alrarel.app.customviews.contactselector.ContactSelectorEditText;
import com.alrarel.app.customviews.contactselector.ContactSelectorView;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.AddressBookManager;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.FabricService;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.permissions.PermissionsHelper;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.app.utilities.tabs.airtimegifting.AirtimeGiftPageFragment;
import com.alrarel.app.utilities.tabs.airtimegifting.AirtimeGiftingErrorType;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.contacts.IsMember;
import com.alrarel.client.api.contacts.IsMemberResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.GiftMember;
import com.alrarel.client.api.member.GiftMemberResponse;
import com.alrarel.client.model.AirtimeGiftData;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.alrarel.profiler.TraceRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AirtimeGiftingHelper extends BaseHelper implements ContactSelectorAdapter.ContactSelectListener, ContactSelectorEditText.ImeBackListener, BalanceManager.UpdateBalanceViewsListener, TabsManager.TabChangeListener {
    /**
     * Length in milliseconds of the alpha fade that hides the result panel.
     */
    private static final int RESPONSE_FADE_LENGTH = 500;  // 500ms
    /**
     * How long the result panel stays before the fade starts; showAirtimeGiftResponse doubles it
     * for errors, so 5000 ms after a success and 10000 ms after a failure.
     */
    private static final int RESPONSE_PERSIST_LENGTH = 5000; // 5 seconds
    /**
     * Day count inserted into the non-member notice text.
     */
    private static final int MONEY_RETURNED_AFTER_DAYS = 3;

    /**
     * Delay in milliseconds between a successful referral gift and opening the SMS app.
     */
    private static final int SHOW_SMS_APP_DELAY_LENGTH = 3000;

    /**
     * Intent extra read in setupViews; its value prefills the recipient once the contacts are
     * ready.
     */
    public static final String USER_PHONE_KEY = "user_phone_key";

    /**
     * True when the last membership lookup said non-member or failed, or after
     * setIsReferral(true); it gates the prefilled referral comment.
     */
    private boolean isReferral = false;

    public static final String TAG = "AirtimeGiftingHelper";

    private View progressBar;
    private View responseContainer;
    private ImageView responseImage;
    private TextView responseTitle;
    private TextView responseMessage;
    private TextView tryAgainText;
    private View messageContainer;
    private TextView messageText;
    private View contentContainer;
    private Button sendButton;
    private KeyValueSpinner giftDenominationSpinner;
    private ContactSelectorView contactSelectorView;
    private EditText phoneNumber;
    private TextView nonMemberText;
    private EditText sendComment;
    private Activity activity;
    /**
     * Kept from the incoming intent and applied each time onContactsCacheUpdated runs, because it
     * is never cleared.
     */
    private String requestedPhone;
    private LinearLayout contactCandidatesWrapper;
    /**
     * These handlers and runnables are recreated on every gift response; the try-again and
     * referral-link clicks use fadeOutHandler to cancel the pending fade.
     */
    private Handler fadeOutHandler;
    private Handler referralHandler;
    private Runnable fadeOutRunnable;
    private Runnable showSmsRunnable;
    /**
     * The watchers are kept so updateViews can remove the previous one before adding a new one;
     * otherwise each refresh would stack one more watcher on the same field.
     */
    private TextWatcher phoneNumberWatcher;
    private TextWatcher sendCommentWatcher;

    private AlraRelRequest giftMemberRequest;

    /**
     * Assigns the manager fields declared just below from the application object.
     */
    public AirtimeGiftingHelper(AlraRelApplication alraRelApplication){
        super(alraRelApplication);
        experimentManager = alraRelApplication.getExperimentManager();
        balanceManager = alraRelApplication.getBalanceManager();
        sharedManager = alraRelApplication.getShareManager();
        addressBookManager = alraRelApplication.getAddressBookManager();
    }

    private ExperimentManager experimentManager;
    private BalanceManager balanceManager;
    private ShareManager sharedManager;
    private AddressBookManager addressBookManager;

    public boolean isGiftingEnabled() { return experimentManager.isFeatureFlagEnabled(FeatureFlags.AIRTIME_GIFTING);}
    public boolean giftingCommentsEnabled() { return experimentManager.isFeatureFlagEnabled(FeatureFlags.AIRTIME_GIFTING_COMMENTS);}

    /**
     * Returns false only for the AirtimeGiftPageFragment tab when the user is an eWallet user, the
     * flag is off or no denominations were ever stored; every other tab class gets true. An empty
     * stored set parses to an empty list, not null, so the tab is still shown in that case.
     */
    public boolean showTab(TabsData data) {
        // Hide the gifting tab for eWallet users, when gifting is disabled or no denominations are stored
        return !(data.getFragmentClass().equals(AirtimeGiftPageFragment.class) && alraRelApplication.getEWalletHelper().isEWalletUser())
                && !(data.getFragmentClass().equals(AirtimeGiftPageFragment.class) && (!isGiftingEnabled() || getAirtimeGiftDenominations() == null));
    }

    /**
     * Whether gifting is offered in menus: the same conditions as the gifting tab.
     */
    public boolean showInDrawer() {
        return !alraRelApplication.getEWalletHelper().isEWalletUser() && isGiftingEnabled() && getAirtimeGiftDenominations() != null;
    }

    /**
     * Stores each denomination in its Double.toString form, for example 5.0 becomes "5.0", and
     * equal values collapse in the set. A null argument or null list leaves the previously stored
     * set untouched.
     */
    public void storeAirtimeGiftData(AirtimeGiftData airtimeGiftData) {
        Set<String> denominationsSet = new HashSet<>();
        if (airtimeGiftData != null && airtimeGiftData.getDenominations() != null) {
            for (double denomination : airtimeGiftData.getDenominations()) {
                denominationsSet.add(Double.toString(denomination));
            }
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            sharedPreferences.edit().putStringSet("com.alrarel.app.airtime_gift_denominations", denominationsSet).apply();
        }
    }

    /**
     * Returns null when nothing has been stored. A string set has no order, so the values are
     * parsed and sorted numerically: {"10.0","2.5"} gives [2.5, 10.0], whereas string order would
     * put "10.0" first.
     */
    public List<Double> getAirtimeGiftDenominations() {
        Set<String> unorderedDenominationsSet = sharedPreferences.getStringSet("com.alrarel.app.airtime_gift_denominations", null);
        List<Double> denominations = null;
        if (unorderedDenominationsSet != null) {
            // Parse the stored strings to doubles and sort
            Object[] stringArray = unorderedDenominationsSet.toArray();
            // Copies into a typed String[], because toArray() on the set returns Object[].
            String[] strings = Arrays.copyOf(stringArray, stringArray.length, String[].class);
            denominations = new ArrayList<>();
            for (int i = 0; i < strings.length; i++) {
                denominations.add(Double.parseDouble(strings[i]));
            }
            Collections.sort(denominations);
        }
        return denominations;
    }

    /**
     * Only stores the view references, registers for balance updates and shows the progress bar
     * with the content hidden. Listeners and spinner data come later from updateViews, and
     * onContactsCacheUpdated does nothing until this has set the activity and views.
     */
    public void setupViews(Activity activity, View contentContainer, View progressBar, EditText phoneNumber,
                           KeyValueSpinner<CharSequence> giftDenominationSpinner, Button sendButton, View responseContainer,
                           ImageView responseImage, TextView responseTitle, TextView responseMessage, View messageContainer,
                           TextView messageText, ContactSelectorView contactSelectorView, LinearLayout contactCandidatesWrapper,
                           TextView tryAgainText, EditText sendComment, TextView nonMemberText, Intent incomingIntent) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.contentContainer = contentContainer;
        this.sendButton = sendButton;
        this.progressBar = progressBar;
        this.responseContainer = responseContainer;
        this.responseImage = responseImage;
        this.responseTitle = responseTitle;
        this.responseMessage = responseMessage;
        this.giftDenominationSpinner = giftDenominationSpinner;
        this.messageContainer = messageContainer;
        this.messageText = messageText;
        this.contactSelectorView = contactSelectorView;
        this.contactCandidatesWrapper = contactCandidatesWrapper;
        this.tryAgainText = tryAgainText;
        this.sendComment = sendComment;
        this.nonMemberText = nonMemberText;

        // From now on every balance update reaches updateBalanceViews and so rebuilds the screen.
        balanceManager.attachListener(this);

        progressBar.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);

        // A null intent leaves requestedPhone as it was.
        if (incomingIntent != null) {
            requestedPhone = incomingIntent.getStringExtra(USER_PHONE_KEY);
        }
    }

    /**
     * When the address book is already cached, the views are built right away; otherwise only the
     * cache build is started here.
     */
    public void cacheContacts() {
        if (addressBookManager.isAddressBookCached()) {
            onContactsCacheUpdated();
        } else {
            addressBookManager.cacheContacts();
        }
    }

    /**
     * Strips everything but digits and does nothing when the result is blank. A known contact goes
     * through selectContact, which also fills the phone field and checks membership; an unknown
     * number only fills the search text. The candidate list is then hidden so suggestions do not
     * open over the prefilled value.
     */
    public void populateRequestedPhone(String requestedPhone) {
        String phoneNumStripped = Strings.stripNonNumericChars(requestedPhone);
        if (!Strings.isBlank(phoneNumStripped)) {
            Contact contact = addressBookManager.getContactFromPhone(phoneNumStripped);
            if (contact != null) {
                selectContact(contactSelectorView.getSearchContact(), contact);
            } else {
                selectPhoneNumber(contactSelectorView.getSearchContact(), phoneNumStripped);
            }
            contactCandidatesWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The comment field is shown only while the comments flag is on, and isCommentValidForSend
     * uses the same flag.
     */
    public void setGiftingCommentEnabled(EditText sendComment){
        sendComment.setVisibility(giftingCommentsEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the spinner from the stored denominations that the balance allows, clears all
     * inputs and re-attaches the listeners. With no denominations it returns before touching any
     * view, so the progress bar stays as it was.
     */
    private void updateViews() {
        Resources resources = alraRelApplication.getResources();
        Map<String, String> spinnerValues = new LinkedHashMap<>();
        MemberBalance memberBalance = balanceManager.getBalance();
        List<Double> airtimeGiftDenominations = getAirtimeGiftDenominations();

        if (airtimeGiftDenominations == null || airtimeGiftDenominations.isEmpty()) {
            return;
        }

        setGiftingCommentEnabled(sendComment);
        nonMemberText.setVisibility(View.GONE);
        responseContainer.setOnClickListener(doNothingClickListener);
        messageContainer.setOnClickListener(doNothingClickListener);

        Double lowestDenomination = null;
        // Position 0 is a placeholder with an empty key; setSendButton, prefillCommentForReferrals
        // and the send click all treat it as nothing chosen. LinkedHashMap keeps insertion order,
        // so the placeholder comes first and the amounts follow in ascending order.
        spinnerValues.put("", alraRelApplication.getString(R.string.select_airtime_gift_denomination));
        // The list is sorted ascending, so the loop stops at the first amount above the balance,
        // since all later ones are larger. With a balance of 7 and [2.0, 5.0, 10.0], it lists 2
        // and 5 and breaks at 10.
        for (double denomination : airtimeGiftDenominations) {
            if ((float) denomination > memberBalance.getAmount()) {
                break;
            }
            if (lowestDenomination == null) {
                lowestDenomination = denomination;
            }
            // Use compensation string to match referrals denomination format
            String denominationString = alraRelApplication.getCompensationString(denomination, memberBalance.getCurrencyCode());
            // The key is the same Double.toString form that was stored, and the send click passes
            // it on as the denomination string.
            spinnerValues.put(Double.toString(denomination), denominationString);
        }

        // Show message if insufficient balance
        if (spinnerValues.size() == 1) {
            double neededAmount = airtimeGiftDenominations.get(0) - memberBalance.getAmount().floatValue();
            String neededAmountString = alraRelApplication.getCompensationString(neededAmount, memberBalance.getCurrencyCode());

            contentContainer.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageText.setText(alraRelApplication.getString(R.string.need_more_for_airtime_gifting, neededAmountString));

            return;
        }

        final KeyValueSpinner.KeyValueAdapter<CharSequence> giftDenominationsAdapter = KeyValueSpinner.KeyValueAdapter.create(alraRelApplication, spinnerValues, R.layout.topup_spinner_item);
        giftDenominationsAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        giftDenominationsAdapter.refresh();

        // Every rebuild resets the comment, the search text and the spinner selection, including
        // rebuilds caused by a balance change.
        clearAllInputFields();
        progressBar.setVisibility(View.GONE);

        phoneNumber.getBackground().setColorFilter(resources.getColor(R.color.alrarel_red), PorterDuff.Mode.SRC_IN);
        phoneNumber.setHintTextColor(resources.getColor(R.color.hint_text));
        // Removes the watcher from the last rebuild before adding the new one.
        phoneNumber.removeTextChangedListener(phoneNumberWatcher);
        phoneNumber.addTextChangedListener(phoneNumberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
               setSendButton();
            }
        });
        // Gaining focus selects all the text so that typing replaces it. Losing focus hides the
        // candidates and runs a membership lookup when a number is present.
        contactSelectorView.setTextFocusChange(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).selectAll();
                } else {
                    contactCandidatesWrapper.setVisibility(View.GONE);
                    if (!Strings.isBlank(phoneNumber.getText().toString())) {
                        checkIsMember(phoneNumber.getText().toString());
                    }
                }
            }
        });
        sendComment.getBackground().setColorFilter(resources.getColor(R.color.alrarel_red), PorterDuff.Mode.SRC_IN);
        sendComment.removeTextChangedListener(sendCommentWatcher);
        sendComment.addTextChangedListener(sendCommentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSendButton();
            }
        });

        giftDenominationSpinner.setAdapter(giftDenominationsAdapter);
        giftDenominationSpinner.getBackground().setColorFilter(resources.getColor(R.color.alrarel_red), PorterDuff.Mode.SRC_IN);
        // Choosing an amount re-evaluates the send button and may overwrite the comment with the
        // referral text.
        giftDenominationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSendButton();
                prefillCommentForReferrals();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Touching the spinner hides the keyboard and starts a membership lookup; checkIsMember
        // ignores a blank number. Returning false lets the spinner still handle the touch and
        // open.
        giftDenominationSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) alraRelApplication.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
                checkIsMember(phoneNumber.getText().toString());
                return false;
            }
        });

        // Requests the SMS permission first without waiting for the result, then checks the phone
        // and the denomination key. The placeholder's empty key counts as no amount and shows a
        // toast.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsHelper.requestSmsPermission((BaseAlraRelActionBarActivity)activity );
                String phone = phoneNumber.getText().toString();
                if(!Strings.isBlank(phone)) {
                    String denomination = giftDenominationSpinner.getKey().toString();
                    if (!Strings.isBlank(denomination)) {
                        sendGiftAirtimeRequest(phoneNumber.getText().toString(), denomination, sendComment.getText().toString());
                    } else {
                        alraRelApplication.getToastHelper().showMessage(activity, R.string.airtime_gift_error_message_invalid_amount);
                    }
                } else {
                    alraRelApplication.getToastHelper().showMessage(activity, R.string.airtime_gift_error_message_no_phone_number);
                }
            }
        });
    }

    /**
     * With comments off, any comment is valid, including an empty one; with comments on, it must
     * not be blank.
     */
    public boolean isCommentValidForSend(String comment){
        boolean validSendText = true;
        if (giftingCommentsEnabled()) {
            validSendText = !Strings.isBlank(comment);
        }
        return validSendText;
    }

    /**
     * Fills the comment only when a phone is present, a real amount is selected and the recipient
     * is flagged as a referral, and it overwrites whatever the user typed. The key "5.0" becomes
     * 5.0f, and the currency falls back to "" when none is stored.
     */
    public void prefillCommentForReferrals() {
        if (!Strings.isBlank(String.valueOf(phoneNumber.getText()))

                && giftDenominationSpinner.getSelectedItemPosition() != 0
                && isReferral
                && giftDenominationSpinner.getKey() != null
                && !Strings.isBlank(giftDenominationSpinner.getKey().toString())) {

            float amount = Float.valueOf(giftDenominationSpinner.getKey().toString());
            String currencyCode = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.member_currency_code", "");

            String formattedAmount = alraRelApplication.getCompensationString(amount, currencyCode);
            String defaultText = alraRelApplication.getString(R.string.sms_airtime_gifting_referral, formattedAmount, sharedManager.getMemberLink());

            sendComment.setText(defaultText);
        }
    }

    /**
     * Uses the message container with empty text as the loading area and disables send, so a
     * second tap cannot submit again while the request is in flight. It also hides the keyboard.
     */
    private void showProgress() {
        messageText.setText("");
        messageContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        contentContainer.setVisibility(View.GONE);
        responseContainer.setVisibility(View.GONE);
        clearSearchContactFocus();

        InputMethodManager imm = (InputMethodManager) messageText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
    }

    /**
     * The isReferral parameter shadows the field, so the referral branch follows the server's flag
     * and not the result of the local lookup. The method fills the result panel, shows it over the
     * content, schedules the fade and rebuilds the form.
     */
    private void showAirtimeGiftResponse(final String phoneNumberText, final String denomination, final String commentText,
                                         boolean isReferral, String recipientMemberId, boolean isError, final String errorType) {
        // The runnable below captures fadeOut, and the duration and listener are set further down
        // before the delayed run starts it.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

        // Handler() binds to the looper of the thread that calls this method.
        fadeOutHandler = new Handler();
        referralHandler = new Handler();
        fadeOutRunnable = TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                responseContainer.startAnimation(fadeOut);
            }
        });
        // Captures the phone and the comment exactly as they were sent, so the SMS later uses them
        // even though the fields get cleared.
        showSmsRunnable = new SMSRunnable(phoneNumberText, commentText);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Hides the panel and sets alpha back to 1, so the next result shows fully opaque.
            @Override
            public void onAnimationEnd(Animation animation) {
                responseContainer.setVisibility(View.GONE);
                responseContainer.setAlpha(1.0f);
                clearSearchContactFocus();
            }
        };

        if (!isError) {
            responseTitle.setText(alraRelApplication.getString(R.string.airtime_gift_sent));
            responseMessage.setText(alraRelApplication.getString(R.string.airtime_gifting_success_message));
            responseImage.setImageResource(R.drawable.gift_sent);
            tryAgainText.setVisibility(View.GONE);
            // Records the expected number from the phone field before it is cleared just below,
            // then opens the SMS app after 3000 ms; SMSRunnable records the number again when it
            // runs.
            if (isReferral) {
                getGiftingReferralHelper().addExpectedPhoneNumber(phoneNumber.getText().toString());

                // Open the SMS app after SHOW_SMS_APP_DELAY_LENGTH milliseconds
                referralHandler.postDelayed(showSmsRunnable, SHOW_SMS_APP_DELAY_LENGTH);
            }
            phoneNumber.setText("");

        } else {
            tryAgainText.setVisibility(View.VISIBLE);
            responseTitle.setText(alraRelApplication.getString(R.string.sorry_ellipsis));
            responseImage.setImageResource(R.drawable.gift_failure);
            responseMessage.setText(alraRelApplication.getString(R.string.airtime_gifting_unknown_error_message));
            // Swallows clicks on the message so that only the try-again text reacts.
            responseMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Do nothing, so only tryAgainText view can be clicked
                }
            });
            tryAgainText.setText(Html.fromHtml(alraRelApplication.getString(R.string.try_again)));
            // Rebuilds the form, which also clears the inputs, and cancels the pending fade so the
            // panel disappears at once.
            tryAgainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Populate and refresh the views to resubmit the gift
                    updateViews();
                    fadeOutHandler.removeCallbacks(fadeOutRunnable);
                    responseContainer.setVisibility(View.GONE);
                    responseContainer.setAlpha(1.0f);
                    clearSearchContactFocus();
                }
            });

            // Populate error message
            AirtimeGiftingErrorType errorTypeEnum = AirtimeGiftingErrorType.getAirtimeGiftingErrorType(errorType);

            // When the lookup yields null, the generic error message set above stays.
            if (errorTypeEnum != null) {
                switch (errorTypeEnum) {
                    case MEMBER_NOT_FOUND:
                        // Converts the color int to hex and drops the first two characters, the
                        // alpha byte, so "#" plus six digits can be used as an Html font color.
                        String fontColor = Integer.toHexString(alraRelApplication.getResources().getColor(R.color.alrarel_in_app_link_color)).substring(2);

                        // format of string is Html, need to add empty line between lines to have spacing between lines
                        responseMessage.setText(Html.fromHtml(alraRelApplication.getString(R.string.airtime_gifting_not_member_message_v2,
                                phoneNumber.getText().toString(), ("#" + fontColor)).replace("<br />", "<br /><br />")));
                        // Cancels the fade, opens the share screen with FLAG_ACTIVITY_NEW_TASK
                        // because the application context starts it, and counts the referral
                        // click.
                        responseMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fadeOutHandler.removeCallbacks(fadeOutRunnable);
                                Intent intent = new Intent(alraRelApplication, alraRelApplication.getShareManager().getShareActivityClass());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                alraRelApplication.startActivity(intent);
                                alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_main_referral_click), alraRelApplication.getString(R.string.k3_airtime_gifting));
                            }
                        });
                        break;
                }
            }
        }
        // Puts the spinner back on the placeholder so the same gift cannot be resent with a single
        // tap.
        giftDenominationSpinner.setSelection(0);

        sendButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
        responseContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.VISIBLE);

        fadeOut.setDuration(RESPONSE_FADE_LENGTH);
        fadeOut.setRepeatCount(0);
        fadeOut.setAnimationListener(animationListener);

        // Errors stay twice as long: 5000 × 2 = 10000 ms.
        int errorLengthMultiplier = (isError) ? 2 : 1; // Make 2x time for error duration
        fadeOutHandler.postDelayed(fadeOutRunnable, (RESPONSE_PERSIST_LENGTH * errorLengthMultiplier));
        // Picks up the new balance, so amounts the user can no longer afford drop out of the
        // spinner.
        updateViews(); // Refresh views so user can select another denomination value
    }

    /**
     * Posts to the main looper, so it can be called from any thread. Send is enabled only with a
     * real amount, a non-blank phone and a comment that passes isCommentValidForSend.
     */
    private void setSendButton(){
        // Set send button enabled based on valid input values
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                sendButton.setEnabled(giftDenominationSpinner.getSelectedItemPosition() != 0
                        && !Strings.isBlank(String.valueOf(phoneNumber.getText()))
                        &&  isCommentValidForSend(sendComment.getText().toString()));
            }
        });
    }

    /**
     * Sends only the digits. The weak reference keeps the pending request from holding the
     * activity, and a failed lookup is treated the same as "not a member".
     */
    private void checkIsMember(String phoneNumber) {
        // Look up whether the recipient number belongs to a member
        if (!Strings.isBlank(phoneNumber)) {
            String strippedPhoneNumber = Strings.stripNonNumericChars(phoneNumber);
            final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
            AlraRelRequest isMemberRequest = new AlraRelRequest<>(new IsMember(strippedPhoneNumber),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        setRecipientOnAlrarel(weakActivity, ((IsMemberResponse) response.getApiResponse()).isMember());
                    }
                }, new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {
                    setRecipientOnAlrarel(weakActivity, false);
                }
            });

            alraRelApplication.logAndHandleAPIRequest(isMemberRequest, false);
        }
    }

    /**
     * Does nothing once the activity is gone; otherwise it updates isReferral and the notice on
     * the UI thread. A non-member becomes a referral and gets the prefilled comment.
     */
    private void setRecipientOnAlrarel(WeakReference<Activity> weakActivity, boolean isOnAlrarel) {
        if (weakActivity.get() != null) {
            final Activity activity = weakActivity.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOnAlrarel) {
                        isReferral = false;
                        nonMemberText.setVisibility(View.GONE);
                    } else {
                        isReferral = true;
                        nonMemberText.setVisibility(View.VISIBLE);
                        nonMemberText.setText(alraRelApplication.getString(R.string.gifting_referrals_not_on_alrarel, Integer.toString(MONEY_RETURNED_AFTER_DAYS)));
                        prefillCommentForReferrals();
                    }
                }
            });
        }
    }

    /**
     * On success it updates the balance from the response, shows the result on the main thread and
     * logs the gift. On error it calls showAirtimeGiftResponse directly from the error callback
     * with the server's error type.
     */
    private void sendGiftAirtimeRequest(final String phoneNumber, final String denomination, final String message) {
        showProgress();
        giftMemberRequest = new AlraRelRequest<>(new GiftMember(phoneNumber, denomination, message),
                new AlraRelResponse.ResponseCallback() {
                    @Override
                    public void onResponse(AlraRelResponse response) {
                        final GiftMemberResponse giftResponse = (GiftMemberResponse) response.getApiResponse();
                        balanceManager.updateBalanceData(giftResponse);
                        ThreadPoolUtils.startMainThreadTask(new Runnable(){
                            public void run() {
                                showAirtimeGiftResponse(phoneNumber, denomination, message, giftResponse.isReferral(),
                                        giftResponse.getRecipientMemberId(), false, null);
                            }
                        });
                        FabricService.airtimeGift(alraRelApplication, phoneNumber, giftResponse.getRecipientMemberId(), denomination, giftResponse.isReferral());
                    }
                },
                new AlraRelResponse.ErrorResponseCallback() {
                    @Override
                    public void onErrorResponse(AlraRelError error) {
                        showAirtimeGiftResponse(phoneNumber, denomination, message, false, null, true, error.getErrorType());
                    }
                });

        alraRelApplication.logAndHandleAPIRequest(giftMemberRequest);
    }

    /**
     * Consumes clicks so they do not reach the views under the response and message panels.
     */
    private View.OnClickListener doNothingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Do nothing, just to avoid clicks on the error pop up
        }
    };

    /**
     * Moves focus to the content container; when the search field held focus, its focus listener
     * then hides the candidates and runs a membership lookup.
     */
    public void clearSearchContactFocus() {
        if (contentContainer != null) {
            contentContainer.setFocusableInTouchMode(true);
            contentContainer.requestFocus();
        }
    }

    @Override
    public void updateBalanceViews(){
        updateViews();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Adapter callback; the view holder is not used.
     */
    @Override
    public void selectContact(EditText searchContact, Contact contact, ContactSelectorAdapter.ContactViewHolder v) {
        selectContact(searchContact, contact);
    }

    @Override
    public void checkContactStatus(Contact contact, ContactSelectorAdapter.ContactViewHolder v) {}

    /**
     * Shows only the number when the name's digits equal the number's digits, for example the name
     * "+1 555" with the number "1555". Otherwise it shows "number (name)". The phone field gets
     * digits only, then the candidates are cleared and membership is checked.
     */
    public void selectContact(EditText searchContact, Contact contact) {
        // Populate search name and phone number if displayName is not just a number
        String strippedPhoneNumber = Strings.stripNonNumericChars(contact.getPhoneNumber());
        String strippedDisplayName = Strings.stripNonNumericChars(contact.getDisplayName());
        if (strippedPhoneNumber.equals(strippedDisplayName)) {
            searchContact.setText(contact.getPhoneNumber());
        } else {
            searchContact.setText(contact.getPhoneNumber() + " (" + contact.getDisplayName() + ")");
        }
        clearSearchContactFocus();
        InputMethodManager imm = (InputMethodManager) searchContact.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);

        String phoneText = Strings.stripNonNumericChars(contact.getPhoneNumber());
        phoneNumber.setText(phoneText);
        contactSelectorView.clearContacts();

        // Check if recipient is alraRel member
        checkIsMember(phoneText);
    }

    /**
     * Sets only the search text; unlike selectContact it starts no membership lookup itself.
     */
    public void selectPhoneNumber(EditText searchContact, String phoneNumber) {
        searchContact.setText(Strings.stripNonNumericChars(phoneNumber));
        contactSelectorView.clearContacts();
        clearSearchContactFocus();
    }

    /**
     * Empties the phone field, skipping the call when it is already blank to avoid needless
     * watcher calls. It then copies the text only if it consists of digits, parentheses, plus
     * signs, spaces and hyphens: "+1 (555) 010-2000" is copied as typed, while "Ann" leaves the
     * field empty until a contact is picked.
     */
    @Override
    public void textChanged(String newText) {
        if (!Strings.isBlank(phoneNumber.getText().toString())) {
            phoneNumber.setText("");
        }
        // Only populate phone number if the text looks like a phone number
        // Otherwise user can only select valid contact matches
        if (newText.matches("[0-9\\(\\)\\+\\s\\-]+")) {
            phoneNumber.setText(newText);
        }
    }

    @Override
    public void onImeBack(ContactSelectorEditText searchContact, String text) {
        clearSearchContactFocus();
    }

    /**
     * Runs after the referral delay: it opens the SMS send options for the sent number and
     * comment, then records the number as expected.
     */
    public class SMSRunnable implements Runnable {

        private String phoneNumberText;
        private String commentText;

        public SMSRunnable(String phoneNumberText, String commentText) {
            this.phoneNumberText = phoneNumberText;
            this.commentText = commentText;
        }

        @Override
        public void run() {
            addressBookManager.searchSMSActionSendIntents(phoneNumberText, commentText, activity);
            getGiftingReferralHelper().addExpectedPhoneNumber(phoneNumberText);
        }
    }

    /**
     * Does nothing while the gifting flag is off. When the views were never set up, it counts an
     * error event instead. Otherwise, on the main thread, it clears the search and comment and
     * rebuilds unless the progress bar is showing, meaning the screen is still loading or a gift
     * is being sent.
     */
    @Override
    public void onTabChange(int position){
        // Clear the search and comment when the tab changes
        if(isGiftingEnabled()) {
            if (contactSelectorView == null) {
                client.count(FeatureFlags.AIRTIME_GIFTING.getName(), alraRelApplication.getString(R.string.k3_error), alraRelApplication.getString(R.string.k4_null_tracker));
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        contactSelectorView.clearSearchText();
                        clearSendMessage();
                        if (!progressBar.isShown()) {
                            updateViews();
                        }
                    }
                };
                ThreadPoolUtils.startMainThreadTask(r);
            }
        }
    }

    /**
     * The null check covers calls made before setupViews has run.
     */
    private void clearSendMessage() {
        if (sendComment != null) {
            sendComment.setText("");
        }
    }

    /**
     * Each view is checked for null because onTabChange and updateViews can reach here in varying
     * setup states.
     */
    private void clearAllInputFields() {
        if (sendComment != null) {
            sendComment.setText("");
        }
        if (contactSelectorView != null) {
            contactSelectorView.clearSearchText();
        }
        if (giftDenominationSpinner != null) {
            giftDenominationSpinner.setSelection(0);
        }
    }

    /**
     * Lets callers force referral mode; the next membership lookup overwrites it.
     */
    public void setIsReferral(boolean isReferral) {
        this.isReferral = isReferral;
    }

    /**
     * Replaces the view used from now on; listeners attached in updateViews stay on whichever view
     * was current at the time.
     */
    public void setPhoneNumberText(EditText phoneNumberText) {
        this.phoneNumber = phoneNumberText;
    }

    public void setGiftDenominationSpinner(KeyValueSpinner giftDenominationSpinner) {
        this.giftDenominationSpinner = giftDenominationSpinner;
    }

    public void setCommentText(EditText sendComment) {
        this.sendComment = sendComment;
    }

    /**
     * Returns silently before setupViews or while the activity is finishing. Otherwise, on the UI
     * thread, it shows the content, wires the selector to this helper, builds the form and then
     * prefills any requested phone, which must come after updateViews because that clears the
     * inputs.
     */
    public void onContactsCacheUpdated() {
        // Ensure we are on UI thread
        if (activity != null && contactCandidatesWrapper != null && contactSelectorView != null && !activity.isFinishing()) {
            activity.runOnUiThread(TraceRunnable.trace(new Runnable() {
                @Override
                public void run() {
                    contentContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    contactSelectorView.setup(AirtimeGiftingHelper.this, contactCandidatesWrapper, alraRelApplication.getAddressBookManager(), alraRelApplication);
                    updateViews();

                    // Add recipient phone if it was passed in intent
                    if (requestedPhone != null) {
                        populateRequestedPhone(requestedPhone);
                    }
                }
            }));
        }
    }
}
