/*
 * Closes the app's screens together. Each activity registers its own receiver for `ACTION_QUIT`
 * and is finished when the broadcast arrives. `broadcastQuit` clears the cached PIN first, then
 * sends the action to every registered receiver.
 */
package ru.zenvino.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.zenvino.app.view.EMainActivity;

public class EQuitBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_QUIT = "ru.zenvino.app.QUIT";

    private Activity host;

    public EQuitBroadcastReceiver(Activity host) {
        this.host = host;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context and intent are ignored: any `ACTION_QUIT` broadcast finishes the activity
        // this receiver was built for.
        host.finish(); 
    }
    
    public static void broadcastQuit(Context ctx) {
        // Quitting logs off: the next start asks for the PIN of the account then activated.
        EMainActivity.cachedPin = null;
        ctx.sendBroadcast(new Intent(ACTION_QUIT));
    }
}
