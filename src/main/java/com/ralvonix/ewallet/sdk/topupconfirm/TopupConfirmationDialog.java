/*
 * Confirmation dialog for buying a top-up product for a phone number. It reads the product and
 * number from its arguments, shows the product's details, and on submit sends a TopupRequest
 * asynchronously. PurchaseResultCallback and PurchaseFailureCallback later switch it to the
 * success view or back to details through runnables. Three view states (details, processing,
 * success) are swapped by toggling visibility. showDetails and showSuccess are package-private so
 * those runnables can call them, and product and phoneNumber are read by the callbacks for
 * tracking and balance updates.
 */
package com.ralvonix.ewallet.sdk.topupconfirm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.request.topup.TopupRequest;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.core.ApiClientProvider;
import com.ralvonix.ewallet.sdk.core.FormatUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Dialog used to confirm a top up
 */
public class TopupConfirmationDialog extends DialogFragment {

    private static final String TAG = TopupConfirmationDialog.class.getSimpleName();
    private View detailsView;
    private View controlsView;
    private View processingView;
    private View processingControlsView;
    private View successView;
    private View successControlsView;

    private TextView dataSizeText;
    private TextView validityText;
    private TextView costText;
    private TextView cancelButton;
    private TextView okButton;
    private TextView successOkButton;

    /**
     * Set by readArguments; a null value makes showDetails throw.
     */
    TopupProduct product;
    String phoneNumber;
    /**
     * Generated once per view creation and sent with every submitPurchase from this instance, so a
     * resubmission after an error reuses the same ID; a recreated view gets a new one.
     */
    private String requestId;

    /**
     * Called when the view is created
     * @param inflater The LayoutInflater to use
     * @param container The view's container
     * @param savedInstanceState The saved instance state
     * @return The inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ewallet_dialog_topup_confirmation, container);
        // Order matters: the window feature is requested before dialog content is set, views are
        // bound before listeners and showDetails use them, and arguments are read before
        // showDetails fills in the product.
        setupDialog();
        bindViews(view);
        readArguments();
        setListeners();
        // Throws a RuntimeException here if the arguments held no product, so the dialog fails to
        // build.
        showDetails();
        ActivityTracker.track(getContext(), new int[]{R.string.k_ewallet, R.string.k_topup_flow, R.string.k_dialog_show});
        return view;
    }

    /**
     * Sets the dialog's window properties
     */
    private void setupDialog() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // Window.requestFeature has to run before content is added to the window.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Touching outside or pressing back dismisses the dialog in every state, including while a
        // purchase is processing.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Reads the dialog's arguments
     */
    private void readArguments() {
        Bundle args = getArguments();
        product = args.getParcelable("selected_product");
        phoneNumber = args.getString("phone_number");
        requestId = UUID.randomUUID().toString();
    }

