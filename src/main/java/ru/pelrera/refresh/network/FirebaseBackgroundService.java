/*
 * Broadcast receiver that only logs each received intent's string form at error level under the
 * onReceive tag.
 */
package ru.pelrera.refresh.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FirebaseBackgroundService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", intent.toString());
    }
}
