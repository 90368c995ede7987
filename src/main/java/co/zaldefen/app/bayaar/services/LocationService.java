package co.zaldefen.app.bayaar.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.chat.ChatMessenger;
import app.chat.WebSocketProvider;
import app.chat.listeners.PacketSource;
import app.chat.packets.PacketFactory;
import app.model.Record;
import app.ui.common.TripPreferences;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityShareLocation;
import co.zaldefen.app.bayaar.utilities.App;

/**
 * Foreground service for live location sharing, started by ActivityShareLocation. Every location
 * update is sent to the running trip's chat room as a coordinate_request "lat,lng,LIVE". The
 * static flags are set before the start; once stopRequested is set the next update stops the
 * service.
 */
public class LocationService extends Service implements LocationListener {

    private static final String CHANNEL_ID = "LOCATION_SERVICE";
    private static final int NOTIFICATION_ID = 1;
    private static final long MIN_TIME = 5000;
    private static final float MIN_DISTANCE = 10f;

    private static boolean stopRequested = false;
    private static Boolean liveSharing = false;

    private LocationManager locationManager;

    public static void setStopRequested(boolean stopRequested) {
        LocationService.stopRequested = stopRequested;
    }

    public static void setLiveSharing(Boolean liveSharing) {
        LocationService.liveSharing = liveSharing;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started only through startForegroundService (API 26+), so the channel always exists
        // on the devices that reach this line.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_add_location)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            stopSelf();
            return;
        }
        locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flags live in memory only, so a restart by the system would have nothing to share.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (stopRequested) {
            stopSelf();
            return;
        }
        if (liveSharing) {
            sendLocation(location.getLatitude() + "," + location.getLongitude() + "," + ActivityShareLocation.LocationType.LIVE);
        }
    }

    /**
     * Same path as a chat message: sent when the socket is connected, otherwise queued in
     * ChatMessenger's table for NetworkSchedulerService to resend.
     */
    private void sendLocation(String message) {
        Record r = new Record();
        r.setTitle(message);
        r.setSummary(new TripPreferences(this).getRoomId());
        r.setAuthor(String.valueOf(App.getUserId()) + System.currentTimeMillis());
        PacketSource packet = new PacketFactory().create("coordinate_request", r);
        if (App.socketConnected) {
            WebSocketProvider.getSocket(this).send(packet.toJson().toString());
        } else {
            ChatMessenger chatMessenger = new ChatMessenger(this);
            chatMessenger.setMessage(packet.toJson().toString());
            chatMessenger.saveMessage();
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Abstract in LocationListener before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
