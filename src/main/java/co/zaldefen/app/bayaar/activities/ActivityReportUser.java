/*
 * Shows a report screen offering five options, each made of a row layout, a radio button and a
 * text label. initViews must run from onCreate first, because it wires each row and each label to
 * onClick, and either one picks the same option. selectRadio unchecks all five radio buttons and
 * then checks the chosen one, so exactly one is checked after any option click. The back text
 * closes the screen.
 */
package co.zaldefen.app.bayaar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.zaldefen.app.bayaar.R;

public class ActivityReportUser
        extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Fields numbered 1 to 5 belong together: layout N, radio N and text N make up report option
     * N.
     */
    TextView backText, pageTitle, reportText1, reportText2, reportText3, reportText4, reportText5;
    ViewGroup reportLayout1, reportLayout2, reportLayout3, reportLayout4, reportLayout5;
    RadioButton reportRadio1, reportRadio2, reportRadio3, reportRadio4, reportRadio5;

    /**
     * Unchecking every button before checking the chosen one turns a pick of option 2 followed by
     * option 4 into only radio 4 being checked.
     */
    private void selectRadio(RadioButton select) {
        reportRadio1.setChecked(false);
        reportRadio2.setChecked(false);
        reportRadio3.setChecked(false);
        reportRadio4.setChecked(false);
        reportRadio5.setChecked(false);

        select.setChecked(true);
    }

    private void initViews() {
        backText = findViewById(R.id.txtBack);
        pageTitle = findViewById(R.id.txtPageTitle);
        reportLayout1 = findViewById(R.id.layoutReport1);
        reportLayout2 = findViewById(R.id.layoutReport2);
        reportLayout3 = findViewById(R.id.layoutReport3);
        reportLayout4 = findViewById(R.id.layoutReport4);
        reportLayout5 = findViewById(R.id.layoutReport5);
        reportRadio1 = findViewById(R.id.report1);
        reportRadio2 = findViewById(R.id.report2);
        reportRadio3 = findViewById(R.id.report3);
        reportRadio4 = findViewById(R.id.report4);
        reportRadio5 = findViewById(R.id.report5);
        reportText1 = findViewById(R.id.txtReport1);
        reportText2 = findViewById(R.id.txtReport2);
        reportText3 = findViewById(R.id.txtReport3);
        reportText4 = findViewById(R.id.txtReport4);
        reportText5 = findViewById(R.id.txtReport5);

        reportLayout1.setOnClickListener(this);
        reportLayout2.setOnClickListener(this);
        reportLayout3.setOnClickListener(this);
        reportLayout4.setOnClickListener(this);
        reportLayout5.setOnClickListener(this);

        reportText1.setOnClickListener(this);
        reportText2.setOnClickListener(this);
        reportText3.setOnClickListener(this);
        reportText4.setOnClickListener(this);
        reportText5.setOnClickListener(this);

        // The page title comes from the activity_report_user string resource, not from the layout.
        pageTitle.setText(getResources().getString(R.string.activity_report_user));
        backText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Row and label ids of the same option lead to the same radio, so a click on layoutReport4
        // or on txtReport4 both end in selectRadio(reportRadio4).
        switch (v.getId()) {
            case R.id.layoutReport1:
                selectRadio(reportRadio1);
                break;
            case R.id.layoutReport2:
                reportRadio3.setSelected(false);
                selectRadio(reportRadio2);
                break;
            case R.id.layoutReport3:
                selectRadio(reportRadio3);
                break;
            case R.id.layoutReport4:
                selectRadio(reportRadio4);
                break;
            case R.id.layoutReport5:
                selectRadio(reportRadio5);
                break;
            case R.id.txtReport1:
                selectRadio(reportRadio1);
                break;
            case R.id.txtReport2:
                reportRadio3.setSelected(false);
                selectRadio(reportRadio2);
                break;
            case R.id.txtReport3:
                selectRadio(reportRadio3);
                break;
            case R.id.txtReport4:
                selectRadio(reportRadio4);
                break;
            case R.id.txtReport5:
                selectRadio(reportRadio5);
                break;
            case R.id.txtBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user);

        initViews();


    }
}
