package co.zaldefen.app.bayaar.activities;

import android.view.View;

/**
 * Scrolls ActivityEditProfile to the bottom, where the privacy section has just opened.
 */
public class ScrollDownTaskAlt implements Runnable {

    private final ActivityEditProfile activity;

    public ScrollDownTaskAlt(ActivityEditProfile activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
