// Stand-in for the Najva push SDK's NajvaClient: gives the push token the subscription stored.
package com.najva.sdk;

import android.content.Context;

public class NajvaClient {
    private final Context context;

    public NajvaClient(Context context) {
        this.context = context;
    }

    /** The token saved under "najva_token" in "najva_public_prefs" by the subscription, or null. */
    public String getSubscribedToken() {
        return context.getSharedPreferences("najva_public_prefs", Context.MODE_PRIVATE)
                .getString("najva_token", null);
    }
}
