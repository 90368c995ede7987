package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.zaldefen.app.bayaar.R;

/**
 * Trip details panel. Its only click target is the collapse text.
 */
public class FragmentTripInfo extends Fragment implements View.OnClickListener {

    TextView collapseText;

    /**
     * Only txtCollapse is registered, so it is the only id onClick can receive from this fragment.
     */
    private void bindViews(View view) {

        collapseText = view.findViewById(R.id.txtCollapse);
        collapseText.setOnClickListener(this);

    }

    @Override
    public void S() {
        super.S();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_info, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (n() != null) {
            String mParam1 = n().getString("param1");
            String mParam2 = n().getString("param2");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txtCollapse:
                break;

        }

    }

    @Override
    public void a(Context context) {
        super.a(context);
    }


}
