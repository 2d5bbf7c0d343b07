/*
 * Forwards incoming SMS messages to the wristband as notifications when the user has turned SMS
 * notifications on. onReceive turns the broadcast's PDUs into SmsMessage objects on the receiving
 * thread. It then starts a worker thread that looks up the sender's contact name, joins the
 * message bodies and passes "name:body" to WristbandManager.
 */
package com.smile.android.wristbanddemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsMessage;

import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

public class SMSReceiver extends BroadcastReceiver {

    private static final String SENDER_ADDRESS = "<ENTER YOUR NUMBER HERE>";

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Returns before touching the intent when the SMS notification setting is off.
        if (!SPWristbandConfigInfo.getNotifySmsFlag(context)) {
            return;
        }

        // Retrieve the sms message received
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // Retrieve the messages from the bundle
        final Object[] objArray = (Object[])bundle.get("pdus");
        if (objArray == null) {
            return;
        }

        final SmsMessage[] sms = new SmsMessage[objArray.length];

        // A long message can arrive as several PDUs; each one becomes one SmsMessage.
        for (int i=0; i<objArray.length; i++) {
            // Convert each PDU into an SmsMessage
            sms[i] = SmsMessage.createFromPdu((byte[])objArray[i]);
        }

        // The contact lookup queries a content provider, so it runs off the broadcast thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sms.length == 0) {
                    return;
                }
                // All parts share one sender, so the address of the first message is used.
                String sender = sms[0].getOriginatingAddress();
                sender = getDisplayNameByNumber(context, sender);
                StringBuilder body = new StringBuilder();
                for (SmsMessage message : sms) {
                    body.append(message.getMessageBody());
                }
                String msg = sender + ":" + body;
                WristbandManager.getInstance().SendOtherNotifyInfo((byte)0x04, msg);
            }
        }).start();
    }

    /**
     * Returns the first matching contact's display name, or the number unchanged when nothing
     * matches or the query throws; the cursor is closed in every case.
     */
    public String getDisplayNameByNumber(Context context, String number) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    PhoneLookup.CONTENT_FILTER_URI.buildUpon()
                            .appendPath(number).build(),
                    new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME },
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getString(cursor
                        .getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }
}
