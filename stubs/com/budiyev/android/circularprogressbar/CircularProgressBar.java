// Stand-in for budiyev CircularProgressBar: a determinate progress indicator from 0 to 100, drawn by Android's ProgressBar.
package com.budiyev.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
