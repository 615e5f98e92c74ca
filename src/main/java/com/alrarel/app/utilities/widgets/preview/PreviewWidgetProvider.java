/*
 * Draws and drives a home-screen widget that shows the member's balance, top-up progress, a refer
 * button, up to four unstarted promoted offers and one pageable in-progress offer. A second view
 * instead shows a grid of in-progress offers fed by PreviewWidgetInProgressGridService. Every
 * redraw goes through updateWidget, which builds a fresh RemoteViews for each widget id, stores
 * the large or small view ids in instance fields, and branches on sign-in state, the stored
 * current-view value and two refresh flags read from SharedPreferences before pushing the result.
 * Taps come back as broadcasts to AlraRelPreviewWidgetProvider carrying WIDGET_IDS_KEY, and
 * onReceive responds by changing a preference or the paging index and calling onUpdate again, or
 * by starting an activity. The refresh flags are cleared during a redraw, so the fetching state
 * lasts one redraw and the next redraw shows content again.
 */
package com.alrarel.app.utilities.widgets.preview;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.activities.SleekShareActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.receivers.AlraRelPreviewWidgetProvider;
import com.alrarel.app.storage.InternalStorage;
import com.alrarel.app.utilities.BalanceManager;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.widgets.AlraRelWidgetProvider;
import com.alrarel.client.Client;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.model.OfferStatus;

import java.util.ArrayList;
import java.util.List;

public class PreviewWidgetProvider extends AlraRelWidgetProvider {
  /**
   * Log tag; the keys below serve as intent extra names, and several also serve as action
   * suffixes, so that each kind of tap gets its own PendingIntent.
   */
  public static final String TAG = "PreviewWidgetProvider";
  public static final String SWITCH_VIEW_KEY = "switch_view";
  public static final String FROM_GRID = "from_grid";
  public static final String LAUNCH_APP = "launch_app";
  /**
   * onReceive handles an intent itself only when this extra is present. Its value is the id array
   * for redrawing, or just the boolean true when the intent only needs to be routed here.
   */
  public static final String WIDGET_IDS_KEY = "widget_ids";
  public static final String OFFER_ID_KEY = "offer_id";
  public static final String MANUAL_REFRESH_KEY = "manual_refresh";
  /**
   * Used both as the action suffix and as the extra holding the index shown when the arrow was
   * drawn. onReceive turns that value into the new index.
   */
  public static final String LEFT_ARROW_IN_PROGRESS = "left_arrow_in_progress";
  public static final String RIGHT_ARROW_IN_PROGRESS = "right_arrow_in_progress";
  /**
   * These six ids are reassigned by chooseDPIViewVersions on every redraw. showSignIn, hideSignIn,
   * handleTopupProgress and handleMemberPreviewText read them, so that method must run first for
   * each widget.
   */
  private int referResourceId;
  private int topupDisabledResourceId;
  private int topupEnabledResourceId;
  private int nonPromoContentResourceId;
  private int balancetextResourceId;
  private int balanceAmountResourceId;

  /**
   * Index into the cached in-progress offer ids for the single offer shown on the main view.
   * onReceive sets it from an arrow intent just before calling onUpdate on the same instance, and
   * handleInProgressPromotedContent clamps it to the list size.
   */
  private int currentPromotedContentIndex = 0;

  // The minimum text size for the titles in the preview widget
  private static final int MIN_TITLE_SIZE = 8;

  // Extra leeway needed in the align text size code for some reason
  private static final float PREVIEW_WIDGET_TITLE_LEEWAY_PX = 20f * 1f;

  // The default number of rows this widget should be
  private int DEFAULT_NUM_ROWS = 3;

