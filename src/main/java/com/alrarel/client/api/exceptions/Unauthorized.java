/*
 * Its only setting is the unauthorized_error message resource.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

public class Unauthorized extends AlraRelError {
    public Unauthorized() {
        setMessageId(R.string.unauthorized_error);
    }
}
