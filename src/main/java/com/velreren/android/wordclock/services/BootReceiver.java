package com.velreren.android.wordclock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class to process boot broadcast
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Starts SpeakService with an intent that has no hour or minute extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // start speak service
        context.startService(new Intent(context, SpeakService.class));
    }

}
