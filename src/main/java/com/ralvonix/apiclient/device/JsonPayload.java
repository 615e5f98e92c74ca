/*
 * Serializable objects that render themselves as a JSONObject and name their type.
 */
package com.ralvonix.apiclient.device;

import java.io.Serializable;

import org.json.JSONObject;

public interface JsonPayload extends Serializable {
    JSONObject toJson();

    String getTypeName();
}
