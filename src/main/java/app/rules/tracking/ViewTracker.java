/*
 * Attaches rule click listeners to views found by resource name, under an activity's content view
 * or a fragment's view. bindItem wraps the click listener of a single view. bindList swaps a
 * RecyclerView's adapter for an ItemClickAdapter that does the same for each row. bindActivity
 * applies an activity's direct and list rules and hands its fragment rules to the FragmentTracker
 * created here.
 */
package app.rules.tracking;

import app.storage.AppUtils;
import app.rules.RulesManager;
import app.rules.adapter.ItemClickAdapter;
import app.rules.click.RuleClickListener;
import app.sdk.core.rules.model.ActivityRules;
import app.sdk.core.rules.model.FragmentRules;
import app.sdk.core.rules.model.ListRules;
import app.sdk.core.rules.model.Rule;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.log.Logger;

import java.util.List;

public class ViewTracker {

    public RulesManager manager;
    public FragmentTracker fragmentTracker;

    public ViewTracker(RulesManager manager) {
        this.manager = manager;
        // The FragmentTracker keeps a reference back to this tracker, so its applyRules can call
        // bindList and bindItem.
        fragmentTracker = new FragmentTracker(this);
    }


    public void registerFragments(Activity activity) {
        // Only FragmentActivity exposes the support FragmentManager, so other activities get no
        // fragment callbacks.
        if (activity instanceof FragmentActivity) {
            fragmentTracker.register((FragmentActivity) activity);

        }
    }

    public void unregisterFragments(Activity activity) {
        if (activity instanceof FragmentActivity) {
            fragmentTracker.unregister((FragmentActivity) activity);
        }
    }


    public void bindItem(Rule rule, View view) {
        // The rule's item name is resolved against the R.id class; a value of zero or less means
        // no such id, and nothing is bound.
        int id = AppUtils.getStaticFieldInt(ActivityTracker.idClass, rule.itemId);
        if (id > 0) {
            rule.toString();
            String s = "view with id " + rule.itemId + " found with int id: " + id;
            View view1 = view.findViewById(id);
            // The id may exist in R but not in the current layout.
            if (view1 == null) {
                return;
            }
            View.OnClickListener wrappedListener = null;
            // Keeping the old listener lets RuleClickListener run it before recording the click.
            if (view1.hasOnClickListeners()) {
                wrappedListener = AppUtils.getClickListener(view1);
            }
            RuleClickListener ruleClickListener = new RuleClickListener(rule, manager, wrappedListener);
            view1.setOnClickListener(ruleClickListener);
        }
    }

    public void bindList(ListRules rule, View view) {

        // Only the text before the first dot names the RecyclerView: a list id of recycler.item
        // looks up recycler.
        int listId = AppUtils.getStaticFieldInt(ActivityTracker.idClass, rule.listId.split("\\.")[0]);
        Logger.startMessage("handling ").append(rule.toString()).toString();

        RecyclerView recyclerView = view.findViewById(listId);
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A RecyclerView with no adapter yet is left alone; rules are copied into the wrapper
        // before setAdapter, so the first holders already get listeners.
        if (adapter != null) {
            Logger.startMessage("setting adapter for ").append(rule.rules.isEmpty() ? "no rules" : rule.rules.get(0).toString()).toString();
            ItemClickAdapter clickAdapter = new ItemClickAdapter(
                    adapter, manager);
            for (Rule rule_ : rule.rules) {
                clickAdapter.rules.add(rule_);
            }


            recyclerView.setAdapter(clickAdapter);
            clickAdapter.notifyDataSetChanged();
        }

    }


    public void bindActivity(ActivityRules rules, Activity activity) {
        for (Rule rule : rules.rules) {
            Logger.startMessage("handling direct items in activity: ").append(rule.toString()).toString();
            // android.R.id.content is the root that holds the activity's own layout, so direct
            // items and lists are searched there.
            bindItem(rule, activity.findViewById(android.R.id.content));
        }
        for (ListRules listRule : rules.listRules) {
            Logger.startMessage("handling list in activity: ").append(listRule.toString()).toString();
            bindList(listRule, activity.findViewById(android.R.id.content));
        }

        if (!rules.fragmentRules.isEmpty()) {
            List<FragmentRules> fragmentRules = rules.fragmentRules;

            if (activity instanceof FragmentActivity) {
                FragmentTracker tracker = fragmentTracker;
                // Rules are stored before the replay so fragments whose view comes later still
                // find them. Only fragments already known to FragmentTracker are replayed now, and
                // activities that are not FragmentActivity get no fragment rules.
                tracker.fragmentRules.put((FragmentActivity) activity, fragmentRules);
                for (Fragment frg : tracker.fragments) {
                    tracker.applyRules(frg);
                }
            }
        }
    }


}
