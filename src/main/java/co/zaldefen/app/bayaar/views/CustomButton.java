/*
 * Button whose text uses the app-wide App.typeface; every constructor runs the superclass setup
 * first and then applyTypeface, so buttons built in code and buttons inflated from XML look alike.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import co.zaldefen.app.bayaar.utilities.App;

public class CustomButton extends AppCompatButton {



    public CustomButton(Context context) {
        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface( App.typeface);
    }


    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();

    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();

    }
}
