/*
 * Lazily created singleton that holds the context and the SMS receiver; both public fields are
 * assigned elsewhere.
 */
package com.fentetia.watchme.module;

import android.content.Context;

public final class SMSManager {
    private static SMSManager instance;
    public Context context;
    public SMSManager$SmsBroadcastReceiver receiver;

    private SMSManager() {
    }

    public static SMSManager getInstance() {
        if (instance == null) {
            instance = new SMSManager();
        }
        return instance;
    }
}
