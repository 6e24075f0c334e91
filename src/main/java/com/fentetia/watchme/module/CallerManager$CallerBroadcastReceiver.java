/*
 * Handles phone-state broadcasts while phone forwarding is enabled. It reads the current call
 * state from TelephonyManager, stores it in CallerManager.callState, and tells the watch about it:
 * a remote-control code for idle or off-hook, or the caller's number and contact name when
 * ringing.
 */
package com.fentetia.watchme.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fentetia.watchme.gson.Utils;

import java.util.Date;

import unnamed.AppConfig;
import unnamed.AlarmPlayer;
import unnamed.ProtocolHelper;
import unnamed.Log2;

/**
 * 处理来电状态
 */
public final class CallerManager$CallerBroadcastReceiver extends BroadcastReceiver
{
    private CallerManager manager;

    private CallerManager$CallerBroadcastReceiver(CallerManager callermanager)
    {
        super();
        manager = callermanager;
    }

    public CallerManager$CallerBroadcastReceiver(CallerManager callermanager, byte unused)
    {
        this(callermanager);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (!AppConfig.phoneEnabled)
        {
            return;
        }
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // callState is static, so the last observed state is readable from anywhere without the
        // receiver.
        CallerManager.callState = telephonymanager.getCallState();
        switch (CallerManager.callState)
        {
        case TelephonyManager.CALL_STATE_IDLE:
            // Idle and off-hook both unmute the ring stream, undoing any earlier muteAudio call.
            ProtocolHelper.sendRemoteControl((byte) 1, (byte) 4);
            manager.unmuteAudio();
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            String incoming = intent.getStringExtra("incoming_number");
            // The number is kept on the manager so that sendSms can reply to the most recent
            // caller.
            manager.incomingNumber = incoming;
            Log2.log("CallerManager", "an new call ,incoming_number:" + incoming);
            String contactname = Utils.getInstance().getContactNameByNumber(incoming);
            ProtocolHelper.sendCaller(incoming, contactname, new Date());
            AlarmPlayer.getInstance();
            // A playing AlarmPlayer sound is stopped when a call starts ringing.
            if (AlarmPlayer.isAlarmActive())
            {
                AlarmPlayer.getInstance().stopAlarm();
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        case 3:
            ProtocolHelper.sendRemoteControl((byte) 1, (byte) 3);
            manager.unmuteAudio();
            break;
        }
    }
}
