package com.alrarel.app.utilities.widgets;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alrarel.app.utilities.PixelConversionHelper;

/**
 * This class encapsulates methods used by all M Cent widget providers. To use
 * them, it must extend AlraRelWidgetProvider, which already extends
 * AppWidgetProvider.
 */
public abstract class AlraRelWidgetProvider extends AppWidgetProvider {

	/**
	 * Calculates the number of rows used for a widget from its minimum
	 * height. Below API 17 the widget options are not available, so the
	 * provider's default number of rows is used instead.
	 *
	 * @param appWidgetManager
	 * @param appWidgetId
	 * @return number of rows used by the widget
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected int getNumRows(final AppWidgetManager appWidgetManager,
			final int appWidgetId) {
		// Rows come from the widget's minimum height, except below API 17, where the provider's
		// default is used.
		int numRows;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			numRows = getDefaultNumRows();
		} else {
			// For Jelly_bean_MR1+, calculate from Min height
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
			// Bundle.getInt returns 0 when the key is absent, which gives 1 row. Examples: 109
			// gives 1 row, 110 gives 2, 249 gives 3, and 250 or more gives 4.
			int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			if (minHeight < 110) {
				// 1 row < 110
				numRows = 1;
			} else if (minHeight < 180) {
				// 2 row < 180
				numRows = 2;
			} else if (minHeight < 250) {
				// 3 row < 250
				numRows = 3;
			} else {
				// >= 250: 4 row
				numRows = 4;
			}
		}
		return numRows;
	}

	/**
	 * @return the default number of rows, used when the widget size cannot
	 *         be read
	 */
	protected abstract int getDefaultNumRows();

	/**
	 * Sets a remote view's text size in scaled pixel units, falling back to
	 * the view's setTextSize, which takes sp, where setTextViewTextSize is not
	 * available.
	 *
	 * @param remoteViews to be updated, assumed not null
	 * @param textSize to fit remoteViews, assumed positive
	 * @param viewIdToReset to take the text, assumed valid.
	 */
	protected static void setRemoteViewTextViewTextSize(
			final RemoteViews remoteViews,
			final int textSize,
			final int viewIdToReset) {
		// setTextViewTextSize needs API 16. Older devices use the reflective setFloat call on the
		// view's setTextSize instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// For setting text size in scaled pixel units (sp)
			remoteViews.setTextViewTextSize(viewIdToReset,
					TypedValue.COMPLEX_UNIT_SP, textSize);
		} else {
			remoteViews.setFloat(viewIdToReset, "setTextSize", textSize);
		}
	}

	/**
	 * Mirrors the above method, but works on device-independent pixels.
	 *
	 * @param remoteViews to be updated, assumed not null
	 * @param textSize to fit remoteViews, assumed positive
	 * @param viewIdToReset to take the text, assumed valid.
	 */
	protected static void setRemoteViewTextViewTextSizeInDP(
			final RemoteViews remoteViews,
			final int textSize,
			final int viewIdToReset) {
		// Same version split as setRemoteViewTextViewTextSize, with dp units.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// For setting text size in device-independent pixel units (dp)
			remoteViews.setTextViewTextSize(viewIdToReset,
					TypedValue.COMPLEX_UNIT_DIP, textSize);
		} else {
			remoteViews.setFloat(viewIdToReset, "setTextSize",
					PixelConversionHelper.getPixelsInUnitSize(
							TypedValue.COMPLEX_UNIT_DIP, textSize)
							/ Resources.getSystem().getDisplayMetrics().scaledDensity);
		}
	}

}
