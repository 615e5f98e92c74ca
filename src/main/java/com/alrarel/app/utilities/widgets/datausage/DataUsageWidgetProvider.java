/*
 * Drives a home-screen widget that ranks apps by cumulative data usage over a period the widget
 * cycles through 7, 14 and 1 days. It shows either a bar chart of the top apps with three app
 * buttons per page, or one app's daily line chart. Taps arrive as broadcasts whose extras
 * onReceive turns into SharedPreferences writes before it calls onUpdate. onUpdate reads those
 * preferences back, loads and sorts the usage records, and rebuilds the RemoteViews for each
 * widget id. The instance field appPageLength is set while records load and then bounds paging,
 * slot counts and the previous/next logic, so loading must come first.
 */
package com.alrarel.app.utilities.widgets.datausage;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.datasource.dailydatausage.DailyDataUsage;
import com.alrarel.app.datasource.dailydatausage.DailyDataUsageDataSource;
import com.alrarel.app.utilities.NiceScale;
import com.alrarel.app.utilities.PixelConversionHelper;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.ViewUtils;
import com.alrarel.app.utilities.widgets.AlraRelWidgetProvider;
import com.alrarel.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/*
 * A helper class for managing the Data Usage Home Screen Widget.
 * 
 * Each instance holds information that corresponding members of the widget
 * would use for various aspects of their functionality.
 */
public class DataUsageWidgetProvider extends AlraRelWidgetProvider {

	/* Identifies log statements issued by an object of this class */
	public static final String TAG = "DataUsageWidgetProvider";
	/**
	 * Edge length in pixels of the square bitmap each app icon is drawn or resized into before it
	 * is put on a button.
	 */
	private static final int ICON_SIZE = 192;
	/**
	 * Extra carrying the widget id array; onReceive handles an intent itself only when this extra
	 * is present, and every widget broadcast built here puts it.
	 */
	public static final String WIDGET_IDS_KEY = "data_usage_widget_ids";
	public static final String CELLULAR_ONLY_KEY = "data_usage_widget_cellular_only";
	public static final String CURRENT_APP_KEY = "data_usage_widget_current_app";
	/**
	 * Used both as an intent extra and, wrapped as "com.alrarel.app" + key + "_data_usage_widget",
	 * as the preference key for the selected slot index; each read and write builds that key the
	 * same way, so they match.
	 */
	public static final String CURRENT_APP_INDEX_KEY = "current_app_index";
	public static final String CURRENT_PAGE_KEY = "data_usage_current_page";
	/**
	 * Extra naming the day offset to highlight in the daily chart, where 0 is the latest recorded
	 * day.
	 */
	public static final String NEXT_DAY_KEY = "data_usage_current_day";
	public static final String BACK_TO_OVERALL_KEY = "back_to_overall";
	public static final String REFRESH_KEY = "refresh";
	public static final String UPDATE_PERIOD_KEY = "update_period";
	public static final String SHOW_NO_DETAIL_TOAST_KEY = "show_no_detail_toast";
	/**
	 * Extra put on the heart beat broadcast that a manual refresh sends.
	 */
	public static final String WIDGET_REFRESHING_KEY = "widget_refreshing";
	/**
	 * Page stored along with a selected app, so the button row stays on the page holding that app.
	 */
	public static final String NEW_PAGE_KEY = "data_usage_new_page";
	
	/**
	 * One bar image slot per ranked app; its 15 entries match the (APP_BUTTONS_MAX_PAGE_LENGTH +
	 * 1) * APP_BUTTONS_PAGE_SIZE cap on how many apps are drawn.
	 */
	private final static int[] APP_DATA_USAGE_GRAPH_IDS = new int[] {
		R.id.app_data_usage_graph_0,
		R.id.app_data_usage_graph_1,
		R.id.app_data_usage_graph_2,
		R.id.app_data_usage_graph_3,
		R.id.app_data_usage_graph_4,
		R.id.app_data_usage_graph_5,
		R.id.app_data_usage_graph_6,
		R.id.app_data_usage_graph_7,
		R.id.app_data_usage_graph_8,
		R.id.app_data_usage_graph_9,
		R.id.app_data_usage_graph_10,
		R.id.app_data_usage_graph_11,
		R.id.app_data_usage_graph_12,
		R.id.app_data_usage_graph_13,
		R.id.app_data_usage_graph_14
	};
	/**
	 * X-axis label slots shared by both views: the overview indexes them by app rank, and the
	 * detail view walks them from the end as days back from the latest. Integer[] rather than
	 * int[] so Arrays.asList can wrap it for Collections.reverse.
	 */
	private final static Integer[] APP_DATA_USAGE_X_AXIS_LABEL_IDS = new Integer[] {
			R.id.app_data_usage_x_label_0,
			R.id.app_data_usage_x_label_1,
			R.id.app_data_usage_x_label_2,
			R.id.app_data_usage_x_label_3,
			R.id.app_data_usage_x_label_4,
			R.id.app_data_usage_x_label_5,
			R.id.app_data_usage_x_label_6,
			R.id.app_data_usage_x_label_7,
			R.id.app_data_usage_x_label_8,
			R.id.app_data_usage_x_label_9,
			R.id.app_data_usage_x_label_10,
			R.id.app_data_usage_x_label_11,
			R.id.app_data_usage_x_label_12,
			R.id.app_data_usage_x_label_13,
			R.id.app_data_usage_x_label_14
	};
	/**
	 * App buttons shown per page; page p covers zero-based ranks 3p to 3p + 2, e.g. page 1 holds
	 * ranks 3, 4 and 5.
	 */
	private final static int APP_BUTTONS_PAGE_SIZE = 3;
	/**
	 * Largest zero-based page index, which allows at most five pages of three apps.
	 */
	private final static int APP_BUTTONS_MAX_PAGE_LENGTH = 4;
	/**
	 * Title text size in dp, and the floor that adjustDataUsageWidgetTitleSize shrinks to when the
	 * title row does not fit.
	 */
	private static final int DEFAULT_TITLE_SIZE_DP = 12;
	private static final int MIN_TITLE_SIZE = 8;

	/**
	 * Stored by onUpdate and read by getGraphImageRatioFromOptions, so charts can only be sized
	 * after onUpdate has run on this instance.
	 */
	private AppWidgetManager appWidgetManager;
	/**
	 * Zero-based index of the last app page; getDailyDataUsages sets it to ceil(count / 3) - 1
	 * when at most twelve apps remain, e.g. 7 apps give 2.
	 */
	private int appPageLength = APP_BUTTONS_MAX_PAGE_LENGTH;	
	
	/*
	 * A default constructor for the DataUsageWidgetProvider.
	 */
	public DataUsageWidgetProvider()
	{
		
	}
	
