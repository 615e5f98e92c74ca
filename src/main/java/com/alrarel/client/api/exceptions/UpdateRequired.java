/*
 * Carries the version number read from required_version in a JSON reply. It sets no message id or
 * type, so the base defaults apply.
 */
package com.alrarel.client.api.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequired extends AlraRelError {
    private int requiredVersion;

    public UpdateRequired(Object errorObject) {
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject error = (JSONObject) errorObject;

            // If the key is absent or getInt throws, requiredVersion stays 0.
            try {
                if (error.has("required_version")) {
                    requiredVersion = error.getInt("required_version");
                }
            } catch (JSONException e) {
                //NO-OP
            }
        }
    }

    public int getRequiredVersion() {
        return requiredVersion;
    }
}
