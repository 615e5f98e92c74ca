/*
 * Extends the screen timing event with the registration screen's country and language, plus three
 * flags that start false and are set as the user acts. unpackEvent adds them all to the parent's
 * duration map.
 */
package com.alrarel.app.utilities.localytics.events;

import java.util.HashMap;

public class RegistrationViewEvent extends ScreenEvent {

    private HashMap values;

    private String country;
    private String language;
    private boolean showPasswodSelected;
    private boolean passwordError;
    private boolean phoneNumberError;

    /**
     * Takes language first and country second, the reverse of the field order and of the unpack
     * keys.
     */
    public RegistrationViewEvent(String language, String country) {
        this.language = language;
        this.country = country;
        this.showPasswodSelected = false;
        this.passwordError = false;
        this.phoneNumberError = false;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String langauge) {
        this.language = langauge;
    }

    public void setShowPasswodSelected(boolean showPasswodSelected) {
        this.showPasswodSelected = showPasswodSelected;
    }

    public void setPasswordError(boolean passwordError) {
        this.passwordError = passwordError;
    }

    public void setPhoneNumberError(boolean phoneNumberError) {
        this.phoneNumberError = phoneNumberError;
    }

    @Override
    public HashMap unpackEvent() {
        // Each call builds a fresh map, so the values reflect the setters called so far.
        values = super.unpackEvent();
        values.put("country", this.country);
        values.put("language", this.language);
        values.put("show_password_selected", String.valueOf(this.showPasswodSelected));
        values.put("password_error", String.valueOf(this.passwordError));
        // The key is spelled "phone_numberrror" here, and any report reading this field must use
        // that exact string.
        values.put("phone_numberrror", String.valueOf(this.phoneNumberError));
        return values;
    }
}
