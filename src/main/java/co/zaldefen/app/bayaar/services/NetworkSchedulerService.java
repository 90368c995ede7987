package co.zaldefen.app.bayaar.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.chat.ChatMessenger;

/**
 * Watches connectivity for as long as it lives, whether the job scheduler runs it (ActivitySplash)
 * or ActivityMain starts and stops it. Each time a network becomes available, the chat messages
 * queued while offline are sent again through ChatMessenger.
 */
public class NetworkSchedulerService extends JobService {

    private ConnectivityManager connectivityManager;
    private ChatMessenger chatMessenger;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // startListening waits on its own thread until the socket is connected, then resends
            // every stored row once.
            chatMessenger.startListening();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        chatMessenger = new ChatMessenger(this);
        // The queue table may not exist yet if no chat screen has been opened.
        chatMessenger.createTable();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // A network that is already up is reported to onAvailable right after registering.
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Kept running: the callback registered in onCreate does the work.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Ask to be rescheduled.
        return true;
    }

    @Override
    public void onDestroy() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }
}
