/*
 * Fills a RecyclerView with CardViewItem rows: day headers and offer action cards, plus blank rows
 * for other types. onCreateViewHolder inflates a layout per view type, and onBindViewHolder routes
 * each item to populateHeader or populateOfferActionCard. An offer card is first reset, since
 * holders are reused. It is then put into an uninstalled, verifying, completed, locked or active
 * state, judged from its CalendarizedOfferDatum, the current time and timestamps kept in
 * SharedPreferences. The dataset list is shared with the caller and changed in place by dismiss
 * taps. Delayed and background work calls isStillBound before touching a holder.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.DataUsageManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.client.model.AppStatus;
import com.alrarel.client.model.CalendarizedInProgressHeader;
import com.alrarel.client.model.CalendarizedOfferDatum;
import com.alrarel.client.model.InProgressOfferActionCard;
import com.alrarel.client.model.Offer;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CalendarInProgressAdapter extends RecyclerView.Adapter<CalendarInProgressAdapter.InProgressViewHolder> {

    /**
     * Used as the one source for helpers, data sources, SharedPreferences, strings and amount
     * formatting throughout the adapter.
     */
    private AlraRelApplication alraRelApplication;
    /**
     * Kept by reference, not copied. Dismiss taps remove items from it directly and getDataSet
     * hands out the same list, so any outside change needs a notify call before it shows on
     * screen.
     */
    private List<CardViewItem> dataset;

    /**
     * Milliseconds that animateCardCompletion waits before flipping the view switcher to its other
     * child.
     */
    private static final int animationDelay = 1_000;

    public CalendarInProgressAdapter(AlraRelApplication alraRelApplication, List<CardViewItem> dataset) {
        this.alraRelApplication = alraRelApplication;
        this.dataset = dataset;
    }

    @Override
    public int getItemViewType(int position) {
        CardViewItem inProgressCard = dataset.get(position);
        // A null item reports -1 instead of throwing, and onCreateViewHolder gives any type it
        // does not list a BlankViewHolder.
        return inProgressCard != null ? inProgressCard.getItemViewType() : -1;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Resets the reused holder, then picks the card state in this order: uninstalled; verifying,
     * for an unfinished cpi or euo offer seen running or opened in the last 30 seconds; completed;
     * otherwise an active card that stays greyed out until its unlock time.
     */
    public void populateOfferActionCard(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final InProgressOfferActionCard inProgressOfferActionCard) {
        // Must run first, since a recycled holder still carries the listener, colours, filters,
        // visibilities and switcher child of the item it showed before.
        resetOfferCardItem(calendarDayDirectivesViewHolder);

        final CalendarizedOfferDatum datum = inProgressOfferActionCard.getCalendarizedOfferDatum();
        // Fires the helper's view counter on every bind, so a notifyDataSetChanged that rebinds a
        // visible card counts it again.
        alraRelApplication.getCalendarInProgressHelper().fireCounter(R.string.k3_view_on_screen, datum);
        setLogo(datum, calendarDayDirectivesViewHolder);

        if (datum.isUninstallItem()) {
            handleUninstallItem(calendarDayDirectivesViewHolder, inProgressOfferActionCard, datum);
        } else {
            // Only unfinished cpi or euo offers are checked for a running app. A match returns
            // early, so the timer, button and lock handling below are skipped for this bind.
            if ((datum.getOfferId().startsWith("cpi") || datum.getOfferId().startsWith("euo")) && !datum.isComplete()) {
                Offer offer = alraRelApplication.getOfferDataSource().getOfferByOfferId(datum.getOfferId());
                // Either signal is enough: the stored offer's status equals APP_RUNNING_DETECTED,
                // or handleButton's tap recorded an open time less than 30 seconds ago.
                if ((offer != null && offer.getAppStatus() != null && offer.getAppStatus().equals(AppStatus.APP_RUNNING_DETECTED)) || isRecentlyOpened(datum)) {
                    convertCardToConfirmingCard(calendarDayDirectivesViewHolder, datum);
                    return;
                }
            }
            if (datum.isComplete()) {
                handleCompleteItem(calendarDayDirectivesViewHolder, inProgressOfferActionCard, datum);
            } else {
                calendarDayDirectivesViewHolder.checkmark.setVisibility(View.INVISIBLE);
                calendarDayDirectivesViewHolder.directiveText.setText(getDirectiveTextForOffer(datum));
                // setTimerText runs before handleButton, so handleButton's visibility settings win
                // wherever both set the same view.
                setTimerText(datum, calendarDayDirectivesViewHolder.timerText, calendarDayDirectivesViewHolder);

                handleButton(calendarDayDirectivesViewHolder, datum);
                final long unlockEpochTimestamp = inProgressOfferActionCard.getCalendarizedOfferDatum().getClientEpochUTCUnlockTimestamp();
                // An unlock time at or after now means the card is still locked. For example, an
                // unlock one hour from now greys the card, and disableCard drops the tap listener
                // that handleButton just set.
                if (unlockEpochTimestamp >= System.currentTimeMillis()) {
                    disableCard(calendarDayDirectivesViewHolder);
                    calendarDayDirectivesViewHolder.card.setEnabled(false);
                } else {
                    enableCard(calendarDayDirectivesViewHolder);
                    // Only unlocked, unfinished, non-uninstall cards reach the per-offer extras,
                    // which add the data progress bar for duo offers.
                    handleOfferSpecificExtraUX(calendarDayDirectivesViewHolder, inProgressOfferActionCard.getCalendarizedOfferDatum());
                }

            }
        }
    }

    /**
     * Reads the open time that handleButton stores under the helper's recently-opened key; the
     * default "0" means none was stored.
     */
    private boolean isRecentlyOpened(CalendarizedOfferDatum datum) {
        String key = alraRelApplication.getCalendarInProgressHelper().getRecentlyOpenedKey(datum);
        String storedOpenTime = alraRelApplication.getSharedPreferences().getString(key, "0");
        boolean wasRecentlyOpened = false;
        if(!storedOpenTime.equals("0")) {
            // The stored value must be a decimal millisecond count, as handleButton writes it, or
            // parsing throws.
            long openTime = Long.parseLong(storedOpenTime);
            // Example: an app opened 12 seconds ago gives true. One opened 45 seconds ago gives
            // false and its key is removed, so stale entries are pruned on the next check.
            if (System.currentTimeMillis() - openTime < TimeUnit.SECONDS.toMillis(30)) {
                wasRecentlyOpened = true;
            } else {
                alraRelApplication.getSharedPreferences().edit().remove(key).apply();
            }
        }
        return wasRecentlyOpened;
    }

    /**
     * Both logo views get the same image because setTimerText may swap the large logo for the
     * small one. A blank URL falls back to the default app icon for both.
     */
    private void setLogo(CalendarizedOfferDatum datum, CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        // Set the app image
        if (!Strings.isBlank(datum.getLogoUrl())) {
            Picasso.with(alraRelApplication).load(datum.getLogoUrl()).placeholder(R.drawable.placeholder_logo).fit().into(calendarDayDirectivesViewHolder.logoView);
            Picasso.with(alraRelApplication).load(datum.getLogoUrl()).placeholder(R.drawable.placeholder_logo).fit().into(calendarDayDirectivesViewHolder.smallLogoView);
        } else {
            Picasso.with(alraRelApplication).load(R.drawable.default_app_icon).fit().into(calendarDayDirectivesViewHolder.logoView);
            Picasso.with(alraRelApplication).load(R.drawable.default_app_icon).fit().into(calendarDayDirectivesViewHolder.smallLogoView);
        }
    }

    /**
     * Returns a reused holder to a neutral, enabled state with no tap action before a branch of
     * populateOfferActionCard sets its own.
     */
    private void resetOfferCardItem(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        View next = calendarDayDirectivesViewHolder.viewSwitcher.getNextView();
        // If the next view is the content container, the content is not the child being shown, so
        // the switcher jumps back to child 0.
        if (next.getId() == R.id.content_container) {
            Animation saveIn = calendarDayDirectivesViewHolder.viewSwitcher.getInAnimation();
            Animation saveOut = calendarDayDirectivesViewHolder.viewSwitcher.getOutAnimation();
            // Animations are removed so the jump is instant, then restored so later showNext calls
            // still animate.
            calendarDayDirectivesViewHolder.viewSwitcher.setInAnimation(null);
            calendarDayDirectivesViewHolder.viewSwitcher.setOutAnimation(null);
            calendarDayDirectivesViewHolder.viewSwitcher.setDisplayedChild(0);
            calendarDayDirectivesViewHolder.viewSwitcher.setInAnimation(saveIn);
            calendarDayDirectivesViewHolder.viewSwitcher.setOutAnimation(saveOut);
        }
        // Default layout: large logo shown, small logo and alert hidden. setTimerText and
        // handleUninstallItem change these for their own cases.
        calendarDayDirectivesViewHolder.alertIndicator.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.logoView.setVisibility(View.VISIBLE);
        calendarDayDirectivesViewHolder.smallLogoView.setVisibility(View.GONE);

        calendarDayDirectivesViewHolder.card.setCardBackgroundColor(ContextCompat.getColorStateList(alraRelApplication, R.color.card_background));
        calendarDayDirectivesViewHolder.card.setPreventCornerOverlap(false);

        // Clears the previous item's tap action; each state branch that needs one installs its
        // own.
        calendarDayDirectivesViewHolder.inProgressItem.setOnClickListener(null);

        enableCard(calendarDayDirectivesViewHolder);
    }

    /**
     * Chooses among three outcomes using a per-datum flag, which counts as set when its key holds
     * any non-blank string.
     */
    private void handleCompleteItem(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final InProgressOfferActionCard inProgressOfferActionCard, final CalendarizedOfferDatum datum) {
        calendarDayDirectivesViewHolder.timerText.setVisibility(View.VISIBLE);
        String recentlyCompleteShownKey = alraRelApplication.getCalendarInProgressHelper().getRecentlyCompleteAnimationShownSharedPrefKey(datum);
        Boolean shown = !Strings.isBlank(alraRelApplication.getSharedPreferences().getString(recentlyCompleteShownKey, ""));
        // If the flag is not set and this tab is the current page, it records now as the shown
        // time, adds the key to the stored set under the helper's removal key, and plays the
        // animation.
        if (!shown && alraRelApplication.getTabsManager().getCurrentPage() == TabsData.CALENDARIZED_IN_PROGRESS.getPosition()) {
            String removalSetKey = alraRelApplication.getCalendarInProgressHelper().getRecentlyCompleteRemovalSetKey();
            // The set from getStringSet is copied before the key is added, since Android does not
            // allow changing that returned set in place.
            Set<String> oldKeysToClear = alraRelApplication.getSharedPreferences().getStringSet(removalSetKey, new HashSet<String>());
            Set<String> newKeysToClear = new HashSet<>(oldKeysToClear);
            newKeysToClear.add(recentlyCompleteShownKey);
            // The flag and the updated key set go through one editor, so they are applied
            // together.
            alraRelApplication.getSharedPreferences().edit().putString(recentlyCompleteShownKey, String.valueOf(System.currentTimeMillis())).putStringSet(removalSetKey, newKeysToClear).apply();
            animateCardCompletion(calendarDayDirectivesViewHolder, datum, inProgressOfferActionCard);
        } else if (!shown) {
            convertCardToConfirmingCard(calendarDayDirectivesViewHolder, datum);
        }else {
            convertCardToCompleteCard(calendarDayDirectivesViewHolder, inProgressOfferActionCard, datum);
        }
    }

    /**
     * Shows a card for an uninstalled app with a dismiss button and an alert icon. Tapping
     * anywhere on the item dismisses it.
     */
    private void handleUninstallItem(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final InProgressOfferActionCard inProgressOfferActionCard, final CalendarizedOfferDatum datum) {
        calendarDayDirectivesViewHolder.card.setCardBackgroundColor(ContextCompat.getColorStateList(alraRelApplication, R.color.card_background));
        calendarDayDirectivesViewHolder.dismissImage.setRotation(45);
        calendarDayDirectivesViewHolder.directiveText.setText(datum.getTitle());
        calendarDayDirectivesViewHolder.timerText.setText(alraRelApplication.getString(R.string.uninstalled));
        calendarDayDirectivesViewHolder.checkmark.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.dismissButton.setVisibility(View.VISIBLE);
        calendarDayDirectivesViewHolder.completeButton.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.button.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.alertIndicator.setVisibility(View.VISIBLE);
        calendarDayDirectivesViewHolder.verifyingProgress.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.inProgressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved set of uninstall packages is edited only if it exists: the package id
                // is removed from a copy, and the copy is written back.
                Set<String> oldUninstallSaveStrings = alraRelApplication.getSharedPreferences().getStringSet("com.alrarel.app.calendarized_in_progress_uninstall_cards_save_strings", null);
                if (oldUninstallSaveStrings != null) {
                    Set<String> newUninstallSaveStrings = new HashSet<>(oldUninstallSaveStrings);
                    newUninstallSaveStrings.remove(datum.getPackageId());
                    alraRelApplication.getSharedPreferences().edit().putStringSet("com.alrarel.app.calendarized_in_progress_uninstall_cards_save_strings", newUninstallSaveStrings).apply();
                }
                dataset.remove(inProgressOfferActionCard);
                alraRelApplication.getCalendarInProgressHelper().updateTabNotificationBubble();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A zero compensation skips the animation and goes straight to the completed card. Otherwise
     * the switcher's other child gets the amount and a congratulations line, the visible child
     * shows as verifying, and after animationDelay the switcher flips.
     */
    private void animateCardCompletion(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final CalendarizedOfferDatum datum, final InProgressOfferActionCard inProgressOfferActionCard) {
        if (datum.getCompensationAmount() == 0.0) {
            convertCardToCompleteCard(calendarDayDirectivesViewHolder, inProgressOfferActionCard, datum);
        } else {
            String earnAmount = alraRelApplication.getStringFormatManager().formatAmount((float) datum.getCompensationAmount());
            calendarDayDirectivesViewHolder.animatedCompleteButton.setVisibility(View.VISIBLE);
            calendarDayDirectivesViewHolder.animatedCompleteButton.setText(earnAmount);
            calendarDayDirectivesViewHolder.animatedCompleteDirective.setText(alraRelApplication.getString(R.string.congrats_you_received_x, earnAmount));
            // Tapping turns the content into the completed card and calls showNext to switch
            // children.
            calendarDayDirectivesViewHolder.inProgressItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    convertCardToCompleteCard(calendarDayDirectivesViewHolder, inProgressOfferActionCard, datum);
                    calendarDayDirectivesViewHolder.viewSwitcher.showNext();
                }
            });

            convertCardToConfirmingCard(calendarDayDirectivesViewHolder, datum);

            // A Handler made here posts to the current thread's Looper, which during binding is
            // the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Within the delay the holder may have been reused for another item, so it
                    // flips only if it still shows this exact datum.
                    if (isStillBound(calendarDayDirectivesViewHolder, datum)) {
                        calendarDayDirectivesViewHolder.viewSwitcher.showNext();
                    }
                }
            }, animationDelay);
        }
    }

    /**
     * Returns true only while the holder sits at a valid position whose item is an
     * InProgressOfferActionCard holding this very datum object, compared by identity. NO_POSITION
     * covers a holder without a current position, and the size check covers a list that has shrunk
     * since.
     */
    private boolean isStillBound(CalendarDayDirectivesViewHolder holder, CalendarizedOfferDatum datum) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= dataset.size()) {
            return false;
        }
        CardViewItem item = dataset.get(position);
        return item instanceof InProgressOfferActionCard && ((InProgressOfferActionCard) item).getCalendarizedOfferDatum() == datum;
    }

    /**
     * Puts the card into its verifying state: the directive text, a progress view and the
     * verifying label as timer text, with no buttons, progress bar or checkmark. It leaves the
     * current tap listener in place.
     */
    private void convertCardToConfirmingCard(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final CalendarizedOfferDatum datum) {
        calendarDayDirectivesViewHolder.directiveText.setText(getDirectiveTextForOffer(datum));
        calendarDayDirectivesViewHolder.completeButton.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.button.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.verifyingProgress.setVisibility(View.VISIBLE);
        calendarDayDirectivesViewHolder.timerText.setText(alraRelApplication.getString(R.string.verifying));
        calendarDayDirectivesViewHolder.progressBar.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.checkmark.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.timerText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the completed card with a checkmark and the earned amount. Dismissing takes two taps:
     * the first shows the dismiss button and swaps in a second listener, and the second hides the
     * datum and removes the card.
     */
    private void convertCardToCompleteCard(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final InProgressOfferActionCard inProgressOfferActionCard, final CalendarizedOfferDatum datum) {
        enableCard(calendarDayDirectivesViewHolder);
        calendarDayDirectivesViewHolder.timerText.setText(alraRelApplication.getString(R.string.completed));
        calendarDayDirectivesViewHolder.directiveText.setText(getDirectiveTextForOffer(datum));
        calendarDayDirectivesViewHolder.checkmark.setVisibility(View.VISIBLE);
        calendarDayDirectivesViewHolder.progressBar.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.card.setCardBackgroundColor(ContextCompat.getColorStateList(alraRelApplication, R.color.application_background));
        calendarDayDirectivesViewHolder.dismissButton.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.button.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.verifyingProgress.setVisibility(View.GONE);
        // The amount button appears only for a positive compensation; its text is set either way.
        calendarDayDirectivesViewHolder.completeButton.setVisibility(datum.getCompensationAmount() > 0.0 ? View.VISIBLE : View.GONE);
        String earnAmount = alraRelApplication.getStringFormatManager().formatAmount((float) datum.getCompensationAmount());
        calendarDayDirectivesViewHolder.completeButton.setText(earnAmount);
        calendarDayDirectivesViewHolder.inProgressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarDayDirectivesViewHolder.card.setCardBackgroundColor(ContextCompat.getColorStateList(alraRelApplication, R.color.card_background));
                calendarDayDirectivesViewHolder.dismissImage.setRotation(45);
                calendarDayDirectivesViewHolder.dismissButton.setVisibility(View.VISIBLE);
                calendarDayDirectivesViewHolder.completeButton.setVisibility(View.GONE);
                calendarDayDirectivesViewHolder.button.setVisibility(View.GONE);
                calendarDayDirectivesViewHolder.verifyingProgress.setVisibility(View.GONE);
                calendarDayDirectivesViewHolder.inProgressItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The hidden key stores the dismissal time and is also added to a stored
                        // set of keys, which is copied first so the returned set is not changed.
                        Set<String> oldKeysToCleanUp = alraRelApplication.getSharedPreferences().getStringSet("com.alrarel.app.hide_calendarized_datum_set_to_clear", new HashSet<String>());
                        String key = alraRelApplication.getCalendarInProgressHelper().getHiddenKey(datum);
                        Set<String> newKeysToCleanUp = new HashSet<>(oldKeysToCleanUp);
                        newKeysToCleanUp.add(key);
                        alraRelApplication.getSharedPreferences().edit()
                                .putString(key, String.valueOf(System.currentTimeMillis()))
                                .putStringSet("com.alrarel.app.hide_calendarized_datum_set_to_clear", newKeysToCleanUp)
                                .apply();
                        dataset.remove(inProgressOfferActionCard);
                        alraRelApplication.getCalendarInProgressHelper().updateTabNotificationBubble();
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void handleOfferSpecificExtraUX(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final CalendarizedOfferDatum datum) {
        if (datum.getOfferId().startsWith("duo")) {
            handleCEOPercentageComplete(datum, calendarDayDirectivesViewHolder);
        }
    }

    /**
     * Shows the stored percentage at once, then refines it off the UI thread. A stored 0 is drawn
     * as 5 so the bar is never empty: 0 shows 5, and 40 shows 40.
     */
    private void handleCEOPercentageComplete(final CalendarizedOfferDatum datum, final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        int percentageComplete = datum.getPercentageComplete();
        if (percentageComplete == 0) {
            percentageComplete = 5;
        }
        calendarDayDirectivesViewHolder.progressBar.setProgress(percentageComplete);
        calendarDayDirectivesViewHolder.progressBar.setVisibility(View.VISIBLE);

        // The refresh reads the offer data source and data usage, so it runs as a worker task and
        // posts its results back to the UI thread.
        ThreadPoolUtils.createWorkerTask("calendar_in_progress_ceo_checking", new Runnable() {
                    @Override
                    public void run() {
                        handleCEOPercentageCompleteAdditionalClientInfo(datum, calendarDayDirectivesViewHolder);
                    }
                });
    }

    /**
     * Adds the data used since the datum was loaded to the stored percentage. It draws the result
     * on the bar if the holder still shows this datum, and reports progress when it has grown
     * enough.
     */
    private void handleCEOPercentageCompleteAdditionalClientInfo(final CalendarizedOfferDatum datum, final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
        List<Offer> offers = offerDataSource.getOffersByPackageId(datum.getPackageId());
        Offer offer = null;
        // Only the first offer for the package is used; with none, nothing is drawn or reported.
        if (offers != null && !offers.isEmpty() && offers.get(0) != null) {
            offer = offers.get(0);
        }
        if (offer != null) {
            DataUsageManager dataUsageManager = alraRelApplication.getDataUsageManager();
            dataUsageManager.updatePackageDataUsage(datum.getPackageId());
            double dataUsageAtLoadTime = datum.getDataUsageAtLoadTime();
            double currentDataUsage = dataUsageManager.getDataUsageForPackageId(datum.getPackageId());
            double dataUsageSinceLoad = currentDataUsage - dataUsageAtLoadTime;
            // Example: a daily cap of 2.0 becomes 2000 here. 500 used since load gives floor(500 /
            // 2000 * 100) = 25 points, so a stored 40 becomes 65.
            double capPerDay = datum.getDataUsageCapPerDay() * 1_000;
            int percentageComplete = datum.getPercentageComplete();

            int percentageCompleteSinceLoad = 0;

            // A zero or negative difference adds nothing, so a drop in measured usage never lowers
            // the stored percentage.
            if (dataUsageSinceLoad > 0) {
                percentageCompleteSinceLoad = (int) Math.floor((dataUsageSinceLoad / capPerDay) * 100);
            }
            percentageComplete += percentageCompleteSinceLoad;
            // Clamped to 100, and a total of 0 is drawn as 5, as in handleCEOPercentageComplete.
            if (percentageComplete > 100) {
                percentageComplete = 100;
            }

            if (percentageComplete == 0) {
                percentageComplete = 5;
            }

            final int finalPercentageComplete = percentageComplete;
            // The UI updates and the report both need the fragment's activity; if the fragment or
            // its activity is missing, nothing is drawn or reported.
            Fragment calendarFragment = alraRelApplication.getCalendarInProgressHelper().getFragment();
            if (calendarFragment != null) {
                Activity activity = calendarFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked when the runnable runs on the UI thread, since the holder
                            // may have been reused while the worker ran.
                            if (!isStillBound(calendarDayDirectivesViewHolder, datum)) {
                                return;
                            }
                            calendarDayDirectivesViewHolder.progressBar.setProgress(finalPercentageComplete);
                            calendarDayDirectivesViewHolder.progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    // Reaching 100 before the datum is marked complete turns the card into a
                    // verifying card.
                    if (percentageComplete >= 100 && !datum.isComplete()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isStillBound(calendarDayDirectivesViewHolder, datum)) {
                                    convertCardToConfirmingCard(calendarDayDirectivesViewHolder, datum);
                                }
                            }
                        });
                    }

                    // Reports when usage since load added at least 5 points, or when 100 was
                    // reached on an unfinished datum. The value sent is the offer's DuoOffer
                    // percentage when there is one, else the computed one.
                    if (percentageCompleteSinceLoad >= 5 || (percentageComplete >= 100 && !datum.isComplete())) {
                        Double percentageCompleteFromOffer = (double)percentageComplete;
                        if (offer.getDuoOffer() != null) {
                            percentageCompleteFromOffer = offer.getDuoOffer().getPercentageComplete();
                        }
                        alraRelApplication.getCalendarInProgressHelper().reportOfferDataUsageData(offer, percentageCompleteFromOffer, false);
                    }
                }
            }
        }
    }

    /**
     * Shows the active card with its earn amount. A tap anywhere on the item opens the app and, if
     * the offer is known, schedules installed-app detection at 1, 5 and 10 seconds; it also counts
     * the click. For cpi or euo offers it switches the card to verifying and stores the open time
     * that isRecentlyOpened checks for 30 seconds.
     */
    private void handleButton(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder, final CalendarizedOfferDatum datum) {
        calendarDayDirectivesViewHolder.dismissButton.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.completeButton.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.verifyingProgress.setVisibility(View.GONE);
        calendarDayDirectivesViewHolder.button.setVisibility(View.VISIBLE);
        String earnAmount = alraRelApplication.getStringFormatManager().formatAmount((float) datum.getCompensationAmount());
        calendarDayDirectivesViewHolder.button.setText(earnAmount);
        calendarDayDirectivesViewHolder.inProgressItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Offer offer = alraRelApplication.getOfferDataSource().getOfferByOfferId(datum.getOfferId());

                alraRelApplication.getAppUsageManager().launchActivityForPackageId(alraRelApplication, datum.getPackageId());

                if (offer != null) {
                    // All three runnables share this Handler, so they run in order on the thread
                    // that handled the tap.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alraRelApplication.getAppDetectionManager().runInstalledAppDetection(offer);
                        }
                    }, TimeUnit.SECONDS.toMillis(1));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alraRelApplication.getAppDetectionManager().runInstalledAppDetection(offer);
                        }
                    }, TimeUnit.SECONDS.toMillis(5));

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alraRelApplication.getAppDetectionManager().runInstalledAppDetection(offer);
                        }
                    }, TimeUnit.SECONDS.toMillis(10));
                }

                alraRelApplication.getCalendarInProgressHelper().fireCounter(R.string.k3_click, datum);

                if (datum.getOfferId().startsWith("cpi") || datum.getOfferId().startsWith("euo")) {
                    convertCardToConfirmingCard(calendarDayDirectivesViewHolder, datum);
                    alraRelApplication.getSharedPreferences().edit()
                            .putString(alraRelApplication.getCalendarInProgressHelper().getRecentlyOpenedKey(datum),
                                    String.valueOf(System.currentTimeMillis())).apply();
                }
            }
        });
    }

    /**
     * Greys the card: disabled button, grey background and text, no progress bar, logos
     * desaturated to a saturation of 0, and no tap action. Because it runs after handleButton, it
     * removes the listener handleButton set.
     */
    private void disableCard(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        calendarDayDirectivesViewHolder.button.setEnabled(false);
        calendarDayDirectivesViewHolder.card.setCardBackgroundColor(ContextCompat.getColorStateList(alraRelApplication, R.color.light_gray_line_separator));
        calendarDayDirectivesViewHolder.directiveText.setTextColor(ContextCompat.getColorStateList(alraRelApplication, R.color.disabled_text));
        calendarDayDirectivesViewHolder.progressBar.setVisibility(View.GONE);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        calendarDayDirectivesViewHolder.logoView.setColorFilter(filter);
        calendarDayDirectivesViewHolder.smallLogoView.setColorFilter(filter);

        calendarDayDirectivesViewHolder.inProgressItem.setOnClickListener(null);
    }

    /**
     * Reverses disableCard's colours, filters and button state, but installs no tap listener;
     * callers set one where needed.
     */
    private void enableCard(final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        calendarDayDirectivesViewHolder.button.setEnabled(true);
        calendarDayDirectivesViewHolder.card.setCardBackgroundColor(ContextCompat.getColorStateList(alraRelApplication, R.color.card_background));
        calendarDayDirectivesViewHolder.directiveText.setTextColor(ContextCompat.getColorStateList(alraRelApplication, R.color.dark_gray_2));
        calendarDayDirectivesViewHolder.progressBar.setVisibility(View.GONE);

        calendarDayDirectivesViewHolder.logoView.setColorFilter(null);
        calendarDayDirectivesViewHolder.smallLogoView.setColorFilter(null);
    }

    /**
     * Describes how long an eio offer's period still runs, from its end time minus now. Above 24
     * hours it shows whole days, above 1 hour whole hours, and up to 1 hour minutes. At or past
     * the end, an unfinished datum turns verifying and its usage is reported, while a finished one
     * hides the timer.
     */
    private void setEIOTimerText(final CalendarizedOfferDatum datum, TextView timerText, final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        long localTimestampEnd = datum.getClientEpochUTCTimestampEnd();
        long millisTillEnd = localTimestampEnd - System.currentTimeMillis();
        int days;
        long hours, minutes;
        if (millisTillEnd > TimeUnit.HOURS.toMillis(24)) {
            // toDays truncates, so 50 hours left shows 2 days; ceil does not change a number that
            // is already whole.
            days = (int) Math.ceil(TimeUnit.MILLISECONDS.toDays(millisTillEnd));
            timerText.setText(alraRelApplication.getString(R.string.for_x_more_days, days));
        } else if (millisTillEnd > TimeUnit.HOURS.toMillis(1)) {
            hours = TimeUnit.MILLISECONDS.toHours(millisTillEnd);
            timerText.setText(alraRelApplication.getString(R.string.for_x_more_hours, hours));
        } else if (millisTillEnd <= 0) {

            if (!datum.isComplete()) {
                convertCardToConfirmingCard(calendarDayDirectivesViewHolder, datum);

                final CalendarInProgressHelper calendarInProgressHelper = alraRelApplication.getCalendarInProgressHelper();
                Offer offer = calendarInProgressHelper.getOfferByPackageId(datum.getPackageId());
                // An offer not found is looked up once more after 5 seconds, and is reported only
                // if found then.
                if (offer == null) {
                    // The offer may not be loaded yet, so retry once after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Offer offer = calendarInProgressHelper.getOfferByPackageId(datum.getPackageId());
                            if (offer != null) {
                                calendarInProgressHelper.reportOfferDataUsageData(offer, null, true);
                            }
                        }
                    }, TimeUnit.SECONDS.toMillis(5));
                    // Both returns skip the final line, so the timer keeps the verifying label and
                    // visibility set by convertCardToConfirmingCard.
                    return;
                }
                calendarInProgressHelper.reportOfferDataUsageData(offer, null, true);
                return;
            }
            timerText.setVisibility(View.GONE);
            return;
        } else {
            // The remaining range is more than 0 and at most 1 hour; for example, 45 minutes 30
            // seconds shows 45.
            minutes = TimeUnit.MILLISECONDS.toMinutes(millisTillEnd);
            timerText.setText(alraRelApplication.getString(R.string.for_x_more_mins, minutes));
        }
        timerText.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the timer line. A non-blank override wins. Otherwise an eio offer with an end time
     * that is not in its last 24 hours uses setEIOTimerText, and every other card is judged from
     * its unlock time.
     */
    private void setTimerText(CalendarizedOfferDatum datum, TextView timerText, final CalendarDayDirectivesViewHolder calendarDayDirectivesViewHolder) {
        if (!Strings.isBlank(datum.getTimerTextOverride())) {
            handleTimerTextOverride(datum, timerText);
            timerText.setVisibility(View.VISIBLE);
        } else {
            long localTimestampEnd = datum.getClientEpochUTCTimestampEnd();
            long millisTillEnd = localTimestampEnd - System.currentTimeMillis();
            boolean inUnder24HoursLeftToUnlockPeriod = false;
            // Example: 10 hours to the end sets the flag, while 30 hours, or an end already
            // passed, leaves it false.
            if (millisTillEnd < TimeUnit.HOURS.toMillis(24) && millisTillEnd > 0) {
                inUnder24HoursLeftToUnlockPeriod = true;
            }

            if (datum.getOfferId().startsWith("eio") && datum.getClientEpochUTCTimestampEnd() > 0 && !inUnder24HoursLeftToUnlockPeriod) {
                setEIOTimerText(datum, timerText, calendarDayDirectivesViewHolder);
            } else {
                long clientUnlockTimestamp = datum.getClientEpochUTCUnlockTimestamp();
                long milliDiff = System.currentTimeMillis() - clientUnlockTimestamp;
                if (datum.canCompleteAnyTime() || datum.isComplete()) {
                    timerText.setVisibility(View.GONE);
                } else if (milliDiff > 0) {
                    long millisLeft = TimeUnit.DAYS.toMillis(1) - milliDiff;
                    // Minutes are the total minutes minus those in the whole hours, so they stay
                    // within 0 to 59.
                    long hours = TimeUnit.MILLISECONDS.toHours(millisLeft), minutes = TimeUnit.MILLISECONDS.toMinutes(millisLeft) - 60L * hours;
                    String hoursMinutes = alraRelApplication.getString(R.string.hours_minutes, hours, minutes);
                    timerText.setText(alraRelApplication.getString(R.string.expires_x, hoursMinutes));
                    timerText.setVisibility(View.VISIBLE);
                } else if (milliDiff < 0 && milliDiff > -1 * TimeUnit.DAYS.toMillis(1)) {
                    long millisLeftTillUnlock = milliDiff * -1;
                    long hours = TimeUnit.MILLISECONDS.toHours(millisLeftTillUnlock), minutes = TimeUnit.MILLISECONDS.toMinutes(millisLeftTillUnlock) - 60L * hours;
                    String hoursMinutes = alraRelApplication.getString(R.string.hours_minutes, hours, minutes);
                    timerText.setText(alraRelApplication.getString(R.string.unlocks_x, hoursMinutes));
                    timerText.setVisibility(View.VISIBLE);
                } else {
                    calendarDayDirectivesViewHolder.smallLogoView.setVisibility(View.VISIBLE);
                    calendarDayDirectivesViewHolder.logoView.setVisibility(View.GONE);
                    calendarDayDirectivesViewHolder.completeButton.setVisibility(View.GONE);
                    calendarDayDirectivesViewHolder.animatedCompleteButton.setVisibility(View.GONE);
                    calendarDayDirectivesViewHolder.dismissButton.setVisibility(View.GONE);

                    timerText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The override "cpi" has its own fixed text; any other override is placed into the generic
     * verified-unlock template.
     */
    private void handleTimerTextOverride(CalendarizedOfferDatum datum, TextView timerText) {
        String timerTextOverride = datum.getTimerTextOverride();
        if (timerTextOverride.equals("cpi")) {
            timerText.setText(alraRelApplication.getString(R.string.unlocks_when_app_opened_verified));
        } else {
            timerText.setText(alraRelApplication.getString(R.string.unlocks_when_x_verified, timerTextOverride));

        }
    }

    /**
     * Maps the offer id prefix to an instruction. cpi and euo say to open the app, cpo uses the
     * datum's own directive, and eio says to keep the app installed. duo asks for data use, with
     * the cap followed by MB when the helper gives one. Any other prefix gives an empty string.
     */
    private String getDirectiveTextForOffer(CalendarizedOfferDatum datum) {
        String offerId = datum.getOfferId();
        String title = datum.getTitle();
        String directiveText;
        if (offerId.startsWith("cpi")) {
            directiveText = alraRelApplication.getString(R.string.open_x, title);
        } else if (offerId.startsWith("cpo")) {
            directiveText = datum.getCpoDirective();
        } else if (offerId.startsWith("duo")) {
            String cap = alraRelApplication.getCalendarInProgressHelper().convertDuoCapDoubleToString(datum);
            if (Strings.isBlank(cap)) {
                directiveText = alraRelApplication.getString(R.string.use_data);
            } else {
                directiveText = alraRelApplication.getString(R.string.use_x, cap + " MB");
            }
        } else if (offerId.startsWith("eio")) {
            directiveText = alraRelApplication.getString(R.string.keep_x_installed, title);
        } else if (offerId.startsWith("euo")) {
            directiveText = alraRelApplication.getString(R.string.open_x, title);
        } else {
            directiveText = "";
        }
        return directiveText;
    }

    /**
     * Only the date text is filled; the header's wrapper view is left as inflated.
     */
    private void populateHeader(DayHeaderViewHolder viewHolder, CalendarizedInProgressHeader inProgressHeader) {
        viewHolder.dateText.setText(inProgressHeader.getSpecificDate());
    }

    /**
     * Listed types get their layout; any other type gets a bare View with nothing to populate.
     */
    @Override
    public InProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InProgressViewHolder holder;
        View view;
        switch (viewType) {
            case CardViewItem.HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_calendarized_in_progress_day_header, parent, false);
                holder = new DayHeaderViewHolder(view);
                break;
            case CardViewItem.IN_PROGRESS_OFFER_ACTION_CARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_calendar_in_progress_card, parent, false);
                holder = new CalendarDayDirectivesViewHolder(view);
                break;
            default:
                holder = new BlankViewHolder(new View(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(InProgressViewHolder viewHolder, int position) {
        CardViewItem inProgressCard = dataset.get(position);
        // The switch uses getItemViewType, so types matching no case fall through and nothing is
        // cast or bound.
        switch (getItemViewType(position)) {
            case CardViewItem.HEADER:
                populateHeader((DayHeaderViewHolder) viewHolder, (CalendarizedInProgressHeader) inProgressCard);
                break;
            case CardViewItem.IN_PROGRESS_OFFER_ACTION_CARD:
                populateOfferActionCard((CalendarDayDirectivesViewHolder) viewHolder, (InProgressOfferActionCard) inProgressCard);
                break;
        }
    }

    /**
     * Finds the first offer card whose completion flag is not set and, if there is one, rebinds
     * everything once. That re-runs handleCompleteItem, so the animation can play when this tab is
     * current. Non-offer items are skipped.
     */
    public void checkForCompleteAnimations() {
        for (CardViewItem item : dataset) {
            if (item.getItemViewType() != CardViewItem.IN_PROGRESS_OFFER_ACTION_CARD) {
                continue;
            }
            InProgressOfferActionCard card = (InProgressOfferActionCard) item;
            String recentlyCompleteShownKey = alraRelApplication.getCalendarInProgressHelper().getRecentlyCompleteAnimationShownSharedPrefKey(card.getCalendarizedOfferDatum());
            Boolean shown = !Strings.isBlank(alraRelApplication.getSharedPreferences().getString(recentlyCompleteShownKey, ""));
            if (!shown) {
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holder for a day header row; ButterKnife.bind fills its fields through the
     * DayHeaderViewHolder binder classes.
     */
    public static class DayHeaderViewHolder extends InProgressViewHolder {

        /**
         * Fields stay package-private so the binding classes in this package can assign and clear
         * them.
         */
        @BindView(R.id.calendar_header_wrapper) RelativeLayout wrapper;
        @BindView(R.id.date_text) TextView dateText;

        public DayHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Holder for an offer action card; ButterKnife binds here every view that the adapter's state
     * methods change.
     */
    public static class CalendarDayDirectivesViewHolder extends InProgressViewHolder {

        @BindView(R.id.card_view) CardView card;
        @BindView(R.id.logo_view) ImageView logoView;
        @BindView(R.id.small_logo_view) ImageView smallLogoView;
        @BindView(R.id.directive_text) TextView directiveText;
        @BindView(R.id.timer_text) TextView timerText;
        @BindView(R.id.button) TextView button;
        @BindView(R.id.complete_button) TextView completeButton;
        @BindView(R.id.checkmark) ViewGroup checkmark;
        @BindView(R.id.confirming_button) ViewGroup verifyingProgress;
        @BindView(R.id.progress_bar_calendar) ProgressBar progressBar;
        @BindView(R.id.dismiss_button) RelativeLayout dismissButton;
        @BindView(R.id.content_container) RelativeLayout contentContainer;
        @BindView(R.id.in_progress_item) RelativeLayout inProgressItem;
        /**
         * Its two children are swapped by resetOfferCardItem and animateCardCompletion.
         */
        @BindView(R.id.view_switcher) ViewSwitcher viewSwitcher;
        @BindView(R.id.animated_complete_directive) TextView animatedCompleteDirective;
        @BindView(R.id.animated_complete_button) TextView animatedCompleteButton;
        @BindView(R.id.dismiss_image) ImageView dismissImage;
        @BindView(R.id.alert_indicator) ImageView alertIndicator;

        public CalendarDayDirectivesViewHolder(View v) {
            super(v);
            ButterKnife.bind(this,v);
        }
    }

    /**
     * Common base type, so the adapter can hold headers, offer cards and blank rows under one
     * holder class.
     */
    public static class InProgressViewHolder extends RecyclerView.ViewHolder {

        public InProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BlankViewHolder extends InProgressViewHolder {
        public BlankViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Returns the live list, not a copy; any change made through it must be followed by a notify
     * call.
     */
    public List<CardViewItem> getDataSet() {
        return dataset;
    }
}
