/*
 * Relays a spinner's selection events to the KeyValueSpinner that owns it. Each selected item must
 * be a KeyValuePair; it is stored as the spinner's selectedPair before the spinner's own
 * onItemSelectedListener, if set, is called. Clearing the selection is only passed on.
 */
package com.ralvonix.ewallet.sdk.view;

import android.view.View;
import android.widget.AdapterView;

class KeyValueSpinnerItemListener implements AdapterView.OnItemSelectedListener {

	final KeyValueSpinner spinner;

	KeyValueSpinnerItemListener(KeyValueSpinner spinner) {
		this.spinner = spinner;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// A null item or any other type throws here, so selectedPair is never set to a non-pair.
		if (!(item instanceof KeyValueSpinner.KeyValuePair)) {
			throw new RuntimeException("A value has been selected that is not of class KeyValuePair<K>");
		}
		spinner.selectedPair = (KeyValueSpinner.KeyValuePair<?>) item;
		if (spinner.onItemSelectedListener != null) {
			spinner.onItemSelectedListener.onItemSelected(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		if (spinner.onItemSelectedListener != null) {
			spinner.onItemSelectedListener.onNothingSelected(parent);
		}
	}
}
