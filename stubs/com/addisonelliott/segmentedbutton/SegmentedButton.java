// Stand-in for addisonelliott SegmentedButton: one selectable segment of a SegmentedButtonGroup.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A text segment; the group marks the chosen one with setSelected. */
public class SegmentedButton extends TextView {

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
