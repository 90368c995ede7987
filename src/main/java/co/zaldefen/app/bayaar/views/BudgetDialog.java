/*
 * Shows a dimmed, untitled dialog where the user types an amount that is regrouped with comma
 * thousands separators on every edit, and reports it as a whole number through
 * OnBudgetSetListener. showDialog must run before any click, because it builds the dialog, binds
 * both buttons to this object's onClick and stores the context and trip details that onClick
 * reads. The save button strips the commas, converts the digits with TextFormatter.toEnglishDigits
 * and truncates to a long. The add-expense button instead starts ActivityAddContent with the
 * stored trip id and name.
 */
package co.zaldefen.app.bayaar.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityAddContent;
import co.zaldefen.app.bayaar.utilities.DecimalInputFilter;
import co.zaldefen.app.bayaar.utilities.TextFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

public class BudgetDialog implements View.OnClickListener {

    public interface OnBudgetSetListener {
        void onBudgetSet(long value);
    }

    private Dialog dialog;
    private Button saveButton,addExpenseButton;
    private EditText amountField;
    private Context context;
    OnBudgetSetListener listener;

    /**
     * Keeps its last value between presses, so an empty field reports 0 on a first save or the
     * previously parsed amount on a later one.
     */
    long budget = 0;
    int tripId;
    String tripName;

    public void setBudgetListener(OnBudgetSetListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegBudget:
                if (!amountField.getText().toString().equals("")) {
                    // For example "1,250,000.75" becomes "1250000.75", and longValue drops the
                    // fraction to give 1250000; the BigDecimal constructor throws
                    // NumberFormatException on text it cannot parse.
                    budget = new BigDecimal(TextFormatter.toEnglishDigits(amountField.getText().toString().replaceAll(",", ""))).longValue();
                }
                // The dialog is closed only when a listener is set; without one the value is kept
                // in budget and the dialog stays open.
                if (listener != null) {
                    listener.onBudgetSet(budget);
                    dialog.dismiss();
                }
                break;
            case R.id.btnAddExpense:
                Intent intent=new Intent(context, ActivityAddContent.class);
                intent.putExtra("START_VIEW",6);
                // The trip id is sent as a String, and it is 0 with a null name unless showDialog
                // was called with showAddExpense true.
                intent.putExtra("INTENT_TRIP_ID",String.valueOf(tripId));
                intent.putExtra("INTENT_TRIP_NAME",tripName);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * The activity owns the dialog, while the separate context is the one later used to start
     * ActivityAddContent; objectId and objectName are kept only when the add-expense button is
     * shown.
     */
    public void showDialog(Activity activity,long currentBudget,boolean showAddExpense,int objectId,String objectName,Context context) {
        dialog = new Dialog(activity, R.style.AppTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_create_budget);
        // The 0.7 dim amount takes effect together with FLAG_DIM_BEHIND, darkening the screen
        // behind the dialog.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        amountField = (EditText) dialog.findViewById(R.id.edtBudget);
        saveButton = (Button) dialog.findViewById(R.id.btnRegBudget);
        addExpenseButton = (Button)dialog.findViewById(R.id.btnAddExpense);
        saveButton.setOnClickListener(this);
        addExpenseButton.setOnClickListener(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.context=context;

        // A zero budget leaves the field empty rather than showing "0".
        if (currentBudget != 0) {
            // For example, 1250000 is shown as "1,250,000".
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###", new DecimalFormatSymbols(Locale.US));
            String v = decimalFormat.format(currentBudget);
            amountField.setText(v);
        }

        if(showAddExpense){
            addExpenseButton.setVisibility(View.VISIBLE);
            this.tripId=objectId;
            this.tripName=objectName;
        }else{
            addExpenseButton.setVisibility(View.GONE);
        }

        TextWatcher tw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor position and text length are captured before any rewrite so the
                // cursor can be moved by the same change in length afterwards.
                int start = amountField.getSelectionEnd();
                String originalString = amountField.getText().toString();
                String tmpStr;

                // This replaces whatever input filters the field had, and it is reinstalled on
                // every edit.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new DecimalInputFilter(2);
                amountField.setFilters(FilterArray);

                try {
                    // Detaching this watcher first keeps the setText calls below from triggering
                    // afterTextChanged again recursively.
                    amountField.removeTextChangedListener(this);

                    tmpStr = amountField.getText().toString();
                    if (tmpStr != null && !tmpStr.equals("")) {

                        // Any text beginning with a dot is replaced by "0.", so ".5" ends up as
                        // "0.".
                        if (tmpStr.startsWith(".")) {
                            amountField.setText("0.");
                        }
                        // A leading zero not followed by a dot clears the field, so "05" becomes
                        // "".
                        if (tmpStr.startsWith("0") && !tmpStr.startsWith("0.")) {
                            amountField.setText("");
                        }
                        // Existing commas are removed and regrouped, so typing a fifth digit turns
                        // "1,2345" into "12,345".
                        String modString = amountField.getText().toString().replaceAll(",", "");
                        if (!tmpStr.equals("")) {
                            amountField.setText(addThousandsSeparators(modString));
                        }

                        int end = amountField.getText().toString().length();
                        int delta = end - originalString.length();
                        // Typing "1234" with the cursor at 4 gives "1,234", a delta of 1 and a
                        // cursor at 5; Math.max keeps the position from going negative when the
                        // text shrinks.
                        amountField.setSelection(Math.max(0, start + delta));
                    }
                    amountField.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    amountField.addTextChangedListener(this);
                }
            }
        };
        amountField.addTextChangedListener(tw);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Splits the text at its dots, groups the integer part in threes from the right and appends
     * the first fractional part, so "1234.5" gives "1,234.5" and null or empty gives "". With more
     * than one dot only the first two pieces are kept, so "1.2.3" gives "1.2". A single trailing
     * dot survives: "1234." stays one token, the dot is put aside and "1,234." is returned.
     */
    public static String addThousandsSeparators(String string) {
        String separatedString = "";
        if (string != null && !string.equalsIgnoreCase("")) {
            StringTokenizer strTok = new StringTokenizer(string, ".");
            String after_point = "";
            int count = 0;

            if (strTok.countTokens() > 1) {
                string = strTok.nextToken();
                after_point = strTok.nextToken();
            }

            int i = string.length() - 1;
            if (string.charAt(string.length() - 1) == '.') {
                separatedString = ".";
                i--;
            }
            for (; i >= 0; i--) {
                if (count == 3) {
                    separatedString = ',' + separatedString;
                    count = 0;
                }
                separatedString = string.charAt(i) + separatedString;
                count++;
            }
            if (after_point.length() > 0) {
                separatedString += "." + after_point;
            }
            return separatedString;
        }
        return "";
    }
}
