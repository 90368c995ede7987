package app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push token SubscribeThread broadcasts (extra "action" = "najva-token") and keeps it
 * as the subscribed token, in the "najva_public_prefs" preferences under "najva_token".
 */
public class ClientReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("najva-token".equals(intent.getStringExtra("action"))) {
            context.getSharedPreferences("najva_public_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("najva_token", intent.getStringExtra("najva-token"))
                    .apply();
        }
    }
}
