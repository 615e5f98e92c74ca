/*
 * Wraps Fabric's Crashlytics crash reporting and Answers analytics behind static calls: start
 * registers both kits, the log and setString methods feed Crashlytics, and the event methods build
 * typed Answers events such as sign-up, login, share, invite, purchase, content view and custom
 * events. Overloads that take enum constants turn them into display strings through label and
 * forward to the String overloads. The String overloads add each optional attribute only when
 * Strings.isBlank rejects it. An instance also listens to SharedPreferences and copies the member
 * id into Crashlytics as "member_id" whenever that entry changes. Nearly every method catches
 * Exception and drops it, so a failing analytics call does not reach its caller.
 */
package com.alrarel.app.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.client.model.TopUpSKU;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * The instance is used only as a preferences listener; all other members are static.
 */
public class FabricService implements SharedPreferences.OnSharedPreferenceChangeListener {
  private static final String TAG = "FabricService";

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    try {
      // A null key throws inside the try and is ignored.
      if (key.equals("com.alrarel.app.id")) {
        // If the entry was removed, the default empty string is written.
        Crashlytics.getInstance().core.setString("member_id", sharedPreferences.getString(key, ""));
      }
    } catch (Exception e) {}
  }

  /**
   * Android's SharedPreferences holds its listeners weakly, so the caller must keep a reference to
   * this instance or it can stop receiving changes.
   */
  public void registerListener(SharedPreferences sharedPreferences) {
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
  }

  public static void start(Context context) {
    try {
      // Answers.getInstance() and Crashlytics.getInstance(), used by the other methods, depend on
      // the kits registered here.
      Fabric.with(context, new Answers(), new Crashlytics());
    } catch(Exception e) {}
  }

  public static void logToCrashlytics(String msg) {
    try {
      // The message goes into the Crashlytics log that is sent with the next crash report.
      Crashlytics.log(msg);
    } catch(Exception e) {}
  }

  public static void logExceptionToCrashlytics(Exception exception) {
    try {
      // Records a non-fatal exception instead of rethrowing it.
      Crashlytics.logException(exception);
    } catch(Exception e) {}
  }

  public static void setString(String key, String val) {
    try {
      // The key/value pair is attached to later crash reports.
      Crashlytics.setString(key, val);
    } catch(Exception e) {}
  }

  /**
   * The label an enum constant reports under. Null stays null, so the event is still dropped.
   */
  private static String label(Object value) {
    return value == null ? null : value.toString();
  }


  /**
   * For example, EventString.LoginDefault is reported with method "default".
   */
  public static void signUpEvent(EventString eventString, String referralCode, String trafficCode, String offerId, boolean success) {
    signUpEvent(label(eventString), referralCode, trafficCode, offerId, success);
  }

  public static void signUpEvent(String eventString, String referralCode, String trafficCode, String offerId, boolean success) {
    try {
      SignUpEvent event = new SignUpEvent();
      // On a String this returns the same value; a null method throws here, inside the try.
      String method = eventString.toString();
      if(!Strings.isBlank(method)) {
        event.putMethod(method);
      }
      if(!Strings.isBlank(referralCode)) {
        event.putCustomAttribute("Referral Code", referralCode);
      }
      if(!Strings.isBlank(trafficCode)) {
        event.putCustomAttribute("Traffic Code", trafficCode);
      }
      if(!Strings.isBlank(offerId)) {
        event.putCustomAttribute("Offer ID", offerId);
      }
      // The success flag is recorded even when every optional attribute is left out.
      event.putSuccess(success);
      Answers.getInstance().logSignUp(event);
      return;
    } catch(Exception e) {}
  }

  public static void logInEvent(EventString method, boolean success) {
    // For example, EventString.LoginPasswordToken reports the method "forgot_password_token".
    logInEvent(label(method), success);
  }

  public static void logInEvent(String method, boolean success) {
    try {
      LoginEvent event = new LoginEvent();
      // A null method throws before the event is logged, so nothing is recorded.
      if(!Strings.isBlank(method.toString())) {
        event.putMethod(method.toString());
      }
      event.putSuccess(success);
      Answers.getInstance().logLogin(event);
    } catch(Exception e) {}
  }

  /**
   * A log-out the member asked for.
   */
  public static void logOutEvent() {
    logOutEvent(true);
  }

  /**
   * true logs "Log Out" and false logs "System Log Out", neither with attributes.
   */
  public static void logOutEvent(boolean manual) {
    try {
      if(manual) {
        CustomEvent event = new CustomEvent("Log Out");
        Answers.getInstance().logCustom(event);
      }
      else {
        CustomEvent event = new CustomEvent("System Log Out");
        Answers.getInstance().logCustom(event);
      }
    } catch(Exception e) {}
  }

  public static void contentViewEvent(ContentId contentId, ContentName contentName, ContentType contentType) {
    // For example, (ProfileEdit, ProfileEdit, Profile) becomes id "profile_edit", name "Profile
    // Edit", type "profile".
    contentViewEvent(label(contentId), label(contentName), label(contentType));
  }

  public static void contentViewEvent(String contentId, String contentName, String contentType) {
    try {
      // All three values are required; if any of them is null the event is abandoned.
      ContentViewEvent event = new ContentViewEvent()
              .putContentId(contentId.toString())
              .putContentName(contentName.toString())
              .putContentType(contentType.toString());
      Answers.getInstance().logContentView(event);
    } catch(Exception e) {}
  }

  /**
   * Offer View and Offer Start have the same shape: the "Offer ID" attribute is added only when
   * offerId is not blank.
   */
  public static void offerViewEvent(String offerId) {
    try {
      CustomEvent event = new CustomEvent("Offer View");
      if(!Strings.isBlank(offerId)) {
        event.putCustomAttribute("Offer ID", offerId);
      }
      Answers.getInstance().logCustom(event);
    } catch(Exception e) {}
  }

  public static void offerStartEvent(String offerId) {
    try {
      CustomEvent event = new CustomEvent("Offer Start");
      if(!Strings.isBlank(offerId)) {
        event.putCustomAttribute("Offer ID", offerId);
      }
      Answers.getInstance().logCustom(event);
    } catch(Exception e) {}
  }

  public static void customEvent(EventType eventType, Map<EventProperty, String> properties) {
    customEvent(label(eventType), properties);
  }

  /**
   * Each map key's toString() becomes the attribute name, so EventProperty.IsReferral is sent as
   * "Referral"; a null eventType or map drops the whole event.
   */
  public static void customEvent(String eventType, Map<?, String> properties) {
    try {
      CustomEvent event = new CustomEvent(eventType.toString());
      for(Object key: properties.keySet()) {
        event.putCustomAttribute(key.toString(), properties.get(key));
      }
      Answers.getInstance().logCustom(event);
    } catch(Exception e) {}
  }

  public static void shareEvent(String method, EventString source) {
    // Passing a null offerId makes the content type "Referral".
    shareEvent(method, source, null);
  }

  public static void shareEvent(String method, String source) {
    shareEvent(method, source, null);
  }

  public static void shareEvent(String method, EventString source, String offerId) {
    shareEvent(method, label(source), offerId);
  }

  /**
   * Every share first logs an invite event with the same method, where the source is stored under
   * "Location" instead of "Source".
   */
  public static void shareEvent(String method, String source, String offerId) {
    try {
      // inviteEvent catches its own exceptions, so a failed invite does not stop the share event.
      FabricService.inviteEvent(method, source);
      ShareEvent event = new ShareEvent();
      if(!Strings.isBlank(method)) {
        event.putMethod(method);
      }
      // A null source makes both the invite and the share event throw, and both are dropped.
      if(!Strings.isBlank(source.toString())) {
        event.putCustomAttribute("Source", source.toString());
      }
      // For example, offerId "42" gives content type "Offer Referral" with id "42"; a blank id
      // gives "Referral" and no id.
      if(!Strings.isBlank(offerId)) {
        event.putContentType("Offer Referral");
        event.putContentId(offerId);
      }
      else {
        event.putContentType("Referral");
      }
      Answers.getInstance().logShare(event);
    } catch(Exception e) {}
  }

  public static void inviteEvent(String method, String source) {
    try {
      InviteEvent event = new InviteEvent();
      if(!Strings.isBlank(method)) {
        event.putMethod(method);
      }
      if(!Strings.isBlank(source.toString())) {
        event.putCustomAttribute("Location", source.toString());
      }
      Answers.getInstance().logInvite(event);
    } catch(Exception e) {}
  }

  public static void topupPurchase(TopUpSKU sku) {
    // A null sku logs nothing; this check is outside the try.
    if(sku != null) {
      try {
        PurchaseEvent event = new PurchaseEvent();
        if(!Strings.isBlank(sku.getCurrencyCode())) {
          // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
          // which drops the whole purchase event.
          event.putCurrency(Currency.getInstance(sku.getCurrencyCode()));
        }
        if(sku.getAmount() != null) {
          // The amount is taken from its decimal text, so 0.1 is logged as 0.1.
          event.putItemPrice(new BigDecimal(sku.getAmount().toString()));
        }
        if(!Strings.isBlank(sku.getProductId())) {
          event.putItemId(sku.getProductId());
        }
        if(!Strings.isBlank(sku.getProductType())) {
          event.putItemType(sku.getProductType());
        }
        if(!Strings.isBlank(sku.getProductDescription())) {
          event.putItemName(sku.getProductDescription());
        }
        Answers.getInstance().logPurchase(event);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Reads the member id from the same preference the listener watches and sends it as "Sender".
   * For example, isReferral false adds "Referral" = "false" to the "Airtime Gift" event.
   */
  public static void airtimeGift(AlraRelApplication alraRelApplication, String phoneNumber, String recipientId, String amount, boolean isReferral) {
    try {
      String memberId = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.id", "");
      Map<EventProperty, String> props = new HashMap<EventProperty, String>();
      if (!Strings.isBlank(memberId)) {
        props.put(EventProperty.SenderId, memberId);
      }
      if(!Strings.isBlank(phoneNumber)) {
        props.put(EventProperty.PhoneNumber, phoneNumber);
      }
      if(!Strings.isBlank(recipientId)) {
        props.put(EventProperty.Receiver, recipientId);
      }
      if(!Strings.isBlank(amount)) {
        props.put(EventProperty.Amount, amount);
      }
      // The referral flag is always included, unlike the optional string attributes.
      props.put(EventProperty.IsReferral, Boolean.toString(isReferral));
      FabricService.customEvent(EventType.AirtimeGift, props);
    }
    catch(Exception e) {}
  }


  /**
   * Logs "EWallet Authentication" with "Member Id" only when a stored id is not blank; with no id
   * the event is sent without attributes.
   */
  public static void eWalletAuthentication(AlraRelApplication alraRelApplication) {
    try {
      String memberId = alraRelApplication.getSharedPreferences().getString("com.alrarel.app.id", "");
      Map<EventProperty, String> props = new HashMap<EventProperty, String>();
      if (!Strings.isBlank(memberId)) {
        props.put(EventProperty.MemberId, memberId);
      }
      FabricService.customEvent(EventType.EWalletAuthentication, props);
    }
    catch (Exception e ) {}
  }

  /**
   * toString returns the display string, and customEvent uses it as the Answers event name.
   */
  public enum EventType {
    AirtimeGift("Airtime Gift"),
    BadReferrer("Bad Referrer"),
    InstallAttribution("Install Attribution"),
    ProfileEdit("Profile Edit"),
    TopupRequest("Topup Request"),
    UnexpectedReferrer("Unexpected Referrer"),
    EWalletAuthentication("EWallet Authentication")
    ;

    private String type;

    EventType(String type) {
      this.type = type;
    }

    @Override
    public String toString() {
      return this.type;
    }
  }

  /**
   * The display strings become attribute names and can differ from the constant names, for example
   * SenderId is sent as "Sender" and MCode as "Referral Code".
   */
  public enum EventProperty {
    Amount("Amount"),
    AttributionSource("Attribution Source"),
    IsReferral("Referral"),
    MCode("Referral Code"),
    PhoneNumber("Phone Number"),
    Receiver("Receiver"),
    Referrer("Referrer"),
    Result("Result"),
    SenderId("Sender"),
    Success("Success"),
    UTMSource("UTM Source"),
    MemberId("Member Id")
    ;

    private String property;

    EventProperty(String property) {
      this.property = property;
    }

    @Override
    public String toString() {
      return this.property;
    }
  }

  /**
   * Method and source values for login, sign-up and share events; Blank gives an empty string,
   * which the blank checks skip.
   */
  public enum EventString {
    Blank(""),
    EWalletAuth("ewallet_auth"),
    LoginDefault("default"),
    LoginPasswordToken("forgot_password_token"),
    LoginEmailLink("forgot_password_email_link"),
    ShareActivity("activity"),
    ShareDialog("dialog"),
    ShareNarDialog("nar_dialog");

    private String event;

    EventString(String event) {
      this.event = event;
    }

    @Override
    public String toString() {
      return this.event;
    }
  }

  /**
   * The id, name and type enums supply the three strings of a content view event.
   */
  public enum ContentId {
    Profile("profile"),
    ProfileEdit("profile_edit")
    ;

    private String id;

    ContentId(String id) {this.id = id;}

    @Override
    public String toString() {
      return this.id;
    }
  }

  public enum ContentName {
    Profile("Profile"),
    ProfileEdit("Profile Edit")
    ;

    private String name;

    ContentName(String name) {this.name = name;}

    @Override
    public String toString() {
      return this.name;
    }
  }

  public enum ContentType {
    Profile("profile")
    ;

    private String type;

    ContentType(String type) {this.type = type;}

    @Override
    public String toString() {
      return this.type;
    }
  }
}
