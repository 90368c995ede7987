// Stand-in for addisonelliott SegmentedButtonGroup: a row of segments of which one, the position, is selected.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Each child is a segment; tapping one selects it. The selected child has setSelected(true) and
 * the others false. The listener hears every change of position, by tap or by setPosition.
 */
public class SegmentedButtonGroup extends LinearLayout {
    private int position = 0;
    private OnPositionChangedListener onPositionChangedListener;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(v -> setPosition(indexOfChild(v), true));
        child.setSelected(indexOfChild(child) == position);
    }

    /** animate is accepted for the library's signature; the change is shown at once. */
    public void setPosition(int position, boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (this.position != position) {
            this.position = position;
            if (onPositionChangedListener != null) {
                onPositionChangedListener.onPositionChanged(position);
            }
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }
}
