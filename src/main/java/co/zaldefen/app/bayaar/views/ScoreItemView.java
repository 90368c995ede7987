/*
 * Draws a filled rounded rectangle that covers the whole view. It starts gray. highlight, setColor
 * and resetColor change the paint color and redraw through refresh.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import co.zaldefen.app.bayaar.R;

public class ScoreItemView extends View {
    private Paint paint;
    private RectF rect;

    private int viewHeight, viewWidth;
    private int color;

    Context context;

    public ScoreItemView(Context context){
        super(context);
        initialize(context);
    }

    /**
     * Shared by every constructor. The context is kept so that highlight and resetColor can look
     * up colors later.
     */
    private void initialize(Context context){
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);

        rect = new RectF();
        color = context.getResources().getColor(R.color.grayPLATINUM);
        context.getResources().getColor(R.color.colorAccent);

        paint.setColor(color);
    }

    public void highlight(){
        color = context.getResources().getColor(R.color.colorAccent);
        paint.setColor(color);

        refresh();
    }

    /**
     * postInvalidate, unlike invalidate, lets callers on any thread request a redraw.
     */
    public void refresh(){
        postInvalidate();
    }

    /**
     * The size is read from getWidth and getHeight on each draw, so the rectangle follows layout
     * changes. The corner radius is a fixed 32 px on both axes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();

        paint.setStyle(Paint.Style.FILL);
        rect.set(0,0,viewWidth, viewHeight);

        canvas.drawRoundRect(rect, 32,32, paint);
    }

    public ScoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public ScoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    public ScoreItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }

    /**
     * Returns this so calls can be chained, for example new ScoreItemView(ctx).setColor(c).
     */
    public ScoreItemView setColor(int color){
        this.color = color;
        paint.setColor(color);
        refresh();

        return this;
    }
    public void resetColor(){
        this.color = context.getResources().getColor(R.color.grayPLATINUM);
        paint.setColor(color);

        refresh();
    }
}
