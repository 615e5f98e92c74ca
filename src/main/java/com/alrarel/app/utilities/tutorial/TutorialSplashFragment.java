/*
 * Shows the first-run tutorial splash screen: a blurb and buttons that hand off to the
 * application's shared tutorial helper to start or skip the tour. onAttach caches the host
 * activity, the application and its helper. onCreateView, which the fragment lifecycle runs after
 * onAttach, then inflates the layout and wires the buttons to those cached objects. An experiment
 * variant decides whether skipping is offered at all.
 */
package com.alrarel.app.utilities.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;

public class TutorialSplashFragment extends Fragment {

    private BaseAlraRelActionBarActivity activity;
    private AlraRelApplication alraRelApplication;
    private TutorialHelper tutorialHelper;

    private Button startTourButton;
    private Button skipTourButton;

    private RelativeLayout rootView;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host must be a BaseAlraRelActionBarActivity, or this cast fails. These fields are set
        // here because the click listeners built in onCreateView use tutorialHelper.
        this.activity = (BaseAlraRelActionBarActivity)activity;
        this.alraRelApplication = (AlraRelApplication) activity.getApplication();
        this.tutorialHelper = alraRelApplication.getTutorialHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Inflated with attachToRoot false so the container adds the view itself; the cast
        // requires the layout's root element to be a RelativeLayout.
        this.rootView = (RelativeLayout) inflater.inflate(R.layout.tutorial_splash, container, false);

        this.startTourButton = (Button) rootView.findViewById(R.id.tutorial_splash_start_button);
        startTourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialHelper.startTutorial();
            }
        });

        skipTourButton = (Button) rootView.findViewById(R.id.tutorial_splash_skip_button);
        // Any variant above zero hides the skip button and attaches no listener, so the user can
        // only start the tour; zero or a negative value keeps it clickable.
        if (alraRelApplication.getExperimentManager().getExperimentVariant(R.string.disable_skipping_first_time_tutorial) > 0) {
            skipTourButton.setVisibility(View.GONE);
        } else {
            skipTourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialHelper.skipTutorial();
                }
            });
        }

        TextView blurbView = (TextView) rootView.findViewById(R.id.tutorial_splash_blurb);
        blurbView.setText(tutorialHelper.getSplashBlurb());


        return rootView;
    }
}
