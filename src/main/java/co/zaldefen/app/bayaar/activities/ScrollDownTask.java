package co.zaldefen.app.bayaar.activities;

import android.view.View;

/**
 * Scrolls ActivityEditProfile to the bottom, where the security section has just opened.
 */
public class ScrollDownTask implements Runnable {

    private final ActivityEditProfile activity;

    public ScrollDownTask(ActivityEditProfile activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
