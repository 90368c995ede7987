/*
 * When run, sets the voice screen's progress ring back to zero and its label to 00:00;
 * VoiceTimerTask posts it 250 ms after an automatic stop.
 */
package co.zaldefen.app.bayaar.fragments;

class TimerResetRunnable implements Runnable {

    final AddVoiceFragment.VoiceTimerTask timerTask;
    final AddVoiceFragment fragment;

    TimerResetRunnable(AddVoiceFragment.VoiceTimerTask timerTask, AddVoiceFragment fragment) {
        this.timerTask = timerTask;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressBar.setProgress(0);
        fragment.timerText.setText("00:00");
    }
}