	/**
	 * Rebuilds each given widget from the saved state: period, cellular filter, page, selected app
	 * and slot, highlighted day and refresh flag. Records are loaded first because that sets
	 * appPageLength, which the page and slot checks read. Signed-out users get a prompt that opens
	 * SplashActivity, and an empty ranking gets a not-enough-data message. Otherwise either the
	 * ranked overview or one app's daily view is drawn, followed by the button row. The same state
	 * applies to each id; only the chart sizing differs per widget.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Kept for getGraphImageRatioFromOptions, which reads each widget's size options while the
		// line chart is drawn.
		this.appWidgetManager = appWidgetManager;
		AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
		SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
        // All view state lives in SharedPreferences and is written by onReceive: a null app id
        // means the overview, day -1 means the latest day, and the period defaults to 7 days.
        String currentAppId = sharedPreferences.getString("com.alrarel.app.current_data_usage_widget_app", null);
        boolean cellularOnly = sharedPreferences.getBoolean("com.alrarel.app.show_cellular_only_data_usage_widget", false);
        boolean refreshing = sharedPreferences.getBoolean("com.alrarel.app.refreshing_data_usage_widget", false);
        int currentDay = sharedPreferences.getInt("com.alrarel.app.current_day_data_usage_widget", -1);
        int page = sharedPreferences.getInt("com.alrarel.app.current_page_data_usage_widget", 0);
        int daysShown = sharedPreferences.getInt("com.alrarel.app.current_period_data_usage_widget", 7);
        List<DailyDataUsage> dailyDataUsages = getDailyDataUsages(context, alraRelApplication, cellularOnly, daysShown);
        if (cellularOnly && dailyDataUsages == null) {
        	// Fall back to all apps if no cellular usage is available
        	cellularOnly = false;
        	dailyDataUsages = getDailyDataUsages(context, alraRelApplication, cellularOnly, daysShown);
        }
        
        // Check page bounds
        if (page > appPageLength) {
        	// A saved page can exceed the current last page when fewer apps have usage than when
        	// it was stored, e.g. page 3 with only 4 apps becomes page 1.
        	page = appPageLength;
        }
        if (page < 0) {
        	page = 0;
        }
        
        // Check currentAppIndex bounds
        int currentAppIndex = sharedPreferences.getInt("com.alrarel.app" + CURRENT_APP_INDEX_KEY + "_data_usage_widget", (page * APP_BUTTONS_PAGE_SIZE));
        if (currentAppIndex < 0 || currentAppIndex >= (appPageLength + 1) * APP_BUTTONS_PAGE_SIZE) {
        	currentAppIndex = page * APP_BUTTONS_PAGE_SIZE;
        	currentAppId = null;
        }
        
        // When an app is selected, its slot is recomputed from its position among installed apps
        // and saved, so a rank change since the last update moves the highlight with it.
        if (currentAppId != null) {
        	currentAppIndex = getCurrentAppIdIndex(context, dailyDataUsages, currentAppId);
        	sharedPreferences.edit().putInt("com.alrarel.app" + CURRENT_APP_INDEX_KEY + "_data_usage_widget", currentAppIndex).apply();
        }
        
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Get the layout for the App Widget
            RemoteViews rootViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_data_usage);
            // Containers are emptied and the refreshing wrapper is hidden before any content is
            // added, so each branch below starts from the same state.
            rootViews.removeAllViews(R.id.app_buttons_views_wrapper);
            rootViews.removeAllViews(R.id.app_details_views_wrapper);
            rootViews.removeAllViews(R.id.app_details_views_refreshing_wrapper);
            rootViews.setViewVisibility(R.id.app_details_views_refreshing_wrapper, View.GONE);
            
            // Check logged in status
            if (!alraRelApplication.memberLoggedIn()) {
            	rootViews.setViewVisibility(R.id.loading_text_wrapper, View.VISIBLE);
            	rootViews.setTextViewText(R.id.loading_text, alraRelApplication.getString(R.string.widget_sign_up_or_log_in_text));
				Intent intent = new Intent(context, SplashActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            // Request code 0 with no flags, so every signed-out widget shares one
	            // PendingIntent to the same activity.
	            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            	rootViews.setOnClickPendingIntent(R.id.loading_text_wrapper, pendingIntent);
            } else if (dailyDataUsages == null || dailyDataUsages.size() <= 0) {
            	// Check data usage
            	rootViews.setViewVisibility(R.id.loading_text_wrapper, View.VISIBLE);
            	rootViews.setTextViewText(R.id.loading_text, alraRelApplication.getString(R.string.not_enough_data));
            } else {
            	// Proceed everything is good
                if (Strings.isBlank(currentAppId)) {
                	// An empty selected app id means the overview, where the page arrows step
                	// between pages of the ranking.
                	appOverallPageButtonsSetup(context, rootViews, appWidgetIds, page);
                	addAppOverallViews(context, rootViews, appWidgetIds, dailyDataUsages, cellularOnly, refreshing, page, daysShown, currentAppIndex, alraRelApplication);
                } else {
                	// The detail view loads the selected app's record straight from the data
                	// source, separately from the ranked list.
                	DailyDataUsage dailyDataUsage = getDailyDataUsage(alraRelApplication, currentAppId);
                	appDetailsPageButtonsSetup(context, rootViews, appWidgetIds, dailyDataUsages, currentAppId);
                	addAppDetailViews(context, rootViews, appWidgetIds, appWidgetId, dailyDataUsage, cellularOnly, refreshing, currentAppIndex, currentDay, daysShown, alraRelApplication);
                }
    			// Drawn after either branch, since the button row appears in both views.
    			appButtonsSetup(context, rootViews, appWidgetIds, dailyDataUsages, currentAppId, currentAppIndex, page, daysShown);
    			rootViews.setViewVisibility(R.id.loading_text_wrapper, View.GONE);
    			rootViews.setViewVisibility(R.id.app_details_views_wrapper, View.VISIBLE);
    			rootViews.setViewVisibility(R.id.page_app_buttons_views_wrapper, View.VISIBLE);
            }

        	// Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, rootViews);
        }
	}
	
	/**
	 * Returns the zero-based position of currentAppId among entries whose package is still
	 * installed, leaving uninstalled ones out. Starting at -1 makes the first installed entry 0,
	 * e.g. installed A, removed B and installed C with C selected gives 1. If the id is absent,
	 * the result is the number of installed entries minus one (-1 for an empty list). The scan
	 * stops once (appPageLength + 1) * 3 is reached, e.g. returning 15 at the sixteenth installed
	 * app when four is the last page index.
	 */
	private int getCurrentAppIdIndex(Context context, List<DailyDataUsage> dailyDataUsages, String currentAppId) {
		PackageManager packageManager = context.getPackageManager();
		int addedAppsCount = -1;
    	for (DailyDataUsage dailyDataUsage : dailyDataUsages) {
    		String packageId = dailyDataUsage.getPackageId();
    		try {
    			packageManager.getApplicationInfo(packageId, 0);
    			addedAppsCount++;
    			if (dailyDataUsage.getPackageId().equals(currentAppId)) {    				
	        		break;
	        	} 
    		} catch (PackageManager.NameNotFoundException e) {
    			// Ignore this package
    		}
    		if (addedAppsCount == (appPageLength + 1) * APP_BUTTONS_PAGE_SIZE) {
    			// All available apps slots are filled up
    			break;
    		}
    	}
    	return addedAppsCount;
	}
	
	/**
	 * Loads every record, sorts it with the cumulative comparator for the period (the mobile one
	 * when cellularOnly), then walks it. Entries with cumulative usage below 1 are removed,
	 * uninstalled packages are removed, and installed ones get an icon and a label. The walk stops
	 * after 15 apps have been given icon and label, leaving any later entries as they were.
	 * Finally appPageLength is derived from the remaining size, and null comes back instead of an
	 * empty list, which is what onUpdate's cellular fallback tests for.
	 */
	private List<DailyDataUsage> getDailyDataUsages(Context context, AlraRelApplication alraRelApplication, boolean cellularOnly, int daysShown) {
		DailyDataUsageDataSource dailyDataUsageDataSource = alraRelApplication.getDailyDataUsageDataSource();
		List<DailyDataUsage> dailyDataUsages = dailyDataUsageDataSource.getAllDailyDataUsage();
    	PackageManager packageManager = context.getPackageManager();
    	int addedCount = 0;
    	if (cellularOnly) {
    		Collections.sort(dailyDataUsages, DailyDataUsage.getCummulatedMobileDataUsageComparator(daysShown));
    	} else {
    		Collections.sort(dailyDataUsages, DailyDataUsage.getCummulatedDataUsageComparator(daysShown));
    	}
    	Iterator<DailyDataUsage> i = dailyDataUsages.iterator();
		while (i.hasNext()) {
			DailyDataUsage dailyDataUsage = i.next();
			// && binds tighter than ||, so this reads: in all-apps mode test total usage, in
			// cellular mode test mobile usage.
			if (!cellularOnly && dailyDataUsage.getCumulatedDataUsage(daysShown) < 1 ||
					cellularOnly && dailyDataUsage.getCumulatedMobileDataUsage(daysShown) < 1) {
				i.remove();
				continue;
			}
			ApplicationInfo applicationInfo = null;
			try {
				// getApplicationInfo throws NameNotFoundException for a package that is no longer
				// installed, which lands in the catch below that removes the entry.
				applicationInfo = packageManager.getApplicationInfo(dailyDataUsage.getPackageId(), 0);
				Drawable drawable = packageManager.getApplicationIcon(dailyDataUsage.getPackageId());
	            Bitmap appIcon;
	            if (drawable instanceof BitmapDrawable) {
	            	appIcon = ((BitmapDrawable) drawable).getBitmap();
	            } else {
	            	// Adaptive and vector icons are drawn into a bitmap, so the app keeps its icon.
	            	appIcon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
	            	drawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
	            	drawable.draw(new Canvas(appIcon));
	            }
	            String appName = "???";
	            if (applicationInfo != null) {
	            	appName = "" + packageManager.getApplicationLabel(applicationInfo);
	            }
	            // Passed through ViewUtils.getResizedBitmap with ICON_SIZE on both sides, whether
	            // it came from a BitmapDrawable or was drawn above.
	            appIcon = ViewUtils.getResizedBitmap(appIcon, ICON_SIZE, ICON_SIZE);
	            dailyDataUsage.setAppIcon(appIcon);
	            dailyDataUsage.setAppName(appName);
	            addedCount++;
			} catch (PackageManager.NameNotFoundException e) {
				i.remove();
			} catch (ClassCastException e) {
				// Ignore this Application
			}
			// Counts only apps given icon and label, so removed entries don't use up any of the 15
			// slots; 15 = (APP_BUTTONS_MAX_PAGE_LENGTH + 1) * APP_BUTTONS_PAGE_SIZE.
			if (addedCount == (APP_BUTTONS_MAX_PAGE_LENGTH + 1) * APP_BUTTONS_PAGE_SIZE) {
        		// All available apps slots are filled up
        		break;
        	}
		}
		if (dailyDataUsages.size() > 0) {
			// Page count rounds up: 7 entries need ceil(7 / 3) = 3 pages, so the last page index
			// becomes 2. Above 12 entries the field keeps its value, which starts at 4.
			int potentialPageLength = (int) Math.ceil(dailyDataUsages.size() / (double) APP_BUTTONS_PAGE_SIZE);
			if (potentialPageLength <= APP_BUTTONS_MAX_PAGE_LENGTH) {
				appPageLength = potentialPageLength - 1;
			}
        } else {
        	// Null rather than empty, so onUpdate can fall back from cellular-only to all apps and
        	// otherwise show the not-enough-data text.
        	dailyDataUsages = null;
        }
		return dailyDataUsages;
	}
	
