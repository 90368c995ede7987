/*
 * Formats number strings for display. formatNumber puts commas every three characters in the whole
 * part of a decimal string and keeps the fraction. toEnglishDigits rewrites Arabic-Indic and
 * Extended Arabic-Indic digits as ASCII digits. Neither checks that the input is numeric, and
 * neither calls the other.
 */
package co.zaldefen.app.bayaar.utilities;

import java.util.StringTokenizer;

public class TextFormatter {

    public static String formatNumber(String number) {

        // Null or empty input gives an empty string instead of throwing.
        if (number == null || number.equalsIgnoreCase("")) {
            return "";
        }


        String point = "";
        String sPoint = "";

        // StringTokenizer drops empty tokens, so "1234." and ".5" each give one token, and only
        // the first two pieces are kept, so "1.2.3" gives "1.2".
        StringTokenizer numberToken = new StringTokenizer(number,".");

        if(numberToken.countTokens()>1){

            point = numberToken.nextToken();
            sPoint = numberToken.nextToken();

        }else{
            point = number;
        }


        String finalNumber = "";

        int startIndex = point.length() - 1;
        // Handles a trailing dot that survived tokenizing: "1234." starts finalNumber as "." and
        // skips it, producing "1,234.".
        if (point.charAt(point.length() - 1) == '.') {
            finalNumber = ".";
            startIndex = startIndex - 1;

        }

        int counter = 0;

        // Walks right to left and puts a comma before every fourth character counted, whatever
        // that character is; "1234567" becomes "1,234,567".
        for (int i = startIndex; i >= 0; i--) {

            if (counter == 3) {
                counter = 0;
                finalNumber = "," + finalNumber;

            }

            char currentChar = point.charAt(i);
            finalNumber = currentChar + finalNumber;

            counter++;


        }

        // The fraction is appended unchanged, so "1234567.89" becomes "1,234,567.89".
        if(sPoint.length()>0){
            finalNumber +=  "." + sPoint;
        }

        return finalNumber;

    }


    /**
     * Maps each character on its own, so the output length always equals the input length; null
     * input throws NullPointerException.
     */
    public static String toEnglishDigits(String number) {

        char[] chars = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            // Covers U+0660–U+0669 and U+06F0–U+06F9; subtracting the offset maps U+0663 to '3'
            // (0x663 − 0x660 + 0x30 = 0x33), and all other characters pass through unchanged.
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';

            chars[i] = ch;
        }
        return new String(chars);
    }


}
