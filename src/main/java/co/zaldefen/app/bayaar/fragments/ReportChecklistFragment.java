package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;

import app.ui.adapters.ChecklistReportAdapter;
import app.chat.listeners.FlagProvider;
import app.model.Candidate;

import f.e.d.e_2;
import f.e.d.x.a_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows checklist items parsed from the JSON string passed as "param1".
 */
public class ReportChecklistFragment extends Fragment implements FlagProvider {
    RecyclerView checklistView;
    ChecklistReportAdapter checklistAdapter;
    private String checklistJson = "";
    ArrayList<Candidate> checklistItems = new ArrayList<>();

    /**
     * param1 must be a JSON array of Candidate objects.
     */
    public static ReportChecklistFragment newInstance(String param1, String param2) {
        ReportChecklistFragment fragment = new ReportChecklistFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.m(args);
        return fragment;
    }

    @Override
    public void S() {
        super.S();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            checklistJson = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public boolean isReady() {
        // Returns false in every branch; u().e() is called only when u().b() is positive.
        if (u().b() > 0) {
            u().e();
        } else {
            return false;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container != null) {
            container.removeAllViews();
        }

        // An empty string skips parsing and the list stays empty. Parsing runs on each view
        // creation, before the adapter is built, so the adapter gets the newly parsed list.
        if (!checklistJson.equals("")) {
            checklistItems.clear();
            e_2 gson = new e_2();
            Type listType = new a_2<List<Candidate>>() {
            }.b();
            checklistItems = gson.a(checklistJson, listType);
            // Sorted by Candidate's natural ordering, which Collections.sort needs Candidate to
            // define.
            Collections.sort(checklistItems);
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_checklist, container, false);
        checklistView = view.findViewById(R.id.rcvCheckListReport);
        checklistView.setLayoutManager(new LinearLayoutManager(p()));
        checklistAdapter = new ChecklistReportAdapter(p(), checklistItems);
        checklistView.setAdapter(checklistAdapter);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
