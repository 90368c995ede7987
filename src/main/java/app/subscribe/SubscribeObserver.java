package app.subscribe;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Posted to the main looper by SubscribeThread. Only a SUCCEEDED state is handled. Other finished
 * states, failure included, remove the observer without handling a response.
 */
public class SubscribeObserver implements Runnable{

    public final SubscribeThread subscriber;
    public final LiveData liveData;

    public SubscribeObserver(SubscribeThread subscriber, LiveData liveData) {
        this.subscriber = subscriber;
        this.liveData = liveData;
    }

    @Override
    public void run() {
        this.liveData.observeForever(new Observer() {
            @Override
            public void onChanged(Object o) {
                androidx.work.WorkInfo status = (androidx.work.WorkInfo) o;
                if (status != null && status.getState() == androidx.work.WorkInfo.State.SUCCEEDED) {
                    String response = status.getOutputData().getString("response");
                    SubscribeThread.handleSubscribeResponse(subscriber, response);
                    // Passed to liveData.removeObserver after the first success, so the response is handled
                    // once.
                    liveData.removeObserver(this);
                } else if (status != null && status.getState().isFinished()) {
                    liveData.removeObserver(this);
                }
            }
        });
    }
}
