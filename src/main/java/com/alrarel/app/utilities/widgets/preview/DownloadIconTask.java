package com.alrarel.app.utilities.widgets.preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.storage.InternalStorage;
import com.alrarel.app.utilities.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one offer's icon in the background, saves it to internal storage under the offer id,
 * then asks the preview widget to redraw. doInBackground fetches and decodes the first URL and
 * yields null on an IO failure. onPostExecute runs back on the main thread and does nothing for
 * null. Otherwise it stores the bitmap, clears the preview_widget_refresh_offers flag that
 * PreviewWidgetHelper.refreshWidget sets, and triggers that helper's delayed update.
 */
public class DownloadIconTask extends AsyncTask<String, Void, Bitmap> {

    public static final String TAG = "DownloadIconTask";

    public static final String PREVIEW_WIDGET_ICON_FILENAME_PREFIX = "preview_widget_icon_";

    private Context context;
    private String offerId;
    private AlraRelApplication alraRelApplication;
    private SharedPreferences sharedPreferences;

    public DownloadIconTask(Context context, String offerId) {
        this.context = context;
        this.offerId = offerId;
        // The application context is cast to AlraRelApplication, so construction throws
        // ClassCastException if the app's Application object is not that type.
        alraRelApplication = (AlraRelApplication) this.context.getApplicationContext();
        sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urls[0]);
            URLConnection urlConnection = url.openConnection();
            try (InputStream inputStream = urlConnection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                // Only HTTP connections are disconnected; for other URL schemes the stream is just
                // closed by try-with-resources.
                if (urlConnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, Strings.isBlank(e.getMessage()) ? "" : e.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed download or an image that cannot be decoded leaves the stored icon and the
        // refresh flag as they were.
        if (bitmap == null) {
            return;
        }

        InternalStorage.savePreviewWidgetIcon(context, bitmap, offerId);

        sharedPreferences.edit().putBoolean(
                "com.alrarel.app.preview_widget_refresh_offers", false).apply();

        alraRelApplication.getManagerRepository().getPreviewWidgetHelper().updateWidget();
    }
}
