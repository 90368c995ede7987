/*
 * Keeps the user's current trip in the app's default SharedPreferences under TRIP_ID, TRIP_NAME,
 * ROOM_ID and IS_OWNER. Every getter reads those shared entries, so all instances see the same
 * values. The instance's own tripId field is used only by saveCurrentTripId and isCurrentTrip. The
 * trip id is stored as a string, and an empty string means no trip.
 */
package app.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.zaldefen.app.bayaar.utilities.App;

public class TripPreferences {
    /**
     * Stays 0 with the single-argument constructor, so saveCurrentTripId would then store "0".
     */
    private int tripId = 0;
    private Context context;

    public TripPreferences(Context context, int tripId) {
        this.tripId = tripId;
        this.context = context;
    }

    public void setTripName(String name) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("TRIP_NAME", name);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    //returns trip ID from current user's default preferences
    public int getTripId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored ids come from String.valueOf of an int, so parseInt gets a numeric string here.
        String tripIdentity = settings.getString("TRIP_ID", "");
        if (!tripIdentity.equals("")) {
            int tripId = Integer.parseInt(tripIdentity);
            return tripId;
        }
        // No trip also gives 0, which looks the same as a stored id of 0. Use hasTrip to tell them
        // apart.
        return 0;
    }

    public String getGpxFileName() {
        // For trip 42 and a suffix S, the name is "42S.gpx". Without a trip it starts with "0".
        return String.valueOf(getTripId()) + App.getFileNameSuffix() + ".gpx";
    }

    //returns trip name from current user's default preferences
    public String getTripName() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String tripName = settings.getString("TRIP_NAME", "");
        return tripName;
    }

    /**
     * Checks if any trip is currently remembered
     *
     * @return true if has trip, false if it does not
     */
    public boolean hasTrip() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String tripIdentity = settings.getString("TRIP_ID", "");
        return !tripIdentity.equals("");
    }

    public boolean isOwner() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("IS_OWNER", false);
    }

    /**
     * Checks if the current trip is assigned to the passed tripId
     *
     * @return true if is currentTrip, false if it does not
     */
    public boolean isCurrentTrip() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String tripIdentity = settings.getString("TRIP_ID", "");
        // && short-circuits, so parseInt never sees the empty string that means no trip.
        return !tripIdentity.equals("") && Integer.parseInt(tripIdentity) == tripId;
    }

    /**
     * Clears the currently remembered trip
     */
    public void clear() {
        // Writes empty values instead of removing the keys. hasTrip and getTripId read the empty
        // id as no trip.
        setTripId("");
        setTripName("");
        setRoomId("");
        setOwner(false);
    }

    /**
     * Saves this trip's id as the current trip.
     */
    public void saveCurrentTripId() {
        // Writes only the id. The name, room and owner flag are set separately.
        setTripId(String.valueOf(tripId));
    }

    /**
     * Sets the trip id
     */
    private void setTripId(String tripId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("TRIP_ID", tripId);
        editor.apply();
    }

    /**
     * Leaves tripId at 0. Use this form for reading or clearing the stored trip.
     */
    public TripPreferences(Context context) {
        this.context = context;
    }

    public void setOwner(boolean isOwner) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("IS_OWNER", isOwner);
        editor.apply();
    }

    public void setRoomId(String roomId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ROOM_ID", roomId);
        editor.apply();
    }

    public String getRoomId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the empty string when no room is stored or after clear.
        return settings.getString("ROOM_ID", "");
    }
}
