package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.zaldefen.app.bayaar.activities.ActivityOsmMAp;
import co.zaldefen.app.bayaar.activities.ActivityProfileTemp;
import co.zaldefen.app.bayaar.activities.ActivityReportUser;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTrip;
import co.zaldefen.app.bayaar.fragments.FragmentCreateTripNormal;
import co.zaldefen.app.bayaar.fragments.TripQuickStartFragment;

/** The screens of the first commit that no code opens: each opens and does what its own code does. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    /**
     * An explicit intent naming the class, so that Program.open can load the activity by its
     * component's class name.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void osmMapShowsItsEmptyLayout() throws Exception {
        Program program = new Program();
        // open creates, starts and resumes the activity and pushes it on the Program's stack, so
        // current returns it.
        ActivityOsmMAp map = (ActivityOsmMAp) program.open(intent(ActivityOsmMAp.class));
        assertEquals(map, program.current());
        // The screen shows no visible text view with any text under its content root.
        assertTrue(Program.texts(map.findViewById(android.R.id.content)).isEmpty());
    }

    @Test
    public void profileTempTabsSwitchTheCreateTripFragments() throws Exception {
        Program program = new Program();
        // The token and user id go into App before the screen is created.
        program.signIn();
        ActivityProfileTemp temp = (ActivityProfileTemp) program.open(intent(ActivityProfileTemp.class));
        // The first fragment is in place once open returns, so it is checked without waiting.
        assertTrue(shown(temp) instanceof FragmentCreateTripNormal);
        temp.findViewById(R.id.layoutProPlaning).performClick();
        // A tab click's fragment change is only seen after the main looper runs, so the test waits
        // with until rather than asserting at once.
        program.until(() -> shown(temp) instanceof FragmentCreateTrip);
        temp.findViewById(R.id.layoutQuickStart).performClick();
        program.until(() -> shown(temp) instanceof TripQuickStartFragment);
        temp.findViewById(R.id.layoutPlaning).performClick();
        program.until(() -> shown(temp) instanceof FragmentCreateTripNormal);
        // each tab was added on the back stack: back returns to the tab before
        temp.onBackPressed();
        // Quick start was the tab shown before Planning.
        program.until(() -> shown(temp) instanceof TripQuickStartFragment);
    }

    private static Fragment shown(ActivityProfileTemp temp) {
        return temp.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void reportUserChecksOneReasonAtATime() throws Exception {
        Program program = new Program();
        ActivityReportUser report = (ActivityReportUser) program.open(intent(ActivityReportUser.class));
        assertTrue(Program.texts(report.getWindow().getDecorView()).contains(report.getString(R.string.activity_report_user)));
        RadioButton first = report.findViewById(R.id.report1);
        RadioButton third = report.findViewById(R.id.report3);
        // Clicking either a reason's row or its label checks that reason's radio button and clears
        // the one checked before.
        report.findViewById(R.id.layoutReport3).performClick();
        assertTrue(third.isChecked());
        report.findViewById(R.id.txtReport1).performClick();
        assertTrue(first.isChecked());
        assertFalse(third.isChecked());
        // The back text finishes the screen at once, with no looper run needed.
        report.findViewById(R.id.txtBack).performClick();
        assertTrue(report.isFinishing());
    }
}
