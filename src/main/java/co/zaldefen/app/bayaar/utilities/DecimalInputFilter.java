package co.zaldefen.app.bayaar.utilities;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import co.zaldefen.app.bayaar.views.BudgetDialog;

/**
 * BudgetDialog's amount filter, shared by the other amount fields. DigitsKeyListener(false, true)
 * accepts only digits and a decimal point. This filter also limits the digits after the point to
 * maxDecimals, and passes accepted insertions through addThousandsSeparators.
 */
public class DecimalInputFilter extends DigitsKeyListener {

    private int maxDecimals;

    public DecimalInputFilter(int digitsAfterPoint) {
        super(false, true);
        maxDecimals = digitsAfterPoint;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // if deleting, source is empty and deleting can't break anything
        if (len == 0) {
            return source;
        }

        int dlen = dest.length();

        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                // being here means, that a number has been inserted after the dot
                // check if the amount of digits is right
                if (dlen - (i + 1) + len > maxDecimals) {

                    return BudgetDialog.addThousandsSeparators("");
                } else {
                    return BudgetDialog.addThousandsSeparators(String.valueOf(new SpannableStringBuilder(source, start, end)));
                }
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // if the inserted text contains the dot, check the digits that would follow it
                if ((dlen - dend) + (end - (i + 1)) > maxDecimals) {
                    return "";
                } else {
                    break;
                }
            }
        }

        // otherwise no more restrictions
        return BudgetDialog.addThousandsSeparators(String.valueOf(new SpannableStringBuilder(source, start, end)));
    }
}
