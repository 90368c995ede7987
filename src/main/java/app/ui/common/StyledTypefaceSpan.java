package app.ui.common;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A {@link TypefaceSpan} that applies a given {@link Typeface} instance.
 */

public class StyledTypefaceSpan extends TypefaceSpan {
    /**
     * Typeface applied on every draw and measure pass; it replaces whatever typeface the family
     * name would select.
     */
    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        Typeface oldTypeface = paint.getTypeface();
        // A paint with no typeface counts as style 0 (normal), so nothing gets faked for it.
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // styles the old typeface had but the new one lacks are faked
        int fake = oldStyle & ~tf.getStyle();
        // Example: old BOLD_ITALIC (3) and a new NORMAL (0) give fake = 3, so both fake bold and
        // skew are switched on.
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // Skew and fake bold are only ever switched on here, never reset.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    public static final Parcelable.Creator<StyledTypefaceSpan> CREATOR = new Parcelable.Creator<StyledTypefaceSpan>() {
        @Override
        public StyledTypefaceSpan createFromParcel(Parcel parcel) {
            return new StyledTypefaceSpan(parcel);
        }

        @Override
        public StyledTypefaceSpan[] newArray(int size) {
            return new StyledTypefaceSpan[size];
        }
    };

    /**
     * Reads the family name, the only string the inherited write stores, and rebuilds the typeface
     * from it with Typeface.create.
     */
    private StyledTypefaceSpan(Parcel parcel) {
        super(parcel.readString());
        this.typeface = Typeface.create(getFamily(), Typeface.NORMAL);
    }

}