	/**
	 * Fetches one package's record from the data source and, if the package is still installed,
	 * fills in its label; no icon is loaded here. Returns null when the data source returns no
	 * record.
	 */
	private DailyDataUsage getDailyDataUsage(AlraRelApplication alraRelApplication, String packageId) {
		DailyDataUsageDataSource dailyDataUsageDataSource = alraRelApplication.getDailyDataUsageDataSource();
		DailyDataUsage dailyDataUsage = dailyDataUsageDataSource.getDailyDataUsageForPackageId(packageId);
    	PackageManager packageManager = alraRelApplication.getPackageManager();
    	try {
			if (dailyDataUsage != null) {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(dailyDataUsage.getPackageId(), 0);
	            String appName = "???";
	            if (appInfo != null) {
	            	appName = "" + packageManager.getApplicationLabel(appInfo);
	            }
	            dailyDataUsage.setAppName(appName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore, package was removed from the system
		}
		return dailyDataUsage;
	}
	
	// Sets up buttons to navigate between App Overall pages as well as register for click events
	private void appOverallPageButtonsSetup(Context context, RemoteViews rootViews, int[] appWidgetIds, int page) {
		// The left arrow is active except on page 0, the right arrow except on the last page; each
		// arrow has an active and an inactive view, and one of each pair is shown.
		rootViews.setViewVisibility(R.id.page_left_active, page != 0 ? View.VISIBLE : View.GONE);
		rootViews.setViewVisibility(R.id.page_left_inactive, page == 0 ? View.VISIBLE : View.GONE);
		rootViews.setViewVisibility(R.id.page_right_active, page != appPageLength ? View.VISIBLE : View.GONE);
		rootViews.setViewVisibility(R.id.page_right_inactive, page == appPageLength ? View.VISIBLE : View.GONE);
		if (page != 0) {
			int newPage = page - 1;
			if (newPage < 0) {
				newPage = 0;
			}
			// The target page travels in the CURRENT_PAGE_KEY extra; onReceive stores it and moves
			// the slot to that page's first app.
			rootViews.setOnClickPendingIntent(R.id.data_usage_widget_page_left, getNextAppPagePendingIntent(context, appWidgetIds, newPage));
		}
		if (page != appPageLength) {
			int newPage = page + 1;
			if (newPage > appPageLength) {
				newPage = appPageLength;
			}
			rootViews.setOnClickPendingIntent(R.id.data_usage_widget_page_right, getNextAppPagePendingIntent(context, appWidgetIds, newPage));
		}
	}
	
	// Sets up buttons to navigate between App Detail pages as well as register for click events
	private void appDetailsPageButtonsSetup(Context context, RemoteViews rootViews, int[] appWidgetIds, List<DailyDataUsage> dailyDataUsages, String currentAppId) {
		// The helper returns previous id, next id, previous page and next page in that order, with
		// the pages as strings parsed back here. The arrows jump to the first app of the
		// neighbouring page rather than to the adjacent app.
		List<String> previousNextPackageAttributes = getPreviousNextPackageAttributes(context, dailyDataUsages, currentAppId);
		String previousPackageId = previousNextPackageAttributes.get(0);
		String nextPackageId = previousNextPackageAttributes.get(1);
		String previousPage = previousNextPackageAttributes.get(2);
		String nextPage = previousNextPackageAttributes.get(3);
		
		rootViews.setViewVisibility(R.id.page_left_active, previousPackageId != null ? View.VISIBLE : View.GONE);
		rootViews.setViewVisibility(R.id.page_left_inactive, previousPackageId == null ? View.VISIBLE : View.GONE);
		rootViews.setViewVisibility(R.id.page_right_active, nextPackageId != null ? View.VISIBLE : View.GONE);
		rootViews.setViewVisibility(R.id.page_right_inactive, nextPackageId != null ? View.GONE : View.VISIBLE);
		if (previousPackageId != null) {
			// parseInt is reached only for a non-null id, and the helper sets the matching page in
			// the same step as each id.
			rootViews.setOnClickPendingIntent(R.id.data_usage_widget_page_left, getAppButtonPendingIntent(context, appWidgetIds, previousPackageId, Integer.parseInt(previousPage)));
		}
		if (nextPackageId != null) {
			rootViews.setOnClickPendingIntent(R.id.data_usage_widget_page_right, getAppButtonPendingIntent(context, appWidgetIds, nextPackageId, Integer.parseInt(nextPage)));
		}
	}
	
	/**
	 * Walks the list in page-sized groups, remembering the first package of each page. After the
	 * selected app is passed, the first entry of the next page becomes the next target, and the
	 * first entry of the page before the selected app's page becomes the previous one. Example
	 * with 9 apps and the selection at index 4 (page 1): at index 6 the page is 2, so next is
	 * entry 6 with page 2 and previous is entry 0 with page 0. A selection on page 0 has no
	 * previous.
	 */
	private List<String> getPreviousNextPackageAttributes(Context context, List<DailyDataUsage> dailyDataUsages, String currentAppId) {
		List<String> packageAttributes = new ArrayList<String>();
		boolean foundCurrentPackageId = false;
		String previousPackageId = null;
		String nextPackageId = null;
		HashMap<Integer, String> savedPreviousPackageIds = new HashMap<Integer, String>();
		// These defaults are returned with a null id when no neighbour exists;
		// appDetailsPageButtonsSetup parses a page only for a non-null id.
		int previousPage = appPageLength;
		int nextPage = 1;
		int page = 0;
		int validAppCount = 0;
		for (DailyDataUsage dailyDataUsage : dailyDataUsages) {
			String packageId = dailyDataUsage.getPackageId();
			// Runs before the selection test, so the selected entry itself never triggers it; it
			// fires on the first entry of a later page, where page already holds that new page.
			if (foundCurrentPackageId && validAppCount % APP_BUTTONS_PAGE_SIZE == 0) {
	            	if ((page - 2) > -1) {
	            		previousPackageId = savedPreviousPackageIds.get(page - 2);
	            		previousPage = page - 2;
	            	}
	            	// page equal to appPageLength + 1 would point past the last page, e.g. entry
	            	// 15 when four is the last index, so next stays null then.
	            	if (page != appPageLength + 1) {
	            		nextPackageId = packageId;
	            		nextPage = page;
	            	} 
	            	break;
	        	} 
				
	        if (validAppCount % APP_BUTTONS_PAGE_SIZE == 0) {
	            savedPreviousPackageIds.put(page, packageId);
			}
	        
			if (currentAppId.equals(packageId)) {    				
				foundCurrentPackageId = true;
			}
	        
	        // The selection lies on the last page and the list has ended, so there is no next, and
	        // previous is the first app of the page before. E.g. 8 apps with the selection at
	        // index 6 take entry 3 with page 1.
	        if (foundCurrentPackageId && validAppCount == (dailyDataUsages.size() - 1) && page > 0) {
	        	previousPackageId = savedPreviousPackageIds.get(page - 1);
	        	previousPage = page - 1;
	        }
	        validAppCount++;
	        // Integer division turns the running count into the page of the next entry, e.g. count
	        // 6 gives page 2.
	        page = validAppCount / APP_BUTTONS_PAGE_SIZE;
		}
		packageAttributes.add(previousPackageId);
		packageAttributes.add(nextPackageId);
		packageAttributes.add("" + previousPage);
		packageAttributes.add("" + nextPage);
		return packageAttributes;
	}
	
	/*
	 * Sets up widget buttons and register for click events
	 */
	private void appButtonsSetup(Context context, RemoteViews rootViews, int[] appWidgetIds, List<DailyDataUsage> dailyDataUsages, String currentAppId, int currentAppIndex, int page, int daysShown) {
		// Badge numbers and the active test use ranks over the whole list rather than within the
		// page, so page 1 shows buttons 4, 5 and 6.
		int addedAppsCount = 0;
		int pageStartCount = 0;
		AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
		for (DailyDataUsage dailyDataUsage : dailyDataUsages) {
			RemoteViews appButtonViews = new RemoteViews(alraRelApplication.getPackageName(), R.layout.widget_data_usage_app_button_views);
    		String packageId = dailyDataUsage.getPackageId();
    		
    		pageStartCount++;
    		// Entries before this page only advance the counter, so once an entry is kept,
    		// pageStartCount is its one-based rank.
    		if (pageStartCount <= page * APP_BUTTONS_PAGE_SIZE) {
    			// Not yet in this page
    			continue;
    		}
    		String buttonText = pageStartCount + ".";
    		// Individual app button configuration
    		if (!packageId.equals(currentAppId) && 
    				currentAppIndex != (page * APP_BUTTONS_PAGE_SIZE) + addedAppsCount) {
    			// Inactive app button
    			appButtonViews.setTextViewText(R.id.app_button_inactive_badge, buttonText);
    			appButtonViews.setViewVisibility(R.id.app_button_inactive_badge, View.VISIBLE);
    			// In the detail view a tap opens that app's details on the current page; in the
    			// overview it only moves the highlighted slot. With a one-day period the line
    			// chart is not drawn, so the detail tap shows a toast instead.
    			if (!Strings.isBlank(currentAppId)) {	
    				appButtonViews.setOnClickPendingIntent(R.id.app_button_views_wrapper, daysShown > 1 ? getAppButtonPendingIntent(context, appWidgetIds, packageId, page) : getNoDetailToastPendingIntent(context, appWidgetIds));
    			} else {
    				// The slot comes from getCurrentAppIdIndex, which counts installed apps in
    				// list order.
    				appButtonViews.setOnClickPendingIntent(R.id.app_button_views_wrapper, getUpdateCurrentAppIndexPendingIntent(context, appWidgetIds, getCurrentAppIdIndex(context, dailyDataUsages, dailyDataUsage.getPackageId())));
    			}
    		} else {
        		// Active app button
        		appButtonViews.setViewVisibility(R.id.app_button_top_border, View.GONE);
        		appButtonViews.setViewVisibility(R.id.app_button_active_indicator, View.VISIBLE);
        		// A button that is active through the selected id returns to the overview when
        		// tapped. One that is active only through the slot index opens that app's details,
        		// as an inactive button does in the detail view.
        		if (packageId.equals(currentAppId)) {
        			appButtonViews.setTextViewText(R.id.app_button_active_badge, buttonText);
        			appButtonViews.setViewVisibility(R.id.app_button_active_badge, View.VISIBLE);
	        		appButtonViews.setOnClickPendingIntent(R.id.app_button_views_wrapper, getBackToOverallPendingIntent(context, appWidgetIds));
        		} else {
        			appButtonViews.setTextViewText(R.id.app_button_active_alt_badge, buttonText);
        			appButtonViews.setViewVisibility(R.id.app_button_active_alt_badge, View.VISIBLE);
        			appButtonViews.setOnClickPendingIntent(R.id.app_button_views_wrapper, daysShown > 1 ? getAppButtonPendingIntent(context, appWidgetIds, packageId, page) : getNoDetailToastPendingIntent(context, appWidgetIds));
        		}
        	}
    		
    		// Application Icon
    		appButtonViews.setImageViewBitmap(R.id.app_icon, dailyDataUsage.getAppIcon());
    		rootViews.addView(R.id.app_buttons_views_wrapper, appButtonViews);
    		
    		// Stop after max buttons per page reached
    		addedAppsCount++;
    		if (addedAppsCount == APP_BUTTONS_PAGE_SIZE) {
    			break;
    		}
    	}
		// Empty button layouts pad the row to three views, e.g. a last page with one app gets two
		// blank slots.
		if (addedAppsCount < APP_BUTTONS_PAGE_SIZE) {
			// Add dummy spacing view
			for (int i = 0; i < APP_BUTTONS_PAGE_SIZE - addedAppsCount; i++) {
    			RemoteViews appButtonViews = new RemoteViews(alraRelApplication.getPackageName(), R.layout.widget_data_usage_app_button_views);
        		rootViews.addView(R.id.app_buttons_views_wrapper, appButtonViews);
			}
		}
	}
	
	/*
	 * Sets up and add widget views for the overall app data usage of the period.
	 */
	private void addAppOverallViews(Context context,
			RemoteViews rootViews, 
			int[] appWidgetIds, 
			List<DailyDataUsage> dailyDataUsages, 
			boolean cellularOnly, 
			boolean refreshing, 
			int page,
			int daysShown, 
			int currentAppIndex,
			AlraRelApplication alraRelApplication) {		
		// Bar heights are scaled to the first entry's cumulative usage, the entry the sort in
		// getDailyDataUsages places at index 0; NiceScale then rounds that value for the axis.
		long maxDataUsageRecorded;
		RemoteViews appOverallViews = new RemoteViews(context.getPackageName(), R.layout.widget_data_usage_app_detail_views);
        // Draw overall graphs
        if (cellularOnly) {
        	maxDataUsageRecorded = dailyDataUsages.get(0).getCumulatedMobileDataUsage(daysShown);
        } else {
        	maxDataUsageRecorded = dailyDataUsages.get(0).getCumulatedDataUsage(daysShown);
        }
    	// Set left and right top max data usage label
        NiceScale numScale = new NiceScale(0.0, maxDataUsageRecorded);
		// Two ticks: a top label at the rounded maximum and a middle label at half of it, e.g. a
		// rounded maximum of 2000000 gives a middle of 1000000.
		numScale.setMaxTicks(2.0);
        long roundedUpMaxDataUsage = (long)numScale.getNiceMax();
		long roundedUpMiddleDataUsage = roundedUpMaxDataUsage / 2;
	    String readableMaxDataUsageRecorded = StringFormatManager.humanReadableByteCount(roundedUpMaxDataUsage, true);
	    String readableMiddleDataUsageRecorded = StringFormatManager.humanReadableByteCount(roundedUpMiddleDataUsage, true);
	    // Removing ".0" shortens a label such as "2.0 MB" to "2 MB".
	    appOverallViews.setTextViewText(R.id.app_data_usage_graph_left_top_label, readableMaxDataUsageRecorded.replace(".0", ""));
	    appOverallViews.setTextViewText(R.id.app_data_usage_graph_right_top_label, readableMaxDataUsageRecorded.replace(".0", ""));
	    appOverallViews.setTextViewText(R.id.app_data_usage_graph_left_middle_label, readableMiddleDataUsageRecorded.replace(".0", ""));
	    appOverallViews.setTextViewText(R.id.app_data_usage_graph_right_middle_label, readableMiddleDataUsageRecorded.replace(".0", ""));
        // Graph content
        appOverallViews.setViewVisibility(R.id.app_status_text_center, View.GONE);
        appOverallViews.setViewVisibility(R.id.app_status_text_right, View.GONE);
        String cellOnly = alraRelApplication.getString(R.string.data_usage_widget_cell_only);
        appOverallViews.setTextViewText(R.id.widget_data_usage_cell_only_text, cellOnly);
        
    	int addedAppsCount = 0;
    	int pageStartCount = 0;
    	// Walks the ranking up to the last page's final slot and draws one bar per entry across
    	// all pages. Only entries on the current page get x-axis numbers and the alternate-colour
    	// flag, and the one at currentAppIndex also fills the status line.
    	for (DailyDataUsage dailyDataUsage : dailyDataUsages) {    
    		String appName = dailyDataUsage.getAppName();
    		boolean altColor = false;
    		pageStartCount++;
    		// Keeps one-based ranks inside the current page's window, so page 1 covers ranks 4 to
    		// 6.
    		if (pageStartCount <= (page + 1) * APP_BUTTONS_PAGE_SIZE && pageStartCount > page * APP_BUTTONS_PAGE_SIZE) {
    			altColor = true;
    			if (currentAppIndex == addedAppsCount) {
					String dataUsageText = StringFormatManager.humanReadableByteCount(cellularOnly ? dailyDataUsage.getCumulatedMobileDataUsage(daysShown) : dailyDataUsage.getCumulatedDataUsage(daysShown), true);
					String statusText =  (addedAppsCount + 1) + ". " + 
							context.getString(daysShown > 1 ? R.string.data_usage_widget_app_status_period : R.string.data_usage_widget_app_status, 
									appName, 
									dataUsageText,
									daysShown);
					Spannable spanText = new SpannableString(statusText);
					// The name is quoted so characters such as '+' or '.' match literally, and \b
					// limits the match to a whole word; if nothing matches, the status text stays
					// unstyled.
					Pattern pattern = Pattern.compile("\\b(" + Pattern.quote(String.valueOf(appName)) + ")\\b");
					Matcher matcher = pattern.matcher(spanText);
					if (matcher.find()) {
						// Create a span that will make the text colored
						spanText.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255,255)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
        			appOverallViews.setTextViewText(R.id.app_status_text_left, spanText);
        		} 	
        		String xLabel = "" + (addedAppsCount + 1);
        		Spannable spanText = new SpannableString(xLabel);
    			spanText.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255,255)), 0, xLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, xLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		// Labels are indexed by overall rank, so page 2 writes slots 6 to 8.
        		appOverallViews.setTextViewText(APP_DATA_USAGE_X_AXIS_LABEL_IDS[addedAppsCount], spanText); 
    		}
    		
    		long dataUsage = 0;
    		if (cellularOnly) {
    			dataUsage = dailyDataUsage.getCumulatedMobileDataUsage(daysShown);
    		} else {
    			dataUsage = dailyDataUsage.getCumulatedDataUsage(daysShown);
    		}
    		
            int graphId = APP_DATA_USAGE_GRAPH_IDS[addedAppsCount];
            // Share of the rounded maximum, e.g. 300 against 1000 fills 30% of the bar's height.
            float percentage = ((float)dataUsage) / roundedUpMaxDataUsage;
            // The bar at currentAppIndex is drawn in the highlight colour.
            Bitmap barChart = ViewUtils.compressBitmap(createBarChartBitmap(context, percentage, altColor, addedAppsCount == currentAppIndex));
            appOverallViews.setImageViewBitmap(graphId, barChart);
            appOverallViews.setViewVisibility(graphId, View.VISIBLE);
            
            // Stop after all pages are filled
    		addedAppsCount++;
    		// Stops after (appPageLength + 1) * 3 bars, e.g. 9 when the last page index is 2.
    		if (addedAppsCount == (appPageLength + 1) * APP_BUTTONS_PAGE_SIZE) {
    			// Break out of the adding process 
    			break;
    		}
        }
    	
        rootViews.removeAllViews(R.id.app_details_views_wrapper);
        // A period above one day uses the multi-day title with daysShown as its argument; one day
        // uses the today title.
        String titleText = context.getString(
				daysShown > 1 ? R.string.data_usage_widget_top_title : R.string.data_usage_widget_top_today_title, 
				daysShown);
		Spannable spanText = new SpannableString(titleText);
		// The match is greedy, from the first '(' to the last ')'; the +1 and -1 below keep the
		// brackets themselves unstyled.
		Pattern pattern = Pattern.compile("\\(.*\\)");
		Matcher matcher = pattern.matcher(spanText);
		if (matcher.find()) {
			// Create a span that will make the text colored
			spanText.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255,255)), matcher.start() + 1, matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		spanText.setSpan(new UnderlineSpan(), matcher.start() + 1, matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}		
        appOverallViews.setTextViewText(R.id.daily_data_usage_title, spanText);
        adjustDataUsageWidgetTitleSize(appOverallViews, spanText, cellOnly, alraRelApplication);
        
