/*
 * Watches incoming SMS broadcasts and passes the first four-digit code it finds to a listener.
 * register builds a receiver for the SMS-received action and registers it on the given context, so
 * the caller owns the receiver and has to unregister it. onReceive parses each PDU in the
 * broadcast and runs its body through extractCodeFromMessage and extractCode. It stops after the
 * first non-blank code.
 */
package com.ralvonix.ewallet.sdk.sms;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.ralvonix.ewallet.sdk.core.FormatUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Broadcast Receiver to receive SMS broadcasts
 */
public class SmsCodeReceiver extends BroadcastReceiver {
    private static final String TAG = SmsCodeReceiver.class.getSimpleName();
    /**
     * Matches a body that ends in a space followed by exactly four digits, and group 1 holds those
     * digits: "Your code is 4821" yields 4821, while "code:4821" yields nothing.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("^.* (\\p{javaDigit}{4})$");
    private static final Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\x00-\\x7F]", Pattern.CASE_INSENSITIVE);
    private SmsCodeListener listener;

    public SmsCodeReceiver(SmsCodeListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static SmsCodeReceiver register(Context context, SmsCodeListener listener) {
        // Returns null below API 19, so callers must handle a null receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);

        SmsCodeReceiver smsReceiver = new SmsCodeReceiver(listener);
        context.registerReceiver(smsReceiver, filter);

        return smsReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores a null intent, any other action, and a receiver built without a listener.
        if (intent == null ||
                !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()) ||
                listener == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // "pdus" is the standard extra that holds one raw PDU byte array per message part.
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }

        for (Object bytes : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) bytes);
            String code = null;

            try {
                code = extractCodeFromMessage(message);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            if (!FormatUtils.isBlank(code)) {
                listener.onCodeReceived(code);
                // Returning after the first code means the listener is called at most once per
                // broadcast.
                return;
            }
        }
    }

    private static String extractCode(String message) throws UnsupportedEncodingException {
        String result = null;

        // Replace all non-ASCII characters with spaces
        message = NON_ASCII_PATTERN.matcher(message).replaceAll(" ");

        if (!FormatUtils.isBlank(message)) {
            // Non-ASCII characters are spaces by this point, so only ASCII digits can match, and a
            // non-ASCII last character leaves a trailing space so nothing matches.
            Matcher matcher = CODE_PATTERN.matcher(message);

            if (matcher.find()) {
                result = matcher.group(1);
            }
        }

        return result;
    }

    private static String extractCodeFromMessage(SmsMessage message) throws UnsupportedEncodingException {
        byte[] bytes = message.getMessageBody().getBytes("UTF-8");
        String msg = new String(bytes, "UTF-8");
        return extractCode(msg);
    }

    public interface SmsCodeListener {
        void onCodeReceived(String code);
    }
}
