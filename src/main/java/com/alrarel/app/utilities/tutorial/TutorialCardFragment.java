/*
 * Inflates one tutorial card and fills its header, blurb and button text from the argument bundle,
 * which the adapter sets in loadCards before the pager shows the fragment. Pressing the button
 * asks the helper set through setHelper to move the tutorial one page forward.
 */
package com.alrarel.app.utilities.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.app.R;

public class TutorialCardFragment extends Fragment {

    /**
     * Argument keys shared with TutorialCardAdapter, which writes the values under them. A key
     * changed here must also change in what the adapter writes.
     */
    public static final String ARG_TARGET = "target";
    public static final String ARG_RES_TITLE= "title";
    public static final String ARG_RES_BLURB = "blurb";
    public static final String ARG_RES_BUTTON = "button";

    private RelativeLayout rootView;
    private Button nextButton;

    private TutorialHelper tutorialHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (RelativeLayout) inflater.inflate(R.layout.tutorial_card, container, false);
        this.nextButton = (Button)this.rootView.findViewById(R.id.tutorial_card_next_button);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tutorialHelper is held only in this field, not in the arguments, so it is
                // absent on a fragment restored by the system.
                if (tutorialHelper != null) {
                    tutorialHelper.stepTutorial();
                }
            }
        });

        TextView headerTextView =  (TextView)rootView.findViewById(R.id.tutorial_card_header);
        TextView blurbTextView =  (TextView)rootView.findViewById(R.id.tutorial_card_blurb);
        Button nextButton = (Button)rootView.findViewById(R.id.tutorial_card_next_button);

        // Requires arguments to be set before the view is created, because each of the three
        // getString calls below reads from this bundle.
        Bundle args = getArguments();

        headerTextView.setText(args.getString(ARG_RES_TITLE));
        blurbTextView.setText(args.getString(ARG_RES_BLURB));
        nextButton.setText(args.getString(ARG_RES_BUTTON));

        return rootView;
    }

    /**
     * Only set by TutorialCardAdapter.loadCards when it creates the fragment.
     */
    protected void setHelper(TutorialHelper tutorialHelper) {
        this.tutorialHelper = tutorialHelper;
    }
}
