/*
 * Shows a checklist report from a JSON string passed as param1. onCreateView parses it with Gson
 * into Candidate items, sorts them by Candidate's natural ordering and binds them to a vertical
 * RecyclerView. As a FlagProvider, its isReady hook pops one back-stack entry when one exists.
 */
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportChecklistFragment extends Fragment implements FlagProvider {
    RecyclerView checklistView;
    ChecklistReportAdapter checklistAdapter;
    /**
     * Stays empty when no JSON was passed, so the report shows an empty list.
     */
    private String checklistJson = "";
    ArrayList<Candidate> checklistItems = new ArrayList<>();

    /**
     * Both params are stored, but only param1 is read, as the checklist JSON.
     */
    public static ReportChecklistFragment newInstance(String param1, String param2) {
        ReportChecklistFragment fragment = new ReportChecklistFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        // Returns false in every branch; getFragmentManager().popBackStack() is called only when getFragmentManager().getBackStackEntryCount() is positive.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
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

        // The JSON is parsed again on each view creation, so a rebuilt view starts from the
        // original argument.
        if (!checklistJson.equals("")) {
            checklistItems.clear();
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Candidate>>() {
            }.getType();
            // Gson returns a new list, so the clear above only empties the previous list object.
            checklistItems = gson.fromJson(checklistJson, listType);
            // Sorting needs Candidate to be Comparable, and the adapter receives the items already
            // in that order.
            Collections.sort(checklistItems);
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_checklist, container, false);
        checklistView = view.findViewById(R.id.rcvCheckListReport);
        checklistView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the parsed, sorted list built above.
        checklistAdapter = new ChecklistReportAdapter(getContext(), checklistItems);
        checklistView.setAdapter(checklistAdapter);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
