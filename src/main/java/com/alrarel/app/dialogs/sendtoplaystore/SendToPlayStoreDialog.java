/*
 * Builds a dialog with no buttons from a fixed layout and puts the installed Play Store app's icon
 * into its logo view. If the Play Store package is not installed, the lookup fails silently and
 * the logo view keeps whatever image the layout defines.
 */
package com.alrarel.app.dialogs.sendtoplaystore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.client.Client;

public class SendToPlayStoreDialog extends BaseAlraRelDialogFragment {
    public static String TAG = SendToPlayStoreDialog.class.getSimpleName();
    AlraRelApplication mAlraRelApplication;
    Client mAlraRelClient;
    /**
     * Package name passed to PackageManager to fetch the store's icon.
     */
    private static String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);

        mAlraRelApplication = (AlraRelApplication)getActivity().getApplication();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mAlraRelClient = mAlraRelApplication.getAlraRelClient();

        final View layoutView = inflater.inflate(R.layout.dialog_send_to_play_store, null);
        final ImageView imageView = (ImageView)layoutView.findViewById(R.id.play_store_logo);

        try {
            // Throws NameNotFoundException when no package with this name is installed; the empty
            // catch leaves the image as the layout defines it.
            Drawable icon = getContext().getPackageManager().getApplicationIcon(PLAY_STORE_PACKAGE_NAME);
            imageView.setImageDrawable(icon);

        } catch(PackageManager.NameNotFoundException e) { }

        // No buttons or title are set, so the dialog consists of the layout alone.
        builder.setView(layoutView);

        return builder.create();
    }

}
