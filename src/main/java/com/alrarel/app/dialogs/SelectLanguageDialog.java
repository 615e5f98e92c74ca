/*
 * Shows a dialog where the member picks a new language from those supported for a country, sends
 * that choice to the server, and reports the result to the host activity. The caller must supply
 * "languageIso" and "countryIso" arguments. The spinner lists the current language first under a
 * blank key, so Save stays disabled until a different entry is picked. On success the locale
 * manager and drawer menu are updated before the listener is called; on error the toast helper
 * shows the error and Save is re-evaluated from the spinner. Each callback first returns early if
 * the fragment is no longer added or its activity is null or finishing.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.app.utilities.CountryLanguageMapper;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.ChangeLanguage;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectLanguageDialog extends BaseAlraRelDialogFragment {
    public static final String TAG = SelectLanguageDialog.class.getSimpleName();
    Client alraRelClient;
    SelectLanguageListener listener;
    /**
     * Replaced by a new request on each Save click.
     */
    AlraRelRequest changeLanguageRequest;
    AlraRelApplication alraRelApplication;
    /**
     * Set in onAttach, or in onResume if still null; every callback checks it before touching
     * views.
     */
    Activity activity;
    SharedPreferences sharedPreferences;

    /**
     * The host activity must implement this, or onAttach throws. Both methods receive this dialog.
     */
    public interface SelectLanguageListener {
        void onChangeLanguageComplete(DialogInterface dialog);

        void onChangeLanguageError(DialogInterface dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + TAG);
        super.onCreate(savedInstanceState);
        alraRelApplication = (AlraRelApplication) getActivity().getApplication();
        sharedPreferences = alraRelApplication.getSharedPreferences();
        alraRelClient = alraRelApplication.getAlraRelClient();
        // Both arguments must be present: loadLanguageSpinner calls equals on the language code,
        // so a missing "languageIso" would throw there.
        String language = getArguments().getString("languageIso");
        String country = getArguments().getString("countryIso");

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_language, null);
        final View progressBar = dialogView.findViewById(R.id.progress_bar);
        final KeyValueSpinner<CharSequence> newLanguageSpinner = (KeyValueSpinner<CharSequence>) dialogView.findViewById(R.id.new_language_spinner);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positive button gets a null listener here so that AlertDialog does not dismiss on
        // click; the real handler is attached in onShow, once the button exists, so the dialog
        // stays open while the request runs.
        builder.setTitle(R.string.settings_edit_language)
                .setView(dialogView)
                .setPositiveButton(R.string.dialog_save_text, null)
                .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if ((!isAdded()) || activity == null || activity.isFinishing()) {
                            return;
                        }
                        dialog.cancel();
                    }
                });
        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The buttons can only be fetched after the dialog is shown, which is why all
                // button and spinner wiring happens here.
                if ((!isAdded()) || activity == null || activity.isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Starts disabled because the first spinner entry is the current language under a
                // blank key.
                b.setEnabled(false);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((!isAdded()) || activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The key is a language code from CountryLanguageMapper; the blank key
                        // never reaches here because Save is disabled while it is selected.
                        final String newLanguage = (String) newLanguageSpinner.getKey();
                        progressBar.setVisibility(View.VISIBLE);
                        // Save stays disabled after success; only the error path can enable it
                        // again.
                        v.setEnabled(false);

                        alraRelClient.count(
                                getString(R.string.k2_settings),
                                getString(R.string.k3_language_selection),
                                getString(R.string.k4_submit),
                                newLanguage
                        );

                        // The request carries the new code, a success callback and an error
                        // callback; nothing is sent until logAndHandleAPIRequest is called below.
                        changeLanguageRequest = new AlraRelRequest(new ChangeLanguage(newLanguage), new AlraRelResponse.ResponseCallback() {
                            @Override
                            public void onResponse(AlraRelResponse response) {
                                if ((!isAdded()) || activity == null || activity.isFinishing()) {
                                    return;
                                }
                                progressBar.setVisibility(View.INVISIBLE);
                                response.getApiResponse();

                                alraRelClient.count(
                                        getString(R.string.k2_settings),
                                        getString(R.string.k3_language_selection),
                                        getString(R.string.k4_complete)
                                );

                                // The stored member language is updated before the member locale
                                // is applied.
                                alraRelApplication.getLocaleManager().updateMemberLanguage(newLanguage);
                                alraRelApplication.getLocaleManager().setMemberLocale();

                                // The menu refresh and the listener call are posted as a
                                // main-thread task.
                                ThreadPoolUtils.startMainThreadTask(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Refresh menu items
                                                alraRelApplication.getDrawerNavHelper().refreshForLanguageChange();
                                                listener.onChangeLanguageComplete(dialog);
                                            }
                                        });
                            }
                        }, new AlraRelResponse.ErrorResponseCallback() {
                            @Override
                            public void onErrorResponse(AlraRelError error) {
                                if ((!isAdded()) || activity == null || activity.isFinishing()) {
                                    return;
                                }

                                alraRelClient.count(
                                        getString(R.string.k2_settings),
                                        getString(R.string.k3_language_selection),
                                        getString(R.string.k4_error),
                                        error.getErrorType());
                                // Shows the error to the member through the application's toast
                                // helper, using the attached activity.
                                alraRelApplication.getToastHelper().showError(activity, error);
                                ThreadPoolUtils.startMainThreadTask(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isNewLanguageSelected(newLanguageSpinner));
                                                listener.onChangeLanguageError(dialog);
                                            }
                                        });
                            }
                        });
                        // Hands the request to the application, which logs and sends it.
                        alraRelApplication.logAndHandleAPIRequest(changeLanguageRequest);
                    }
                });
                newLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Selecting the first entry (the current language, blank key) disables
                        // Save; any other entry enables it.
                        boolean enabled = isNewLanguageSelected(newLanguageSpinner);
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
        // Fills the spinner before the dialog is returned; the selection listener is attached
        // later, in onShow.
        loadLanguageSpinner(newLanguageSpinner, language, country);
        return dialog;
    }

    /**
     * Loads the language spinner with all the languages supported in the corresponding country
     */
    private void loadLanguageSpinner(final KeyValueSpinner newLanguageSpinner, final String language, final String country) {
        Map<String, String> languages = CountryLanguageMapper.getSupportedLanguages(activity, country);
        // A LinkedHashMap keeps insertion order, so the blank-key entry stays first. For example,
        // supported {"en": "English", "hi": "Hindi"} with current "hi" gives {"": "Hindi", "en":
        // "English"}.
        Map<String, String> spinnerContent = new LinkedHashMap<>();

        // The current language is listed first under a blank key
        spinnerContent.put("", languages.get(language));

        for (Map.Entry<String, String> entry : languages.entrySet()) {
            // Skips the current language so it does not appear twice.
            if (!language.equals(entry.getKey())) {
                spinnerContent.put(entry.getKey(), entry.getValue());
            }
        }

        KeyValueSpinner.KeyValueAdapter<CharSequence> languageAdapter =
                KeyValueSpinner.KeyValueAdapter.create(activity, spinnerContent, R.layout.ui_spinner_item);
        languageAdapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
        languageAdapter.notifyDataSetChanged();
        newLanguageSpinner.setAdapter(languageAdapter);
        newLanguageSpinner.setEnabled(true);
    }

    /**
     * Checks if the new language is selected
     */
    public boolean isNewLanguageSelected(KeyValueSpinner newLanguageSpinner) {
        boolean filled = false;
        if (newLanguageSpinner != null) {
            // Returns false for a null spinner or a blank key, so the first entry counts as not
            // selected.
            filled = !Strings.isBlank((String) newLanguageSpinner.getKey());
        }
        return filled;
    }

    @Override
    public void onAttach(Activity activity) {
        AlraRelApplication.logToCrashlytics("onAttach: " + TAG);
        super.onAttach(activity);

        try {
            // A cast failure is rethrown with a message naming the activity; on success both the
            // listener and the activity are kept for the callbacks.
            listener = (SelectLanguageListener) activity;
            this.activity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectLanguageListener");
        }
    }

    @Override
    public void onResume() {
        AlraRelApplication.logToCrashlytics("onResume: " + TAG);
        super.onResume();
        // Fills the activity and listener from getActivity() if onAttach left them null, then
        // counts one view event per resume.
        if (activity == null) {
            activity = getActivity();
        }
        if (listener == null) {
            listener = (SelectLanguageListener) getActivity();
        }

        alraRelClient.count(
                getString(R.string.k2_settings),
                getString(R.string.k3_language_selection),
                getString(R.string.k4_view));
    }
}
