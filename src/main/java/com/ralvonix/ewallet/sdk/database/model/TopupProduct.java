/*
 * Describes one top-up product offer: its price, data amount, validity, plan type and optional
 * details text. fromMap builds it from a map with nested value, data and validity maps, leaving
 * mobileBrand null for setMobileBrand to fill; writeToParcel and the Parcel constructor move it
 * between Android components; getPlanResource and getValidityString turn the plan type and
 * validity into display text.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;

import java.util.Map;

public class TopupProduct implements Parcelable {
    private String mobileBrand;
    private String productId;
    private double value;
    private String currency;
    /**
     * -1 when the data map gave no bytes.
     */
    private long bytes;
    /**
     * -1 when the validity map gave no millis.
     */
    private long validityMillis;
    private String planType;
    private String productDetails;

    /**
     * Leaves mobileBrand null.
     */
    public TopupProduct(String productId, double value, String currency, long bytes,
                        long validityMillis, String planType, String productDetails) {
        this(null, productId, value, currency, bytes, validityMillis, planType, productDetails);
    }

    public TopupProduct(String mobileBrand, String productId, double value, String currency, long bytes,
                        long validityMillis, String planType, String productDetails) {
        this.mobileBrand = mobileBrand;
        this.productId = productId;
        this.value = value;
        this.currency = currency;
        this.bytes = bytes;
        this.validityMillis = validityMillis;
        this.planType = planType;
        this.productDetails = productDetails;
    }

    public static TopupProduct fromMap(Map json) {
        Map value_data = MapUtils.get(json, Map.class, "value");
        Map data_data = MapUtils.get(json, Map.class, "data");
        Map validity_data = MapUtils.get(json, Map.class, "validity");

        // All three nested maps must be present even though bytes and millis inside them are
        // optional.
        if(validity_data == null || data_data == null || value_data == null)
            return null;

        String productId = MapUtils.get(json, String.class, "product_id");
        if(productId == null)
            return null;

        // Value can be parsed to double always
        Number valueObj = MapUtils.get(value_data, Number.class, "amount");
        if(valueObj == null)
            return null;

        // Held as a double, so an amount such as 0.1 is stored in binary floating point.
        double value = valueObj.doubleValue();
        // currency_code may be absent and then stays null.
        String currency_code = MapUtils.get(value_data, String.class, "currency_code");

        long bytes = -1;

        Number bytesNum = MapUtils.get(data_data, Number.class, "bytes");
        // plan_type is read from the top-level map, not from data.
        String type = MapUtils.get(json, String.class, "plan_type");
        if(bytesNum != null) {
            bytes = bytesNum.longValue();
        }

        long validity = -1;
        Number validityNum = MapUtils.get(validity_data, Number.class, "millis");

        if(validityNum != null) {
            validity = validityNum.longValue();
        }
        String productDetails = MapUtils.get(json, String.class, "product_details");

        return new TopupProduct(productId, value, currency_code, bytes, validity, type,
                productDetails);
    }

    public String getProductId() {
        return productId;
    }

    public double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    public long getBytes() {
        return bytes;
    }

    public long getValidityMillis() {
        return validityMillis;
    }

    public String getPlanType() {
        return planType;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public String getProductDetails() {
        // Never returns null; missing details become an empty string, which hasDetails treats as
        // having none.
        return productDetails == null ? "" : productDetails;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    public boolean isTalktime() {
        // A null or blank plan type counts as talktime, as does the literal "talktime".
        return FormatUtils.isBlank(getPlanType()) || "talktime".equals(getPlanType());
    }

    public boolean hasDetails() {
        return !FormatUtils.isBlank(getProductDetails());
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the exact order the Parcel constructor reads them; changing one
        // side without the other shifts every later value.
        dest.writeString(mobileBrand);
        dest.writeString(productId);
        dest.writeDouble(value);
        dest.writeString(currency);
        dest.writeLong(bytes);
        dest.writeLong(validityMillis);
        dest.writeString(planType);
        dest.writeString(productDetails);
    }

    public static final Creator CREATOR =
            new Creator() {
                @Override
                public TopupProduct createFromParcel(Parcel source) {
                    return new TopupProduct(source);
                }

                @Override
                public TopupProduct[] newArray(int size) {
                    return new TopupProduct[size];
                }
            };

    /**
     * Used by CREATOR to rebuild a product written by writeToParcel.
     */
    public TopupProduct(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in the order writeToParcel
        // wrote mobileBrand, productId, value, currency, bytes, validityMillis, planType and
        // productDetails.
        this(in.readString(), in.readString(), in.readDouble(), in.readString(),
                in.readLong(), in.readLong(), in.readString(), in.readString());
    }

    public int getPlanResource() {
        // A missing plan type counts as talktime, as in isTalktime()
        String planType = getPlanType() == null ? "" : getPlanType();
        switch (planType) {
            case "2GPlan":
                return R.string.plan_2g;
            case "3GPlan":
                return R.string.plan_3g;
            case "4GPlan":
                return R.string.plan_4g;
            case "talktime":
            case "":
                return R.string.plan_talktime;
            // Any other plan type, such as "5GPlan", is labelled as a generic data plan.
            default:
                return R.string.plan_data;
        }
    }

    public String getValidityString(Context cx) {
        return getValidityString(cx.getResources());
    }

    /**
     * The day count is passed both as the plural quantity and as the format argument, so 1 day and
     * 30 days pick different plural forms.
     */
    public String getValidityString(Resources res) {

        // Integer division truncates. For example, 129600000 ms (1.5
        // days) shows as 1 day, and a validity of -1 gives 0.
        long validityDays = getValidityMillis() / DateUtils.DAY_IN_MILLIS;
        // Use plurals for days
        return res.getQuantityString(R.plurals.valid_for_plural_days, (int)validityDays, (int)validityDays);
    }
}
