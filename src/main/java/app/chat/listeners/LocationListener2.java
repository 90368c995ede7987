/*
 * Single-method callback that hands an Android Location to the implementer.
 */
package app.chat.listeners;

import android.location.Location;

public interface LocationListener2 {
    void onLocationChanged(Location location);
}