    /**
     * Shows the product details
     */
    final void showDetails() {
        // Restores the initial state: details and controls visible, processing and success hidden.
        // Called at creation, after an error or failure, and when submitPurchase cannot reach the
        // client.
        detailsView.setVisibility(View.VISIBLE);
        controlsView.setVisibility(View.VISIBLE);
        successControlsView.setVisibility(View.GONE);
        processingControlsView.setVisibility(View.GONE);
        processingView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.INVISIBLE);
        if (product == null) {
            throwNoProduct();
        } else {
            // Fill out product details
            if (product.isTalktime()) {
                dataSizeText.setText(R.string.talktime_recharge);
            } else if (product.hasDetails()) {
                dataSizeText.setText(product.getProductDetails());
            } else {
                dataSizeText.setText(String.format(Locale.ENGLISH, "%s (%s)", FormatUtils.formatSizeWithUnit(product.getBytes()), getString(product.getPlanResource())));
            }
            // A validity of zero or less hides the validity line; nothing in this class makes it
            // visible again.
            if (product.getValidityMillis() > 0) {
                validityText.setText(product.getValidityString(getContext()));
            } else {
                validityText.setVisibility(View.GONE);
            }
            // The amount is narrowed to float before it is formatted with the product's currency.
            costText.setText(FormatUtils.formatAmount(Float.valueOf((float) product.getValue()), product.getCurrency()));
        }
    }

    /**
     * Does the top-up against the server
     */
    final void submitPurchase() {
        // Switches to the processing view first; both early returns below switch back to details
        // without tracking or sending anything.
        showProcessing();
        Context context = getContext();
        if (context == null) {
            showDetails();
            return;
        }
        JanaApiClient client = ApiClientProvider.getClient(getContext());
        if (client == null) {
            showDetails();
            return;
        }
        ActivityTracker.track(context, new String[]{context.getString(R.string.k_ewallet), context.getString(R.string.k_topup_flow), context.getString(R.string.k_submit), phoneNumber, product.getProductId()});
        // The result arrives asynchronously; the callbacks hold this dialog and context and change
        // the views through their runnables.
        client.executeAsync(new TopupRequest(SessionHelper.getSessionToken(context), product.getProductId(), phoneNumber, SessionHelper.getHostAppId(context), requestId), new PurchaseResultCallback(this, context),
                new PurchaseFailureCallback(this, context));
    }

    /**
     * Shows the processing state
     */
    private void showProcessing() {
        // INVISIBLE keeps the hidden views' layout space, while GONE, used for some views in
        // showDetails and showSuccess, removes it.
        detailsView.setVisibility(View.INVISIBLE);
        controlsView.setVisibility(View.INVISIBLE);
        successControlsView.setVisibility(View.INVISIBLE);
        processingControlsView.setVisibility(View.VISIBLE);
        processingView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the success state
     */
    final void showSuccess() {
        // Final state after a successful top-up; only the success view and its controls are
        // visible.
        detailsView.setVisibility(View.INVISIBLE);
        controlsView.setVisibility(View.GONE);
        processingView.setVisibility(View.INVISIBLE);
        successView.setVisibility(View.VISIBLE);
        successControlsView.setVisibility(View.VISIBLE);
        processingControlsView.setVisibility(View.GONE);
    }

    /**
     * Sets the click listeners of the buttons
     */
    private void setListeners() {
        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        successOkButton.setOnClickListener(new SuccessOkClickListener(this));
    }

    /**
     * Called if there's no product selected
     */
    private void throwNoProduct() {
        // Unchecked, so it propagates out of showDetails to its caller, including onCreateView.
        throw new RuntimeException("No product!");
    }

    /**
     * Binds the views needed by the dialog
     * @param view The inflated view
     */
    private void bindViews(View view) {
        // Each view is looked up in the inflated layout; an ID missing from it leaves the field
        // null, and the later visibility or text calls would then fail.
        detailsView = view.findViewById(R.id.dialog_topup_confirmation_details);
        controlsView = view.findViewById(R.id.dialog_topup_confirmation_controls);
        processingView = view.findViewById(R.id.dialog_topup_confirmation_processing);
        successView = view.findViewById(R.id.dialog_topup_confirmation_success);
        successControlsView = view.findViewById(R.id.dialog_topup_confirmation_success_controls);
        processingControlsView = view.findViewById(R.id.dialog_topup_confirmation_processing_controls);

        dataSizeText = (TextView) view.findViewById(R.id.dialog_topup_confirmation_data_size);
        validityText = (TextView) view.findViewById(R.id.dialog_topup_confirmation_validity);
        costText = (TextView) view.findViewById(R.id.dialog_topup_confirmation_cost);

        cancelButton = (TextView) view.findViewById(R.id.dialog_topup_confirmation_cancel);
        okButton = (TextView) view.findViewById(R.id.dialog_topup_confirmation_ok);
        successOkButton = (TextView) view.findViewById(R.id.dialog_topup_confirmation_success_ok);
    }
}
