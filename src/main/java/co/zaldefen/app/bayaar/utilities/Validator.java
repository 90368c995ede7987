package co.zaldefen.app.bayaar.utilities;

import android.util.Patterns;

/**
 * Checks for what the user types in the sign-in, sign-up and reset screens.
 */
public class Validator {

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A full number as the country code picker gives it: an optional "+" and 7 to 15 digits.
     */
    public static boolean isPhone(String phone) {
        return phone.matches("\\+?[0-9]{7,15}");
    }

    /**
     * A number written with its prefix, "+" or "0", then 9 to 14 digits.
     */
    public static boolean isValidIntlPhone(String phone) {
        return phone.matches("[+0][0-9]{9,14}");
    }

    /**
     * Any phone number as people write it, dashes, dots, spaces and brackets included.
     */
    public static boolean isValidPhone(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }
}
