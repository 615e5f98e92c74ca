/*
 * Holds a member's profile: names, gender, image links, experiment name and variant, two
 * timestamps and a Facebook-connected flag. It is filled either through setters after the empty
 * constructor or from a JSON object. The JSON constructor reads each key only when it is present
 * and non-null, so a missing key leaves its field null, or false for the flag. "join_date" and
 * "birthday" are multiplied by 1000 when read. A value that cannot be parsed is logged at debug
 * level and is not thrown.
 */
package com.alrarel.client.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AlraRelProfile {
	/**
	 * Log tag for JSON parse failures in the constructor.
	 */
	private static final String TAG = "AlraRelProfile";
	
        private Long joinDate;
        private Long birthday;
        private String name;
        private String firstName;
        private String lastName;
        private String gender;
        private String profileIconURL;
        private String profileImageURL;
        private String experimentName;
        /**
         * Boxed, so it stays null until "expv" or the setter supplies a value.
         */
        private Integer experimentVariant;
        /**
         * A primitive, so it reads false whenever "fb_connected" is absent or is never reached.
         */
        private boolean fbConnected;
        
        public AlraRelProfile () {
            
        }
        
        /**
         * All keys are read in one outer try, in the order shown. A JSONException on any field
         * other than the two dates ends parsing, so the fields after it keep their defaults. For
         * example, a non-string "gender" leaves the image links, the experiment fields, both dates
         * and fb_connected unset.
         */
        public AlraRelProfile(JSONObject data) {
            try {
        if (!data.isNull("name")) {
                setName(data.getString("name"));
        } 
        if (!data.isNull("first_name")) {
            setFirstName(data.getString("first_name"));
        } 
        if (!data.isNull("last_name")) {
                setLastName(data.getString("last_name"));
        } 
        if (!data.isNull("gender")) {
                setGender(data.getString("gender"));
        } 
        if (!data.isNull("profile_icon_url")) {
                setProfileIconURL(data.getString("profile_icon_url"));
        }
        if (!data.isNull("profile_image_url")) {
                setProfileImageURL(data.getString("profile_image_url"));
        }
	if (!data.isNull("exp")) {
		setExperimentName(data.getString("exp"));
	}
	if (!data.isNull("expv")) {
		setExperimentVariant(data.getInt("expv"));
	}
	if (!data.isNull("join_date")) {
	// Each date has its own try, so a bad value skips only that date and parsing goes on to the
	// next key.
	try {
		// The stored value is 1000 times the JSON number, e.g. 1700000000 becomes 1700000000000;
		// it is stored as a Long.
		setJoinDate(data.getLong("join_date") * 1000);
	} catch (JSONException e) {
		Log.d(TAG, e.getMessage());
	}
	}
	if (!data.isNull("birthday")) {
	try {
		setBirthday(data.getLong("birthday") * 1000);
	} catch (JSONException e) {
		Log.d(TAG, e.getMessage());
	}
	}
        // Read last, so any earlier failure outside the date blocks leaves this flag false.
        if (!data.isNull("fb_connected")) {
                setFbConnected(data.getBoolean("fb_connected"));
        }
} catch (JSONException e) {
	// Only the message is logged; the object stays partly filled and is still usable.
	Log.d(TAG, e.getMessage());
}
        }

    public Long getJoinDate(){
        return this.joinDate;
    }

    public Long getBirthday(){
        return this.birthday;
    }


    public String getFirstName(){
        return this.firstName;
    }

    public String getLastName(){
        return this.lastName;
    }

    public String getName(){
        return this.name;
    }

    public String getGender(){
        return this.gender;
    }


    public String getProfileIconURL(){
        return this.profileIconURL;
    }

    public String getProfileImageURL(){
        return this.profileImageURL;
    }

    public String getExperimentName(){
        return this.experimentName;
    }

    public void setJoinDate(Long joinDate){
        this.joinDate = joinDate;
    }

    public void setBirthday(Long birthday){
        this.birthday = birthday;
    }

    public void setFirstName(String firstName){
        this.firstName = firstName;
    }

    public void setLastName(String lastName){
        this.lastName = lastName;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setGender(String gender){
        this.gender = gender;
    }

    public void setProfileIconURL(String profileIconURL){
        this.profileIconURL = profileIconURL;
    }

    public void setProfileImageURL(String profileImageURL){
        this.profileImageURL = profileImageURL;
    }

    public void setExperimentName(String experimentName){
        this.experimentName = experimentName;
    }
	
    public void setExperimentVariant(Integer experimentVariant){
        this.experimentVariant = experimentVariant;
    }

    /**
     * Returns null when no variant was parsed or set.
     */
    public Integer getExperimentVariant(){
        return this.experimentVariant;
    }

    public boolean isFbConnected() {
        return fbConnected;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setFbConnected(Boolean fbConnected) {
        this.fbConnected = fbConnected;
    }



}
