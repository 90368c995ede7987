// Stand-in for hamsaa Persian date picker's Listener: told the date chosen in PersianDatePickerDialog, or that it was dismissed.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public interface Listener {
    void onDateSelected(PersianCalendar persianCalendar);

    void onDismissed();
}
