/*
 * A singleton for call handling. It holds the context, the AudioManager and the last incoming
 * number recorded by the call receiver. It converts quick-reply texts to and from the
 * PlainTextProvider JSON stored in AppConfig.smsReplyJson, and sends a chosen reply by SMS to the
 * last caller. It also mutes or unmutes the ring stream and ends the call; context and
 * audioManager must be assigned before those methods are used.
 */
package com.fentetia.watchme.module;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.SmsManager;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.fentetia.watchme.gson.PlainTextProvider;
import com.fentetia.watchme.gson.PlainTextProvider.Provider;

import java.util.ArrayList;

import unnamed.AppConfig;
import com.google.gson.GsonBuilder;

/**
 * 管理来电状态等
 */
public final class CallerManager
{
    /**
     * The last call state seen by the receiver; static and shared by all callers.
     */
    public static int callState;
    private static CallerManager instance;
    public Context context;
    public AudioManager audioManager;
    public CallerManager$CallerBroadcastReceiver receiver;
    /**
     * Stays null until a call rings; sendSms sends nothing while it is null or empty.
     */
    public String incomingNumber = null;

    private CallerManager()
    {
    }

    public static CallerManager getInstance()
    {
        if (instance == null)
        {
            instance = new CallerManager();
        }
        return instance;
    }

    /**
     * Wraps each text in a Provider with a 1-based position, so ["Busy", "Later"] gives providers
     * 1 and 2. The constants 8 and 1 are passed unchanged, and an empty list gives an empty
     * provider array.
     */
    public static String serializeProviders(ArrayList providers)
    {
        int count = providers.size();
        PlainTextProvider.Provider[] providerArray = new PlainTextProvider.Provider[count];
        for (int i = 0; i < count; i++)
        {
            providerArray[i] = new PlainTextProvider.Provider(8, 1, i + 1, (String)providers.get(i));
        }

        return (new GsonBuilder()).create().toJson(new PlainTextProvider(providerArray));
    }

    public static ArrayList loadProviders()
    {
        // Parses the stored JSON and returns each provider's ftext in array order, which is the
        // text part of what serializeProviders writes.
        PlainTextProvider plainTextProvider = (new GsonBuilder()).create().fromJson(AppConfig.smsReplyJson, PlainTextProvider.class);
        int length = plainTextProvider.providers.length;
        ArrayList texts = new ArrayList();
        for (int i = 0; i < length; i++)
        {
            texts.add(plainTextProvider.providers[i].ftext);
        }

        return texts;
    }

    public final void sendSms(int index)
    {
        ArrayList providers = loadProviders();
        // An out-of-range index falls back to the first reply; with three replies, index 5 or -1
        // sends reply 0.
        if (index < 0 || index >= providers.size())
        {
            index = 0;
        }
        SMSManager smsmanager = SMSManager.getInstance();
        String number = getInstance().incomingNumber;
        String message = (String)providers.get(index);
        if (!TextUtils.isEmpty(number))
        {
            SmsManager defaultSmsManager = SmsManager.getDefault();
            // The pending intents are built from SMSManager's context, not this manager's, so that
            // singleton's context must be set too.
            Context sendContext = smsmanager.context;
            Intent intent = new Intent("com.fentetia.watchme.send");
            // Request code 0 and flags 0 are used for both pending intents, and the same pair is
            // passed for every part sent.
            PendingIntent sentIntent = PendingIntent.getBroadcast(sendContext, 0, intent, 0);
            String delivery_action = "com.fentetia.watchme.delivery";
            Context deliveryContext = smsmanager.context;
            Intent deliveryIntent = new Intent(delivery_action);
            PendingIntent deliveredIntent = PendingIntent.getBroadcast(deliveryContext, 0, deliveryIntent, 0);
            // Messages of 70 characters or more are split by divideMessage and each part is sent
            // as its own SMS to the same number.
            if (message.length() >= 70)
            {
                java.util.List<String> messages = defaultSmsManager.divideMessage(message);
                for (String msg: messages)
                {
                    defaultSmsManager.sendTextMessage(number, null, msg, sentIntent, deliveredIntent);
                }

            } else
            {
                defaultSmsManager.sendTextMessage(number, null, message, sentIntent, deliveredIntent);
            }
        }
    }

    public final void muteAudio()
    {
        // Only STREAM_RING is affected; other audio streams are left as they are.
        audioManager.setStreamMute(AudioManager.STREAM_RING, true);
    }

    public final void unmuteAudio()
    {
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
    }

    /**
     * Ends the current call through TelecomManager.endCall; any failure is only printed.
     */
    public final void endCall()
    {
        // Requires context to be set; an exception from endCall, such as a denied permission, is
        // caught and only printed.
        TelecomManager tm = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
        try {
            tm.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
