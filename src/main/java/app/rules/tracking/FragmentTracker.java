/*
 * Watches the fragment lifecycles of registered activities and binds fragment rules once a
 * fragment's view exists. ViewTracker stores each activity's FragmentRules here through
 * bindActivity. Either onFragmentViewCreated or a replay from bindActivity over fragments calls
 * applyRules. applyRules finds the entry for the fragment's class and hands its lists and items
 * back to ViewTracker.
 */
package app.rules.tracking;

import app.sdk.core.rules.model.FragmentRules;
import app.sdk.core.rules.model.ListRules;
import app.sdk.core.rules.model.Rule;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentTracker extends FragmentManager.FragmentLifecycleCallbacks {

    public ViewTracker viewTracker;


    /**
     * Keyed by the activity passed to bindActivity; applyRules looks up entries through
     * fragment.getActivity().
     */
    public Map<FragmentActivity, List<FragmentRules>> fragmentRules = new HashMap<>();
    public List<Fragment> fragments = new ArrayList<>();

    public FragmentTracker(ViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }


    public void register(FragmentActivity activity) {
        // The true flag also reports fragments nested inside other fragments, so child fragments
        // are tracked and bound too.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);
    }

    public void unregister(FragmentActivity activity) {
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
    }


    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        // fragments holds every fragment passed to onFragmentAttached(fm, f, context) until onFragmentDetached removes it.
        // bindActivity replays applyRules over this list for fragments that appeared before the
        // rules arrived.
        fragments.remove(f);
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        fragments.add(f);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        // Runs on every view creation, so a fragment whose view is rebuilt gets its listeners set
        // again.
        applyRules(f);

    }

    public final void applyRules(Fragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        FragmentRules fragmentRules = null;
        // No entry exists until bindActivity has run for this activity, so views created earlier
        // are skipped here and picked up by that replay.
        List<FragmentRules> rules = this.fragmentRules.get(fragment.getActivity());
        if (rules == null) {
            return;
        }

        for (FragmentRules f : rules) {
            fragment.getClass().getSimpleName();
            // The first FragmentRules whose name equals the fragment's simple class name, with any
            // dots removed, is used.
            if (f.fragmentName.equals(fragment.getClass().getSimpleName().replace(".", ""))) {
                fragmentRules = f;
                break;
            }
        }

        if (fragmentRules == null) {
            String name = Logger.startMessage("no rule found for fragment ").append(fragment.getClass().getSimpleName()).toString();
            return;
        }

        // Lists are bound before direct items; both are searched only within the fragment's own
        // view.
        for (ListRules rule : fragmentRules.listRules) {
            viewTracker.bindList(rule, view);
        }

        for (Rule rule : fragmentRules.rules) {
            viewTracker.bindItem(rule, view);
        }
    }
}
