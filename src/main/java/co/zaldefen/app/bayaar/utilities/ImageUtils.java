/*
 * Provides bitmap helpers. One samples the top-left region of a bitmap and reports whether its
 * mean brightness is low. The other shrinks an image file by decoding it at a power-of-two sample
 * size, then re-encodes it as JPEG over the original file. The two share no state.
 */
package co.zaldefen.app.bayaar.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageUtils {

    // True when the average brightness of the top-left part of the bitmap is below the midpoint.
    public static boolean isDark(Bitmap bitmap, float widthPercent, float heightPercent) {

        // Region sizes truncate toward zero and the region is always anchored at (0,0); a 200x100
        // bitmap with 0.5 and 0.3 gives 100 by 30, so 3000 pixels.
        int totalPixels = (int) (bitmap.getWidth() * widthPercent);
        int totalHeight = (int) (bitmap.getHeight() * heightPercent);

        int totalN = totalHeight * totalPixels;

        int pixels[] = new int[totalN];

        // Stride equals the region width, so rows are packed back to back in the array with no
        // gaps.
        bitmap.getPixels(pixels, 0, totalPixels, 0, 0, totalPixels, totalHeight);

        // Sums are long because an int could overflow: 255 per channel times many millions of
        // pixels.
        long r = 0, g = 0, b = 0;

        for (int pixel : pixels) {

            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);

        }

        // If either region size truncated to zero, pixels.length is 0 and this integer division
        // throws ArithmeticException.
        r = r / pixels.length;
        g = g / pixels.length;
        b = b / pixels.length;

        // Integer mean of the three channel averages; averages of 120, 130 and 140 give 130, which
        // is not dark, while 0 to 126 count as dark.
        int avg = (int) ((r + b + g) / 3);

        return avg < 127;

    }

    // Downsamples the image and writes it back to the same file as JPEG; returns null on failure.
    public static File compressImage(File file) {

        try {

            final int REQUIRED_SIZE = 50;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(file);
            // With inJustDecodeBounds set, no bitmap is built and only outWidth and outHeight are
            // filled; the stream is then spent, so it is reopened for the real decode.
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();
            int scale = 1;
            // Doubles scale while both halved sides stay at least 50; a 1000x800 image goes 1, 2,
            // 4, 8, 16 and stops because 1000/16/2 = 31.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The decoder subsamples by this factor, so a scale of 16 turns 1000x800 into roughly
            // 62x50.
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // The file already exists because it was just read, so this has no effect; opening the
            // FileOutputStream below is what empties it.
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the maximum, so the size drop comes from the smaller pixel
            // dimensions, not from JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            return file;

        } catch (Exception e) {
            // Any failure, including a null bitmap from an undecodable file, ends here and the
            // caller gets null instead of the file.
            return null;
        }


    }


}
