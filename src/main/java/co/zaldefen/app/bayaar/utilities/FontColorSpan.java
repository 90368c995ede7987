/*
 * A typeface span that also paints its text in one fixed colour given at construction.
 */
package co.zaldefen.app.bayaar.utilities;

import android.graphics.Typeface;
import android.text.TextPaint;

import app.ui.common.StyledTypefaceSpan;

/**
 * A StyledTypefaceSpan that also sets the text colour.
 */
public class FontColorSpan extends StyledTypefaceSpan {

    private final int color;

    public FontColorSpan(String family, Typeface type, int color) {
        super(family, type);
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Parent first, so this colour wins over any the parent sets.
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
