/*
 * Full-screen splash that offers to start or skip the offer tutorial. It inflates its layout,
 * swallows touches so the screen behind cannot be used, and forwards both button taps to the
 * OfferTutorialHelper held by the application object. All three constructors run the same setup,
 * so the view behaves alike when built in code or from XML.
 */
package com.alrarel.app.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.offer_tutorial.OfferTutorialHelper;

public class OfferTutorialSplash extends LinearLayout {

    private AlraRelApplication alraRelApplication;
    private OfferTutorialHelper offerTutorialHelper;

    public OfferTutorialSplash(Context context) {
        super(context);
        initView();
    }

    public OfferTutorialSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OfferTutorialSplash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    // Consumes all touches so they don't reach the views behind this one.
    private void interceptTouchEvents() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void initView() {
        inflate(getContext(), R.layout.view_offer_tutorial_splash, this);
        interceptTouchEvents();

        // The cast requires the application class to be AlraRelApplication; the helper is fetched
        // once here and reused by both click handlers.
        alraRelApplication = (AlraRelApplication) getContext().getApplicationContext();
        offerTutorialHelper = alraRelApplication.getOfferTutorialHelper();

        // findViewById finds the buttons only because inflate above has already attached the
        // layout to this view.
        Button startTutorialButton = (Button) findViewById(R.id.offer_tutorial_splash_start_button);
        startTutorialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                offerTutorialHelper.startTutorial();
            }
        });

        TextView skipTutorialButton = (TextView) findViewById(R.id.offer_tutorial_splash_skip_button);
        skipTutorialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                offerTutorialHelper.skipTutorial();
            }
        });
    }
}
