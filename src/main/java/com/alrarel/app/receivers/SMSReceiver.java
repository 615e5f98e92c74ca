/*
 * Handles incoming SMS only while a registration is pending. It builds a message from each PDU in
 * the extras and runs the confirmation-code parser on it. It stops at the first message that gives
 * a non-blank code. Any exception during this work is counted, with its class name, through the
 * client.
 */
package com.alrarel.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.SMSConfirmationParser;
import com.alrarel.app.utilities.Strings;
import com.alrarel.client.Client;

public class SMSReceiver extends AlraRelBroadCastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isContextValid(context)) {
            return;
        }

        Bundle extras = intent.getExtras();
        AlraRelApplication alraRelApplication = (AlraRelApplication) context.getApplicationContext();
        Resources res = alraRelApplication.getResources();

        SmsMessage[] recievedMsgs;
        // No pending registration, or no extras, means the SMS is ignored.
        if (alraRelApplication.pendingRegistration()) {
            if (extras != null) {
                try {
                    // A missing pdus extra leaves this null, so reading its length throws, and the
                    // catch below counts that exception.
                    Object[] pdus = (Object[])extras.get("pdus");
                    recievedMsgs = new SmsMessage[pdus.length];

                    for (int i = 0; i < recievedMsgs.length; i++) {
                        SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);

                        String confirmationCode = SMSConfirmationParser.parseConfirmationCode(sms);

                        if(!Strings.isBlank(confirmationCode)) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Count parsing errors without logging the exception
                    Client alraRelClient = alraRelApplication.getAlraRelClient();
                    // The count is skipped when the application has no client.
                    if(alraRelClient != null) {
                        alraRelClient.count(res.getString(R.string.k2_registration_funnel), res.getString(R.string.k3_sms_parsing_error), e.getClass().getName());
                    }
                }
            }
        }
    }
}
