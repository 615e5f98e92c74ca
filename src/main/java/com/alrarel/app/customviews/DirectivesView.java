/*
 * Builds a vertical list of directive rows for an offer: one primary row filled from
 * PrimaryDirectiveHelper, then one row per CPE offer when the offer has any. Each row is an inner
 * DirectiveView whose look (pie chart or icon, red or gray separator, padding) is fixed in its
 * constructor from the outer shownInProgressView and useGraySeparator flags, so those setters must
 * be called before setOfferDirectives. The directivesAdded flag turns repeated setOfferDirectives
 * calls into no-ops until the view is detached or a refresh is forced. The primary row's progress
 * is kept for getCpiProgressPercentage.
 */
package com.alrarel.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.DPIToPixels;
import com.alrarel.app.utilities.PrimaryDirectiveHelper;
import com.alrarel.client.model.CpeOffer;
import com.alrarel.client.model.Offer;

public class DirectivesView extends LinearLayout {
    /**
     * Primary directive progress from the last populate, compared against the CPI percentage
     * constants.
     */
    private double cpiProgressPercentage;
    private boolean shownInProgressView;
    private boolean useGraySeparator;
    private Context context;
    /**
     * Set when rows are built and cleared on detach, so a reattached view rebuilds on its next
     * call while repeated calls while attached keep the existing rows.
     */
    private boolean directivesAdded;

    /**
     * One row inflated from template_directive; it reads the outer flags only in its constructor,
     * so changing them later does not restyle rows already built.
     */
    class DirectiveView extends LinearLayout {
        @BindView(R.id.item_directive)
        TextView directiveText;
        @BindView(R.id.item_status)
        TextView statusText;
        // compensationText will be faded for an offer that is "In Progress"
        @BindView(R.id.item_compensation)
        TextView compensationText;
        @BindView(R.id.pie_chart)
        PieChartView pieChartView;
        @BindView(R.id.completed_check)
        ImageView completedCheckImage;
        @BindView(R.id.red_directive_separator)
        View redDirectiveSeparator;
        @BindView(R.id.gray_directive_separator)
        View grayDirectiveSeparator;
        @BindView(R.id.wrapper)
        View directiveWrapper;
        @BindView(R.id.directive_icon)
        ImageView directiveIconImage;

        public DirectiveView(Context context) {
            super(context);
            View view = inflate(context, R.layout.template_directive, this);
            ButterKnife.bind(this, view);

            // The progress layout swaps the icon for a pie chart, shows the red separator and pads
            // the row by 10dp horizontally and 15dp vertically.
            if (shownInProgressView) {
                int directiveTopBottomPadding = DPIToPixels.dpiToPixels(context, 15);
                int directiveLeftRightPadding = DPIToPixels.dpiToPixels(context, 10);
                grayDirectiveSeparator.setVisibility(View.GONE);
                redDirectiveSeparator.setVisibility(View.VISIBLE);
                pieChartView.setVisibility(View.VISIBLE);
                directiveIconImage.setVisibility(View.GONE);
                directiveWrapper.setPadding(directiveLeftRightPadding,
                                            directiveTopBottomPadding,
                                            directiveLeftRightPadding,
                                            directiveTopBottomPadding);
            }

            // Runs after the progress block, so the gray separator wins when both flags are set.
            if (useGraySeparator) {
                redDirectiveSeparator.setVisibility(View.GONE);
                grayDirectiveSeparator.setVisibility(View.VISIBLE);
            }

            // Checked on attach, after setOfferDirectives has set the pie percentage; the angle is
            // exactly 360 for 100 percent or more and also for a disqualified chart, which is
            // excluded here.
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (shownInProgressView &&
                        pieChartView.getCurrentAngle().equals(360F) &&
                        !pieChartView.isDisqualifiedView()) {
                        completedCheckImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {

                }
            });
        }

        /**
         * Hides both separators, whichever one the constructor made visible.
         */
        public void hideSeparator() {
            redDirectiveSeparator.setVisibility(View.GONE);
            grayDirectiveSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Progress steps for a directive; a value below CPI_NOT_STARTED_PERCENTAGE marks a
     * disqualified directive, which PieChartView draws as a crossed disc.
     */
    public static int CPI_NOT_STARTED_PERCENTAGE = 0;
    public static int CPI_INSTALLED_PERCENTAGE = 33;
    public static int CPI_PENDING_CALLBACK_PERCENTAGE = 66;
    public static int CPI_COMPLETED_PERCENTAGE = 100;

    /**
     * This constructor skips init, so shownInProgressView keeps its default false until
     * setShownInProgressView is called.
     */
    public DirectivesView(Context context) {
        super(context);
        this.context = context;
        clearDirectivesOnDetach();
    }

    public DirectivesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public DirectivesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // ensure use of custom styleable attributes in xml
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DirectivesView, 0, 0);
        try {
            // Falls back to false when the attribute is absent.
            shownInProgressView = a.getBoolean(R.styleable.DirectivesView_shownInProgressView, false);
        }
        finally {
            a.recycle();
        }

