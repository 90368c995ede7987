/*
 * Reshapes each image Picasso loads into a square bitmap that is 10 pixels wider than the source's
 * shorter side, drawing an accent-colored disk, a triangular pointer below it and then the image
 * clipped to a smaller circle on top. The source bitmap is recycled once drawn, and key gives
 * Picasso one fixed name for caching the result.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import co.zaldefen.app.bayaar.R;

import com.squareup.picasso.Transformation;

/**
 * Draws the picture in a round bubble with a pointer below it.
 */

public class CircleBubbleTransformation implements Transformation {

    private Context context;

    public CircleBubbleTransformation(Context c) {
        this.context = c;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final int borderSize = 10;
        final int strokeWidth = 20;
        final int triangleHeight = 20;
        final int triangleWidth = 20;

        // A 200 by 300 source gives size 200, radius 100 and a 210 by 210 bitmap, with the accent
        // disk of radius 80 and the image circle of radius 70, both centred at (100, 100).
        int size = Math.min(source.getWidth(), source.getHeight());
        float radius = size / 2.0f;

        //setup the bitmap
        Bitmap bitmap = Bitmap.createBitmap(size+borderSize, size+borderSize, Bitmap.Config.ARGB_8888);

        //setup the canvas
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.colorAccent));
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(radius, radius, radius - triangleHeight, paint);


        Paint fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

        fillPaint.setStrokeWidth(2);
        fillPaint.setColor(context.getResources().getColor(R.color.colorAccent));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // For size 200 the triangle runs from (180, 100) down to (100, 210) and back to (20, 100),
        // so its tip reaches the bottom edge of the bitmap.
        path.moveTo(size-triangleHeight, size/2);

        path.lineTo(size/2, size+borderSize);
        path.lineTo(triangleWidth, size/2);
        path.close();
        canvas.drawPath(path, fillPaint);


        //draw rounded corner bitmap
        Paint roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        // The shader maps the source from its top-left corner without scaling, so the circle shows
        // the source pixels around (radius, radius).
        roundPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius - borderSize-triangleHeight, roundPaint);

        // Picasso expects a transformation to recycle its input when it returns a different
        // bitmap.
        if (source != bitmap) {
            source.recycle();
        }

        return bitmap;
    }

    @Override
    public String key() {
        // The key is the same for every instance, so Picasso's cache cannot tell results made with
        // different contexts apart.
        return "circlebubble";
    }
}
