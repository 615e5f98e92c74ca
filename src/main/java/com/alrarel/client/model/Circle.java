/*
 * Parses a circle's id, name, code and country strings from JSON. Any value that is missing or
 * JSON null is left null.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Circle {

    protected String circleId;
    protected String name;
    protected String code;
    protected String country;

    /**
     * A JSONException is swallowed. Fields read before the failing key keep their values and later
     * ones stay null, so construction never fails for JSON reasons.
     */
    public Circle(JSONObject circle) {

        try {
            if(!circle.isNull("id")) {
                this.circleId = circle.getString("id");
            }

            if(!circle.isNull("name")) {
                this.name = circle.getString("name");
            }

            if(!circle.isNull("code")) {
                this.code = circle.getString("code");
            }

            if(!circle.isNull("country")) {
                this.country = circle.getString("country");
            }

        } catch (JSONException e) {}
    }

    public String getCircleId() { return circleId; }

    public String getName() { return name; }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

}
