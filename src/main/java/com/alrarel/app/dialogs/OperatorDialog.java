/*
 * Fills an operator spinner and a circle spinner from an operator lookup response, each list led
 * by a prompt entry with an empty-string key so no real item is preselected. Each spinner is
 * touched only when its list has entries. Otherwise its adapter, its enabled state and, for
 * circles, its visibility stay as they were.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.client.api.settings.ChangePrimaryEmail;
import com.alrarel.client.model.Circle;
import com.alrarel.client.model.Operator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperatorDialog extends BaseAlraRelDialogFragment {

	public static String TAG = OperatorDialog.class.getSimpleName();

    /**
     * A pair of callbacks for an operator request, each handed the dialog it concerns.
     */
    public interface GetOperatorRequestListener {
        public void onGetOperatorRequestComplete(DialogInterface dialog);
        public void onGetOperatorRequestError(DialogInterface dialog);
    }

    public void setOperatorSpinners(ChangePrimaryEmail.GetOperatorResponse getOperatorResponse, Activity activity,
                                    KeyValueSpinner<CharSequence> phoneOperatorSpinner, KeyValueSpinner<CharSequence> phoneCircleSpinner){
        // LinkedHashMap keeps insertion order, so the prompt comes first and operators follow in
        // list order; a repeated operator id keeps its first position but takes the later name.
        Map<String, String> phoneOperators = new LinkedHashMap<String, String>();
        List<Operator> operators = getOperatorResponse.getOperators();
        if (operators.size() > 0) {
            phoneOperators.put("", activity.getString(R.string.set_operator_dialog_select_operator));
            for (Operator operator : operators) {
                phoneOperators.put(operator.getOperatorId(), operator.getName());
            }
            KeyValueSpinner.KeyValueAdapter<CharSequence> phoneOperatorAdapter = KeyValueSpinner.KeyValueAdapter.create(activity, phoneOperators, R.layout.ui_spinner_item);
            phoneOperatorAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
            phoneOperatorAdapter.notifyDataSetChanged();
            // The adapter is set before enabling, so the spinner becomes usable only once it has
            // entries.
            phoneOperatorSpinner.setAdapter(phoneOperatorAdapter);
            phoneOperatorSpinner.setEnabled(true);
        }

        Map<String, String> phoneCircles = new LinkedHashMap<String, String>();
        List<Circle> circles = getOperatorResponse.getCircles();
        // The circle spinner is made visible only here, so with no circles it keeps whatever
        // visibility the layout gave it.
        if (circles.size() > 0) {
            phoneCircleSpinner.setVisibility(View.VISIBLE);
            phoneCircles.put("", activity.getString(R.string.set_operator_dialog_select_circle));
            for (Circle circle : circles) {
                phoneCircles.put(circle.getCircleId(), circle.getName());
            }
            KeyValueSpinner.KeyValueAdapter<CharSequence> phoneCircleAdapter = KeyValueSpinner.KeyValueAdapter.create(activity, phoneCircles, R.layout.ui_spinner_item);
            phoneCircleAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
            phoneCircleAdapter.notifyDataSetChanged();
            phoneCircleSpinner.setAdapter(phoneCircleAdapter);
            phoneCircleSpinner.setEnabled(true);
        }
    }
}
