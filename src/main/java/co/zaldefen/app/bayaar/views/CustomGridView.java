/*
 * Grid view that takes the full height of its rows instead of a fixed scrolling window.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomGridView(Context context){
        super(context);

    }
    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height becomes AT_MOST Integer.MAX_VALUE >> 2, a size that keeps clear of the two mode
        // bits in a MeasureSpec, so GridView adds up its rows without a real limit; width passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec,View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));


    }
}
