/*
 * A feed row that inflates a fixed template and shows a main picture, an optional corner badge and
 * an "age" label, while putting any child views it is given into the template's content area. The
 * main picture can be a circular image, a squared image or coloured initials. Image loaders fill
 * both the circular and squared views, and the show methods decide which one is visible. updateAge
 * writes the label and, while the age stays under seven days and the row is on screen, reposts
 * itself every 30 seconds. ageRefreshHandler and ageRefreshRunnable hold that one pending refresh.
 * The annotated views are filled in by ActivityFeedItemLayoutUnbinder when init calls
 * ButterKnife.bind.
 */
package com.alrarel.app.customviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;
import com.alrarel.profiler.TraceRunnable;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ActivityFeedItemLayout extends RelativeLayout {

    private AlraRelApplication app;
    private StringFormatManager stringFormatManager;
    private SharedPreferences preferences;
    /**
     * Together with ageRefreshRunnable, this holds the single pending age refresh: updateAge
     * cancels the stored pair before it posts a new one, so at most one refresh per layout is
     * queued at a time.
     */
    private Handler ageRefreshHandler;
    private Runnable ageRefreshRunnable;

    @BindView(R.id.feed_image_wrapper)
    View feedImageWrapperSimple;

    @BindView(R.id.feed_image_simple)
    CircleImageView feedImageSimple;

    @BindView(R.id.feed_image_squared)
    ImageView feedImageSquared;

    @BindView(R.id.feed_image_initials)
    TextView feedImageInitials;

    @BindView(R.id.feed_image_initials_corner)
    TextView feedImageInitialsCorner;

    @BindView(R.id.feed_image_corner)
    CircleImageView feedImageCorner;

    @BindView(R.id.age)
    TextView ageTextView;

    @BindView(R.id.feed_content)
    RelativeLayout feedContentView;

    @BindView(R.id.feed_image_corner_squared)
    ImageView feedImageCornerSquared;

    public ActivityFeedItemLayout(Context context) {
        super(context);
        init(context);
    }

    public ActivityFeedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityFeedItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so the application object must be an AlraRelApplication or the
     * cast fails when the view is created.
     */
    private void init(Context context) {
        this.app = (AlraRelApplication) context.getApplicationContext();
        this.preferences = app.getSharedPreferences();
        this.stringFormatManager = app.getStringFormatManager();
        // Inflating into this layout goes through addView while feedContentView is still null, so
        // the template becomes a direct child; only after this does bind set feedContentView.
        View view = View.inflate(context, R.layout.template_activity_feed_base_item, this);
        ButterKnife.bind(this, view);
    }

    /**
     * After binding, children added to this layout (for example, XML children of a tag that uses
     * it) are appended to the feed_content view instead; index and params are not passed on.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // make sure the content view has actually been bound
        if (feedContentView == null) {
            super.addView(child, index, params);
        } else {
            feedContentView.addView(child);
        }
    }

    /**
     * Shows how old the item is; the view argument is the one checked for visibility and passed
     * back in on each refresh, and it need not be this layout.
     */
    public void updateAge(final View view, final ActivityFeedItem activityFeedItem) {
        if (ageRefreshHandler != null && ageRefreshRunnable != null) {
            ageRefreshHandler.removeCallbacks(ageRefreshRunnable);
            ageRefreshRunnable = null;
        }
        // Falls back to 0 when no fetch time is stored, and then no elapsed time is added.
        long lastActivityFeedFetchTimestamp = preferences.getLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.last_activity_feed_fetch_timestamp"), 0);
        // Despite its name, this is an age in milliseconds: the item's age in seconds at fetch
        // time plus the time since that fetch. For example, an age of 120 s fetched 30 s ago gives
        // 120000 + 30000 = 150000 ms.
        long createdDateMillis = (1000L * activityFeedItem.getAge()) +
                ((lastActivityFeedFetchTimestamp > 0) ? (new Date().getTime() - lastActivityFeedFetchTimestamp) : 0);

        // Seven days is 604800000 ms. Older items show their created date in a smaller font and
        // are never refreshed again.
        if (createdDateMillis > TimeUnit.DAYS.toMillis(7)) {
            ageTextView.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(activityFeedItem.getCreatedDate()));
            ageTextView.setTextSize(10);
        } else {
            ageTextView.setTextSize(12);

            Rect scrollBounds = new Rect();
            ageTextView.setText(stringFormatManager.humanReadableTime(createdDateMillis));
            // Without a parent, the visibility check is skipped and a refresh is always scheduled.
            View v = (View) view.getParent();
            if (v != null) {
                v.getHitRect(scrollBounds);

                // only keep refreshing while the item is on screen
                if (!view.getLocalVisibleRect(scrollBounds)) {
                    return;
                }
            }

            // Weak references keep the queued runnable from holding the view and item alive; if
            // either has been collected, the refresh silently stops.
            final WeakReference<View> viewWeakReference = new WeakReference<>(view);
            final WeakReference<ActivityFeedItem> activityFeedItemWeakReference = new WeakReference<>(activityFeedItem);
            // A Handler made this way uses the calling thread's Looper, so updateAge has to run on
            // a thread that has one, normally the main thread.
            ageRefreshHandler = new Handler();
            ageRefreshRunnable = TraceRunnable.trace(new Runnable() {
                @Override
                public void run() {
                    View refedView = viewWeakReference.get();
                    ActivityFeedItem refedActivityFeedItem = activityFeedItemWeakReference.get();
                    if (refedView != null && refedActivityFeedItem != null) {
                        updateAge(refedView, refedActivityFeedItem);
                    }
                }
            });
            ageRefreshHandler.postDelayed(ageRefreshRunnable, TimeUnit.SECONDS.toMillis(30));
        }
    }

    /**
     * The name must have at least one character, and the text view's background must be a
     * GradientDrawable or the cast fails; the colour is chosen from the name by the colours
     * manager.
     */
    public void applyInitials(String name, TextView textView) {
        textView.setText(name.substring(0, 1));

        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
        drawable.setColor(app.getColorsManager().getRandomColor(name));
    }

    public void setMainImageAsInitials(String name) {
        applyInitials(name, feedImageInitials);
        showInitialsImage();
    }

    /**
     * Both main image views get the same picture, so switching later between showSimpleImage and
     * showSquaredImage needs no reload.
     */
    public void loadImageUrl(String url, int placeholder) {
        Picasso.with(app).load(url).placeholder(placeholder).fit().into(feedImageSimple);
        Picasso.with(app).load(url).placeholder(placeholder).fit().into(feedImageSquared);
    }

    public void loadImageResource(int picture, int placeholder) {
        // 0 is not a valid resource id, so the placeholder is loaded in its place.
        if(picture == 0) picture = placeholder;
        Picasso.with(app).load(picture).placeholder(placeholder).into(feedImageSimple);
        Picasso.with(app).load(picture).placeholder(placeholder).into(feedImageSquared);
    }

    public void setMainImage(Drawable image) {
        feedImageSquared.setImageDrawable(image);
        feedImageSimple.setImageDrawable(image);
    }

    public void setMainImage(String url, int placeholder) {
        loadImageUrl(url, placeholder);
    }

    public void setMainImage(int picture, int placeholder) {
        loadImageResource(picture, placeholder);
    }

    /**
     * A non-blank URL takes priority over the name; with neither one, both corner views are
     * hidden.
     */
    public void setCornerImage(String imageUrl, int placeholder, String name) {
        if(!Strings.isBlank(imageUrl)) {
            Picasso.with(app).load(imageUrl).placeholder(placeholder).into(feedImageCorner);
            feedImageCorner.setVisibility(View.VISIBLE);
            feedImageInitialsCorner.setVisibility(View.INVISIBLE);

            ViewCompat.setElevation(feedImageCorner, 3.0f);
        } else if (!Strings.isBlank(name)) {
            applyInitials(name, feedImageInitialsCorner);

            feedImageInitialsCorner.setVisibility(View.VISIBLE);
            feedImageCorner.setVisibility(View.INVISIBLE);

            ViewCompat.setElevation(feedImageInitialsCorner, 3.0f);
        } else {
            feedImageInitialsCorner.setVisibility(View.INVISIBLE);
            feedImageCorner.setVisibility(View.INVISIBLE);
        }

        // Every branch ends with the squared corner hidden, so this method always leaves at most
        // one circular or initials badge showing.
        feedImageCornerSquared.setVisibility(View.INVISIBLE);
    }

    public void setCircularCornerImage(int drawable) {
        feedImageCorner.setVisibility(View.VISIBLE);

        feedImageCornerSquared.setVisibility(View.INVISIBLE);
        feedImageInitialsCorner.setVisibility(View.INVISIBLE);

        feedImageCorner.setImageDrawable(ContextCompat.getDrawable(app, drawable));
    }

    public void setSquaredCornerImage(int drawable) {
        feedImageCornerSquared.setImageDrawable(ContextCompat.getDrawable(app, drawable));
        feedImageCornerSquared.setVisibility(View.VISIBLE);

        ViewCompat.setElevation(feedImageCorner, 3.0f);
        feedImageCornerSquared.bringToFront();

        feedImageInitialsCorner.setVisibility(View.INVISIBLE);
        feedImageCorner.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the main image views are switched here and in showInitialsImage; corner badges keep
     * their state.
     */
    public void showSquaredImage() {
        feedImageSimple.setVisibility(View.INVISIBLE);
        feedImageInitials.setVisibility(View.INVISIBLE);
        feedImageSquared.setVisibility(View.VISIBLE);
    }

    public void showInitialsImage() {
        feedImageInitials.setVisibility(View.VISIBLE);
        feedImageSquared.setVisibility(View.INVISIBLE);
        feedImageSimple.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the other two show methods, this also hides all three corner views.
     */
    public void showSimpleImage() {
        feedImageSimple.setVisibility(View.VISIBLE);

        feedImageSquared.setVisibility(View.INVISIBLE);

        feedImageCorner.setVisibility(View.INVISIBLE);

        feedImageCornerSquared.setVisibility(View.INVISIBLE);

        feedImageInitials.setVisibility(View.INVISIBLE);
        feedImageInitialsCorner.setVisibility(View.INVISIBLE);
    }
}
