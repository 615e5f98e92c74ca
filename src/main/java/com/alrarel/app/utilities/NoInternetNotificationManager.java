/*
 * Shows a sliding "no connection" banner in the currently registered activity while the internet
 * is unavailable. An activity calls registerActivity with its layout and unregisterActivity when
 * leaving, and internet state events arrive through an Otto @Subscribe handler. Once shown, the
 * banner runs repeated 6-second countdowns; when one ends with the internet back, the banner
 * slides down and is removed. isBannerVisible, activity and parentLayout are shared by the
 * handlers, timers and UI-thread runnables, and canModifyUI guards all of them.
 */
package com.alrarel.app.utilities;

import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

public class NoInternetNotificationManager {
    private ViewGroup parentLayout;
    private BaseAlraRelActionBarActivity activity;
    private AlraRelApplication alraRelApplication;
    /**
     * Ensures there is a single banner. It is set true by compare-and-set before inflating and
     * cleared on hide and on each register and unregister call.
     */
    private AtomicBoolean isBannerVisible = new AtomicBoolean(false);

    public NoInternetNotificationManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * The new layout holds no banner, so the flag is cleared before checking whether one should be
     * shown now.
     */
    public void registerActivity(BaseAlraRelActionBarActivity mActivity, ViewGroup mParentLayout) {
        activity = mActivity;
        parentLayout = mParentLayout;
        isBannerVisible.set(false);

        handleBanner();
    }

    /**
     * Requires an earlier registerActivity, because parentLayout is dereferenced. The banner is
     * removed without animation, and clearing the references makes canModifyUI false so pending
     * timers and callbacks stop.
     */
    public void unregisterActivity() {
        View banner = parentLayout.findViewById(R.id.no_internet_banner);
        if (banner != null) {
            parentLayout.removeView(banner);
        }

        isBannerVisible.set(false);
        activity = null;
        parentLayout = null;
    }

    /**
     * Can only add a banner; going back online is handled when a countdown finishes.
     */
    @Subscribe
    public void internetStateChanged(OttoEvents.InternetConnectivityStateChangeEvent stateChangeEvent) {
        handleBanner();
    }

    public boolean canModifyUI() {
        if ((activity == null) || activity.isFinishing() || (parentLayout == null)) {
            return false;
        } else {
            return true;
        }
    }

    private void handleBanner() {
        if (canModifyUI()) {
            NetworkConnectivityManager networkConnectivityManager = alraRelApplication.getNetworkConnectivityManager();

            if (!networkConnectivityManager.isInternetAvailable()) {
                // Repeated offline events add no second banner, because only the caller that flips
                // false to true proceeds.
                if (isBannerVisible.compareAndSet(false, true)) {
                    // Inflating with the parent gives layout params without attaching the view.
                    // The template's root must be a TextView for this cast.
                    final TextView banner = (TextView) activity.getLayoutInflater().inflate(R.layout.template_no_internet_banner, parentLayout, false);

                    // Attaching, animating and starting the timer are posted to the UI thread,
                    // whichever thread called handleBanner.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * Add internet connectivity banner to the view hierarchy
                             *
                             */
                            parentLayout.addView(banner);
                            // Keeps the banner drawn above its siblings in the parent.
                            banner.bringToFront();


                            /**
                             * Start sliding up animation for the banner.
                             *
                             */
                            Animation slideUpAnimation = AnimationUtils.loadAnimation(alraRelApplication, R.anim.slide_up_from_bottom);
                            slideUpAnimation.setDuration(500);
                            banner.startAnimation(slideUpAnimation);


                            /**
                             * start a countdown routine to keep on updating text on the banner.
                             *
                             */
                            startCountDown(banner);
                        }
                    });
                }
            }
        }
    }

    /**
     * Each cycle lasts 6 seconds and ticks once per second.
     */
    private void startCountDown(final TextView bannerText) {
        final long countDownTime = 6;

        // Shows the full 6 immediately, before the timer's first tick.
        updateCountDown(countDownTime, bannerText);

        new CountDownTimer(countDownTime * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // l is the milliseconds remaining, cut to whole seconds: 4,990 shows 4. The parent
                // check stops a timer left over from an earlier layout after re-registration.
                if (canModifyUI() && isBannerVisible.get() && bannerText.getParent() == parentLayout) {
                    updateCountDown(l / 1000, bannerText);
                } else {
                    // Stops ticking once the UI is gone or the banner has been hidden or detached.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Connectivity is checked only here. If still offline, another 6-second cycle
                // starts, so the banner loops until the internet returns.
                if (canModifyUI() && bannerText.getParent() == parentLayout) {
                    NetworkConnectivityManager networkConnectivityManager = alraRelApplication.getNetworkConnectivityManager();
                    if (networkConnectivityManager.isInternetAvailable()) {
                        hideBanner();
                    } else {
                        startCountDown(bannerText);
                    }
                }
            }
        }.start();
    }

    /**
     * Text changes are posted to the UI thread and skipped once the banner is hidden.
     */
    private void updateCountDown(final long secondsRemaining, final TextView banner) {
        if (canModifyUI() && isBannerVisible.get()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.setText(alraRelApplication.getString(R.string.no_connection_counter, Long.toString(secondsRemaining)));
                }
            });
        }
    }

    /**
     * The banner is found by id, so R.id.no_internet_banner must be the id on the inflated
     * template's root.
     */
    private void hideBanner() {
        if (canModifyUI()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isBannerVisible.set(false);
                    final View banner = parentLayout.findViewById(R.id.no_internet_banner);

                    if (banner != null) {
                        /**
                         * Start sliding down animation.
                         *
                         */
                        Animation slideDownAnimation = AnimationUtils.loadAnimation(alraRelApplication, R.anim.slide_down);
                        slideDownAnimation.setDuration(500);
                        // Removal waits for the animation to end so the slide-down is visible. If
                        // the activity has gone by then, it is skipped, since unregisterActivity
                        // has already removed the view.
                        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                /**
                                 * Remove it from the view hierarchy.
                                 *
                                 */
                                if (canModifyUI()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            parentLayout.removeView(banner);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        banner.startAnimation(slideDownAnimation);
                    }
                }
            });
        }
    }
}
