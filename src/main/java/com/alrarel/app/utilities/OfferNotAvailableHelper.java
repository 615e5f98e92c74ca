/*
 * Shows an offer-not-available dialog when the activity's launch intent asks for one. showDialog
 * checks the intent's boolean flag and passes all its extras to the dialog as arguments. It strips
 * the flag and offer extras so the same intent cannot trigger the dialog again, then hands the
 * dialog to the application's dialog manager. setUp must supply the activity first.
 */
package com.alrarel.app.utilities;

import android.content.Intent;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.OfferNotAvailableDialog;

public class OfferNotAvailableHelper extends BaseHelper {
  private BaseAlraRelActionBarActivity activity;
  private DialogManager dialogManager;

  public OfferNotAvailableHelper(AlraRelApplication alraRelApplication) {
    super(alraRelApplication);
    dialogManager = alraRelApplication.getDialogManager();
  }

  public void setUp(BaseAlraRelActionBarActivity activity) {
    this.activity = activity;
  }

  public void showDialog() {
    Intent intent = activity.getIntent();
    if (intent != null) {
      if (intent.getBooleanExtra("show_offer_not_available_dialog", false)) {
        OfferNotAvailableDialog offerNotAvailableDialog = new OfferNotAvailableDialog();
        offerNotAvailableDialog.setArguments(intent.getExtras());
        intent.removeExtra("offer_id");
        intent.removeExtra("show_offer_not_available_dialog");
        intent.removeExtra("offer_logo_url");
        dialogManager.showDialog(activity, offerNotAvailableDialog);
      }
    }
  }
}
