/*
 * Server error for an operator and circle that could not be found. parseErrorData reads the
 * message through the base class, then reads operator_id and circle_id from the map, leaving
 * either null when its key is absent. Both values are cast to String, so each key must hold a
 * string.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class OperatorCircleNotFound extends JanaApiError {
    String operatorId;
    String circleId;

    public OperatorCircleNotFound() {
        messageResId = R.string.operator_circle_not_found;
    }

    @Override
    public void parseErrorData(Map<String, Object> data) {
        super.parseErrorData(data);
        String operatorId = null;
        if (data.containsKey("operator_id")) {
            operatorId = (String) data.get("operator_id");
        }
        setOperatorId(operatorId);

        String circleId = null;
        if (data.containsKey("circle_id")) {
            circleId = (String) data.get("circle_id");
        }
        setCircleId(circleId);
    }


    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId ;
    }
    public void setCircleId(String circleId) {
        this.circleId = circleId ;
    }
}
