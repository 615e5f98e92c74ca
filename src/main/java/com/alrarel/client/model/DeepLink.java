/*
 * Carries one deep link's identifiers, display texts and numeric details. A link is built from
 * JSON by fromJSON or rebuilt from an Android Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order: seven strings followed by three boxed numbers. fromJSON requires
 * every key. If any key is missing or mistyped, it returns an empty DeepLink with all fields null
 * instead of throwing.
 */
package com.alrarel.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink implements Parcelable {

    /**
     * JSON keys read by fromJSON, one for each field.
     */
    private static final String LINK_ID = "link_id";
    private static final String PACKAGE_ID = "package_id";
    private static final String CAMPAIGN_ID = "campaign_id";
    private static final String TITLE = "title";
    private static final String HEADLINE = "headline";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE_URI = "image_uri";
    private static final String RATING = "rating";
    private static final String APP_SIZE = "app_size";
    private static final String LAST_UPDATED = "last_updated";

    private String linkId;
    private String packageId;
    private String campaignId;
    private String title;
    private String headline;
    private String description;
    private String imageURI;
    /**
     * Boxed so that an empty link can hold null here, and writeValue and readValue carry that null
     * through a parcel.
     */
    private Double rating;
    private Double appSize;
    private Integer lastUpdated;

    public DeepLink() {}

    public DeepLink(String linkId, String packageId, String campaignId, String title, String headline, String description, String imageURI, Double rating, Double appSize, Integer lastUpdated) {
        this.linkId = linkId;
        this.packageId = packageId;
        this.campaignId = campaignId;
        this.title = title;
        this.headline = headline;
        this.description = description;
        this.imageURI = imageURI;
        this.rating = rating;
        this.appSize = appSize;
        this.lastUpdated = lastUpdated;
    }
    /**
	 * Constructor to use when re-constructing object from a parcel
	 * @param in - Parcel
	 */
	protected DeepLink(Parcel in) {
        // Reads must follow the exact order used by writeToParcel. Swapping two reads would, for
        // example, put the title into the package id.
        this.linkId = in.readString();
        this.packageId = in.readString();
        this.campaignId = in.readString();
        this.title = in.readString();
        this.headline = in.readString();
        this.description = in.readString();
        this.imageURI = in.readString();
        // The numbers are read back as boxed values, so a null written for a link is read as null.
        this.rating = (Double) in.readValue(Double.class.getClassLoader());
        this.appSize = (Double) in.readValue(Double.class.getClassLoader());
        this.lastUpdated = (Integer) in.readValue(Integer.class.getClassLoader());
	}

    /**
     * Any JSONException, such as a missing rating or a non-numeric app_size, gives a link whose
     * getters all return null. Callers therefore get an object either way and must inspect its
     * fields.
     */
    public static DeepLink fromJSON(JSONObject response) {
        DeepLink deepLink;

        try {
            deepLink = new DeepLink(
                    response.getString(LINK_ID),
                    response.getString(PACKAGE_ID),
                    response.getString(CAMPAIGN_ID),
                    response.getString(TITLE),
                    response.getString(HEADLINE),
                    response.getString(DESCRIPTION),
                    response.getString(IMAGE_URI),
                    response.getDouble(RATING),
                    response.getDouble(APP_SIZE),
                    response.getInt(LAST_UPDATED));
        } catch(JSONException e) {
            // Values read before the failing key are discarded, so nothing from a failed parse
            // survives.
            deepLink = new DeepLink();
        }
        return deepLink;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHeadline() {
        return this.headline;
    }

    public String getImageUri() {
        return imageURI;
    }

    public Double getRating() {
        return this.rating;
    }

    public Double getAppSize() {
        return this.appSize;
    }

    public Integer getLastUpdated() {
        return this.lastUpdated;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.linkId);
        dest.writeString(this.packageId);
        dest.writeString(this.campaignId);
        dest.writeString(this.title);
        dest.writeString(this.headline);
        dest.writeString(this.description);
        dest.writeString(this.imageURI);
        // writeValue tags each value with its type, which lets readValue restore a Double, an
        // Integer or null.
        dest.writeValue(this.rating);
        dest.writeValue(this.appSize);
        dest.writeValue(this.lastUpdated);
    }

    /**
     * Required <code>Parcelable</code> creator interface implementation
     */
    public static final Parcelable.Creator<DeepLink> CREATOR = new Parcelable.Creator<DeepLink>() {
        // Delegates to the protected Parcel constructor, which reverses writeToParcel.
        public DeepLink createFromParcel(Parcel in) {
            return new DeepLink(in);
        }

        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}
