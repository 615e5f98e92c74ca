/*
 * Backs a developer settings screen: a language spinner, numeric inputs and buttons that override
 * or reset the Yadup report values and the two data-usage intervals, plus buttons that save or
 * send a report immediately. setUp must run before setUpViews, because every handler wired there
 * reads the activity and application fields. Each override or reset is committed to the
 * application's shared preferences and followed by restartApp, which ends the process and
 * relaunches SplashActivity.
 */
package com.alrarel.app.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.activities.SplashActivity;
import com.alrarel.app.datasource.yadup.YadupAppReportsDataSource;
import com.alrarel.app.receivers.DailyDataUsageReceiver;
import com.alrarel.app.receivers.DataUsageReceiver;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * alraRelApplication is not declared here, so it is the field inherited from BaseHelper that setUp
 * assigns; every preference and manager access below goes through it.
 */
public class DeveloperToolsHelper extends BaseHelper {

    Button dataUsageV2SendSubmit, dataUsageV1SendSaveSubmit, dataUsageV2SendNow, dataUsageV2SaveNow,
            dataUsageV1SaveNow, dataUsageV1SendNow, yadupSubmit, yadupReset, yadupSaveNow, yadupSendNow, dataUsageV2SendReset,
            dataUsageV2SaveReset, dataUsageV1SendSaveReset, dataUsageV2SaveSubmit;
    /**
     * Each input is parsed with Integer.parseInt or Long.parseLong when its submit button is
     * pressed, so empty or non-numeric text throws NumberFormatException out of the click handler.
     */
    EditText dataUsageV2SendInput, dataUsageV1SendSaveInput, yadupReportGranularity,
            yadupReportSize, yadupSendInterval, dataUsageV2SaveInput;
    /**
     * Used to hide the soft keyboard and as the spinner adapter's context.
     */
    BaseAlraRelActionBarActivity activity;
    AppCompatSpinner languageSettings;

    public void setUp(BaseAlraRelActionBarActivity activity, AlraRelApplication alraRelApplication) {
        this.activity = activity;
        this.alraRelApplication = alraRelApplication;
    }

    /**
     * The spinner is wired as soon as it is stored, but handleDataUsageSettings and
     * handleYadupSettings run last because they dereference the fields assigned in between;
     * calling them earlier would hit nulls. The v1 parameters are named SaveSend while the fields
     * are SendSave; they map one to one.
     */
    public void setUpViews(AppCompatSpinner languageSettings, EditText yadupReportGranularity, EditText yadupReportSize, EditText yadupSendInterval,
                           Button yadupSubmit, Button yadupReset, Button yadupSaveNow, Button yadupSendNow, EditText dataUsageV2SendInput, Button dataUsageV2SendSubmit,
                           EditText dataUsageV2SaveInput, Button dataUsageV2SaveSubmit, Button dataUsageV2SendReset, Button dataUsageV2SaveReset,
                           EditText dataUsageV1SaveSendInput, Button dataUsageV1SaveSendSubmit, Button dataUsageV1SaveSendReset, Button dataUsageV2SendNow,
                           Button dataUsageV2SaveNow, Button dataUsageV1SaveNow, Button dataUsageV1SendNow) {
        this.languageSettings = languageSettings;
        handleLanguageSettings();

        this.yadupReportGranularity = yadupReportGranularity;

        this.yadupReportSize = yadupReportSize;

        this.yadupSendInterval = yadupSendInterval;

        this.yadupSubmit = yadupSubmit;

        this.yadupReset = yadupReset;

        this.yadupSaveNow = yadupSaveNow;

        this.yadupSendNow = yadupSendNow;

        this.dataUsageV2SendInput = dataUsageV2SendInput;

        this.dataUsageV2SendSubmit = dataUsageV2SendSubmit;

        this.dataUsageV2SaveInput = dataUsageV2SaveInput;

        this.dataUsageV2SaveSubmit = dataUsageV2SaveSubmit;

        this.dataUsageV2SendReset = dataUsageV2SendReset;

        this.dataUsageV2SaveReset = dataUsageV2SaveReset;

        this.dataUsageV1SendSaveInput = dataUsageV1SaveSendInput;

        this.dataUsageV1SendSaveSubmit = dataUsageV1SaveSendSubmit;

        this.dataUsageV1SendSaveReset = dataUsageV1SaveSendReset;

        this.dataUsageV2SendNow = dataUsageV2SendNow;

        this.dataUsageV2SaveNow = dataUsageV2SaveNow;

        this.dataUsageV1SaveNow = dataUsageV1SaveNow;

        this.dataUsageV1SendNow = dataUsageV1SendNow;

        handleDataUsageSettings();

        handleYadupSettings();
    }


