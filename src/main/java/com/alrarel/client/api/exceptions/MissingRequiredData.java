/*
 * Holds the names of missing fields.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import java.util.ArrayList;
import java.util.List;

public class MissingRequiredData extends AlraRelError {

    List<String> missingFields = new ArrayList<String>();

    public MissingRequiredData(List<String> missingFields) {
        // A null list gives an empty list. Elements are copied, so later changes to the caller's
        // list do not show here.
        if (missingFields != null) {
            this.missingFields.addAll(missingFields);
        }

        setMessageId(R.string.missing_required_fields);
    }
}
