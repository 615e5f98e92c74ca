/*
 * Shows a landing page for a DeepLink passed in the intent extra "deeplink": its title, its
 * headline, an optional size and rating, and a logo. When there is no link, it moves on at once to
 * SplashActivity; the sign-up button does the same. Both routes go through continueUserFlow, which
 * always sets has_seen_deep_view to true.
 */
package com.alrarel.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.model.DeepLink;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class DeepViewLandingActivity extends BaseAlraRelActionBarActivity {

    private static final String TAG = "DeepViewLandingActivity";

    private ImageView offerLogo;
    private TextView offerTitle;
    private TextView downloadSize;
    private RatingBar ratingBar;
    private TextView offerHeadline;
    private TextView offerDetails;
    private Button signupButton;
    private AlraRelApplication alraRelApplication;
    private DeepLink deepLink;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_view_landing);
        alraRelApplication = (AlraRelApplication) getApplication();
        // The views are looked up before the extra is checked, so the sign-up listener is attached
        // even when the screen is skipped straight away.
        initViews();
        // getParcelableExtra returns null when the extra is absent, and that case takes the
        // continueUserFlow branch.
        deepLink = (DeepLink) getIntent().getParcelableExtra("deeplink");
        if (deepLink==null){
            continueUserFlow();
        }else {
            populateViews(deepLink);
        }
    }

    private void continueUserFlow() {
        Intent intent = new Intent(this,SplashActivity.class);
        // Always true, so the splash screen can tell that the user arrived through this screen.
        intent.putExtra("has_seen_deep_view",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initViews() {
        offerLogo = (ImageView) findViewById(R.id.deep_view_landing_offer_logo);
        offerTitle = (TextView) findViewById(R.id.deep_view_landing_offer_title);
        downloadSize = (TextView) findViewById(R.id.deep_view_landing_download_size);
        ratingBar = (RatingBar) findViewById(R.id.deep_view_landing_rating_bar);
        offerHeadline = (TextView) findViewById(R.id.deep_view_landing_offer_headline);
        offerDetails = (TextView) findViewById(R.id.deep_view_landing_offer_details);
        signupButton = (Button) findViewById(R.id.deep_view_landing_sign_up);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueUserFlow();
            }
        });
    }

    private void populateViews(DeepLink deepLink) {
        // Html.fromHtml renders markup in the title and headline instead of showing the tags as
        // text.
        offerTitle.setText(Html.fromHtml(deepLink.getTitle()));
        offerHeadline.setText(Html.fromHtml(deepLink.getHeadline()));
        // download size
        if (deepLink.getAppSize() > 0.0) {
            downloadSize.setText(String.format(Locale.US, "%.1f M", deepLink.getAppSize()));
        } else {
            downloadSize.setVisibility(View.GONE);
        }

        // rating
        if (deepLink.getRating() > 0.0) {
            ratingBar.setRating(deepLink.getRating().floatValue());
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        // With no image URI, the bundled default icon is shown. Otherwise Picasso shows the
        // placeholder while it loads, then scales the image to fit the view's size.
        if (!Strings.isBlank(deepLink.getImageUri())) {
            Picasso.with(alraRelApplication)
                    .load(deepLink.getImageUri())
                    .placeholder(R.drawable.placeholder_logo)
                    .fit()
                    .into(offerLogo);
        }else {
            offerLogo.setImageResource(R.drawable.default_app_icon);
        }
    }
}