    /**
     * Fills the three inputs with the values YadupAppReportsDataSource and YadupManager currently
     * return, so the user edits from the values in effect.
     */
    private void handleYadupSettings() {
        yadupReportGranularity.setText(String.valueOf(YadupAppReportsDataSource.getReportGranularity(alraRelApplication)));

        yadupReportSize.setText(String.valueOf(YadupManager.getReportSize(alraRelApplication)));

        yadupSendInterval.setText(String.valueOf(YadupManager.getMinReportDelay(alraRelApplication)));

        yadupSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveYadupSettings();
            }
        });
        yadupReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetYadupSettings();
            }
        });

        yadupSaveNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveYadupReport();
            }
        });


        yadupSendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendYadupReport();
            }
        });
    }

    /**
     * All three inputs are parsed before anything is written, so a parse failure leaves
     * preferences untouched. Reports are cleared and the granularity key written only when
     * granularity changes: current 60 with input 60 leaves both alone, input 30 wipes stored
     * reports first. Size and send delay are always written.
     */
    public void saveYadupSettings() {
        SharedPreferences.Editor editor = alraRelApplication.getSharedPreferences().edit();

        int newGranularityInterval =
                Integer.parseInt(yadupReportGranularity.getText().toString());
        int newReportSize = Integer.parseInt(yadupReportSize.getText().toString());
        int newSendInterval = Integer.parseInt(yadupSendInterval.getText().toString());
        if (newGranularityInterval != YadupAppReportsDataSource.getReportGranularity(alraRelApplication)) {
            alraRelApplication.getYadupAppReportsDataSource().cleanAllReports();
            editor.putInt("com.alrarel.app.yadup.granularity_dev", newGranularityInterval);
        }

        editor.putInt("com.alrarel.app.yadup.report_size_dev", newReportSize);

        editor.putInt("com.alrarel.app.yadup.min_report_delay", newSendInterval);

        // commit writes synchronously, which matters because restartApp ends the process next; an
        // asynchronous apply could be lost.
        editor.commit();
        restartApp();
    }

    /**
     * Removes the three keys saveYadupSettings writes; unlike a granularity change, it does not
     * clean stored reports.
     */
    private void resetYadupSettings() {
        alraRelApplication.getSharedPreferences().edit()
                .remove("com.alrarel.app.yadup.granularity_dev")
                .remove("com.alrarel.app.yadup.report_size_dev")
                .remove("com.alrarel.app.yadup.min_report_delay")
                .commit();
        restartApp();
    }

    /**
     * Unlike the data-usage now-buttons, the Yadup actions show no toast.
     */
    private void saveYadupReport() {
        alraRelApplication.getYadupManager().updateAppReports(null, false);
    }

    private void sendYadupReport() {
        alraRelApplication.getYadupManager().sendAppReports(true);
    }


    private void handleDataUsageSettings() {
        CellularSeparatedDataUsageHelper cellularSeparatedDataUsageHelper = alraRelApplication.getCellularSeparatedDataUsageHelper();
        // Shows the larger of the two intervals: 3600000 and 60000 display 3600000, so a stored
        // local value below the receiver interval is not what the field shows.
        long localSendInterval = Math.max(
                cellularSeparatedDataUsageHelper.getCellularSeparatedDataUsageReceiverInterval(),
                cellularSeparatedDataUsageHelper.getLocalSendInterval());
        dataUsageV2SendInput.setText(String.valueOf(localSendInterval));

        dataUsageV2SendSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataUsageV2SendInterval();
            }
        });

        dataUsageV2SendReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDataUsageV2SendInterval();
            }
        });

        dataUsageV2SendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataUsageV2Now();
            }
        });


        long localSaveInterval = DailyDataUsageReceiver.getDailyDataUsageReceiverInterval(alraRelApplication);
        dataUsageV2SaveInput.setText(String.valueOf(localSaveInterval));

        dataUsageV2SaveSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataUsageV2SaveInterval();
            }
        });

        dataUsageV2SaveReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDataUsageV2SaveInterval();
            }
        });

        dataUsageV2SaveNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDataUsageV2Now();
            }
        });

        // One v1 value covers both sending and saving, so a single input, submit and reset serve
        // both v1 now-buttons.
        long localSendSaveV1Interval = DataUsageReceiver.getDataUsageV1SaveSendInterval(alraRelApplication);
        dataUsageV1SendSaveInput.setText(String.valueOf(localSendSaveV1Interval));

        dataUsageV1SendSaveSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataUsageV1SendSaveInterval();
            }
        });

        dataUsageV1SendSaveReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDataUsageV1SendSaveInterval();
            }
        });

        dataUsageV1SendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataUsageV1Now();
            }
        });

        dataUsageV1SaveNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDataUsageV1Now();
            }
        });

    }

    /**
     * The last reported day is read under this exact key, defaulting to 0 when never stored. The
     * toast appears once the call returns and does not reflect its outcome.
     */
    private void sendDataUsageV2Now() {
        long lastReportDay = alraRelApplication.getSharedPreferences().getLong("com.alrarel.applast_data_usage_reported_day", 0);
        alraRelApplication.getCellularSeparatedDataUsageHelper().reportDailyDataUsage(alraRelApplication, lastReportDay);
        Toast.makeText(alraRelApplication, "Sending report now", Toast.LENGTH_SHORT).show();
    }

    /**
     * The flag is true only when an active network exists, is of Wi-Fi type and is connected; no
     * network or mobile data leaves it false.
     */
    private void saveDataUsageV2Now() {
        alraRelApplication.updateDataUsage(false);
        ConnectivityManager connManager = (ConnectivityManager) alraRelApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        boolean connected = false;
        if (activeNetwork != null) {
            connected = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
            connected = (connected && activeNetwork.isConnected());
        }
        alraRelApplication.getDataUsageWidgetHelper().updateDailyDataUsageDataSource(connected);
        Toast.makeText(alraRelApplication, "Saving report now", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the first step of the v2 save, with no Wi-Fi check or data source refresh.
     */
    private void saveDataUsageV1Now() {
        alraRelApplication.updateDataUsage(false);
        Toast.makeText(alraRelApplication, "Saving report now", Toast.LENGTH_SHORT).show();
    }

    private void sendDataUsageV1Now() {
        alraRelApplication.getDataUsageManager().reportDailyDataUsage(alraRelApplication);
        Toast.makeText(alraRelApplication, "Sending report now", Toast.LENGTH_SHORT).show();
    }

    private void resetDataUsageV1SendSaveInterval() {
        alraRelApplication.getSharedPreferences().edit()
                .remove("com.alrarel.app.data_usage_v1_local_save_send_interval")
                .commit();
        restartApp();
    }

    /**
     * Parsing happens before the editor opens, so bad input throws without writing; the one key is
     * shared by both v1 actions.
     */
    private void setDataUsageV1SendSaveInterval() {
        long newInterval = Long.parseLong(dataUsageV1SendSaveInput.getText().toString());
        alraRelApplication.getSharedPreferences().edit()
                .putLong("com.alrarel.app.data_usage_v1_local_save_send_interval", newInterval)
                .commit();
        restartApp();
    }

    /**
     * Sets the use_local_send_time flag along with the interval; resetDataUsageV2SendInterval
     * removes both keys together.
     */
    private void setDataUsageV2SendInterval() {
        long newInterval = Long.parseLong(dataUsageV2SendInput.getText().toString());
        alraRelApplication.getSharedPreferences().edit()
                .putLong("com.alrarel.app.data_usage_v2_local_send_interval", newInterval)
                .putBoolean("com.alrarel.app.data_usage_v2_use_local_send_time", true)
                .commit();
        restartApp();
    }

    private void resetDataUsageV2SendInterval() {
        alraRelApplication.getSharedPreferences().edit()
                .remove("com.alrarel.app.data_usage_v2_local_send_interval")
                .remove("com.alrarel.app.data_usage_v2_use_local_send_time")
                .commit();
        restartApp();
    }

    private void resetDataUsageV2SaveInterval() {
        alraRelApplication.getSharedPreferences().edit()
                .remove("com.alrarel.app.data_usage_v2_local_save_interval")
                .commit();
        restartApp();
    }


    /**
     * A parse failure throws before the editor is opened.
     */
    private void setDataUsageV2SaveInterval() {
        long newInterval = Long.parseLong(dataUsageV2SaveInput.getText().toString());
        alraRelApplication.getSharedPreferences().edit()
                .putLong("com.alrarel.app.data_usage_v2_local_save_interval", newInterval)
                .commit();
        restartApp();
    }


    private void handleLanguageSettings() {
        languageSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                SoftKeyboardHelper.hideSoftKeyboard(activity);
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // drop-down after the keyboard is hidden.
                return false;
            }
        });
        languageSettings.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // getChildAt(0) is the view showing the current selection; the cast holds
                    // because simple_spinner_item is a TextView layout.
                    public void onItemSelected(
                            AdapterView<?> adapter, View v, int i, long lng) {
                        ((TextView) adapter.getChildAt(0)).setTextColor(Color.BLACK);
                        handleLanguageSelection();
                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> adapter) {

                    }
                });


        // Copied into an ArrayList because Arrays.asList is fixed-size and add(0, ...) on it would
        // throw UnsupportedOperationException.
        ArrayList<String> langs = new ArrayList<String>(Arrays.asList(
                alraRelApplication.getResources().getStringArray(R.array.all_dev_only)));
        langs.add(0, alraRelApplication.getString(R.string.select_a_lang));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item, langs);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSettings.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Any entry other than the placeholder is stored as the member language and restarts the app;
     * a selection event for the placeholder, such as the one for the initial position, stores
     * nothing.
     */
    private void handleLanguageSelection() {
        String language = (String) languageSettings.getSelectedItem();
        if (!language.equals(alraRelApplication.getString(R.string.select_a_lang))) {
            alraRelApplication.getSharedPreferences().edit().putString("com.alrarel.app.member_language", language).commit();
            restartApp();
        }
    }

    /**
     * Schedules SplashActivity through AlarmManager 100 ms ahead, then ends the process with
     * System.exit(0), leaving the alarm to relaunch the app. FLAG_CANCEL_CURRENT replaces any
     * earlier matching pending intent. Nothing after the call runs, so callers commit first.
     */
    public void restartApp() {
        Intent startActivity = new Intent(alraRelApplication, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(alraRelApplication, 0, startActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) alraRelApplication.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }
}
