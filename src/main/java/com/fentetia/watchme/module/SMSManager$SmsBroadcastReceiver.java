/*
 * Turns incoming text messages into watch notifications while AppConfig.smsEnabled is set. It
 * handles the standard SMS_RECEIVED broadcast and one vendor message broadcast. In each case the
 * sender, the contact name and the body go to ProtocolHelper.sendSMS, stamped with the current
 * time.
 */
package com.fentetia.watchme.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.fentetia.watchme.gson.Utils;

import java.util.Date;

import unnamed.AppConfig;
import unnamed.ProtocolHelper;
import unnamed.Log2;

public final class SMSManager$SmsBroadcastReceiver extends BroadcastReceiver {
    private SMSManager$SmsBroadcastReceiver(SMSManager manager) {
    }

    /**
     * The byte argument only selects this public overload, which delegates to the private
     * constructor.
     */
    public SMSManager$SmsBroadcastReceiver(SMSManager manager, byte ignored) {
        this(manager);
    }

    public final void onReceive(Context context, Intent intent) {
        if (AppConfig.smsEnabled) {
            Bundle bundle;
            String number;
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                bundle = intent.getExtras();
                // Each PDU is one part of a possibly multipart message. The bodies are joined in
                // arrival order, and number ends as the last part's sender. Example: two parts
                // "Hel" and "lo" give "Hello".
                if (bundle.containsKey("pdus")) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    number = null;
                    String fullBody = "";
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        number = msgs[i].getOriginatingAddress();
                        fullBody = fullBody + msgs[i].getDisplayMessageBody();
                    }
                    Log2.log("SMSManager", "number:" + number);
                    Log2.log("SMSManager", "fullBody:" + fullBody);
                    ProtocolHelper.sendSMS(number, Utils.getInstance().getContactNameByNumber(number), fullBody, new Date());
                }
            } else if (intent.getAction().equals("com.yulong.mms.NEW_MESSAGE_EXTERNAL")) {
                Log2.log("SMSManager", "COOLPAY_ACTION_SMS_RECEIVER");
                String body = intent.getStringExtra("body");
                number = intent.getStringExtra("address");
                Log2.log("SMSManager", "address:" + number);
                String nameStr = Utils.getInstance().getContactNameByNumber(number);
                Log2.log("SMSManager", "nameStr:" + nameStr);
                ProtocolHelper.sendSMS(number, nameStr, body, new Date());
            }
        }
    }
}