  /**
   * The framework entry point for periodic and requested updates. The receiver paths in onReceive
   * also come back through here with their own id arrays.
   */
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    updateWidget(context, appWidgetManager, appWidgetIds);
  }

  /**
   * Reads the sign-in token and both refresh flags once, before the loop, so every widget id in
   * this batch is drawn with the same flags, even though showRefreshing removes them from
   * preferences while the loop runs.
   */
  private void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
    // Cast context as AlraRelApplication so we can interact with preferences
    AlraRelApplication alraRelApplication = (AlraRelApplication)context.getApplicationContext();
    // Fire Kraken event that the widget was updated
    alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_kraken_widget), alraRelApplication.getString(R.string.k3_widget_updated));

    // Get the preferences manager
    SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
    // Get the auth token to determine if we are signed in or not
    String authToken = sharedPreferences.getString("com.alrarel.app.auth_token", null);
    // Determine if an automatic offer refresh was requested
    boolean autoRefreshOffers = sharedPreferences.getBoolean("com.alrarel.app.preview_widget_refresh_offers", false);
    // Determine if we are currently refreshing from a manual refresh or not
    boolean manualRefreshOffers = sharedPreferences.getBoolean("com.alrarel.app.refreshing_preview_widget", false);

    // Each id gets its own RemoteViews because view ids, visibility and the rows check depend on
    // that widget's size.
    for (int widgetId : appWidgetIds) {

      // Creates a RemoteViews object based off the Preview widget layout
      RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(),R.layout.widget_alrarel_preview_layout);
      // Set the title of the widget
      remoteViews.setTextViewText(R.id.preview_widget_title, alraRelApplication.getString(R.string.alrarel_preview_widget));

      // User may choose to resize the widget as large as they want. If it grows too large, we drop a friendly message asking
      // them to resize it
      if(handleWidgetTooLarge(remoteViews, appWidgetManager, widgetId, alraRelApplication)){
        // handleWidgetTooLarge has already pushed its own views for this widget, so the normal
        // updateAppWidget below is skipped. The loop then moves on to the next id.
        continue;
      }

      // Height in dp decides between the large and small view sets; for example 1920 px at density
      // 3 gives 640 dp, which is large, while 800 px at density 1.5 gives about 533 dp, which is
      // small.
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

      float density = alraRelApplication.getResources().getDisplayMetrics().density;
      float dpHeight = displayMetrics.heightPixels / density;

      // Must run before the sign-in branch below, because showSignIn and handleSignedInCase use
      // the resource-id fields this method assigns.
      chooseDPIViewVersions(dpHeight, remoteViews);

      // No stored token means signed out: the whole container opens SplashActivity with fromWidget
      // set, and only the sign-in text is shown.
      if (Strings.isBlank(authToken)) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("fromWidget", true);

        // A new-task flag is required because the activity is started from outside any existing
        // activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 and flags 0, so an identical splash PendingIntent that already exists is
        // reused as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);

        showSignIn(remoteViews, alraRelApplication);
      } else {
        // If the user is signed in handle the widget
        handleSignedInCase(remoteViews, alraRelApplication, context, widgetId, appWidgetIds, autoRefreshOffers,
            manualRefreshOffers, appWidgetManager);
      }
      // Let the AppWidgetManager know we want it to update the PreviewWidget with the updated RemoteViews
      appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
  }

  /**
   * Returns true when the widget reports four rows. In that case it hides both content views,
   * shows the too-large message and pushes these views itself, and the caller skips the rest of
   * the drawing for that id. Any other row count just hides the message and returns false.
   */
  private boolean handleWidgetTooLarge(RemoteViews remoteViews, AppWidgetManager appWidgetManager, int widgetId, AlraRelApplication alraRelApplication) {
    boolean widgetTooLargeHit = false;
    // Check if the number of rows is 4, if it is, too big
    if(getNumRows(appWidgetManager, widgetId) == 4){
      widgetTooLargeHit = true;
      // If the widget is too large, hide any views other than the widget too large view
      remoteViews.setViewVisibility(R.id.preview_widget_all_progress_view, View.GONE);
      remoteViews.setViewVisibility(R.id.preview_widget_main_view, View.GONE);
      remoteViews.setViewVisibility(R.id.widget_too_large_text, View.VISIBLE);
      remoteViews.setTextViewText(R.id.widget_too_large_text, alraRelApplication.getString(R.string.widget_too_large));
      appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }else{
      // If the widget is not too large, make sure to hide the too large view
      remoteViews.setViewVisibility(R.id.widget_too_large_text, View.GONE);
    }
    return widgetTooLargeHit;
  }


  /**
   * Copies one of two sets of view ids into the fields: the large-dp set above 600 dp height, the
   * small-dp set otherwise (exactly 600 counts as small). Only the chosen non-promoted block is
   * made visible and the other block is hidden.
   */
  private void chooseDPIViewVersions(float dpHeight, RemoteViews remoteViews) {
    if (dpHeight > 600) {
      nonPromoContentResourceId = R.id.alrarel_widget_non_promoted_content_large_dp;
      balanceAmountResourceId = R.id.widget_balance_amount_large_dp;
      balancetextResourceId = R.id.widget_balance_text_large_dp;
      topupEnabledResourceId = R.id.widget_top_up_button_enabled_large_dp;
      topupDisabledResourceId = R.id.widget_top_up_button_disabled_large_dp;
      referResourceId = R.id.widget_refer_button_large_dp;
      remoteViews.setViewVisibility(nonPromoContentResourceId, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.alrarel_widget_non_promoted_content_small_dp, View.GONE);
    }else{
      nonPromoContentResourceId = R.id.alrarel_widget_non_promoted_content_small_dp;
      balanceAmountResourceId = R.id.widget_balance_amount_small_dp;
      balancetextResourceId = R.id.widget_balance_text_small_dp;

      topupEnabledResourceId = R.id.widget_top_up_button_enabled_small_dp;
      topupDisabledResourceId = R.id.widget_top_up_button_disabled_small_dp;
      referResourceId = R.id.widget_refer_button_small_dp;

      remoteViews.setViewVisibility(nonPromoContentResourceId, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.alrarel_widget_non_promoted_content_large_dp, View.GONE);
    }
  }

  /**
   * Shows the signed-in views, then sets up either the refresh button or the refreshing spinner,
   * and finally draws whichever of the two views the stored current-view preference selects. The
   * refresh step runs first because showRefreshing also starts the offer refresh and clears the
   * flags.
   */
  private void handleSignedInCase(RemoteViews remoteViews, AlraRelApplication alraRelApplication, Context context, int widgetId, int[] appWidgetIds, boolean autoRefreshOffers, boolean manualRefreshOffers, AppWidgetManager appWidgetManager) {
    hideSignIn(remoteViews, alraRelApplication);
    // With neither flag set, the refresh button is made tappable; otherwise the refresh is started
    // now and a progress bar replaces the button.
    if (!autoRefreshOffers && !manualRefreshOffers) {
      enableManualRefresh(alraRelApplication, remoteViews, appWidgetIds);
    } else {
      showRefreshing(alraRelApplication, alraRelApplication.getSharedPreferences(), manualRefreshOffers, remoteViews, appWidgetManager, widgetId);
    }
    // Show the "all in progress" view or the main view
    int currentView = alraRelApplication.getSharedPreferences().getInt("com.alrarel.app.alrarel_preview_current_view", 0);
    // 0 is the main view and any other value is the all-in-progress grid. onReceive's switch-view
    // branch toggles this preference between 0 and 1.
    if (currentView == 0) {
      setupMainView(remoteViews, alraRelApplication, context,widgetId, appWidgetIds, autoRefreshOffers, manualRefreshOffers, appWidgetManager);
    } else {
      setupAllInProgressView(alraRelApplication, widgetId, remoteViews,autoRefreshOffers,
          manualRefreshOffers, appWidgetIds);
    }
  }

  /**
   * The refresh intent is built with every widget id currently registered for
   * AlraRelPreviewWidgetProvider, not with the appWidgetIds parameter, so one tap refreshes every
   * instance of the widget.
   */
  private void enableManualRefresh(AlraRelApplication alraRelApplication, RemoteViews remoteViews, int[] appWidgetIds) {
    // Get a pending intent to be sent if the user presses the refresh button
    remoteViews.setOnClickPendingIntent(R.id.refresh_image, getManualRefreshPendingIntent(alraRelApplication, AppWidgetManager.getInstance(alraRelApplication).getAppWidgetIds(new ComponentName(alraRelApplication, getPlaceholderClass()))));
    remoteViews.setViewVisibility(R.id.progress_bar, View.GONE);
    remoteViews.setViewVisibility(R.id.refresh_image, View.VISIBLE);
  }

  /**
   * Binds the grid to the in-progress grid service for this widget id, with an empty-state text.
   * It shows the grid view, styles the header link and makes the header switch back to the main
   * view. Grid items are wired only when no refresh is running.
   */
  private void setupAllInProgressView(AlraRelApplication alraRelApplication, int widgetId, RemoteViews remoteViews, boolean autoRefreshOffers, boolean manualRefreshOffers, int[] appWidgetIds) {
    Intent allInProgressGridServiceIntent = new Intent(alraRelApplication,PreviewWidgetInProgressGridService.class);
    // Pass the widget id in the intent for use inside the active in progress grid service
    allInProgressGridServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    // Turning the intent into its own URI data makes the intents for different widget ids compare
    // as unequal, so the system does not reuse one adapter binding for all widgets.
    allInProgressGridServiceIntent.setData(Uri.parse(allInProgressGridServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));
    remoteViews.setRemoteAdapter(R.id.all_progress_grid, allInProgressGridServiceIntent);
    remoteViews.setEmptyView(R.id.all_progress_grid, R.id.all_progress_empty_view);
    remoteViews.setTextViewText(R.id.all_progress_empty_view, alraRelApplication.getString(R.string.widget_no_in_progress));
    // We are "on" the all in progress view, show it
    remoteViews.setViewVisibility(R.id.preview_widget_all_progress_view, View.VISIBLE);
    // Hide the main view
    remoteViews.setViewVisibility(R.id.preview_widget_main_view, View.GONE);
    // Header text whose part between the parentheses acts as a link
    String viewInApp = alraRelApplication.getString(R.string.all_apps_i_am_trying_v2);
    Spannable textString = new SpannableString(viewInApp);
    // Find the parentheses indexes (handle non Latin based characters)
    int openParenthesesIndex = viewInApp.indexOf("(");
    int closeParenthesesIndex = viewInApp.indexOf(")");
    if (openParenthesesIndex == -1 || closeParenthesesIndex == -1) {
      openParenthesesIndex = viewInApp.indexOf("\uFF08");
      closeParenthesesIndex = viewInApp.indexOf("\uFF09");
    }
    if (openParenthesesIndex != -1 || closeParenthesesIndex != -1) {
      // Spans start one past the open bracket and end at the close bracket with exclusive bounds,
      // so the brackets themselves stay unstyled.
      textString.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255, 255)), openParenthesesIndex + 1,
          closeParenthesesIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Underline the text that is between the parentheses as the Spannable will include the
      // parentheses
      textString.setSpan(new UnderlineSpan(), openParenthesesIndex + 1, closeParenthesesIndex,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    remoteViews.setTextViewText(R.id.all_progress_view_header, textString);
    // 13 is the starting size; resizeTextIfNecessary only ever lowers it.
    resizeTextIfNecessary(R.id.all_progress_view_header,remoteViews, alraRelApplication, textString, 13);
    // Add an on click listener to the text to switch back to the main preview view
    remoteViews.setOnClickPendingIntent(R.id.all_progress_view_header, getSwitchViewPendingIntent(alraRelApplication, appWidgetIds));

    if (!autoRefreshOffers && !manualRefreshOffers) {
      showAllProgressContent(remoteViews, alraRelApplication,  widgetId);
    } else {
      handleRefreshingAllProgressView(remoteViews, alraRelApplication);
    }
  }

  /**
   * Estimates text width as character count times size divided by density, plus the fixed leeway,
   * and compares it with the screen width in pixels. If it does not fit, it lowers the size one
   * step at a time and applies the new size; if it fits, the view keeps its layout size.
   */
  private void resizeTextIfNecessary(int viewId, RemoteViews remoteViews, AlraRelApplication alraRelApplication, Spannable textString, int defaultSize){
    DisplayMetrics metrics = alraRelApplication.getResources().getDisplayMetrics();
    float phoneWidth = metrics.widthPixels;
    // Get the pixel width of the text
    int length = textString.length();
    float textPossiblePixelWidth = (length * (defaultSize / metrics.density));
    if (textPossiblePixelWidth + PREVIEW_WIDGET_TITLE_LEEWAY_PX < phoneWidth) {
      // All is well, the text already fits it's width
      return;
    } else {
      int textSize = defaultSize;
      // Example at width 480 px, density 1, 40 characters: size 13 gives 520+20, size 12 gives
      // 480+20, both too wide; size 11 gives 440+20=460, which fits, so 11 is applied.
      while (textPossiblePixelWidth + PREVIEW_WIDGET_TITLE_LEEWAY_PX > phoneWidth) {
        // Keep decrementing the text size until it fits it's width
        textSize--;
        textPossiblePixelWidth = (length * (textSize / metrics.density));
        // Only go down to a minimum font size
        if (textSize <= MIN_TITLE_SIZE) {
          break;
        }
      }
      setRemoteViewTextViewTextSizeInDP(remoteViews, textSize, viewId);
    }
  }

  /**
   * While offers are being fetched, the grid wrapper is hidden and the fetching text is shown in
   * its place.
   */
  private void handleRefreshingAllProgressView(RemoteViews remoteViews, AlraRelApplication alraRelApplication) {
    remoteViews.setViewVisibility(R.id.all_progress_refreshing_offers, View.VISIBLE);
    remoteViews.setTextViewText(R.id.all_progress_refreshing_offers,alraRelApplication.getString(R.string.fetching_offers));
    remoteViews.setViewVisibility(R.id.all_progress_grid_wrapper, View.GONE);
  }

  /**
   * Shows the grid and sets one broadcast template that the system merges with each grid item's
   * fill-in intent when an item is tapped.
   */
  private void showAllProgressContent(RemoteViews remoteViews, AlraRelApplication alraRelApplication, int widgetId) {
    remoteViews.setViewVisibility(R.id.all_progress_refreshing_offers, View.GONE);
    remoteViews.setViewVisibility(R.id.all_progress_grid_wrapper, View.VISIBLE);
    // Create the template intent to be fired for individual grid items in the widget (in this case the offer id)
    Intent templateIntent = new Intent(alraRelApplication,
        getPlaceholderClass());
    templateIntent.setAction(FROM_GRID);
    templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    // The boolean only makes onReceive take its own path instead of passing the intent to the
    // superclass; no id array is carried.
    templateIntent.putExtra(WIDGET_IDS_KEY, true);
    // Encode the intent as its own data so that it is distinct
    templateIntent.setData(Uri.parse(templateIntent.toUri(Intent.URI_INTENT_SCHEME)));
    // When we create our view we should set a pending intent "template" so that we can fire individual grid item intents
    PendingIntent templatePendingIntent = PendingIntent.getBroadcast(alraRelApplication, 0, templateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    remoteViews.setPendingIntentTemplate(R.id.all_progress_grid, templatePendingIntent);
  }

  /**
   * Fills the balance, refer button and top-up progress, then replaces the promoted-content
   * container with a freshly inflated layout and fills it either with offers or with the fetching
   * message.
   */
  private void setupMainView(RemoteViews remoteViews, AlraRelApplication alraRelApplication, Context context, int widgetId, int[] appWidgetIds, boolean autoRefreshOffers, boolean manualRefreshOffers, AppWidgetManager appWidgetManager) {
    // Hide the all in progress view
    SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
    remoteViews.setViewVisibility(R.id.preview_widget_all_progress_view, View.GONE);
    // Show the main view
    remoteViews.setViewVisibility(R.id.preview_widget_main_view, View.VISIBLE);

    BalanceManager balanceManager = alraRelApplication.getBalanceManager();
    MemberBalance balance = balanceManager.getBalance();
    // Get the amount needed until active topup
    float needed = balance.getNextPayoutAmount() - balance.getAmount();
    // Get the progress percentage
    float percentage = 100 - (int)Math.ceil(100*needed/balance.getNextPayoutAmount());

    // A zero payout target would make the division above meaningless, so the percentage is forced
    // to 0 after the fact.
    if (balance.getNextPayoutAmount() == 0) {
      percentage = 0;
    }

    String memberCountry = alraRelApplication.getLocaleManager().getMemberCountry();
    String memberLanguage = alraRelApplication.getLocaleManager().getMemberLanguage();
    // The bonus string, when not blank, is appended in brackets to the refer button label by
    // handleMemberPreviewText.
    String narBonusString = alraRelApplication.getShareManager().getNarBonusString(true);

    handleMemberPreviewText(remoteViews,context, balance, memberCountry, memberLanguage, narBonusString);
    handleTopupProgress(remoteViews, percentage,alraRelApplication, balance.isPayoutAvailable());
    // The promo views are created before either branch, because both branches write into the
    // nested layout that this call attaches.
    RemoteViews promoRemoteViews = createPromotedContentViews(context, remoteViews);
    if (!autoRefreshOffers && !manualRefreshOffers) {
      showNonRefreshingMainViewContent(alraRelApplication, sharedPreferences, promoRemoteViews, widgetId, appWidgetIds,appWidgetManager,remoteViews);
    } else {
      handleRefreshingMainView(promoRemoteViews, alraRelApplication);
    }
  }

  /**
   * Starts the promoted-offer refresh, passing whether it was manual, then removes both refresh
   * preferences and resets the helper's refreshing state. The current redraw still shows a
   * spinner, and the next redraw reads cleared flags and shows content. It also tells the grid
   * adapter of this widget that its data changed.
   */
  private void showRefreshing(AlraRelApplication alraRelApplication, SharedPreferences sharedPreferences, boolean manualRefresh, RemoteViews remoteViews, AppWidgetManager appWidgetManager, int widgetId) {
    // Get a reference to the promoted content helper
    PromotedContentWidgetHelper promotedContentWidgetHelper = alraRelApplication.getManagerRepository().getPromotedContentWidgetHelper();
    // Get a reference to the preview widget helper
    PreviewWidgetHelper previewWidgetHelper = alraRelApplication.getManagerRepository().getPreviewWidgetHelper();
    // Hit the refresh promoted offers method on the promoted content widget helper
    promotedContentWidgetHelper.refreshPromotedOffers(manualRefresh);
    // Remove the SharedPreference to specify we are no longer refreshing
    sharedPreferences.edit().remove("com.alrarel.app.refreshing_preview_widget").remove("com.alrarel.app.preview_widget_refresh_offers").apply();
    // Update the previews widget helper refreshing status
    previewWidgetHelper.resetRefreshing();
    remoteViews.setViewVisibility(R.id.refresh_image, View.GONE);
    remoteViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
    // Makes the grid service reload its items for this widget id even when the grid view is not
    // the one on screen.
    appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.all_progress_grid);
  }

  /**
   * Shows only the fetching text in the nested promo layout and hides both the unstarted and
   * in-progress wrappers.
   */
  private void handleRefreshingMainView(RemoteViews promoRemoteViews, AlraRelApplication alraRelApplication) {
    promoRemoteViews.setViewVisibility(R.id.widget_fetching_offers, View.VISIBLE);
    promoRemoteViews.setViewVisibility(R.id.unstarted_promoted_content_wrapper, View.GONE);
    promoRemoteViews.setViewVisibility(R.id.in_progress_promoted_content_wrapper, View.GONE);
    promoRemoteViews.setTextViewText(R.id.widget_fetching_offers,alraRelApplication.getString(R.string.fetching_offers));
  }

  /**
   * Draws cached unstarted and in-progress offers, clears both refresh preferences, then shows the
   * in-progress section and the divider only when the widget has exactly three rows.
   */
  private void showNonRefreshingMainViewContent(AlraRelApplication alraRelApplication, SharedPreferences sharedPreferences, RemoteViews promoRemoteViews, int widgetId, int[] appWidgetIds,AppWidgetManager appWidgetManager, RemoteViews mainWidgetRemoteViews) {
    PromotedContentWidgetHelper promoAppHelper = alraRelApplication.getPromotedAppWidgetHelper();
    // Show the non refreshing unstarted promoted offers
    handleUnstartedPromotedContent(promoRemoteViews, alraRelApplication, widgetId, promoAppHelper);
    // Show the non refreshing in progress promoted offers
    handleInProgressPromotedContent(promoRemoteViews, alraRelApplication, promoAppHelper,appWidgetManager, widgetId, appWidgetIds);
    // Remove the SharedPreference to specify we are no longer refreshing
    sharedPreferences.edit().remove("com.alrarel.app.refreshing_preview_widget").
        remove("com.alrarel.app.preview_widget_refresh_offers").
        apply();
    // We aren't refreshing, hide fetching offers view
    promoRemoteViews.setViewVisibility(R.id.widget_fetching_offers, View.GONE);
    // Show the unstarted promoted content
    promoRemoteViews.setViewVisibility(R.id.unstarted_promoted_content_wrapper, View.VISIBLE);
    if (getNumRows(appWidgetManager, widgetId) == 3) {
      // The widget has three rows, show the in progress promoted content
      promoRemoteViews.setViewVisibility(R.id.in_progress_promoted_content_wrapper, View.VISIBLE);
      mainWidgetRemoteViews.setViewVisibility(R.id.widget_promo_content_divider, View.VISIBLE);
    } else {
      // The widget is too small, hide the in progress promoted content
      promoRemoteViews.setViewVisibility(R.id.in_progress_promoted_content_wrapper, View.GONE);
      mainWidgetRemoteViews.setViewVisibility(R.id.widget_promo_content_divider, View.GONE);
    }
  }

  /**
   * Clears the container before adding, so repeated redraws do not stack several promo layouts.
   * Callers fill the returned nested views after they have been attached.
   */
  private RemoteViews createPromotedContentViews(Context context, RemoteViews remoteViews) {
    RemoteViews promoRemoteViews= new RemoteViews(context.getApplicationContext().getPackageName(),R.layout.widget_alrarel_preview_promoted_content_layout);
    remoteViews.removeAllViews(R.id.alrarel_widget_promoted_content);
    remoteViews.addView(R.id.alrarel_widget_promoted_content, promoRemoteViews);
    return promoRemoteViews;
  }

  /**
   * Builds an ordered list of items for the cached unstarted offer ids, counting each id whose
   * item cannot be found. It then shows either the no-offers text, when the id list itself is
   * empty, or up to four formatted items.
   */
  private void handleUnstartedPromotedContent(RemoteViews remoteViews, AlraRelApplication alraRelApplication,int widgetId, PromotedContentWidgetHelper promotedContentWidgetHelper) {
    // Figure out what was in the offer manager previously so we can insert things at the correct index
    List<String> previouslyCachedPromotedContent = promotedContentWidgetHelper.getPromotedOfferIdsFromCache(false);
    List<PromotedContentWidgetItem> orderedPromotedContent = new ArrayList<PromotedContentWidgetItem>();
    // The reported size is the number of cached ids, which can be larger than the number of items
    // added to the list below.
    promotedContentWidgetHelper.firePromotedContentUpdate(alraRelApplication.getString(R.string.k2_kraken_widget), previouslyCachedPromotedContent.size());
    // Insert all the promoted content into our ordered list at the correct indexes
    for(String offerId : previouslyCachedPromotedContent){
      PromotedContentWidgetItem promotedContentWidgetItem = promotedContentWidgetHelper.getPromotedContentWidgetItem(offerId);
      // The promoted content widget item may be null if we have an id for an offer that was never stored in the offer manager
      if(promotedContentWidgetItem != null){
        orderedPromotedContent.add(promotedContentWidgetItem);
      }else{
        promotedContentWidgetHelper.fireCachedPromotedContentNotInDBCounter(offerId, alraRelApplication.getString(R.string.k2_kraken_widget));
      }
    }

    // The empty check uses the id list, not the filtered item list; when ids exist but none
    // resolve, the no-offers text stays hidden and no item slots are filled.
    if(previouslyCachedPromotedContent.isEmpty()){
      showNoUnstartedOffersText(remoteViews, alraRelApplication);
      hidePromotedContent(remoteViews);
    }else{
      hideNoUnstartedOffersText(remoteViews);
      // The total offer count from the data source decides in formatAllUnstartedPromotedContent
      // whether the fourth slot becomes the "more apps" link.
      int numUnstartedOffers = alraRelApplication.getOfferDataSource().getAllOffersByStatus(OfferStatus.ALL).size();
      formatAllUnstartedPromotedContent(remoteViews,orderedPromotedContent, alraRelApplication, numUnstartedOffers, alraRelApplication);
    }
  }

  /**
   * Handles an empty in-progress list: the offer row is set invisible rather than gone, so it
   * keeps its space while the dedicated message on top of it opens HomeActivity.
   */
  private void handleNoInProgressContent(RemoteViews promoRemoteViews, AlraRelApplication alraRelApplication) {
    promoRemoteViews.setViewVisibility(R.id.widget_in_progress_wrapper, View.INVISIBLE);
    // Since we can't center the text in the area of nothing inProgress centered, use a dedicated view
    promoRemoteViews.setTextViewText(R.id.widget_no_in_progress_content, alraRelApplication.getString(R.string.widget_no_in_progress_v2));
    promoRemoteViews.setOnClickPendingIntent(R.id.widget_no_in_progress_content, getHomeActivityPendingIntent(alraRelApplication));
    promoRemoteViews.setViewVisibility(R.id.widget_no_in_progress_content, View.VISIBLE);
    promoRemoteViews.setTextViewText(R.id.in_progress_header, alraRelApplication.getString(R.string.apps_i_am_trying));
  }

  /**
   * Opens HomeActivity; request code 0 and the same component mean every caller here gets the same
   * PendingIntent.
   */
  private PendingIntent getHomeActivityPendingIntent(AlraRelApplication alraRelApplication) {
    Intent homeActivityIntent = new Intent(alraRelApplication, HomeActivity.class);
    return PendingIntent.getActivity(alraRelApplication, 0, homeActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Skipped entirely at two rows. Otherwise it shows one cached in-progress offer at
   * currentPromotedContentIndex, with its icon, earnings and progress, a launch button, the header
   * link and paging arrows.
   */
  private void handleInProgressPromotedContent(RemoteViews promoRemoteViews, AlraRelApplication alraRelApplication, PromotedContentWidgetHelper promotedContentWidgetHelper,AppWidgetManager appWidgetManager, int mainWidgetId, int[] appWidgetIds) {
    // Check to make sure we actually have room to show content
    if(getNumRows(appWidgetManager,mainWidgetId) != 2){
      List<String> promotedInProgressContent = promotedContentWidgetHelper.getPromotedOfferIdsFromCache(true);
      if(promotedInProgressContent.size() == 0){
        // There are no in progress items, show no in progress text
        handleNoInProgressContent(promoRemoteViews, alraRelApplication);
      }else{
        // There are in progress items, make sure to hide the no in progress text
        promoRemoteViews.setViewVisibility(R.id.widget_in_progress_wrapper, View.VISIBLE);
        promoRemoteViews.setViewVisibility(R.id.widget_no_in_progress_content, View.GONE);
        // Clamps a stale index; for example 3 items and index 5 give index 2.
        if (currentPromotedContentIndex >= promotedInProgressContent.size()) {
          currentPromotedContentIndex = promotedInProgressContent.size() - 1;
        }
        PromotedContentWidgetItem promotedContent = promotedContentWidgetHelper.getPromotedContentWidgetItem(promotedInProgressContent.get(currentPromotedContentIndex));
        // When an id has no stored item, a loading message is shown and a forced refresh is
        // requested.
        if(promotedContent == null){
          promoRemoteViews.setViewVisibility(R.id.widget_in_progress_wrapper, View.GONE);
          promoRemoteViews.setViewVisibility(R.id.widget_no_in_progress_content, View.VISIBLE);
          promoRemoteViews.setTextViewText(R.id.widget_no_in_progress_content, alraRelApplication.getString(R.string.loading));
          promotedContentWidgetHelper.refreshPromotedOffers(true);
        }else{
          handleInProgressItem(promotedContent,alraRelApplication,promoRemoteViews);
          // An installed app gets an active Launch button built from the package manager's launch
          // intent. Otherwise only the disabled button with the same text is shown.
          if (alraRelApplication.isAppInstalled(promotedContent.getPackageId())) {
            Intent packageIntent = alraRelApplication.getPackageManager().getLaunchIntentForPackage(promotedContent.getPackageId());
            PendingIntent pendingIntent = PendingIntent.getActivity(alraRelApplication, 0, packageIntent, 0);
            promoRemoteViews.setOnClickPendingIntent(R.id.in_progress_launch_button, pendingIntent);
            promoRemoteViews.setViewVisibility(R.id.in_progress_launch_button, View.VISIBLE);
            promoRemoteViews.setTextViewText(R.id.in_progress_launch_button, alraRelApplication.getString(R.string.launch));
            promoRemoteViews.setViewVisibility(R.id.in_progress_launch_button_disabled, View.GONE);
          } else {
            promoRemoteViews.setViewVisibility(R.id.in_progress_launch_button, View.GONE);
            promoRemoteViews.setViewVisibility(R.id.in_progress_launch_button_disabled, View.VISIBLE);
            promoRemoteViews.setTextViewText(R.id.in_progress_launch_button_disabled, alraRelApplication.getString(R.string.launch));

          }
          // The icon opens the offer through onReceive's offer-id branch, which starts
          // HomeActivity with that id.
          promoRemoteViews.setOnClickPendingIntent(R.id.in_progress_app_icon, getOfferClickPendingIntent(alraRelApplication, promotedContent.getOfferId()));
          // Fill in the number text
          handleInProgressNumberText(alraRelApplication, promoRemoteViews, promotedInProgressContent,appWidgetIds);
          // Handle the arrows
          handleInProgressArrows(promoRemoteViews, alraRelApplication, appWidgetIds, promotedInProgressContent);
        }
      }
    }
  }

  /**
   * Toggles between the main and all-in-progress views. The distinct action keeps this
   * PendingIntent apart from the refresh and arrow ones, which share request code 0.
   */
  private PendingIntent getSwitchViewPendingIntent(AlraRelApplication alraRelApplication, int[] appWidgetIds) {
    Intent switchViewIntent = new Intent(alraRelApplication, getPlaceholderClass());
    switchViewIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + SWITCH_VIEW_KEY);
    switchViewIntent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
    switchViewIntent.putExtra(SWITCH_VIEW_KEY, true);
    PendingIntent switchViewPendingIntent = PendingIntent.getBroadcast(alraRelApplication, 0, switchViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    return switchViewPendingIntent;
  }

  private void handleInProgressNumberText(AlraRelApplication alraRelApplication, RemoteViews promoRemoteViews, List<String> promotedInProgressContent, int[] appWidgetIds) {
    // The header string is formatted with the number of cached in-progress ids, then the bracketed
    // part is coloured and underlined as in setupAllInProgressView.
    String textString = alraRelApplication.getString(R.string.apps_i_am_trying_v2, promotedInProgressContent.size());

    Spannable spanString = new SpannableString(textString);
    // Find the parentheses indexes (handle non Latin based characters)
    int openParenthesesIndex = textString.indexOf("(");
    int closeParenthesesIndex = textString.indexOf(")");
    if (openParenthesesIndex == -1 || closeParenthesesIndex == -1) {
      openParenthesesIndex = textString.indexOf("\uFF08");
      closeParenthesesIndex = textString.indexOf("\uFF09");
    }
    spanString.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255, 255)), openParenthesesIndex + 1,
        closeParenthesesIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Underline the text that is between the parentheses as the Spannable will include the
    // parentheses
    spanString.setSpan(new UnderlineSpan(), openParenthesesIndex + 1, closeParenthesesIndex,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    promoRemoteViews.setTextViewText(R.id.in_progress_header, spanString);
    promoRemoteViews.setOnClickPendingIntent(R.id.in_progress_header,
        getSwitchViewPendingIntent(alraRelApplication, appWidgetIds));
  }

  /**
   * The left arrow is active unless the index is 0. The right arrow is active unless the index is
   * the last position. With a single item, both show their inactive versions.
   */
  private void handleInProgressArrows(RemoteViews promoRemoteViews, Context context, int[] appWidgetIds, List<String> promotedInProgressContent) {
    // If we are on the first page don't allow a left arrow
    if (currentPromotedContentIndex == 0) {
      promoRemoteViews.setViewVisibility(R.id.page_left_active, View.GONE);
      promoRemoteViews.setViewVisibility(R.id.page_left_inactive, View.VISIBLE);
    } else {
      promoRemoteViews.setViewVisibility(R.id.page_left_active, View.VISIBLE);
      promoRemoteViews.setViewVisibility(R.id.page_left_inactive, View.GONE);
      Intent leftArrowIntent = new Intent(context, getPlaceholderClass());
      leftArrowIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "."
          + LEFT_ARROW_IN_PROGRESS);
      // Carries the index as drawn; onReceive subtracts one from it, so index 2 leads to index 1
      // on the next redraw.
      leftArrowIntent.putExtra(LEFT_ARROW_IN_PROGRESS, currentPromotedContentIndex);
      leftArrowIntent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
      // Left and right use different actions, so with the same request code and
      // FLAG_UPDATE_CURRENT they still stay two separate PendingIntents with their own extras.
      PendingIntent leftArrowPendingIntent = PendingIntent.getBroadcast(context, 0, leftArrowIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      promoRemoteViews.setOnClickPendingIntent(R.id.page_left_active, leftArrowPendingIntent);
    }
    // If we are on the last page don't allow a right arrow
    if ((currentPromotedContentIndex + 1) == promotedInProgressContent.size()) {
      promoRemoteViews.setViewVisibility(R.id.page_right_active, View.GONE);
      promoRemoteViews.setViewVisibility(R.id.page_right_inactive, View.VISIBLE);
    } else {
      promoRemoteViews.setViewVisibility(R.id.page_right_active, View.VISIBLE);
      promoRemoteViews.setViewVisibility(R.id.page_right_inactive, View.GONE);
      Intent rightArrowIntent = new Intent(context, getPlaceholderClass());
      rightArrowIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "."
          + RIGHT_ARROW_IN_PROGRESS);
      // onReceive adds one to this value, so drawing at index 0 makes a tap show index 1.
      rightArrowIntent.putExtra(RIGHT_ARROW_IN_PROGRESS, currentPromotedContentIndex);
      rightArrowIntent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
      PendingIntent rightArrowPendingIntent = PendingIntent.getBroadcast(context,
          0, rightArrowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      promoRemoteViews.setOnClickPendingIntent(R.id.page_right_active, rightArrowPendingIntent);
    }
  }

  /**
   * Places items in slots by their position in the list. Only positions 0 to 3 have cases, so any
   * item after the fourth is ignored.
   */
  private void formatAllUnstartedPromotedContent(RemoteViews promoRemoteViews, List<PromotedContentWidgetItem> promotedContentWidgetItems,Context context, int numUnstartedOffers, AlraRelApplication alraRelApplication) {
    int count = 0;
    for (PromotedContentWidgetItem promotedContentWidgetItem : promotedContentWidgetItems) {
      switch (count) {
        case 0:
          formatOneUnstartedPromotedItem(promoRemoteViews, promotedContentWidgetItem,
              R.id.promoted_item_app_name_1,
              R.id.promoted_item_earn_text_1, R.id.promoted_item_app_icon_1,
              R.id.promoted_content_container_1,
              context);
          break;
        case 1:
          formatOneUnstartedPromotedItem(promoRemoteViews, promotedContentWidgetItem,
              R.id.promoted_item_app_name_2,
              R.id.promoted_item_earn_text_2, R.id.promoted_item_app_icon_2,
              R.id.promoted_content_container_2,
              context);
          break;
        case 2:
          formatOneUnstartedPromotedItem(promoRemoteViews, promotedContentWidgetItem,
              R.id.promoted_item_app_name_3,
              R.id.promoted_item_earn_text_3, R.id.promoted_item_app_icon_3,
              R.id.promoted_content_container_3,
              context);
          break;
        case 3:
          // With more than four unstarted offers in total, the fourth slot is replaced by a link
          // counting the rest. With four or fewer, the fourth item is shown and the link is
          // hidden.
          if (numUnstartedOffers > 4) {
            handleMoreUnstartedAppsLink(promoRemoteViews, numUnstartedOffers,alraRelApplication);
          } else {
            promoRemoteViews.setViewVisibility(R.id.preview_widget_more_unstarted_apps_link, View.GONE);
            formatOneUnstartedPromotedItem(promoRemoteViews, promotedContentWidgetItem,
                R.id.promoted_item_app_name_4,
                R.id.promoted_item_earn_text_4, R.id.promoted_item_app_icon_4,
                R.id.promoted_content_container_4,
                context);
          }
          break;
      }
      count++;
    }
  }

  /**
   * Example: 7 unstarted offers with three shown in slots give a link formatted with 7 - 3 = 4;
   * tapping it opens HomeActivity.
   */
  private void handleMoreUnstartedAppsLink(RemoteViews promoRemoteViews, int numUnstartedOffers,AlraRelApplication alraRelApplication) {
    // Since there are more items then we can display, show the "plus more" link and swap
    // out the final offer being shown for this link, also fill in the correct text
    // Show the more unstarted apps link
    promoRemoteViews.setViewVisibility(R.id.preview_widget_more_unstarted_apps_link, View.VISIBLE);
    // Hide the 4th promoted content
    promoRemoteViews.setViewVisibility(R.id.promoted_content_container_4, View.GONE);
    int numHiddenUnstartedOffers = numUnstartedOffers - 3;
    promoRemoteViews.setTextViewText(R.id.preview_widget_more_unstarted_apps_link, alraRelApplication.getString(R.string.plus_more_apps, numHiddenUnstartedOffers));
    promoRemoteViews.setOnClickPendingIntent(R.id.preview_widget_more_unstarted_apps_link, getHomeActivityPendingIntent(alraRelApplication));
  }

  /**
   * Fills one slot's name, earn text, icon and tap action, and makes the container visible because
   * handleMoreUnstartedAppsLink may have hidden slot four.
   */
  private void formatOneUnstartedPromotedItem(RemoteViews promoRemoteViews, PromotedContentWidgetItem promotedContentWidgetItem,
      int titleViewId, int earnViewId, int imageViewId,int containerViewId, Context context) {
    // Make sure the container is visible
    promoRemoteViews.setViewVisibility(containerViewId, View.VISIBLE);
    promoRemoteViews.setTextViewText(titleViewId, promotedContentWidgetItem.getAppName());
    String offerId = promotedContentWidgetItem.getOfferId();
    // Icons come from internal storage keyed by offer id. When none is stored and a URL exists, a
    // download task is started and the image view is left unchanged in this update.
    Bitmap bitmap = InternalStorage.getPreviewWidgetIcon(context, offerId);
    if (bitmap == null) {
      String iconUrl = promotedContentWidgetItem.getAppIconURI();
      if(!Strings.isBlank(iconUrl)) {
        DownloadIconTask downloadIconTask = new DownloadIconTask(context,offerId);
        downloadIconTask.execute(iconUrl);
      }
    } else {
      promoRemoteViews.setImageViewBitmap(imageViewId, bitmap);
    }

    promoRemoteViews.setTextViewText(earnViewId, promotedContentWidgetItem.getEarnText());
    // Each offer's tap goes through getOfferClickPendingIntent, whose action includes the offer
    // id.
    promoRemoteViews.setOnClickPendingIntent(containerViewId, getOfferClickPendingIntent(context, promotedContentWidgetItem.getOfferId()));
  }

  /**
   * The id array lets onReceive redraw those widgets after it sets the refreshing preference.
   */
  private PendingIntent getManualRefreshPendingIntent(Context context, int[] appWidgetIds) {
    Intent refreshIntent = new Intent(context, getPlaceholderClass());
    refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + MANUAL_REFRESH_KEY);
    refreshIntent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
    refreshIntent.putExtra(MANUAL_REFRESH_KEY, true);
    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    return refreshPendingIntent;
  }

  private PendingIntent getOfferClickPendingIntent(Context context, String offerId) {
    Intent offerClickIntent = new Intent(context, getPlaceholderClass());
    // Appending the offer id to the action makes each offer's intent distinct. With request code 0
    // and FLAG_UPDATE_CURRENT, matching intents would otherwise share one PendingIntent and all
    // offers would open the last id set.
    offerClickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + ".offer_clicked" + offerId);
    offerClickIntent.putExtra(WIDGET_IDS_KEY, true);
    offerClickIntent.putExtra(OFFER_ID_KEY, offerId);
    PendingIntent offerClickPendingIntent = PendingIntent.getBroadcast(context, 0, offerClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    return offerClickPendingIntent;
  }

  /**
   * Empties the promo container and hides the grid view, header and divider. It is used for the
   * signed-out layout and when there are no unstarted offers.
   */
  private void hidePromotedContent(RemoteViews remoteViews) {
    remoteViews.removeAllViews(R.id.alrarel_widget_promoted_content);
    // Hide the all progress link
    remoteViews.setViewVisibility(R.id.preview_widget_all_progress_view, View.GONE);
    remoteViews.setViewVisibility(R.id.alrarel_preview_header, View.GONE);
    // Hide the widget_promo_content_divider in the entire widget
    remoteViews.setViewVisibility(R.id.widget_promo_content_divider, View.GONE);
  }

  /**
   * Before a payout is available, the disabled button shows the rounded percentage, for example
   * 75.0 becomes "75" plus a percent sign in the format. Afterwards the enabled button opens
   * HomeActivity's top-up tab.
   */
  private void handleTopupProgress(RemoteViews remoteViews, float percentage, AlraRelApplication alraRelApplication, boolean isPayoutAvailable) {
    // Only show the progress view if no payout is available yet
    if (!isPayoutAvailable) {
      remoteViews.setTextViewText(topupDisabledResourceId, alraRelApplication.getString(R.string.percent_to_topup, String.valueOf(Math.round(percentage)) + "%"));
      remoteViews.setViewVisibility(topupDisabledResourceId, View.VISIBLE);
      remoteViews.setViewVisibility(topupEnabledResourceId, View.GONE);
    } else {
      // Change the button intent to topping up
      Intent topupIntent = new Intent(alraRelApplication, HomeActivity.class);
      topupIntent.setAction("top_up_tab");
      topupIntent.putExtra("top_up_tab", true);
      // TaskStackBuilder adds the parent activities declared for HomeActivity, so Back from the
      // top-up screen goes up through them.
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(alraRelApplication);
      stackBuilder.addParentStack(topupIntent.getComponent());
      stackBuilder.addNextIntent(topupIntent);
      topupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent topupPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(topupEnabledResourceId, topupPendingIntent);
      remoteViews.setViewVisibility(topupDisabledResourceId, View.GONE);
      remoteViews.setViewVisibility(topupEnabledResourceId, View.VISIBLE);
      remoteViews.setTextViewText(topupEnabledResourceId, alraRelApplication.getString(R.string.top_up));
    }
  }

  /**
   * Uses the non-promoted id chosen by chooseDPIViewVersions to hide the balance block, so that
   * method must have run first.
   */
  private void showSignIn(RemoteViews remoteViews, AlraRelApplication alraRelApplication) {
    hidePromotedContent(remoteViews);
    remoteViews.setViewVisibility(R.id.widget_signed_out_text, View.VISIBLE);
    remoteViews.setTextViewText(R.id.widget_signed_out_text, alraRelApplication.getString(R.string.widget_sign_up_or_log_in_text));
    remoteViews.setViewVisibility(nonPromoContentResourceId, View.GONE);
  }

  private void showNoUnstartedOffersText(RemoteViews remoteViews, AlraRelApplication alraRelApplication) {
    remoteViews.setTextViewText(R.id.widget_no_unstarted_offers_text, alraRelApplication.getString(R.string.no_offers_available_widget_v3));
    remoteViews.setOnClickPendingIntent(R.id.widget_no_unstarted_offers_text, getHomeActivityPendingIntent(alraRelApplication));
    remoteViews.setViewVisibility(R.id.widget_no_unstarted_offers_text, View.VISIBLE);
  }

  private void hideNoUnstartedOffersText(RemoteViews remoteViews){
    remoteViews.setViewVisibility(R.id.widget_no_unstarted_offers_text, View.GONE);
  }

  /**
   * Undoes what showSignIn hides, and points the container tap at a blank broadcast so that it no
   * longer uses the splash PendingIntent.
   */
  private void hideSignIn(RemoteViews remoteViews, AlraRelApplication alraRelApplication) {
    remoteViews.setViewVisibility(R.id.preview_widget_all_progress_view, View.VISIBLE);
    remoteViews.setViewVisibility(R.id.alrarel_preview_header, View.VISIBLE);
    remoteViews.setViewVisibility(R.id.widget_promo_content_divider, View.VISIBLE);
    remoteViews.setViewVisibility(nonPromoContentResourceId, View.VISIBLE);
    remoteViews.setViewVisibility(R.id.widget_signed_out_text, View.GONE);
    remoteViews.setOnClickPendingIntent(R.id.widget_container, getBlankPendingIntent(alraRelApplication));
  }

  /**
   * An intent with no component or action; request code 0 and flags 0 mean the same PendingIntent
   * is reused each time.
   */
  private PendingIntent getBlankPendingIntent(AlraRelApplication alraRelApplication) {
    Intent intent = new Intent();
    PendingIntent pendingIntent = PendingIntent.getBroadcast(alraRelApplication, 0, intent, 0);
    return pendingIntent;
  }

  /**
   * Sizes text by character count: a formatted balance of 9 characters gets 16, 10 or more gets
   * 13, and 7 or fewer keeps 20, with exactly 8 getting 16. The refer label steps from 12 down to
   * 9 as it grows.
   */
  private void handleMemberPreviewText(RemoteViews remoteViews, Context context, MemberBalance balance, String memberCountry, String memberLanguage, String narBonusString) {
    String formattedAmount = StringFormatManager.formatAmount(balance.getAmount(), balance.getCurrencyCode(), memberCountry, memberLanguage);
    int balanceAmountTextSize = 20;
    if (formattedAmount.length() > 7 && formattedAmount.length() < 10) {
      balanceAmountTextSize = 16;
    } else if (formattedAmount.length() >= 10) {
      balanceAmountTextSize = 13;
    }
    setRemoteViewTextViewTextSize(remoteViews,balanceAmountTextSize,balanceAmountResourceId);
    remoteViews.setTextViewText(balanceAmountResourceId, formattedAmount);

    remoteViews.setTextViewText(balancetextResourceId, context.getString(R.string.widget_balance_text));

    // The bonus is appended only when not blank; a label of 10 characters falls in the 9 to 11
    // band and is set to size 11.
    String referAmount = context.getString(R.string.refer) + (Strings.isBlank(narBonusString) ? "" : " (" + narBonusString + ")");
    int referAmountTextSize = 12;
    if (referAmount.length() > 8 && referAmount.length() < 12) {
      referAmountTextSize = 11;
    } else if (referAmount.length() >= 12 && referAmount.length() < 15) {
      referAmountTextSize = 10;
    } else if (referAmount.length() >= 15) {
      referAmountTextSize = 9;
    }
    setRemoteViewTextViewTextSize(remoteViews, referAmountTextSize, referResourceId);
    remoteViews.setTextViewText(referResourceId, referAmount);
    Intent shareIntent = new Intent(context, SleekShareActivity.class);
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The refer button opens the share activity in a new task.
    PendingIntent referPendingIntent = PendingIntent.getActivity(context, 0, shareIntent, 0);
    remoteViews.setOnClickPendingIntent(referResourceId, referPendingIntent);
  }

  /**
   * Intents without WIDGET_IDS_KEY are standard widget broadcasts and go to the superclass. The
   * others are checked against each extra in turn with separate ifs, so an intent holding several
   * of them runs each matching branch.
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    if(!intent.hasExtra(WIDGET_IDS_KEY)) {
      super.onReceive(context, intent);
    } else {
      AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
      SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
      SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
      Client alraRelClient = alraRelApplication.getAlraRelClient();

      // Handle manual refresh case
      if (intent.hasExtra(MANUAL_REFRESH_KEY)) {

        // apply() updates the in-memory preferences at once, so the onUpdate call below already
        // reads the refreshing flag as true and shows the spinner.
        sharedPrefsEditor.putBoolean("com.alrarel.app.refreshing_preview_widget", true).apply();

        alraRelClient.count(
            context.getString(R.string.k2_kraken_widget),
            context.getString(R.string.k3_manual_refresh));
        // A missing id array makes the update loop throw a NullPointerException, which is caught
        // and counted instead of stopping the receiver.
        try {
          onUpdate(context, AppWidgetManager.getInstance(context), intent.getExtras().getIntArray(WIDGET_IDS_KEY));
        } catch (NullPointerException npe) {
          alraRelClient.count(
              context.getString(R.string.k2_kraken_widget),
              context.getString(R.string.k3_widget_update_npe));
        }
      }

      // If the user clicked an offer, show the user the offer
      if (intent.hasExtra(OFFER_ID_KEY)) {
        String offerId = intent.getStringExtra(OFFER_ID_KEY);
        showOffer(offerId, alraRelApplication, alraRelClient);
      }

      // Handle when the user click to move an arrow back in the in progress promoted content
      if (intent.hasExtra(LEFT_ARROW_IN_PROGRESS)) {
        // The arrow extra holds the index at drawing time; if it were missing, the default 1 would
        // give 0.
        currentPromotedContentIndex = intent.getIntExtra(
            LEFT_ARROW_IN_PROGRESS, 1) - 1;

        onUpdate(context, AppWidgetManager.getInstance(context), intent
            .getExtras().getIntArray(WIDGET_IDS_KEY));
      }

      // Handle when the user click to move an arrow foward in the in progress
      // promoted content
      if (intent.hasExtra(RIGHT_ARROW_IN_PROGRESS)) {
        currentPromotedContentIndex = intent.getIntExtra(
            RIGHT_ARROW_IN_PROGRESS, 0) + 1;

        onUpdate(context, AppWidgetManager.getInstance(context), intent
            .getExtras().getIntArray(WIDGET_IDS_KEY));
      }

      if (intent.hasExtra(SWITCH_VIEW_KEY)) {

        // Flips 0 to 1 and any other value to 0, then redraws, and handleSignedInCase shows the
        // other view.
        int currentView = sharedPreferences
            .getInt("com.alrarel.app.alrarel_preview_current_view", 0);
        int newView;
        if (currentView == 0) {
          newView = 1;
        } else {
          newView = 0;
        }
        sharedPreferences.edit().putInt("com.alrarel.app.alrarel_preview_current_view", newView).apply();
        onUpdate(context, AppWidgetManager.getInstance(context), intent
            .getExtras().getIntArray(WIDGET_IDS_KEY));
      }

      // Check to see if this was an offer clicked in the all in progress view
      if (intent.hasExtra(FROM_GRID)) {
        // User decides to launch the app
        if (intent.hasExtra(LAUNCH_APP)) {
          // A tapped grid item can ask to launch an app by package id. The flag is added because
          // the start comes from the application context.
          String packageId = intent.getStringExtra(LAUNCH_APP);
          Intent packageIntent = alraRelApplication.getPackageManager()
              .getLaunchIntentForPackage(packageId);
          // The app may have been uninstalled since the widget was drawn
          if (packageIntent != null) {
            packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alraRelApplication.startActivity(packageIntent);
          }
        } else if (intent.hasExtra(OFFER_ID_KEY)) {
          String offerId = intent.getStringExtra(OFFER_ID_KEY);
          showOffer(offerId, alraRelApplication, alraRelClient);
        }
      }
    }
  }

  /**
   * Opens HomeActivity with the offer id in a new task, and counts the click together with the
   * offer id first.
   */
  private void showOffer(String offerId, AlraRelApplication alraRelApplication, Client alraRelClient) {
    Intent resultIntent = new Intent(alraRelApplication, HomeActivity.class);
    resultIntent.putExtra("offer_id", offerId);
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    alraRelClient.count(alraRelApplication.getString(R.string.k2_kraken_widget),
        alraRelApplication.getString(R.string.k3_new_kraken_widget_clicked_offer), offerId);
    alraRelApplication.startActivity(resultIntent);
  }

  /**
   * Runs when the first instance of this widget is added; it only records a count event.
   */
  @Override
  public void onEnabled(Context context) {
    AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
    alraRelApplication.getAlraRelClient().count(context.getString(R.string.k2_kraken_widget), context.getString(R.string.k3_added));
  }

  /**
   * Runs when the last instance is removed: counts the removal and deletes the stored widget
   * icons, which later downloads will create again.
   */
  @Override
  public void onDisabled(Context context) {
    AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
    alraRelApplication.getAlraRelClient().count(context.getString(R.string.k2_kraken_widget),context.getString(R.string.k3_removed));
    // If there are no more widgets remove the preview widget images saved in internal memory
    InternalStorage.clearPreviewWidgetBitmapCache(context);
  }

  /**
   * Resizing can change the row count, which decides the too-large message and the in-progress
   * section, so only the resized widget is redrawn.
   */
  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
    int[] appWidgetIds = {widgetId};
    updateWidget(context, appWidgetManager, appWidgetIds);
  }

  /**
   * Every broadcast PendingIntent here targets this class, so taps are delivered to that
   * receiver's onReceive.
   */
  public static Class<?> getPlaceholderClass(){
    return AlraRelPreviewWidgetProvider.class;
  }

  /**
   * Static and working only on the RemoteViews it is given, which must contain the in-progress
   * view ids. It uses the cached icon or starts a download, sets earned text at size 12, or 11
   * past 20 characters, and sets a determinate progress bar out of 100.
   */
  public static RemoteViews handleInProgressItem(PromotedContentWidgetItem promotedContentWidgetItem, AlraRelApplication alraRelApplication, RemoteViews promoRemoteViews){
    String offerId = promotedContentWidgetItem.getOfferId();
    Bitmap bitmap = InternalStorage.getPreviewWidgetIcon(alraRelApplication,offerId);
    if(bitmap == null){
      String iconUrl = promotedContentWidgetItem.getAppIconURI();
      if(!Strings.isBlank(iconUrl)){
        DownloadIconTask downloadIconTask = new DownloadIconTask(alraRelApplication,offerId);
        downloadIconTask.execute(iconUrl);
      }
    }else{
      promoRemoteViews.setImageViewBitmap(R.id.in_progress_app_icon, bitmap);
    }
    String earnText = alraRelApplication.getString(R.string.earned_x_out_of_y,promotedContentWidgetItem.getEarnedAmount(),promotedContentWidgetItem.getEarnText());
    promoRemoteViews.setTextViewText(R.id.in_progress_earned, earnText);
    int promoInProgressEarnedTextSize = 12;
    if(earnText.length() > 20){
      promoInProgressEarnedTextSize = 11;
    }
    setRemoteViewTextViewTextSize(promoRemoteViews, promoInProgressEarnedTextSize, R.id.in_progress_earned);
    promoRemoteViews.setProgressBar(R.id.in_progress_progress_bar, 100,promotedContentWidgetItem.getPercentageComplete().intValue(), false);
    return promoRemoteViews;
  }

  /**
   * Supplies DEFAULT_NUM_ROWS, which is 3, through the overridden superclass hook.
   */
  @Override
  protected int getDefaultNumRows() {
    return DEFAULT_NUM_ROWS;
  }
}
