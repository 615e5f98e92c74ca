package com.alrarel.app.utilities;

/**
 * Callback for handling the country chosen in a country spinner.
 */
public interface CountrySpinnerCallbackInterface {
    public void handleCountrySelection(String countryIdentifier);
}
