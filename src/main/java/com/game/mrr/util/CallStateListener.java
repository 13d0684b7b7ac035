/*
 * Runs a supplied IoTask whenever the phone starts ringing and ignores other call states.
 */
package com.game.mrr.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.game.mrr.callbacks.IoTask;

public class CallStateListener extends PhoneStateListener {

    private IoTask listener;

    public CallStateListener(IoTask listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // A null task is skipped, and any exception from the task is printed and logged so the
        // superclass is still notified afterwards.
        if (TelephonyManager.CALL_STATE_RINGING == state) {
            try {
                if (listener != null) {
                    listener.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logError(CallStateListener.class.getSimpleName(),"ON_CALL", e);

            }
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
