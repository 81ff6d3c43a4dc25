/*
 * Lets any component ask the host EMainActivity to log off. `broadcastDeauth` sends the DEAUTH
 * action, and a receiver registered for that action calls `logoff()` on the activity it was built
 * with.
 */
package ru.zenvino.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.zenvino.app.view.EMainActivity;

public class EDeAuthBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action string; senders and the registered IntentFilter must use the same value.
     */
    public static final String ACTION_DEAUTH = "ru.zenvino.app.DEAUTH";

    private EMainActivity host;

    public EDeAuthBroadcastReceiver(EMainActivity host) {
        this.host = host;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        host.logoff(); 
    }
    
    public static void broadcastDeauth(Context ctx) {
        ctx.sendBroadcast(new Intent(ACTION_DEAUTH));
    }
}