        // The tap target sends the opposite of the current cellular filter.
        appOverallViews.setOnClickPendingIntent(R.id.cell_only_hit_marker, getCellularOnlyPendingIntent(context, appWidgetIds, !cellularOnly));
        appOverallViews.setViewVisibility(R.id.cell_only_checkbox_on, cellularOnly ? View.VISIBLE : View.INVISIBLE);
        appOverallViews.setViewVisibility(R.id.cell_only_checkbox_off, cellularOnly ? View.INVISIBLE : View.VISIBLE);
        // The period cycles 7 to 14, 14 to 1, and any other value to 7.
        appOverallViews.setOnClickPendingIntent(R.id.top_left_hit_marker, getUpdatePeriodPendingIntent(context, appWidgetIds, daysShown == 7 ? 14 : daysShown == 14 ? 1 : 7));

        // While refreshing, the view goes into the refreshing wrapper with the progress bar shown
        // and the bottom tap area hidden. Otherwise it goes into the details wrapper, and all
        // three chart tap areas request a refresh.
        if (refreshing) {
        	appOverallViews.setViewVisibility(R.id.progress_bar_wrapper, View.VISIBLE);
        	appOverallViews.setViewVisibility(R.id.bottom_hit_marker, View.INVISIBLE);
        	// Add app details to refresh views wrapper
        	rootViews.setViewVisibility(R.id.app_details_views_refreshing_wrapper, View.VISIBLE);
        	rootViews.removeAllViews(R.id.app_details_views_refreshing_wrapper);
            rootViews.addView(R.id.app_details_views_refreshing_wrapper, appOverallViews);
        } else {
        	appOverallViews.setViewVisibility(R.id.bottom_hit_marker, View.VISIBLE);
        	appOverallViews.setViewVisibility(R.id.day_graph_left_hit_marker, View.INVISIBLE);
        	appOverallViews.setViewVisibility(R.id.day_graph_right_hit_marker, View.INVISIBLE);
        	appOverallViews.setViewVisibility(R.id.progress_bar_wrapper, View.GONE);
        	appOverallViews.setOnClickPendingIntent(R.id.day_graph_left_hit_marker, getRefreshPendingIntent(context, appWidgetIds));
            appOverallViews.setOnClickPendingIntent(R.id.day_graph_middle_hit_marker, getRefreshPendingIntent(context, appWidgetIds));
        	appOverallViews.setOnClickPendingIntent(R.id.day_graph_right_hit_marker, getRefreshPendingIntent(context, appWidgetIds));
        	// Add app details to details views wrapper
        	rootViews.setViewVisibility(R.id.app_details_views_refreshing_wrapper, View.GONE);
        	rootViews.removeAllViews(R.id.app_details_views_wrapper);
            rootViews.addView(R.id.app_details_views_wrapper, appOverallViews);
        }
	}
	
	/**
	 * Estimates whether the title, three spaces and the cellular label fit on one row of the full
	 * screen width beside the logo (two margins, its width and 25 dp). If they fit at 12 dp
	 * nothing changes. Otherwise the size drops one dp at a time until the row fits or 8 dp is
	 * reached, and both title and label are set to that size. E.g. a row that first fits at 10 dp
	 * is measured at 12, 11 and 10.
	 */
	private void adjustDataUsageWidgetTitleSize(RemoteViews appDetailViews, Spannable spanText, String cellOnly, AlraRelApplication alraRelApplication) {
		float otherComponentSizes = alraRelApplication.getResources().getDimension(R.dimen.data_usage_widget_logo_margin) + alraRelApplication.getResources().getDimension(R.dimen.data_usage_widget_logo_margin) + alraRelApplication.getResources().getDimension(R.dimen.data_usage_widget_logo_width) + PixelConversionHelper.dpiToPixels(alraRelApplication, 25);
		DisplayMetrics metrics = alraRelApplication.getResources().getDisplayMetrics();
		float phoneWidth = metrics.widthPixels;
		// The 3 counts the three spaces joined in between, so measureText covers the whole joined
		// string.
		int combinedLength = spanText.length() + cellOnly.length() + 3;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Convert dp font size to px
		paint.setTextSize(PixelConversionHelper.dpiToPixels(alraRelApplication, DEFAULT_TITLE_SIZE_DP));
		// Concatenation turns spanText into plain text, so its spans play no part in the measured
		// width.
		float textPossiblePixelWidth = paint.measureText(spanText + "" + "   " + cellOnly, 0, combinedLength);
		if (textPossiblePixelWidth + otherComponentSizes < phoneWidth) {
			return;
		}
		int chosenDP = DEFAULT_TITLE_SIZE_DP;
		while (textPossiblePixelWidth + otherComponentSizes > phoneWidth && chosenDP > MIN_TITLE_SIZE) {
			chosenDP--;
			paint.setTextSize(PixelConversionHelper.dpiToPixels(alraRelApplication, chosenDP));
			textPossiblePixelWidth = paint.measureText(spanText + "" + "   " + cellOnly, 0, combinedLength);
		}
		// Set date sub window title label size
		setRemoteViewTextViewTextSizeInDP(appDetailViews, chosenDP, R.id.daily_data_usage_title);
		// Set cell only choice label size
		setRemoteViewTextViewTextSizeInDP(appDetailViews, chosenDP, R.id.widget_data_usage_cell_only_text);
	}
	
	/*
	 * Sets up and add widget views for the day period app data usage.
	 */
	private void addAppDetailViews(Context context, 
			RemoteViews rootViews, 
			int[] appWidgetIds, 
			int appWidgetId, 
			DailyDataUsage dailyDataUsage, 
			boolean cellularOnly, 
			boolean refreshing, 
			int currentAppIndex, 
			int currentDay, 
			int daysShown,
			AlraRelApplication alraRelApplication) {
		// Builds one app's daily view: the period's records are filtered, scaled and drawn as a
		// line with the highlighted day, labelled by weekday, and summed up in a status line
		// naming the app and that day's usage.
		String appName = dailyDataUsage.getAppName();
        
        // Construct app data usage daily graph from data
        RemoteViews appDetailViews = new RemoteViews(context.getPackageName(), R.layout.widget_data_usage_app_detail_views);
    	int dayOffset = 0;
    	List<Long> dailyDataUsageRecord;
    	if (cellularOnly) {
            dailyDataUsageRecord = dailyDataUsage.getDailyMobileDataUsageRecord();
        } else {
        	dailyDataUsageRecord = dailyDataUsage.getDailyDataUsageRecord();
        }
        
      //Filter out all uninitialized usage records (-1)
        Collection<Long> filteredDataUsageRecord = new ArrayList<Long>();
      // Dropping these entries shortens the list, so any older records after a gap move closer to
      // index 0.
      for (Long record : dailyDataUsageRecord) {
      	if (record != -1) {
      		filteredDataUsageRecord.add(record);
      	}
      }
        List<Long> chartDataUsageRecord = new ArrayList<Long>(filteredDataUsageRecord);
        // A lone 0 keeps Collections.max and the get(currentDay) read further down from failing on
        // an empty list.
        if (chartDataUsageRecord.size() < 1) {
        	// Add a dummy record
        	chartDataUsageRecord.add(0L);
        }
        long maxDataUsageRecorded = Collections.max(chartDataUsageRecord);
        // Limit the max to the days shown
        if (chartDataUsageRecord.size() > daysShown) {
        	// Only the latest daysShown records set the scale, e.g. 7 of 20 records.
        	maxDataUsageRecorded = Collections.max(chartDataUsageRecord.subList(0, daysShown));
        }
        
        // Reverse for graph widgets
		Collections.reverse(chartDataUsageRecord);
		
		// The list is now oldest first. The title formats daysShown, and its bracketed part is
		// styled like the overview title.
		String titleText = context.getString(R.string.data_usage_widget_daily_title, daysShown);
		Spannable spanText = new SpannableString(titleText);
		Pattern pattern = Pattern.compile("\\(.*\\)");
		Matcher matcher = pattern.matcher(spanText);
		if (matcher.find()) {
			// Create a span that will make the text colored
			spanText.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255,255)), matcher.start() + 1, matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		spanText.setSpan(new UnderlineSpan(), matcher.start() + 1, matcher.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}		
		appDetailViews.setTextViewText(R.id.daily_data_usage_title, spanText);
        
		String cellOnly = alraRelApplication.getString(R.string.data_usage_widget_cell_only);
        appDetailViews.setTextViewText(R.id.widget_data_usage_cell_only_text, cellOnly);
        adjustDataUsageWidgetTitleSize(appDetailViews, spanText, cellOnly, alraRelApplication);
        
    	// Set left and right top max data usage label
        NiceScale numScale = new NiceScale(0.0, maxDataUsageRecorded);
		numScale.setMaxTicks(2.0);
        long roundedUpMaxDataUsage = (long)numScale.getNiceMax();
		long roundedUpMiddleDataUsage = roundedUpMaxDataUsage / 2;
	    String readableMaxDataUsageRecorded = StringFormatManager.humanReadableByteCount(roundedUpMaxDataUsage, true);
	    String readableMiddleDataUsageRecorded = StringFormatManager.humanReadableByteCount(roundedUpMiddleDataUsage, true);
	    appDetailViews.setTextViewText(R.id.app_data_usage_graph_left_top_label, readableMaxDataUsageRecorded.replace(".0", ""));
	    appDetailViews.setTextViewText(R.id.app_data_usage_graph_right_top_label, readableMaxDataUsageRecorded.replace(".0", ""));
	    appDetailViews.setTextViewText(R.id.app_data_usage_graph_left_middle_label, readableMiddleDataUsageRecorded.replace(".0", ""));
	    appDetailViews.setTextViewText(R.id.app_data_usage_graph_right_middle_label, readableMiddleDataUsageRecorded.replace(".0", ""));
        
        // Format currentDay bounds
        if (currentDay < 0) {
        	// Day -1 is the stored default and becomes the latest day; a day past the data is
        	// clamped to the oldest record, e.g. 9 with 5 records becomes 4.
        	currentDay = 0;
        }
        if (currentDay > chartDataUsageRecord.size() - 1) {
        	currentDay = chartDataUsageRecord.size() - 1;
        }
        
		// Set up x axis labels
        LocalDate lastRecordedDate = dailyDataUsage.getDateRecorded();
        // Arrays.asList writes through to the static array, so this reverse changes
        // APP_DATA_USAGE_X_AXIS_LABEL_IDS itself, and the reverse after the loop restores it for
        // the next caller. Once reversed, label 14 takes offset 0, the latest day.
        List<Integer> graphXAxisLabelIds = Arrays.asList(APP_DATA_USAGE_X_AXIS_LABEL_IDS);
        Collections.reverse(graphXAxisLabelIds);
        for (Integer labelId : graphXAxisLabelIds) {
        	// Slots beyond the period are hidden, e.g. for 7 days labels 14 down to 8 are shown
        	// and 7 down to 0 are hidden.
        	if (dayOffset >= daysShown) {
        		// Out of range
        		appDetailViews.setViewVisibility(labelId, View.GONE);
        		continue;
        	}
        	String label = StringFormatManager.getDayOfTheWeekCharacter(lastRecordedDate.minusDays(dayOffset).toDate());
        	// The highlighted day is white and bold; days in the period that have no record are
        	// faded to alpha 20; the rest keep the layout's style.
        	if (currentDay == dayOffset) {
        		Spannable labelSpanText = new SpannableString(label);
        		labelSpanText.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255,255)), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		labelSpanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		appDetailViews.setTextViewText(labelId, labelSpanText); 
        	} else if (dayOffset > chartDataUsageRecord.size() - 1) {
        		Spannable labelSpanText = new SpannableString(label);
        		labelSpanText.setSpan(new ForegroundColorSpan(Color.argb(20, 255, 255,255)), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		labelSpanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		appDetailViews.setTextViewText(labelId, labelSpanText);
        	} else {
        		appDetailViews.setTextViewText(labelId, label);
        	}
        	dayOffset++;
        }
    	Collections.reverse(graphXAxisLabelIds);
        
        // createLineChartBitmap reverses the passed list in place, so it is given a copy. The
        // reverse after it undoes the reverse above, so the read below sees index 0 as the latest
        // day again.
        Bitmap lineChart = ViewUtils.compressBitmap(createLineChartBitmap(context, new ArrayList<Long>(chartDataUsageRecord), roundedUpMaxDataUsage, daysShown, currentDay, appWidgetId));
        Collections.reverse(chartDataUsageRecord);
        // The 14-day period uses its own chart view; any other period draws into the 7-day one.
        appDetailViews.setImageViewBitmap(daysShown == 14 ? R.id.data_usage_line_chart_14 : R.id.data_usage_line_chart_7, lineChart);
        // Index 0 is the latest day again after the reverse above, matching currentDay's
        // numbering.
        long currentDataUsage = chartDataUsageRecord.get(currentDay);
        String readableDataUsage = StringFormatManager.humanReadableByteCount(currentDataUsage, true); 
        String statusText = "";
        // Offset 0 uses the plain status string and offset 1 the yesterday string; older offsets
        // format the date currentDay days before the record date as MM/dd.
        if (currentDay == 0) {
        	statusText =  (currentAppIndex + 1) + ". " + context.getString(R.string.data_usage_widget_app_status, appName, readableDataUsage);
        } else if (currentDay == 1) {
        	statusText =  (currentAppIndex + 1) + ". " + context.getString(R.string.data_usage_widget_app_status_yesterday, appName, readableDataUsage);
        } else {
        	LocalDate currentDate = dailyDataUsage.getDateRecorded().minusDays(currentDay);
        	DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd");
        	statusText =  (currentAppIndex + 1) + ". " + context.getString(R.string.data_usage_widget_app_status_date, appName, readableDataUsage, currentDate.toString(fmt));
        }
		spanText = new SpannableString(statusText);
		pattern = Pattern.compile("\\b(" + Pattern.quote(String.valueOf(appName)) + ")\\b");
		matcher = pattern.matcher(spanText);
		if (matcher.find()) {
			// Create a span that will make the text colored
			spanText.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 255,255)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        appDetailViews.setTextViewText(R.id.app_status_text_left, spanText);

        appDetailViews.setOnClickPendingIntent(R.id.cell_only_hit_marker, getCellularOnlyPendingIntent(context, appWidgetIds, !cellularOnly));
        appDetailViews.setViewVisibility(R.id.cell_only_checkbox_on, cellularOnly ? View.VISIBLE : View.INVISIBLE);
        appDetailViews.setViewVisibility(R.id.cell_only_checkbox_off, cellularOnly ? View.INVISIBLE : View.VISIBLE);
        appDetailViews.setOnClickPendingIntent(R.id.top_left_hit_marker, getUpdatePeriodPendingIntent(context, appWidgetIds, daysShown == 7 ? 14 : daysShown == 14 ? 1 : 7));
        
		if (refreshing) {
        	appDetailViews.setViewVisibility(R.id.progress_bar_wrapper, View.VISIBLE);
        	appDetailViews.setViewVisibility(R.id.bottom_hit_marker, View.INVISIBLE);
        	// Add app details to refresh views wrapper
        	rootViews.setViewVisibility(R.id.app_details_views_refreshing_wrapper, View.VISIBLE);
        	rootViews.removeAllViews(R.id.app_details_views_refreshing_wrapper);
            rootViews.addView(R.id.app_details_views_refreshing_wrapper, appDetailViews);
        } else {
        	// The last selectable day is the smaller of the period and the data, minus one: 7 days
        	// with 10 records gives 6, and 7 days with 4 records gives 3.
        	int lastDayIndex = 0;
        	if (chartDataUsageRecord.size() > daysShown) {
        		// Last Day index depending on max graphable days
        		lastDayIndex = daysShown - 1;
        	} else {
        		// Last Day index depending on available days only
        		lastDayIndex = chartDataUsageRecord.size() - 1;
        	}
        	appDetailViews.setViewVisibility(R.id.progress_bar_wrapper, View.GONE);
        	appDetailViews.setViewVisibility(R.id.bottom_hit_marker, View.VISIBLE);
        	// The right area steps to a newer day, wrapping from 0 to lastDayIndex; the left area
        	// steps to an older day, wrapping from lastDayIndex to 0; the middle area refreshes.
        	appDetailViews.setOnClickPendingIntent(R.id.day_graph_right_hit_marker, getNextGraphDayPendingIntent(context, appWidgetIds, currentDay == 0 ? lastDayIndex : currentDay - 1));
            appDetailViews.setOnClickPendingIntent(R.id.day_graph_middle_hit_marker, getRefreshPendingIntent(context, appWidgetIds));
        	appDetailViews.setOnClickPendingIntent(R.id.day_graph_left_hit_marker, getNextGraphDayPendingIntent(context, appWidgetIds, currentDay == lastDayIndex ? 0 : currentDay + 1));
        	// Add app details to details views wrapper
        	rootViews.setViewVisibility(R.id.app_details_views_refreshing_wrapper, View.GONE);
        	rootViews.removeAllViews(R.id.app_details_views_wrapper);
            rootViews.addView(R.id.app_details_views_wrapper, appDetailViews);
		}
	}
	
	/*
	 * Create and return a pending intent that will update the home screen widget 
	 * with the next day in the graph.
	 */
	private PendingIntent getNextGraphDayPendingIntent(Context context, int[] appWidgetIds, int nextDay) {
		Intent intent = new Intent(context, getPlaceholderClass());
		// Each target day gets its own action string. PendingIntent matching compares actions but
		// not extras, so with request code 0 and FLAG_UPDATE_CURRENT, different days stay separate
		// intents instead of one replacing another's extras.
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + "next_day_graph" + "." + nextDay);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(NEXT_DAY_KEY, nextDay);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/*
	 * Create and return a pending intent that will update the home screen widget 
	 * with the next value of the cellular only flag.
	 */
	private PendingIntent getCellularOnlyPendingIntent(Context context, int[] appWidgetIds, boolean cellularOnly) {
		// Addressed to the class getPlaceholderClass returns, as every widget broadcast in this
		// file is.
		Intent intent = new Intent(context, getPlaceholderClass());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + "cellular_toggle" + "." + (cellularOnly ? "cell_only" : "all"));
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(CELLULAR_ONLY_KEY, cellularOnly);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/*
	 * Create and return a pending intent that will update the home screen widget 
	 * with the next app's data usage for the given app package ID.
	 */
	private PendingIntent getAppButtonPendingIntent(Context context, int[] appWidgetIds, String currentApp, int newPage) {
		Intent intent = new Intent(context, getPlaceholderClass());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + "package_selected" + "." + currentApp);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(CURRENT_APP_KEY, currentApp);
		// The page lets onReceive keep the button row on the page of the chosen app.
		intent.putExtra(NEW_PAGE_KEY, newPage);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/*
	 * Create and return a pending intent that will update the home screen widget 
	 * with the given page of apps in the overall stats.
	 */
	private PendingIntent getNextAppPagePendingIntent(Context context, int[] appWidgetIds, int page) {
		Intent intent = new Intent(context, getPlaceholderClass());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + "app_page" + "." + page);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(CURRENT_PAGE_KEY, page);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/*
	 * Create and return a pending intent that will update the home screen widget 
	 * with the overall app data usage stats.
	 */
	private PendingIntent getBackToOverallPendingIntent(Context context, int[] appWidgetIds) {
		Intent intent = new Intent(context, getPlaceholderClass());
		// The action carries no value, so one PendingIntent serves every back tap, and
		// FLAG_UPDATE_CURRENT refreshes its widget ids.
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + BACK_TO_OVERALL_KEY);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(BACK_TO_OVERALL_KEY, true);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/*
	 * Create and return a pending intent that will update the home screen widget 
	 * selecting the app at the given index in the overall stats page.
	 */
	private PendingIntent getUpdateCurrentAppIndexPendingIntent(Context context, int[] appWidgetIds, int appIndex) {
		Intent intent = new Intent(context, getPlaceholderClass());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + "next_overall_page" + "." + appIndex);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(CURRENT_APP_INDEX_KEY, appIndex);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/*
	 * Create and return a pending intent that will refresh the home screen widget.
	 */
	private PendingIntent getRefreshPendingIntent(Context context, int[] appWidgetIds) {
		Intent intent = new Intent(context, getPlaceholderClass());
		// A fixed action, so all refresh tap areas share one PendingIntent whose extras
		// FLAG_UPDATE_CURRENT keeps current.
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + REFRESH_KEY);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(REFRESH_KEY, true);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/*
	 * Create and return a pending intent that will update the home screen widget 
	 * with the period chosen.
	 */
	private PendingIntent getUpdatePeriodPendingIntent(Context context, int[] appWidgetIds, int daysShown) {
		Intent intent = new Intent(context, getPlaceholderClass());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + UPDATE_PERIOD_KEY + "." + daysShown);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(UPDATE_PERIOD_KEY, daysShown);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/*
	 * Create and return a pending intent that will show a toast telling
	 * that no daily detail is available.
	 */
	private PendingIntent getNoDetailToastPendingIntent(Context context, int[] appWidgetIds) {
		Intent intent = new Intent(context, getPlaceholderClass());
		// A fixed action, so every button that shows the toast shares one PendingIntent.
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + "." + SHOW_NO_DETAIL_TOAST_KEY);
		intent.putExtra(WIDGET_IDS_KEY, appWidgetIds);
		intent.putExtra(SHOW_NO_DETAIL_TOAST_KEY, true);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Intents without the widget id extra go to the superclass. The rest are this widget's taps:
	 * each recognised extra rewrites part of the saved state and logs an event through the client,
	 * and if none matched, a plain update event is logged. The blocks run in written order and
	 * share one editor, so with several extras the last block to write a key wins. Finally
	 * onUpdate redraws the ids from the extra; a NullPointerException there is logged as an event
	 * instead of propagating.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
		if (!intent.hasExtra(WIDGET_IDS_KEY)) {
			// Allow entire app widget updates through this path
			super.onReceive(context, intent);
		} else {
	        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
	        Client alraRelClient = alraRelApplication.getAlraRelClient();
	        SharedPreferences sharedPreferences = alraRelApplication.getSharedPreferences();
	        SharedPreferences.Editor editor = sharedPreferences.edit();
	        boolean appSelected = false;
	        // Storing an app id makes onUpdate draw the detail view; the page is stored too when
	        // the intent carries one.
	        if (intent.hasExtra(CURRENT_APP_KEY)) {
	        	String currentAppId = intent.getExtras().getString(CURRENT_APP_KEY);
            	editor.putString("com.alrarel.app.current_data_usage_widget_app", currentAppId);
            	if (intent.hasExtra(NEW_PAGE_KEY)) {
            		int page = intent.getExtras().getInt(NEW_PAGE_KEY);
            		editor.putInt("com.alrarel.app.current_page_data_usage_widget", page);
            	}
            	editor.apply();
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_app_selected), currentAppId);
            	appSelected = true;
	        }
	        if (intent.hasExtra(CELLULAR_ONLY_KEY)) {
            	boolean cellularOnly = intent.getExtras().getBoolean(CELLULAR_ONLY_KEY);
            	// Switching the filter changes the ranking, so page, slot, day and selected app
            	// all go back to their starting values.
            	editor.putBoolean("com.alrarel.app.show_cellular_only_data_usage_widget", cellularOnly) // Change the cell only flag value
            		.putInt("com.alrarel.app.current_page_data_usage_widget", 0) // Reset the page number
            		.putInt("com.alrarel.app" + CURRENT_APP_INDEX_KEY + "_data_usage_widget", 0) // Reset app list position
            		.putInt("com.alrarel.app.current_day_data_usage_widget", -1) // Reset graph day number
            		.remove("com.alrarel.app.current_data_usage_widget_app") // Reset app detail choice
            		.apply();
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_cellular_only_toggle), cellularOnly ? "on" : "off");
            	appSelected = true;
	        }
	        if (intent.hasExtra(NEXT_DAY_KEY)) {
            	int nextDay = intent.getExtras().getInt(NEXT_DAY_KEY);
            	// Only the highlighted day changes; the view stays on the same app.
            	editor.putInt("com.alrarel.app.current_day_data_usage_widget", nextDay).apply();
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_date_change));
            	appSelected = true;
	        }
	        if (intent.hasExtra(CURRENT_PAGE_KEY)) {
            	// A page change returns to the overview with the slot on that page's first app,
            	// e.g. page 2 gives slot 6.
            	int page = intent.getExtras().getInt(CURRENT_PAGE_KEY);
            	editor.remove("com.alrarel.app.current_data_usage_widget_app")
            		.putInt("com.alrarel.app" + CURRENT_APP_INDEX_KEY + "_data_usage_widget", page * APP_BUTTONS_PAGE_SIZE)
            		.putInt("com.alrarel.app.current_page_data_usage_widget", page)
            		.apply();
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_app_page_change));
            	appSelected = true;
	        }
	        if (intent.hasExtra(CURRENT_APP_INDEX_KEY)) {
            	// The page follows the slot, e.g. slot 7 lands on page 2.
            	int currentAppIndex = intent.getExtras().getInt(CURRENT_APP_INDEX_KEY);
            	int page = currentAppIndex / APP_BUTTONS_PAGE_SIZE;
            	editor.putInt("com.alrarel.app.current_page_data_usage_widget", page)
            		.putInt("com.alrarel.app" + CURRENT_APP_INDEX_KEY + "_data_usage_widget", currentAppIndex)
            		.apply();
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_top_app_selected));
            	appSelected = true;
	        }
	        if (intent.hasExtra(BACK_TO_OVERALL_KEY)) {
            	// Dropping the app id returns to the overview; the day is reset, but page and slot
            	// are kept.
            	editor.remove("com.alrarel.app.current_data_usage_widget_app")
            		.putInt("com.alrarel.app.current_day_data_usage_widget", -1)
            		.apply();
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_back_to_top_apps));
            	appSelected = true;
	        }
	        if (intent.hasExtra(REFRESH_KEY)) {
            	// The flag makes onUpdate draw the progress bar; onDisabled removes it.
            	editor.putBoolean("com.alrarel.app.refreshing_data_usage_widget", true).apply();
            	// Broadcast a heart beat so the daily data usage gets refreshed
            	Intent heartBeatIntent = new Intent();
            	heartBeatIntent.setAction("com.alrarel.app.DAILY_DATA_USAGE_HEART_BEAT");
    			heartBeatIntent.putExtra(WIDGET_REFRESHING_KEY, true);
    			alraRelApplication.sendBroadcast(heartBeatIntent);
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_manual_refresh));
            	appSelected = true;
	        }
	        // Resets the same keys as the cellular toggle, since a new period changes both the
	        // ranking and the number of days.
	        if (intent.hasExtra(UPDATE_PERIOD_KEY)) {
            	int daysShown = intent.getExtras().getInt(UPDATE_PERIOD_KEY);
            	editor.putInt("com.alrarel.app.current_period_data_usage_widget", daysShown)
        			.putInt("com.alrarel.app.current_page_data_usage_widget", 0)
        			.putInt("com.alrarel.app.current_day_data_usage_widget", -1)
        			.putInt("com.alrarel.app" + CURRENT_APP_INDEX_KEY + "_data_usage_widget", 0)
        			.remove("com.alrarel.app.current_data_usage_widget_app")
        			.apply();
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_period_toggle), daysShown);
            	appSelected = true;
	        }
	        if (intent.hasExtra(SHOW_NO_DETAIL_TOAST_KEY)) {
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_no_daily_data_toast));
            	Toast.makeText(context, context.getString(R.string.data_usage_widget_no_detail), Toast.LENGTH_SHORT).show();
            	appSelected = true;
	        }
	        if (!appSelected) {
            	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_widget_updated));	        	
	        }
	        // Redraws only the ids carried by the intent.
	        try {
	        	onUpdate(context, AppWidgetManager.getInstance(context), intent.getExtras().getIntArray(WIDGET_IDS_KEY));
	        } catch (NullPointerException e) {
	        	alraRelClient.count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_widget_update_npe));
	        }
		}
	}
	
	/*
	 * Draw a simple bar graph with a specified percentage fill from the bottom.
	 */
	private Bitmap createBarChartBitmap(Context context, float percentage, boolean altColor, boolean isCurrentAppIndex) {
		// Fixed 40 by 400 canvas. The bar fills from the bottom to a top edge at 400 × (1 -
		// share), e.g. share 0.25 fills the lowest 100 pixels.
		int graphWidth = 40;
		int graphHeight = 400;
		
		final int OPAQUE = 255;
		float barPercentage = percentage;
		// Any non-zero share under 1% is raised to 1%, giving a bar at least 4 pixels tall; a
		// share of exactly 0 gets no such minimum.
		if (percentage > 0f && percentage < .01) {
			// Ensure min visual bar height
			barPercentage = .01f;
		}
		
		// Create bitmap version of widget view
		Bitmap dstBmp = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		Paint paint = new Paint();
        
        // Draw frame
        RectF frameRect = new RectF(0, 0, graphWidth, graphHeight);
        // Fully transparent, so the frame leaves the bitmap clear.
        paint.setColor(Color.argb(0, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
        canvas.drawRect(frameRect, paint);
        
        // Draw foreground
        RectF barRect = new RectF(0, graphHeight * (1 - barPercentage), graphWidth, graphHeight);
        paint.setColor(Color.argb(OPAQUE, 51, 181, 229));
        if (altColor) {
        	paint.setColor(Color.argb(OPAQUE, 51, 181, 229));
        }
        // The bar at the selected slot is light grey; all other bars keep the blue set above.
        if (isCurrentAppIndex) {
        	paint.setColor(Color.argb(OPAQUE, 225, 225, 225));
        }
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRect(barRect, paint);
        
		return ViewUtils.getRescaledImage(context, dstBmp);
	}
	
	/**
	 * Height-to-width ratio of the chart area from the widget's reported size: maximum height
	 * minus 100 over minimum width minus 70, both in the options' dp units. E.g. minimum width 320
	 * and maximum height 200 give 100 / 250 = 0.4. Returns 0 when the manager has no options,
	 * which createLineChartBitmap treats as no chart. Needs the appWidgetManager stored by
	 * onUpdate.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)	
	private float getGraphImageRatioFromOptions(int appWidgetId) {	
		float ratio = 0;
		int gapWidth = 70;
		int gapHeight = 100;
		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options == null) {
        	return ratio;
        }
        int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        ratio = (float) (height - gapHeight) / (width - gapWidth);
        return ratio;
	}
	
	/*
	 * Dynamically render a line graph with the given data set (dataUsageRecord).
	 */
	private Bitmap createLineChartBitmap(Context context, Collection<Long> dataUsageRecord, long maxDataUsage, int daysShown, int currentDay, int appWidgetId) {
		// Draws the period as a line on a 600-pixel-wide canvas whose height follows the widget
		// ratio, capped at square. The input arrives oldest first and is reversed in place, so
		// points are placed from the right edge (latest) leftward, one per day for daysShown days;
		// any further records are not drawn. Each point is a 16-pixel square, white at currentDay
		// and green otherwise. Returns null for a one-day period or a ratio of 0 or less.
		final int MIN_WIDTH = 600;
		
		float graphImageRatio = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			graphImageRatio = getGraphImageRatioFromOptions(appWidgetId);
		} else {
			// Before Jelly Bean no size options exist, so a fixed quarter-height ratio is used.
			graphImageRatio = .25f;
		}
			
		if (graphImageRatio <= 0f || daysShown == 1) {
			// No graph rendered without a usable size ratio or for a single day
			return null;
		}
		
		if (graphImageRatio > 1) {
			// Restrict the possible height if the ratio is greater than the max allowed
			graphImageRatio = 1;
		}
		
		// Size of steady visual elements in the line chart bitmap
		int graphWidth = MIN_WIDTH;
		// E.g. ratio 0.4 gives a 600 by 240 bitmap.
		int graphHeight = (int) (graphWidth * graphImageRatio);
		
		final int OPAQUE = 255;
		
		int dayIndex = daysShown - 1; 
		
		// Create bitmap version of widget view
		Bitmap dstBmp = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(6);
		
        // Add graph content
        paint.setColor(Color.argb(OPAQUE, 121, 190, 84));
        float prevX = -1;
        float prevY = -1;
        // The division is done in integers before the float store: 600 / 6 = 100 for 7 days, and
        // 600 / 13 = 46 for 14.
        float pointWidth = graphWidth / (daysShown - 1);
        int pointSize = 8;
        List<Rect> points = new ArrayList<Rect>();
		Collections.reverse((List<Long>) dataUsageRecord);
        for (long dataUsage : dataUsageRecord) {
        	float newX;
        	// The outermost points are inset by the point size so their squares stay inside the
        	// bitmap; inner points sit at dayIndex × pointWidth, e.g. dayIndex 3 at x 300 for 7
        	// days.
        	if (dayIndex == 0) {
        		newX = pointSize;
        	} else if (dayIndex == daysShown - 1) {
        		newX = graphWidth - pointSize;
        	} else {
        		newX = (dayIndex * pointWidth);
        	}
        	float newY;
            // With a zero maximum, each point is placed at the bottom edge.
            if (maxDataUsage == 0) {
            	newY = graphHeight;
            } else {
            	newY = (float) (graphHeight * (1.0 - ((float) dataUsage / maxDataUsage)));
            }
            if (newY > graphHeight - pointSize) {
            	// Avoid line appearing beyond the end of the last graph part
            	newY = graphHeight - pointSize;
            }
            if (prevX > -1) {
            	canvas.drawLine(prevX, prevY, newX, newY, paint);
            }
            // Add graph point
            points.add(new Rect((int) newX - pointSize, (int) newY - pointSize, (int) newX + pointSize, (int) newY + pointSize));
            prevX = newX;
            prevY = newY;
            dayIndex--;
            // Stops after daysShown points, even if more records were passed.
            if (dayIndex < 0) {
            	break;
            }
        }
        int pointIndex = 0;
    	for (Rect point : points) {
    		// points[0] is the latest day, the same numbering currentDay uses.
    		if (currentDay == pointIndex) {
    			paint.setColor(Color.argb(OPAQUE, 255, 255, 255));
    		} else {
                paint.setColor(Color.argb(OPAQUE, 121, 190, 84));
    		}
    		pointIndex++;
    		canvas.drawRect(point, paint);
    	}
        
		return ViewUtils.getRescaledImage(context, dstBmp);
	} 
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// Update the widget for in case we're getting a size that we didn't know to draw for
		int[] appWidgetIds = { appWidgetId };
		// Only the resized widget is redrawn, and onUpdate stores this manager for the chart
		// sizing.
		onUpdate(context, appWidgetManager, appWidgetIds);
    }
	
	@Override
    public void onEnabled(Context context) {
		AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
		// Logs an added event when the first widget of this provider is placed.
		alraRelApplication.getAlraRelClient().count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_added));
    }

	@Override
    public void onDisabled(Context context) {
		AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
		// Clearing the refresh flag means a widget added later is drawn without the progress bar.
		alraRelApplication.getSharedPreferences().edit()
        	.remove("com.alrarel.app.refreshing_data_usage_widget") // Reset app refresh flag
        	.apply();
		alraRelApplication.getAlraRelClient().count(context.getString(R.string.k2_data_usage_widget), context.getString(R.string.k3_removed));
    }
	

	@Override
	public int getDefaultNumRows() {
		return 3;
	}
	
	public static Class<?> getPlaceholderClass() {
		// Class named as the receiver of every widget broadcast built in this file.
		return com.alrarel.app.widgets.datausage.DataUsageWidgetProvider.class;
	}
	

}