        clearDirectivesOnDetach();
    }

    /**
     * Registers a listener that resets directivesAdded when the view leaves the window, so the
     * next setOfferDirectives call rebuilds the rows.
     */
    private void clearDirectivesOnDetach() {
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                directivesAdded = false;
            }
        });
    }

    public void setOfferDirectives(Offer offer) {
        setOfferDirectives(offer, false);
    }

    /**
     * With forceRefresh false, a call while rows already exist does nothing; true rebuilds every
     * row from the given offer.
     */
    public void setOfferDirectives(Offer offer, boolean forceRefresh) {
        if (!directivesAdded || forceRefresh) {
            directivesAdded = true;
            AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
            DirectiveView primaryDirectiveView = new DirectiveView(context);

            //get offer compensation data
            String currencyCode = offer.getCompensationCurrencyCode();

            PrimaryDirectiveHelper primaryDirectiveHelper = new PrimaryDirectiveHelper(offer, context);

            //populate primary directive view
            cpiProgressPercentage = primaryDirectiveHelper.getPrimaryProgressPercentage();
            String memberCpiStatusText = primaryDirectiveHelper.getPrimaryStatusText();

            // Status text stays hidden when the helper gives none; its text is still set below
            // either way.
            if (!Strings.isNullOrEmpty(memberCpiStatusText)) {
                primaryDirectiveView.statusText.setVisibility(VISIBLE);
            }

            String primaryDirectiveText = primaryDirectiveHelper.getPrimaryDirectiveText();
            if (!Strings.isNullOrEmpty(primaryDirectiveText)) {
                primaryDirectiveView.directiveText.setText(Html.fromHtml(primaryDirectiveText));
            }

            String primaryCompensationText = primaryDirectiveHelper.getPrimaryCompensationText();
            if (!Strings.isNullOrEmpty(primaryCompensationText)) {
                primaryDirectiveView.compensationText.setText(primaryCompensationText);
            }

            // The helper's boolean result decides whether the smartphone icon replaces the
            // template default.
            if (primaryDirectiveHelper.setPrimaryDirectiveIcon()) {
                primaryDirectiveView.directiveIconImage.setImageResource(R.drawable.ic_action_smartphone);
            }

            primaryDirectiveView.statusText.setText(memberCpiStatusText);
            primaryDirectiveView.pieChartView.setPercentage(cpiProgressPercentage);

            // Example: at 66 percent in the progress layout only the fade applies; at 100 percent
            // the first branch fails and the check mark, pie and hidden icon apply only when there
            // are no CPE offers.
            if (shownInProgressView && cpiProgressPercentage < CPI_COMPLETED_PERCENTAGE) {
                primaryDirectiveView.compensationText.setTextColor(getResources().getColor(R.color.alrarel_faded_text));
            }
            else if (cpiProgressPercentage == CPI_COMPLETED_PERCENTAGE && !offer.hasCpeOffers()) {
                primaryDirectiveView.completedCheckImage.setVisibility(VISIBLE);
                primaryDirectiveView.pieChartView.setVisibility(VISIBLE);
                primaryDirectiveView.directiveIconImage.setVisibility(INVISIBLE);
            }

            primaryDirectiveView.hideSeparator(); //no separator for primary directive

            // Old rows are removed only now, after the new primary row is built, so a forced
            // refresh replaces rows instead of appending to them.
            removeAllViews();
            addView(primaryDirectiveView);

            //populate additional directives if applicable
            if (offer.hasCpeOffers()) {
                for (CpeOffer cpeOffer : offer.getCpeList()) {
                    DirectiveView cpeDirectiveView = new DirectiveView(context);

                    // Each CPE reward is formatted with the parent offer's currency code.
                    String rewardString = alraRelApplication.getCompensationString(cpeOffer.getCompensation(),
                                                                                 currencyCode);
                    double cpeProgressPercentage = cpeOffer.getPercentageComplete();
                    cpeDirectiveView.directiveText.setText(Html.fromHtml(cpeOffer.getDirective()));
                    cpeDirectiveView.compensationText.setText(rewardString);

                    if (shownInProgressView && cpeProgressPercentage < CPI_COMPLETED_PERCENTAGE) {
                        cpeDirectiveView.compensationText.setTextColor(getResources().getColor(R.color.alrarel_faded_text));
                    }
                    // A negative CPE percentage marks a disqualified directive: its status turns
                    // red and its pie chart draws the crossed disc.
                    if (shownInProgressView && cpeProgressPercentage < CPI_NOT_STARTED_PERCENTAGE) {
                        cpeDirectiveView.statusText.setTextColor(getResources().getColor(R.color.alrarel_red));
                    }
                    if (!Strings.isNullOrEmpty(cpeOffer.getStatusDisplay())) {
                        cpeDirectiveView.statusText.setText(cpeOffer.getStatusDisplay());
                        cpeDirectiveView.statusText.setVisibility(VISIBLE);
                    }

                    // The progress layout shows a pie per CPE row; otherwise the icon is picked by
                    // offer id prefix, with the smartphone icon for any other id.
                    if (shownInProgressView) {
                        cpeDirectiveView.pieChartView.setPercentage(cpeOffer.getPercentageComplete());
                    }
                    else {
                        if (cpeOffer.getOfferId().startsWith("eio"))
                            cpeDirectiveView.directiveIconImage.setImageResource(R.drawable.ic_action_insert_invitation);
                        else if (cpeOffer.getOfferId().startsWith("euo"))
                            cpeDirectiveView.directiveIconImage.setImageResource(R.drawable.ic_action_filter_3);
                        else if (cpeOffer.getOfferId().startsWith("duo"))
                            cpeDirectiveView.directiveIconImage.setImageResource(R.drawable.ic_action_data_usage);
                        else
                            cpeDirectiveView.directiveIconImage.setImageResource(R.drawable.ic_action_smartphone);
                    }
                    addView(cpeDirectiveView);
                }
            }
        }
    }

    public double getCpiProgressPercentage() {
        return cpiProgressPercentage;
    }

    /**
     * Affects only rows built afterwards, since each DirectiveView reads this in its constructor.
     */
    public void setShownInProgressView(boolean shown) {
        shownInProgressView = shown;
    }

    /**
     * Like setShownInProgressView, this applies only to rows created after the call.
     */
    public void setUseGraySeparator(boolean useGraySeparator) {
        this.useGraySeparator = useGraySeparator;
    }
}
