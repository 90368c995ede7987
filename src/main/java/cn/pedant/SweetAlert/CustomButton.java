/*
 * A button that replaces its typeface with a font loaded from the app's assets in each of its
 * three constructors, so buttons built from XML and from code get the same font.
 */
package cn.pedant.SweetAlert;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        applyCustomFont();
    }

    /**
     * Runs after the super constructor, so the typeface set here replaces any font that a style or
     * XML attribute gave.
     */
    private void applyCustomFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "iran_ultra_light.ttf");
        setTypeface(typeface);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont();
    }

}
