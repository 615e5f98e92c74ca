/*
 * Top-up tab page that inflates the top-up layout, binds its views and hands them to
 * TopUpPageHelper, which drives the screen. The helper and manager are read from the application
 * in onAttachActivity, views are bound in onCreateFragmentView, and onResumeFragment then passes
 * them all on, so these hooks must run in that order. The page is registered on the application
 * bus while resumed and unregistered in onPause. Page selection and activity results are forwarded
 * to the helper.
 */
package com.alrarel.app.utilities.tabs.topup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.tabs.BasePageFragment;
import com.alrarel.app.utilities.tabs.FragmentPageSelectedActions;
import com.alrarel.client.Client;

public class TopUpPageFragment extends BasePageFragment implements FragmentPageSelectedActions {

    public static final String TAG = "TopUpPageFragment";
    AlraRelApplication alraRelApplication;
    BaseAlraRelActionBarActivity activity;

    /**
     * These fields are package-private because TopUpPageFragment_ViewBinding assigns them directly
     * from the same package.
     */
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.top_up_balance)
    TextView topUpBalanceTextView;

    @BindView(R.id.phone_network_spinner)
    KeyValueSpinner<CharSequence> phoneNetworkSpinner;

    @BindView(R.id.top_up_sku_spinner)
    KeyValueSpinner<CharSequence> topUpSKUSpinner;

    @BindView(R.id.top_up_button)
    Button topUpButton;

    @BindView(R.id.top_up_content_container)
    View topUpContentContainer;

    @BindView(R.id.top_up_message_container)
    View topUpMessageContainer;

    @BindView(R.id.top_up_message_text)
    TextView topUpMessageTextView;

    @BindView(R.id.top_up_response_image)
    ImageView topUpResponseImage;

    @BindView(R.id.top_up_response_text)
    TextView topUpResponseText;

    @BindView(R.id.top_up_response_grey_text)
    TextView topUpResponseSubText;

    @BindView(R.id.top_up_response_container)
    View topUpResponseContainer;

    @BindView(R.id.topup_product_description)
    TextView topUpProductDescription;

    /**
     * Both are taken from the application in onAttachActivity and stay null until then.
     */
    TopUpPageHelper topUpPageHelper;
    TopUpManager topUpManager;

    /**
     * Reloads top-up data through the helper. If the helper is not yet set, it only records a
     * count, and it checks for a missing application or client before doing so.
     */
    @Override
    public void onPageSelected() {
        if (topUpPageHelper != null) {
            topUpPageHelper.loadTopUpInfo("onPageSelected");
        } else if (alraRelApplication != null) {
            Client client = alraRelApplication.getAlraRelClient();
            if (client != null) {
                client.count(alraRelApplication.getString(R.string.k2_topup_helper_null));
            }
        }
    }

    @Override
    public void onAttachActivity(Activity context) {
        // The host must be a BaseAlraRelActionBarActivity, or this cast throws ClassCastException.
        activity = (BaseAlraRelActionBarActivity) context;
        alraRelApplication = (AlraRelApplication) activity.getApplication();
        topUpPageHelper = alraRelApplication.getTopUpPageHelper();
        topUpManager = alraRelApplication.getTopUpManager();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_up, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Registration here is paired with unregister in onPause. A null helper would throw here, so
     * attach must have happened first.
     */
    @Override
    public void onResumeFragment() {
        alraRelApplication.getBus().register(this);
        topUpPageHelper.setUpViews(
                activity,
                topUpBalanceTextView,
                phoneNetworkSpinner,
                topUpSKUSpinner,
                topUpButton,
                progressBar,
                topUpContentContainer,
                topUpResponseContainer,
                topUpResponseText,
                topUpResponseSubText,
                topUpMessageContainer,
                topUpMessageTextView,
                topUpResponseImage,
                topUpProductDescription
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        alraRelApplication.getBus().unregister(this);
    }

    /**
     * Forwards results after the superclass handles them, so the helper can react to screens
     * started for a result.
     */
    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent data) {
        super.onActivityResult(requestcode, resultCode, data);
        topUpPageHelper.onActivityResult(requestcode, resultCode, data);
    }
}
