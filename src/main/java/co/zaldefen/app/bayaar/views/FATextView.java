package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import co.zaldefen.app.bayaar.utilities.App;

/**
 * Each constructor sets App.faTypeface, not App.typeface, after the superclass has applied XML
 * attributes, so the declared font is replaced.
 */
public class FATextView extends AppCompatTextView {



    public FATextView(Context context) {
        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface( App.faTypeface);
    }


    public FATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();

    }

    public FATextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();

    }
}
