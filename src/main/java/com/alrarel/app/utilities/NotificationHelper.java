/*
 * Turns a tapped system notification into cleanup. When an activity is opened from a notification,
 * the helper reads the source extra from its launch intent, records click analytics through the
 * client, and cancels the matching system notification. It then resets that notification type's
 * stored count and message strings in shared preferences and marks the type seen. The constructor
 * caches the application, client and preferences, and setUp must supply the activity before
 * handleNotifications reads its intent. clearAllNotifications instead runs every type's handler in
 * sequence, and a static method wipes all notification-related preference keys in one edit.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.notifications.AlraRelNotification;
import com.alrarel.client.Client;

public class NotificationHelper {
  /**
   * Set by setUp. Its launch intent supplies the notification extras, and every handler skips its
   * preference and analytics work while it is null.
   */
  private Activity activity;
  private AlraRelApplication alraRelApplication;
  private Client alraRelClient;
  private SharedPreferences sharedPreferences;

  /**
   * Removes the seen flag, count, saved strings and pending flag of each notification type in a
   * single editor. apply() updates the in-memory preferences at once and writes to disk in the
   * background.
   */
  public static void clearNotificationSharedPreferences(SharedPreferences sharedPreferences) {
    sharedPreferences.edit()
      .remove("com.alrarel.app.seen_nar_referee")
      .remove("com.alrarel.app.nar_referee_count")
      .remove("com.alrarel.app.nar_referee_notification_strings")
      .remove("com.alrarel.app.nar_referee_notification_pending")
      .remove("com.alrarel.app.seen_nar_referee")
      .remove("com.alrarel.app.nar_referee_count")
      .remove("com.alrarel.app.nar_referee_notification_strings")
      .remove("com.alrarel.app.nar_referee_notification_pending")
      .remove("com.alrarel.app.seen_nar_referee_joined")
      .remove("com.alrarel.app.nar_referee_joined_count")
      .remove("com.alrarel.app.nar_referee_joined_notification_strings")
      .remove("com.alrarel.app.nar_referee_joined_notification_pending")
      .remove("com.alrarel.app.seen_available_offers_notification")
      .remove("com.alrarel.app.available_offers_notification_count")
      .remove("com.alrarel.app.available_offers_notification_save_strings")
      .remove("com.alrarel.app.available_offers_notification_pending")
      .remove("com.alrarel.app.seen_top_up_failed")
      .remove("com.alrarel.app.new_top_up_failed_count")
      .remove("com.alrarel.app.top_up_failed_notification_strings")
      .remove("com.alrarel.app.top_up_failed_notification_pending")
      .remove("com.alrarel.app.seen_top_up_success")
      .remove("com.alrarel.app.new_top_up_success_count")
      .remove("com.alrarel.app.top_up_success_notification_strings")
      .remove("com.alrarel.app.top_up_success_notification_pending")
      .remove("com.alrarel.app.seen_completed_offers")
      .remove("com.alrarel.app.new_completed_offer_count")
      .remove("com.alrarel.app.offer_complete_notification_strings")
      .remove("com.alrarel.app.offer_complete_notification_pending")
      .remove("com.alrarel.app.offer_complete_notification_received")
      .remove("com.alrarel.app.seen_bonus_reward_notification")
      .remove("com.alrarel.app.bonus_reward_new_notification_count")
      .remove("com.alrarel.appbonus_reward_notification_save_strings")
      .remove("com.alrarel.app.bonus_reward_notification_pending")
      .remove("com.alrarel.app.seen_new_airtime_gift_notification")
      .remove("com.alrarel.app.new_airtime_gift_notification_count")
      .remove("com.alrarel.appairtime_gift_notification_save_strings")
      .remove("com.alrarel.app.airtime_gift_notification_pending")
      .remove("com.alrarel.app.top_up_available_notification_count")
      .remove("com.alrarel.app.top_up_available_notification_save_strings")
      .remove("com.alrarel.app.top_up_available_notification_pending")
      .remove("com.alrarel.app.top_up_available_notification_show")
      .remove("com.alrarel.app.new_cpo_complete_count")
      .remove("com.alrarel.app.cpo_complete_notification_save_strings")
      .remove("com.alrarel.app.cpo_complete_notification_pending")
      .remove("com.alrarel.app.bonus_reward_new_notification_count")
      .remove("com.alrarel.appbonus_reward_notification_save_strings")
      .remove("com.alrarel.app.bonus_reward_notification_pending")
      .remove("com.alrarel.app.new_airtime_gift_notification_count")
      .remove("com.alrarel.app.airtime_gift_notification_save_strings")
      .remove("com.alrarel.app.airtime_gift_notification_pending")
      .remove("com.alrarel.appregistration_reminder_notification_pending")
      .remove("com.alrarel.appregistration_reminder_notification_save_strings")
      .remove("com.alrarel.appregistration_reminder_notification_new_count")
      .remove("com.alrarel.appregistration_reminder_notification_seen")
      .remove("com.alrarel.app.contact_joined_notification_pending")
      .remove("com.alrarel.app.contact_joined_notification_save_strings")
      .remove("com.alrarel.app.contact_joined_notification_count")
      .remove("com.alrarel.app.contact_joined_notification_show")
      .remove("com.alrarel.app.app_reminder_notification_pending")
      .remove("com.alrarel.app.app_reminder_notification_save_strings")
      .remove("com.alrarel.app.new_app_reminder_notification_count")
      .remove("com.alrarel.app.seen_app_reminder_notification")
      .remove("com.alrarel.app.calendarized_offer_action_unlocked_notification_pending")
      .remove("com.alrarel.app.calendarized_offer_action_unlocked_notification_strings")
      .remove("com.alrarel.app.new_calendarized_offer_action_unlocked_joined_count")
      .remove("com.alrarel.app.seen_calendarized_offer_action_unlocked")
      .apply();
  }

  /**
   * Client and preferences are taken from the application once; most handlers use these cached
   * references.
   */
  public NotificationHelper(AlraRelApplication alraRelApplication) {
    this.alraRelApplication = alraRelApplication;
    this.alraRelClient = alraRelApplication.getAlraRelClient();
    this.sharedPreferences = alraRelApplication.getSharedPreferences();
  }

  /**
   * Must run before handleNotifications(), which reads this activity's launch intent.
   */
  public void setUp(Activity activity) {
    this.activity = activity;
  }

  /**
   * Runs the dispatcher with forceClear set, which skips reading the intent's source and walks
   * every handler from the first case to the last.
   */
  public void clearAllNotifications() {
    handleNotifications(true);
  }

  /**
   * Handles only the one notification named by the activity's intent, if any.
   */
  public void handleNotifications() {
    handleNotifications(false);
  }

  private void handleNotifications(boolean forceClear) {
    NotificationManager manager = (NotificationManager) alraRelApplication.getSystemService(Context.NOTIFICATION_SERVICE);
    // "_" is the value used when clearing all; the first switch leaves it at handleType 0, which
    // enters the fall-through chain at its top.
    String notificationSource = "_";
    // 0 means run every handler. -1 marks an unrecognized source, which matches no case in the
    // second switch, so nothing is cancelled or reset.
    int handleType = 0;

    if (!forceClear) {
      notificationSource = activity.getIntent().getStringExtra("notification_source");
      // An activity not opened from a notification has no source extra, so nothing is tracked or
      // cleared.
      if (Strings.isBlank(notificationSource))  return;
    }

    // Click analytics are sent only when both the source and the key3 extra are present. This
    // check also runs in forceClear mode, so a pending click still on the intent is counted then
    // too.
    if (activity != null && activity.getIntent().getStringExtra("notification_source") != null && activity.getIntent().getStringExtra("notification_key3") != null) {
      String messageId = activity.getIntent().getStringExtra("message_id");

      // An intent carrying a message id additionally counts an experiment click tagged with the
      // current time in milliseconds.
      if (messageId != null) {
        alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_pn_experiment), alraRelApplication.getResources().getString(R.string.k3_pn_click), String.valueOf(System.currentTimeMillis()), messageId);
      }

      alraRelApplication.getAlraRelClient().count(alraRelApplication.getResources().getString(R.string.k2_gcm_notification), activity.getIntent().getStringExtra("notification_key3"), alraRelApplication.getResources().getString(R.string.k4_click));

      // Removing the extras makes a repeat call on the same intent skip this counting block. The
      // local notificationSource already holds the value, so the dispatch below is unaffected.
      activity.getIntent().removeExtra("notification_source");
      activity.getIntent().removeExtra("notification_key3");
    }

    // Maps the source name to a case number. The numeric order is also the order in which handlers
    // run when clearing all.
    switch (notificationSource) {
      case "NarReferrerBonusNotification":
        handleType = 1;
        break;
      case "NarReferreeJoinedNotification":
        handleType = 2;
        break;
      case "TopUpFailedNotification":
        handleType = 3;
        break;
      case "TopUpSuccessNotification":
        handleType = 4;
        break;
      case "OfferCompleteNotify":
        handleType = 5;
        break;
      case "EIOCompletionNotification":
        handleType = 6;
        break;
      case "EUOCompletionNotification":
        handleType = 7;
        break;
      case "DUOReminderNotification":
        handleType = 8;
        break;
      case "DuoCompensationNotification":
        handleType = 9;
        break;

      case "TopupAvailableNotification":
        handleType = 10;
        break;

      case "CPOCompletionNotification":
        handleType = 11;
        break;

      case "ReengagementNotification":
        handleType = 12;
        break;

      case "AppReminderNotification":
        handleType = 13;
        break;

      case "CalendarInProgressActionUnlockNotification":
        handleType = 14;
        break;

      case "_":
        break;

      default:
        handleType = -1;
        break;
    }

    // When clearing all, each case falls through so every notification type is handled.
    switch (handleType) {
      // Case 0 shares the first handler with case 1. Without forceClear, each case returns after
      // its own handler; for example, TopUpFailedNotification gives 3, which cancels only the
      // top-up failed notification and returns. With forceClear, execution falls into the next
      // case, so starting at 0 runs all fourteen handlers down to case 14, which always returns.
      case 1:
      case 0:
        handleNarRefereeNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 2:
        handleNarRefereeJoinedNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 3:
        handleTopUpFailedNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 4:
        handleTopUpSuccessNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 5:
        handleOfferCompleteNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 6:
        handleEIOCompleteNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 7:
        handleEUOCompleteNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 8:
        handleDUOReminderNotification(manager, activity);
        if (!forceClear) {
          return;
        }
      case 9:
        handleDUOCompensationNotification(manager, activity);
        if (!forceClear) {
          return;
        }

      case 10:
        handleTopupAvailableNotification(manager, activity);
        if (!forceClear) {
          return;
        }

      case 11:
        handleCPOCompletionNotification(manager, activity);
        if (!forceClear) {
          return;
        }

      case 12:
        handleReengagmentNotification(manager, activity);
        if (!forceClear) {
          return;
        }

      case 13:
        handleAppReminderNotification(manager, activity);
        if (!forceClear) {
          return;
        }

      case 14:
        handleCalendarInProgressActionUnlockNotification(manager, activity);
        return;
    }
  }

  /**
   * After cancelling, and only if the activity has an intent, counts a click with the session id,
   * offer id, package id and current time. It then removes those two extras so the same intent
   * cannot supply them again, clears the count and strings, and sets the seen flag.
   */
  private void handleCalendarInProgressActionUnlockNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.CALENDAR_IN_PROGRESS_ACTION_UNLOCK_ID);
    if (activity != null) {
      Intent intent = activity.getIntent();
      if (intent != null) {
        alraRelClient.count(alraRelClient.getSessionId(), activity.getString(R.string.k1_calendar_in_progress_gcm), 1, activity.getString(R.string.k2_clicked), intent.getStringExtra("offer_id_for_counter"), intent.getStringExtra("android_package_id_for_counter"), String.valueOf(System.currentTimeMillis()));
        intent.removeExtra("offer_id_for_counter");
        intent.removeExtra("android_package_id_for_counter");
      }

      sharedPreferences.edit().remove("com.alrarel.app.new_calendarized_offer_action_unlocked_joined_count")
                              .remove("com.alrarel.app.calendarized_offer_action_unlocked_notification_strings")
                              .putBoolean("com.alrarel.app.seen_calendarized_offer_action_unlocked", true)
                              .apply();
    }
  }

  /**
   * Records a click with the session id, then removes the stored count and strings. It sets the
   * show flag to false instead of setting a seen flag.
   */
  private void handleTopupAvailableNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.TOPUP_AVAILABLE);

    if (activity != null) {
      alraRelClient.count(alraRelClient.getSessionId(), activity.getString(R.string.k1_topup_available_gcm), 1, activity.getString(R.string.k2_topup_available_gcm));
      sharedPreferences.edit().remove("com.alrarel.app.top_up_available_notification_count")
                              .remove("com.alrarel.app.top_up_available_notification_save_strings")
                              .putBoolean("com.alrarel.app.top_up_available_notification_show", false).apply();
    }
  }

  /**
   * Cancelling runs even without an activity, but the preference reset needs one. Clearing all
   * before setUp therefore only removes the system notifications.
   */
  private void handleTopUpFailedNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.TOP_UP_FAILED_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_top_up_failed_count")
                              .remove("com.alrarel.app.top_up_failed_notification_strings")
                              .putBoolean("com.alrarel.app.seen_top_up_failed", true)
                              .apply();
    }
  }

  /**
   * Counts an action-taken event for the referrer bonus notification before resetting its count
   * and strings and marking it seen.
   */
  private void handleNarRefereeNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.NAR_REFERRER_BONUS_NOTIFICATION_ID);
    if (activity != null) {
      alraRelClient.count(alraRelApplication.getString(R.string.k2_gcm_notification_display), alraRelApplication.getString(R.string.k3_action_taken_nar_referrer_notification));
      sharedPreferences.edit().remove("com.alrarel.app.nar_referee_count")
                              .remove("com.alrarel.app.nar_referee_notification_strings")
                              .putBoolean("com.alrarel.app.seen_nar_referee", true)
                              .apply();
    }
  }

  /**
   * Same pattern for the referee-joined notification, with its own action-taken event and keys.
   */
  private void handleNarRefereeJoinedNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.NAR_REFERREE_JOINED_NOTIFICATION_ID);
    if (activity != null) {
      alraRelClient.count(alraRelApplication.getString(R.string.k2_gcm_notification_display), alraRelApplication.getString(R.string.k3_action_taken_nar_referree_joined_notification));
      sharedPreferences.edit().remove("com.alrarel.app.nar_referee_joined_count")
              .remove("com.alrarel.app.nar_referee_joined_notification_strings")
              .putBoolean("com.alrarel.app.seen_nar_referee_joined", true)
              .apply();
    }
  }

  /**
   * Resets the completed-offer count and strings and marks completed offers seen; no analytics are
   * sent.
   */
  private void handleOfferCompleteNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.OFFER_COMPLETE_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_completed_offer_count")
              .remove("com.alrarel.app.offer_complete_notification_strings")
              .putBoolean("com.alrarel.app.seen_completed_offers", true)
              .apply();
    }
  }

  /**
   * Cancels the EIO completion notification and resets its count, saved strings and seen flag.
   */
  private void handleEIOCompleteNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.EIO_COMPLETION_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_eio_complete_count")
        .remove("com.alrarel.app.eio_complete_notification_save_strings")
        .putBoolean("com.alrarel.app.seen_new_eio_complete", true)
        .apply();
    }
  }

  /**
   * Cancels the EUO completion notification and resets its count, saved strings and seen flag.
   */
  private void handleEUOCompleteNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.EUO_COMPLETION_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_euo_complete_count")
        .remove("com.alrarel.app.euo_complete_notification_save_strings")
        .putBoolean("com.alrarel.app.seen_new_euo_complete", true)
        .apply();
    }
  }

  /**
   * Resets the top-up success count and strings and sets its seen flag, without sending analytics.
   */
  private void handleTopUpSuccessNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.TOP_UP_SUCCESS_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_top_up_success_count")
              .remove("com.alrarel.app.top_up_success_notification_strings")
              .putBoolean("com.alrarel.app.seen_top_up_success", true)
              .apply();
    }
  }

  /**
   * Cancels the compensation notification and resets its count, strings and seen flag.
   */
  private void handleDUOCompensationNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.DUO_COMPENSATION_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.duo_compensation_notification_count")
              .remove("com.alrarel.app.duo_compensation_notification_strings")
              .putBoolean("com.alrarel.app.seen_duo_compensation", true)
              .apply();
    }
  }

  /**
   * Cancels the reminder notification and resets its count, saved strings and seen flag.
   */
  private void handleDUOReminderNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.DUO_REMINDER_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_duo_reminder_notification_count")
        .remove("com.alrarel.appduo_reminder_notification_save_strings")
        .putBoolean("com.alrarel.app.seen_new_duo_reminder_notification", true)
        .apply();
    }
  }

  /**
   * Cancels the CPO completion notification and resets its count, saved strings and seen flag.
   */
  private void handleCPOCompletionNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.CPO_COMPLETION_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_cpo_complete_count")
        .remove("com.alrarel.app.cpo_complete_notification_save_strings")
        .putBoolean("com.alrarel.app.seen_new_cpo_complete", true)
        .apply();
    }
  }

  /**
   * Cancels the reengagement notification by its own id but resets the airtime gift count, strings
   * and seen keys.
   */
  private void handleReengagmentNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.REENGAGEMENT_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit().remove("com.alrarel.app.new_airtime_gift_notification_count")
        .remove("com.alrarel.app.airtime_gift_notification_save_strings")
        .putBoolean("com.alrarel.app.seen_new_airtime_gift_notification", true)
        .apply();
    }
  }

  /**
   * Same cancel-then-reset pattern, applied to the registration reminder keys.
   */
  private void handleRegistrationReminderNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.REGISTRATION_REMINDER_NOTIFICATION_ID);
    if (activity != null) {
      sharedPreferences.edit()
        .remove("com.alrarel.appregistration_reminder_notification_new_count")
        .remove("com.alrarel.appregistration_reminder_notification_save_strings")
        .putBoolean("com.alrarel.appregistration_reminder_notification_seen", true)
        .apply();
    }
  }

  /**
   * Cancels a single notification by id for outside callers. If getSystemService returns null,
   * nothing happens.
   */
  public void cancelNotification(int id) {
    NotificationManager manager = (NotificationManager) alraRelApplication.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.cancel(id);
    }
  }

  /**
   * Reads the offer_id extra, which may be null, and includes it in the reminder click count
   * before resetting this type's keys. Unlike the calendar handler, it leaves the extra on the
   * intent.
   */
  private void handleAppReminderNotification(NotificationManager manager, Activity activity) {
    manager.cancel(AlraRelNotification.APP_REMINDER_NOTIFICATION_ID);
    if (activity != null) {
      String offerId = activity.getIntent().getStringExtra("offer_id");
      alraRelClient.count(
              alraRelApplication.getString(R.string.k2_push_app_reminders),
              alraRelApplication.getString(R.string.k3_clicked_app_reminder),
              offerId);

      sharedPreferences.edit()
                       .remove("com.alrarel.app.new_app_reminder_notification_count")
                       .remove("com.alrarel.app.app_reminder_notification_save_strings")
                       .putBoolean("com.alrarel.app.seen_app_reminder_notification", true)
                       .apply();
    }
  }
}
