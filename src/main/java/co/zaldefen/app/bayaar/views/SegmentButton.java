/*
 * Draws a rounded track with a sliding thumb and turns taps into segment changes. Tapping the
 * left, right or middle third of the view starts a background thread. That thread steps
 * thumbOffset by stepSize every frameDelay ms and calls postInvalidate, while onDraw paints the
 * thumb at that offset. The idle flag blocks a new move until the running thread finishes, and
 * animationState records where the thumb last went so a middle tap knows which way to slide. In
 * the default halfSegment mode the thumb is half the width and a middle tap does nothing.
 * Otherwise the thumb is a third wide and can rest in three places.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

public class SegmentButton extends View {
    Paint trackPaint, borderPaint,
            thumbPaint, thumbBorderPaint,
    textPaint;

    int viewWidth, viewHeight;

    float cornerRadius = 72;

    /**
     * When true there are two segments and the thumb is half the width. When false there are three
     * segments and the thumb is a third wide. Read by the move methods and by onDraw.
     */
    boolean halfSegment = true;

    /**
     * 1 after moveToLeft, 2 after moveToRight, 0 after animateToggle has run. It starts at 1
     * because the thumb starts at the left.
     */
    int animationState = 1;

    /**
     * Each animation frame moves the thumb 8 px and sleeps 8 ms. Crossing 200 px therefore takes
     * 25 frames, about 200 ms plus drawing time.
     */
    int frameDelay = 8;
    int stepSize = 8;

    /**
     * Left edge of the thumb in px. The animation threads write it and onDraw reads it.
     */
    int thumbOffset = 0;

    /**
     * Cleared when a move thread starts and set again when it ends. While it is false, taps are
     * ignored.
     */
    boolean idle = true;


    private OnSegmentChangeListener listener;

    public interface OnSegmentChangeListener{
        void onSegmentChange(int position);
    }

    public SegmentButton(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Slides the thumb to or from the middle third, in three-segment mode only. From the left
     * (state 1) it steps right while thumbOffset < width/3 - 5. From the right (state 2) it steps
     * left while thumbOffset > width/3. For a 300 px view both paths stop at 96. Either way
     * animationState becomes 0, so a second middle tap moves nothing but still reports 0.
     */
    private void animateToggle() {
        if(idle && !halfSegment) {
            idle = false;
            Thread moveThread = new Thread(() -> {
                try {
                    if (animationState == 1 ){
                        while (viewWidth/3f + thumbOffset < getWidth() * 2 / 3f && thumbOffset + 5f < getWidth()/3f){
                            thumbOffset += stepSize;
                            postInvalidate();
                            Thread.sleep(frameDelay);
                        }

                        animationState = 0;
                    }
                    if (animationState == 2 ){
                        while (viewWidth/3f + thumbOffset > getWidth() * 2 / 3f && thumbOffset + 5f > getWidth()/3f){
                            thumbOffset -= stepSize;
                            postInvalidate();
                            Thread.sleep(frameDelay);
                        }

                        animationState = 0;
                    }

                    // Posted to the UI thread, where moveToLeft and moveToRight call the listener.
                    if(listener != null){
                        post(() -> listener.onSegmentChange(0));
                    }

                    idle = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });

            moveThread.start();
        }

    }

    private void initPaints() {
        trackPaint = new Paint();
        thumbPaint = new Paint();
        thumbBorderPaint = new Paint();
        borderPaint = new Paint();
        textPaint = new Paint();

        thumbPaint.setShadowLayer(5.0f, 0.0f, 4.0f, Color.GRAY);

        // The software layer lets the thumb's shadow layer render, since shadow layers on shapes
        // are not drawn by hardware acceleration on older platform levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, trackPaint);
        trackPaint.setAntiAlias(true);
        thumbPaint.setAntiAlias(true);
        thumbBorderPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);

        trackPaint.setColor(getResources().getColor(R.color.white));

        thumbPaint.setColor(getResources().getColor(R.color.colorAccent));
        thumbPaint.setStyle(Paint.Style.FILL);

        thumbBorderPaint.setColor(getResources().getColor(R.color.white));
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(4);

        borderPaint.setColor(getResources().getColor(R.color.grayWILD_BLUE_YONDER));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        textPaint.setTypeface(App.font);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(getResources().getDimension(R.dimen.regText));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Slides the thumb back to the left edge. In either mode the loop runs while thumbOffset > 0,
     * stepping down by stepSize, for example 16, 8, 0. animationState and the listener call with 1
     * happen at once on the calling thread, before the animation ends, and only when idle.
     */
    private void moveToLeft() {
        if(idle) {
            if (!halfSegment) {
                idle = false;
                Thread moveThread = new Thread(() -> {
                    try {
                        while (viewWidth / 3.0f + thumbOffset > viewWidth / 3.0f) {
                            thumbOffset -= stepSize;
                            postInvalidate();
                            Thread.sleep(frameDelay);
                        }

                        idle = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });

                moveThread.start();
            } else {
                idle = false;
                Thread moveThread = new Thread(() -> {
                    try {
                        while (viewWidth / 2.0f + thumbOffset > viewWidth / 2) {
                            thumbOffset -= stepSize;
                            postInvalidate();
                            Thread.sleep(frameDelay);
                        }

                        idle = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });

                moveThread.start();
            }

            animationState = 1;
            if (listener != null) {
                listener.onSegmentChange(1);
            }
        }
    }

    /**
     * Slides the thumb to the right edge. In three-segment mode it steps while thumbOffset < 2/3
     * of the width, and in half mode while it is below half. A 300 px view ends at 200 in
     * three-segment mode, and a 320 px view ends at 160 in half mode. Like moveToLeft, it reports
     * 2 immediately.
     */
    private void moveToRight() {
        if(idle){
            if (!halfSegment){
                idle = false;
                Thread moveThread = new Thread(() -> {
                    try {
                        while (viewWidth/3f + thumbOffset < viewWidth){
                            thumbOffset += stepSize;
                            postInvalidate();
                            Thread.sleep(frameDelay);
                        }

                        idle = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });


                moveThread.start();
            }else{
                idle = false;
                Thread moveThread = new Thread(() -> {
                    try {
                        while (viewWidth/2f + thumbOffset < viewWidth){
                            thumbOffset += stepSize;
                            postInvalidate();
                            Thread.sleep(frameDelay);
                        }

                        idle = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });


                moveThread.start();
            }

            animationState = 2;
            if(listener != null){
                listener.onSegmentChange(2);
            }
        }

    }

    /**
     * Stores the current size for the move threads, then draws the track inset 10 px and the thumb
     * inset 5 px inside its slot, each as a fill plus a stroke border. The thumb's slot spans
     * thumbOffset to thumbOffset + width/3, or width/2 in half mode.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewHeight = getHeight();
        viewWidth = getWidth();

        canvas.drawRoundRect(10,viewHeight - 10, viewWidth-10, 10, cornerRadius, cornerRadius, trackPaint);
        canvas.drawRoundRect(10,viewHeight - 10, viewWidth-10, 10, cornerRadius, cornerRadius, borderPaint);

        if (!halfSegment){
            canvas.drawRoundRect(thumbOffset + 5,viewHeight - 10, viewWidth/3f + thumbOffset - 5, 10, cornerRadius, cornerRadius, thumbPaint);
            canvas.drawRoundRect(thumbOffset + 5,viewHeight - 10, viewWidth/3f + thumbOffset - 5, 10, cornerRadius, cornerRadius, thumbBorderPaint);
        }else{
            canvas.drawRoundRect(thumbOffset + 5,viewHeight - 10, viewWidth/2f + thumbOffset - 5, 10, cornerRadius, cornerRadius, thumbPaint);
            canvas.drawRoundRect(thumbOffset + 5,viewHeight - 10, viewWidth/2f + thumbOffset - 5, 10, cornerRadius, cornerRadius, thumbBorderPaint);
        }
    }

    /**
     * Acts only on ACTION_DOWN. An x below a third of the width moves left, above two thirds moves
     * right, and strictly between them toggles; an x exactly on a boundary does nothing. Returning
     * true claims the whole gesture, so later events keep arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (x < getWidth()/3f){
                moveToLeft();
            }

            if (x > getWidth() * 2/3f){
                moveToRight();
            }

            if (x < getWidth() * 2/3f && x > getWidth()/3f){
                animateToggle();
            }
        }

        return true;
    }

    public SegmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SegmentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

}
