/*
 * Draws five stacked rounded bars and fills them from the bottom up, as many as the whole part of
 * the value, leaving the rest in the empty colour.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import co.zaldefen.app.bayaar.R;

public class GradeChart extends View {
    private Paint paint;
    private RectF bounds;
    private int width;
    /**
     * Bar i runs from i * 12 + 5 to (i + 1) * 12, a 7 px bar under a 5 px gap, so all five fit in
     * 60 px.
     */
    private int segmentHeight = 12;
    private float value = 0f;
    private int filledColor = -1;
    private int emptyColor = -1;

    public GradeChart(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
        // Both colours start at -1, so these resource colours are always loaded here.
        if (filledColor == -1) {
            filledColor = context.getResources().getColor(R.color.colorAccent);

        }
        if (emptyColor == -1) {
            emptyColor = context.getResources().getColor(R.color.graySPANISH_GRAY_TRANSPARENT);

        }
    }


    /** Sets the grade that onDraw fills the bars by, and redraws. */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        int height = getHeight();
        // The cast drops the fraction: 3.7 fills 3 bars, 5 or more fills all five, and anything
        // below 1 fills none.
        int filledParts = (int) (value);
        int filledTill = 0;
        paint.setStyle(Paint.Style.FILL);
        // Counting down from 4 draws the bottom bar first, so with 3 filled parts bars 4, 3 and 2
        // are filled and 1 and 0 are empty.
        for (int i = 4; i >= 0; i--) {
            if (filledTill < filledParts) {
                filledTill++;
                paint.setColor(filledColor);
            } else
                paint.setColor(emptyColor);
            bounds.set(0, i * segmentHeight + 5, width, (i + 1) * segmentHeight);
            canvas.drawRoundRect(bounds, 64, 64, paint);
        }
    }

    public GradeChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradeChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GradeChart(Context context, AttributeSet attrs, int defStyleAttr, int style) {
        super(context, attrs, defStyleAttr, style);
        init(context);
    }


}
