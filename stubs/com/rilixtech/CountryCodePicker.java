// Stand-in for rilixtech CountryCodePicker: shows the country calling code and builds the full number of the registered phone field.
package com.rilixtech;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Holds one calling code (98 unless set otherwise) and shows it as "+98". The registered
 * TextView holds the national number; getNumber joins the two.
 */
public class CountryCodePicker extends TextView {
    private String countryCode = "98";
    private TextView phoneNumberView;
    private boolean hintEnabled = true;
    private boolean autoFormatterEnabled = true;
    private PhoneNumberFormattingTextWatcher formattingWatcher;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + countryCode);
    }

    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
        applyHint();
        applyFormatter();
    }

    /** While enabled, the registered field's hint shows the calling code. */
    public void enableHint(boolean hintEnabled) {
        this.hintEnabled = hintEnabled;
        applyHint();
    }

    /** While enabled, the registered field is formatted as a phone number while typing. */
    public void enablePhoneAutoFormatter(boolean autoFormatterEnabled) {
        this.autoFormatterEnabled = autoFormatterEnabled;
        applyFormatter();
    }

    /**
     * The full number: "+", the calling code and the digits of the registered field without its
     * leading trunk zeros, e.g. "+989121234567" for "0912 123 4567". A field that already starts
     * with "+" is taken as a full number.
     */
    public String getNumber() {
        String text = phoneNumberView == null ? "" : phoneNumberView.getText().toString().trim();
        String digits = text.replaceAll("[^0-9]", "");
        if (text.startsWith("+")) {
            return "+" + digits;
        }
        return "+" + countryCode + digits.replaceFirst("^0+", "");
    }

    private void applyHint() {
        if (phoneNumberView != null && hintEnabled) {
            phoneNumberView.setHint("+" + countryCode);
        }
    }

    private void applyFormatter() {
        if (phoneNumberView == null) {
            return;
        }
        if (autoFormatterEnabled && formattingWatcher == null) {
            formattingWatcher = new PhoneNumberFormattingTextWatcher();
            phoneNumberView.addTextChangedListener(formattingWatcher);
        } else if (!autoFormatterEnabled && formattingWatcher != null) {
            phoneNumberView.removeTextChangedListener(formattingWatcher);
            formattingWatcher = null;
        }
    }
}
