/*
 * Draws two filled discs around one centre, at half the width and three quarters of the height,
 * and animates their radii in 5 px steps on short-lived background threads. Each step sleeps and
 * then calls postInvalidate, so onDraw repaints on the UI thread with the latest radius. Listener
 * callbacks from those threads are posted through the Handler made in init. The radii and open
 * flags are shared by the animator threads and the UI thread.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.zaldefen.app.bayaar.R;

public class FABMenu extends View {

    /**
     * Disc radius in pixels, written by animator threads and read by onDraw; a collapse ends at
     * -5, and Canvas.drawCircle draws nothing for a radius that is not positive.
     */
    int firstMenuRadius = 0;
    /**
     * Changes only when an animation finishes, so it still reads false while the disc grows and
     * true while it shrinks.
     */
    private boolean firstMenuOpen = false;
    int secondMenuRadius = 0;
    private boolean secondMenuOpen = false;
    private Paint shadowPaint;
    private Paint firstMenuPaint;
    private Paint secondMenuPaint;
    private Paint strokePaint;
    private Paint iconPaint;
    double centerX;
    double centerY;
    double touchDx;
    double touchDy;
    private int width;
    private int height;
    private FABMenuListener listener;
    private Handler handler;
    /**
     * Holds the latest first-menu grow or shrink thread, so toggleFirstMenu can tell whether one
     * is still running.
     */
    private Thread firstMenuAnimator;
    Context context;

    public FABMenu(Context context) {
        super(context);
        init(context);
    }

    public FABMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FABMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FABMenu setListener(FABMenuListener fabMenuListener) {
        listener = fabMenuListener;
        return this;
    }

    public void collapseSecondMenu() {


        new Thread(() -> {
            if (!secondMenuOpen)
                return;
            if (listener != null) {
                handler.post(() -> listener.onSecondMenuClosing());

            }


            // Steps down 5 px every 5 ms until the radius is below zero; from 160 this takes 33
            // steps and ends at -5.
            while (secondMenuRadius >= 0) {
                secondMenuRadius -= 5;
                try {
                    this.secondMenuRadius = secondMenuRadius;
                    Thread.sleep(5);
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            secondMenuOpen = false;

        }).start();

    }

    public boolean isFirstMenuOpen() {
        return firstMenuOpen;
    }

    /**
     * Tests the last touch offset against a circle of radius width / 8 around the view centre:
     * with width 400 the radius is 50, and an offset of (30, 40) gives 2500 <= 2500, which counts
     * as inside.
     */
    boolean isTouchInsideButton() {
        return ((touchDx * touchDx) + (touchDy * touchDy)) <= ((width / 8f * (width / 8f)));
    }

    public boolean isSecondMenuOpen() {
        return secondMenuOpen;
    }

    /**
     * Grows until the radius passes width / 3.2: with width 320 the loop runs while the radius is
     * at most 100 and stops at 105 after 21 steps of 10 ms, then sets the flag and posts
     * onFirstMenuOpened.
     */
    public void expandFirstMenu() {


        firstMenuAnimator = new Thread(() -> {
            if (firstMenuOpen)
                return;

            while (firstMenuRadius <= (width / 3.2f)) {
                firstMenuRadius += 5;
                try {
                    this.firstMenuRadius = firstMenuRadius;
                    Thread.sleep(10);
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            firstMenuOpen = true;
            if (listener != null)
                handler.post(() -> listener.onFirstMenuOpened());


        });
        firstMenuAnimator.start();

    }

    /**
     * While a first-menu thread is alive the call does nothing. Otherwise the matching listener
     * callback runs directly on the caller's thread before the animation thread starts.
     */
    public void toggleFirstMenu() {
        if (firstMenuAnimator != null && firstMenuAnimator.isAlive())
            return;
        if (isFirstMenuOpen()) {
            if (listener != null) {
                listener.onFirstMenuCloseRequested();
            }
            collapseFirstMenu();

        } else {
            if (listener != null) {
                listener.onFirstMenuOpening();
            }
            expandFirstMenu();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recorded on every draw; the expand methods read width from here, so their target radii
        // follow the size at which the view was last drawn.
        width = getWidth();
        height = getHeight();
        centerX = (width / 2);
        centerY = (height / 2);


        //second menu
        if (secondMenuRadius > 0) {
            // RadialGradient rejects a radius that is not positive, so a shader is built only
            // while the disc has a size; the End colour sits at the centre and the Start colour at
            // the rim.
            secondMenuPaint.setShader(new RadialGradient((width / 2), (height / 4f * 3), secondMenuRadius, context.getResources().getColor(R.color.colorfabSecondMenuEnd), context.getResources().getColor(R.color.colorfabSecondMenuStart), Shader.TileMode.CLAMP));
        }
        // The second disc is drawn first so the first disc paints over it; because it grows to
        // width / 3 * 1.5, larger than width / 3.2, it shows as a ring around the first.
        canvas.drawCircle(width / 2, height / 4f * 3, secondMenuRadius, secondMenuPaint);
        //first menu
        if(firstMenuRadius>0){ firstMenuPaint.setShader(new RadialGradient(width/2,height/4f*3,firstMenuRadius, context.getResources().getColor(R.color.colorfabFirstMenuEnd), context.getResources().getColor(R.color.colorfabFirstMenuStart), Shader.TileMode.CLAMP));}
        canvas.drawCircle(width/2, height/4f*3,firstMenuRadius,firstMenuPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Each event updates the offset from the view centre, and returning true consumes the
        // whole gesture, so views below never receive it.
        touchDx = event.getX() - centerX;
        touchDy = event.getY() - centerY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouchInsideButton();
        }
        return true;
    }

    /**
     * Width / 3 is integer division: with width 320 it gives 106, times 1.5 is 159, so growing
     * from 0 takes 32 steps of 5 ms and stops at 160.
     */
    public void expandSecondMenu() {


        new Thread(() -> {
            if (secondMenuOpen)
                return;

            while (secondMenuRadius <= (width / 3 * 1.5f)) {
                secondMenuRadius += 5;
                try {
                    this.secondMenuRadius = secondMenuRadius;
                    Thread.sleep(5);
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            secondMenuOpen = true;
            if (listener != null)
                handler.post(() -> listener.onSecondMenuOpened());


        }).start();

    }

    private void init(Context context) {
        // Bound to the looper of the thread that runs the constructor, normally the UI thread for
        // an inflated view; every posted listener callback runs there.
        handler = new Handler();
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
        shadowPaint.setShadowLayer(4, 0f, 4f, Color.GRAY);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(context.getResources().getColor(R.color.yellowTANGERINE));
        strokePaint.setStrokeWidth(4f);
        firstMenuPaint = new Paint();
        firstMenuPaint.setAntiAlias(true);
        firstMenuPaint.setDither(true);
        secondMenuPaint = new Paint();
        secondMenuPaint.setAntiAlias(true);
        secondMenuPaint.setShadowLayer(4, 0f, 6f, Color.GRAY);
        firstMenuPaint.setDither(true);
        iconPaint = new Paint();
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_upload);
        iconPaint.setColor(Color.RED);
        this.context = context;

    }

    public FABMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * An open second menu is shrunk first on its own thread, which runs beside this one, the
     * second disc stepping every 5 ms and the first every 10 ms.
     */
    public void collapseFirstMenu() {
        if (secondMenuOpen)
            collapseSecondMenu();

        firstMenuAnimator = new Thread(() -> {
            if (!firstMenuOpen)
                return;
            if (listener != null) {

                handler.post(() -> listener.onFirstMenuClosing());
            }


            // From 105 this takes 22 steps of 10 ms and ends at -5.
            while (firstMenuRadius >= 0) {
                firstMenuRadius -= 5;
                try {

                    this.firstMenuRadius = firstMenuRadius;
                    Thread.sleep(10);
                    postInvalidate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            firstMenuOpen = false;

        });
        firstMenuAnimator.start();

    }


    /**
     * The opened and closing callbacks are posted through the Handler from animator threads, while
     * onFirstMenuOpening and onFirstMenuCloseRequested come straight from toggleFirstMenu on the
     * caller's thread.
     */
    public interface FABMenuListener {
        void onSecondMenuOpened();

        void onSecondMenuClosing();

        void onFirstMenuOpened();

        void onFirstMenuOpening();

        void onFirstMenuClosing();

        void onFirstMenuCloseRequested();
    }





}
