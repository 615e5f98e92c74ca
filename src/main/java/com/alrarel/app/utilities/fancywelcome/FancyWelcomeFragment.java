/*
 * Builds one page of the welcome pager, choosing its image and caption from the integer stored
 * under ARG_OBJECT in the fragment arguments.
 */
package com.alrarel.app.utilities.fancywelcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.app.R;

public class FancyWelcomeFragment extends Fragment{
    public static final String ARG_OBJECT = "object";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_fancy_welcome_page, container, false);
        // The arguments must be set before the view is created, because the page number is read
        // from them below.
        Bundle args = getArguments();
        ImageView fancyImage = ((ImageView) rootView.findViewById(R.id.fancy_image));
        TextView fancyText = ((TextView) rootView.findViewById(R.id.fancy_text));

        // Pick the image and text for this page
        switch (args.getInt(ARG_OBJECT)) {
            // Pages are numbered 1 to 3. Any other value matches no case and leaves the image and
            // text as the layout defines them.
            case 1:
                fancyImage.setImageResource(R.drawable.welcome_1);
                fancyText.setText(R.string.welcome_text_1);
                break;
            case 2:
                fancyImage.setImageResource(R.drawable.welcome_2);
                fancyText.setText(R.string.welcome_text_2);
                break;
            case 3:
                fancyImage.setImageResource(R.drawable.welcome_3);
                fancyText.setText(R.string.welcome_text_3);
                break;
        }

        // The layout was inflated with attachToRoot false, because the fragment manager adds the
        // returned view to the container itself.
        return rootView;
    }
}
