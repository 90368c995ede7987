/*
 * Five tappable grade items in a row that work as a rating picker: tapping item n highlights items
 * 1 to n, resets the rest and then passes n to the GradeChangeListener. All items start with the
 * grayPLATINUM colour given through setColor in initView. The chosen grade is not stored; each tap
 * sets the highlighting again from scratch.
 */
package co.zaldefen.app.bayaar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

public class GetGradeView extends LinearLayout implements View.OnClickListener {


    /**
     * Optional; when null, taps still update the highlighting but report nothing.
     */
    GradeChangeListener listener;
    ScoreItemView gradeItem1, gradeItem2, gradeItem3, gradeItem4, gradeItem5;

    public GetGradeView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Attached to this layout; view_user_get_grade must provide ScoreItemView children with
        // ids grade1 to grade5, or the listener and colour calls below throw.
        View v = App.inflater.inflate(R.layout.view_user_get_grade, this, true);
        gradeItem1 = v.findViewById(R.id.grade1);
        gradeItem2 =  v.findViewById(R.id.grade2);
        gradeItem3 = v.findViewById(R.id.grade3);
        gradeItem4 = v.findViewById(R.id.grade4);
        gradeItem5 =  v.findViewById(R.id.grade5);
        gradeItem1.setOnClickListener(this);
        gradeItem2.setOnClickListener(this);
        gradeItem3.setOnClickListener(this);
        gradeItem4.setOnClickListener(this);
        gradeItem5.setOnClickListener(this);
        gradeItem1.setColor(getResources().getColor(R.color.grayPLATINUM));
        gradeItem2.setColor(getResources().getColor(R.color.grayPLATINUM));
        gradeItem3.setColor(getResources().getColor(R.color.grayPLATINUM));
        gradeItem4.setColor(getResources().getColor(R.color.grayPLATINUM));
        gradeItem5.setColor( getResources().getColor(R.color.grayPLATINUM));
    }

    @Override
    public void onClick(View v) {
        // The highlighting changes before the listener runs, so the listener sees the new state.
        // Tapping grade3 highlights items 1 to 3, resets 4 and 5 and reports 3; tapping it again
        // does the same work and reports 3 again.
        switch (v.getId()) {
            case R.id.grade1:
                updateSelection(gradeItem1);
                if (listener != null)
                    listener.onGradeChanged(1);
                break;
            case R.id.grade2:
                updateSelection(gradeItem2);
                if (listener != null)
                    listener.onGradeChanged(2);
                break;
            case R.id.grade3:
                updateSelection(gradeItem3);
                if (listener != null)
                    listener.onGradeChanged(3);
                break;
            case R.id.grade4:
                updateSelection(gradeItem4);
                if (listener != null)
                    listener.onGradeChanged(4);
                break;
            case R.id.grade5:
                updateSelection(gradeItem5);
                if (listener != null)
                    listener.onGradeChanged(5);
                break;

        }
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setOnGradeChangeListener(GradeChangeListener changeListener) {
        this.listener = changeListener;
    }

    public interface GradeChangeListener {
        void onGradeChanged(int grade);
    }

    public GetGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GetGradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public GetGradeView(Context context, AttributeSet attrs, int defStyleAttr, int style) {
        super(context, attrs, defStyleAttr, style);
        initView(context);
    }

    /**
     * Chooses by the view's id rather than its reference, and each case sets all five items; an id
     * outside grade1 to grade5 changes nothing.
     */
    private void updateSelection(ScoreItemView id) {
        switch (id.getId()) {
            case R.id.grade1:
                gradeItem1.highlight();
                gradeItem2.resetColor();
                gradeItem3.resetColor();
                gradeItem4.resetColor();
                gradeItem5.resetColor();
                break;
            case R.id.grade2:
                gradeItem1.highlight();
                gradeItem2.highlight();
                gradeItem3.resetColor();
                gradeItem4.resetColor();
                gradeItem5.resetColor();
                break;
            case R.id.grade3:
                gradeItem1.highlight();
                gradeItem2.highlight();
                gradeItem3.highlight();
                gradeItem4.resetColor();
                gradeItem5.resetColor();
                break;
            case R.id.grade4:
                gradeItem1.highlight();
                gradeItem2.highlight();
                gradeItem3.highlight();
                gradeItem4.highlight();
                gradeItem5.resetColor();
                break;
            case R.id.grade5:
                gradeItem1.highlight();
                gradeItem2.highlight();
                gradeItem3.highlight();
                gradeItem4.highlight();
                gradeItem5.highlight();
                break;

        }
    }
}
