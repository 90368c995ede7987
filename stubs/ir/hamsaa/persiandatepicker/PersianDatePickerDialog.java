// Stand-in for hamsaa Persian date picker's PersianDatePickerDialog: a year/month/day picker over the Persian calendar.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Three NumberPickers (year, month, day) and a row of text buttons, shown in an AlertDialog or a
 * bottom sheet. The positive button reports the chosen date to the Listener; the negative button,
 * and a cancel by back press or outside touch, report onDismissed. The today button moves the
 * pickers to today's date within the year range.
 */
public class PersianDatePickerDialog {
    /** As a year limit: the current Persian year. */
    public static final int THIS_YEAR = -1;

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private Listener listener;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private String todayButtonString = "امروز";
    private boolean todayButtonVisible = false;
    private boolean showInBottomSheet = false;
    private boolean cancelable = true;
    private int actionTextColor = 0xFF111111;
    private int minYear = 1300;
    private int maxYear = new PersianCalendar().getPersianYear() + 20;
    private Typeface typeface;
    private PersianCalendar initDate = new PersianCalendar();

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButton) {
        this.negativeButtonString = negativeButton;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButton) {
        this.todayButtonString = todayButton;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean showInBottomSheet) {
        this.showInBottomSheet = showInBottomSheet;
        return this;
    }

    public PersianDatePickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    /** A Persian year, or THIS_YEAR. By default the range ends 20 years after this year. */
    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    /** A Persian year, or THIS_YEAR. By default the range starts at 1300. */
    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** The date the pickers start at, moved into the year range if it lies outside. */
    public PersianDatePickerDialog setInitDate(PersianCalendar initDate) {
        this.initDate = initDate;
        return this;
    }

    public void show() {
        int thisYear = new PersianCalendar().getPersianYear();
        int min = minYear == THIS_YEAR ? thisYear : minYear;
        int max = maxYear == THIS_YEAR ? thisYear : maxYear;
        if (max < min) {
            max = min;
        }

        final NumberPicker yearPicker = new NumberPicker(context);
        final NumberPicker monthPicker = new NumberPicker(context);
        final NumberPicker dayPicker = new NumberPicker(context);
        yearPicker.setMinValue(min);
        yearPicker.setMaxValue(max);
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        dayPicker.setMinValue(1);

        NumberPicker.OnValueChangeListener lengthUpdater = (picker, oldVal, newVal) ->
                dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
        yearPicker.setOnValueChangedListener(lengthUpdater);
        monthPicker.setOnValueChangedListener(lengthUpdater);
        moveTo(yearPicker, monthPicker, dayPicker, initDate);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        pickers.addView(yearPicker, pickerParams);
        pickers.addView(monthPicker, pickerParams);
        pickers.addView(dayPicker, pickerParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView positive = actionButton(positiveButtonString);
        TextView negative = actionButton(negativeButtonString);
        TextView today = actionButton(todayButtonString);
        today.setVisibility(todayButtonVisible ? View.VISIBLE : View.GONE);
        buttons.addView(positive);
        buttons.addView(negative);
        buttons.addView(today);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pickers);
        root.addView(buttons);

        final Dialog dialog;
        if (showInBottomSheet) {
            dialog = new BottomSheetDialog(context);
            dialog.setContentView(root);
        } else {
            dialog = new AlertDialog.Builder(context).setView(root).create();
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onDismissed();
            }
        });

        positive.setOnClickListener(v -> {
            PersianCalendar selected = new PersianCalendar();
            selected.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            dialog.dismiss();
            if (listener != null) {
                listener.onDateSelected(selected);
            }
        });
        negative.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onDismissed();
            }
        });
        today.setOnClickListener(v -> moveTo(yearPicker, monthPicker, dayPicker, new PersianCalendar()));

        dialog.show();
    }

    private TextView actionButton(String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(actionTextColor);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        return button;
    }

    private static void moveTo(NumberPicker yearPicker, NumberPicker monthPicker, NumberPicker dayPicker, PersianCalendar date) {
        int year = Math.max(yearPicker.getMinValue(), Math.min(yearPicker.getMaxValue(), date.getPersianYear()));
        yearPicker.setValue(year);
        monthPicker.setValue(date.getPersianMonth());
        dayPicker.setMaxValue(monthLength(year, date.getPersianMonth()));
        dayPicker.setValue(date.getPersianDay());
    }

    private static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return PersianCalendar.isPersianLeapYear(year) ? 30 : 29;
    }
}
