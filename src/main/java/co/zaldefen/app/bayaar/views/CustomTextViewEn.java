/*
 * Text view set up the same way as CustomTextView: after the superclass constructor has run,
 * applyTypeface assigns App.typeface, the same field CustomTextView reads, so both classes draw
 * with one typeface.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import co.zaldefen.app.bayaar.utilities.App;

public class CustomTextViewEn extends AppCompatTextView {



    public CustomTextViewEn(Context context) {
        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface( App.typeface);
    }


    public CustomTextViewEn(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();

    }

    public CustomTextViewEn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();

    }
}
