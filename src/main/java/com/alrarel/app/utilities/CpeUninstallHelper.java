/*
 * Shows a dialog listing the offer titles carried in an offers response, if there are any. The
 * dialog receives the titles in its arguments under the offer_titles key and is displayed through
 * the application's DialogManager.
 */
package com.alrarel.app.utilities;

import android.os.Bundle;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.dialogs.CpeUninstallDialog;
import com.alrarel.client.api.offers.GetOffersResponse;

import java.util.ArrayList;

public class CpeUninstallHelper {

    private AlraRelApplication alraRelApplication;
    private DialogManager dialogManager;

    public CpeUninstallHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        dialogManager = alraRelApplication.getDialogManager();
    }

    public void handleDialog( GetOffersResponse offersResponse, BaseAlraRelActionBarActivity activity ) {
        // Nothing is shown when the list is empty.
        if( offersResponse.getCpeUninstallDialogTitles().size() > 0 ) {
            showDialog(offersResponse.getCpeUninstallDialogTitles(), activity);
        }
    }

    private void showDialog( ArrayList<String> failedOfferTitles, BaseAlraRelActionBarActivity activity){
        CpeUninstallDialog cpeUninstallDialog = new CpeUninstallDialog();
        Bundle args = new Bundle();
        args.putStringArrayList( "offer_titles", failedOfferTitles );
        cpeUninstallDialog.setArguments( args );
        dialogManager.showDialog(activity, cpeUninstallDialog);
    }
}
